/*
 * Tests a challenge donation end to end. The Donate now dialog checks the amount with toasts, and
 * a valid amount starts SelectHBCUForDonation with amount, challenge_id and screen_type 3. That
 * screen's confirm flow writes a donation into the backend store, and its result is handed back to
 * the detail, which reloads its total and leaderboard. Intents are only recorded here, so each
 * next screen is launched by hand from the started intent.
 */
package com.mimevo.challenges;

import static com.mimevo.TestSupport.click;
import static com.mimevo.TestSupport.clickDialog;
import static com.mimevo.TestSupport.dialogText;
import static com.mimevo.TestSupport.idleUntil;
import static com.mimevo.TestSupport.launch;
import static com.mimevo.TestSupport.started;
import static com.mimevo.challenges.ChallengeDetailTest.detail;
import static com.mimevo.challenges.ChallengeDetailTest.loaded;
import static com.mimevo.challenges.ChallengeDetailTest.shown;
import static com.mimevo.challenges.Challenges.row;
import static com.mimevo.challenges.Challenges.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.MakeDonations.SelectHBCUForDonation;
import com.mimevo.Fragments.challenges.BonusChallengeDetail;
import com.mimevo.Fragments.challenges.MillionDollarChallengeDetail;
import com.mimevo.R;
import com.mimevo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/** Job 49: a donation to a bonus or banner challenge, through the amount dialog and the HBCU picker. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeDonationTest {
    @Before
    public void setUp() {
        Challenges.signIn();
    }

    @After
    public void tearDown() {
        Challenges.clean();
    }

    /** Types the amount into the "Donate now" dialog and taps Donate. */
    private static void donate(Activity detail, int donateId, String amount) {
        // The click shows the dialog and idles the looper, so getLatestDialog returns the amount
        // dialog.
        click(detail, donateId);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_amount)).setText(amount);
        clickDialog(R.id.btn_donate_amount);
    }

    @Test
    public void donatesToABonusChallengeForTheChosenHbcu() {
        Store.Challenge c = Challenges.make("bonus", "Give Week", -1, 6);
        Challenges.donate(c, 4, 40);
        BonusChallengeDetail a = loaded(BonusChallengeDetail.class, detail(c, 1));
        assertEquals("$40", shown(a, R.id.tv_ch_amount_raised));
        // "." is refused with the minimum-amount toast, and no screen is started.
        donate(a, R.id.tv_ch_donate_now, ".");
        assertEquals("Minimum donation amount is $1.", ShadowToast.getTextOfLatestToast());
        assertNull(started(a));

        donate(a, R.id.tv_ch_donate_now, "25");
        Intent pick = started(a);
        assertEquals(SelectHBCUForDonation.class.getName(), pick.getComponent().getClassName());
        // The amount travels as the string form of a double, so 25 becomes "25.0".
        assertEquals("25.0", pick.getStringExtra("amount"));
        assertEquals(3, pick.getIntExtra("screen_type", -1));

        SelectHBCUForDonation select = launch(SelectHBCUForDonation.class, pick);
        RecyclerView schools = select.findViewById(R.id.selectHBCUList);
        // The HBCU list comes from the backend, so the test waits for the adapter before searching
        // its rows.
        idleUntil(() -> schools.getAdapter() != null && schools.getAdapter().getItemCount() > 0);
        int hampton = -1;
        // Rows are found by title, not position, and the loop stops at the first match. If nothing
        // matches, hampton stays -1 and row returns null.
        for (int i = 0; i < schools.getAdapter().getItemCount() && hampton < 0; i++)
            if (text(row(schools, i), R.id.hbcu_txt).equals("Hampton University")) hampton = i;
        // The click listener sits on the row's rel view, not on the row root.
        row(schools, hampton).findViewById(R.id.rel).performClick();
        click(select, R.id.donateBtn);
        // yes confirms the donation. The OK dialog appears only once the backend has answered, so
        // the test waits for it.
        clickDialog(R.id.yes);
        idleUntil(() -> dialogText(R.id.OK) != null);
        clickDialog(R.id.OK);
        assertTrue(select.isFinishing());

        Store s = Challenges.store();
        List<Store.Donation> gifts;
        synchronized (s) {
            // Filters under the store's lock by this challenge and HBCU id 5. Exactly one gift of
            // 25 from USER must be found.
            gifts = s.donations.stream().filter(d -> d.challengeId == c.id && d.hbcuId == 5).collect(Collectors.toList());
        }
        assertEquals(1, gifts.size());
        assertEquals(25.0, gifts.get(0).amount, 0.001);
        assertEquals(Challenges.USER, gifts.get(0).userId);

        // Hands the picker's recorded result to the detail as if the picker had returned; the
        // detail reloads, and its total goes from 40 to 65.
        shadowOf(a).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        idleUntil(() -> shown(a, R.id.tv_ch_amount_raised).equals("$65"));
        assertEquals("$65", shown(a, R.id.tv_ch_amount_raised));
        RecyclerView board = a.findViewById(R.id.rv_leader_board);
        // Hampton's $25 sits in row 1, below the earlier $40 gift.
        assertEquals("Hampton University", text(row(board, 1), R.id.tv_hbcu_title));
        assertEquals("$25.00", text(row(board, 1), R.id.tv_amount));
    }

    @Test
    public void theAmountDialogWantsAnAmountOfAtLeastOneDollar() {
        MillionDollarChallengeDetail a = loaded(MillionDollarChallengeDetail.class, detail(Challenges.store().challenge("1"), 1));
        // A blank amount gives the empty-amount toast, while 0.99 and "." give the minimum toast.
        // The dialog stays open throughout, so its same EditText is refilled each time.
        donate(a, R.id.tv_ch_million_donate_now, " ");
        assertEquals("Please enter some amount.", ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_amount)).setText("0.99");
        clickDialog(R.id.btn_donate_amount);
        assertEquals("Minimum donation amount is $1.", ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_amount)).setText(".");
        clickDialog(R.id.btn_donate_amount);
        assertEquals("Minimum donation amount is $1.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(started(a));

        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_amount)).setText("1");
        clickDialog(R.id.btn_donate_amount);
        Intent pick = started(a);
        // Exactly $1 passes and becomes "1.0"; challenge_id is the banner's id, "1".
        assertEquals("1.0", pick.getStringExtra("amount"));
        assertEquals("1", pick.getStringExtra("challenge_id"));
        assertEquals(3, pick.getIntExtra("screen_type", -1));
    }
}
