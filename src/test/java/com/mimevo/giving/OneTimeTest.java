/*
 * Walks a one-time donation: Donate from drawer row 2, the One-Time tab, a preset $20 or the
 * AddAmount keypad, then SelectHBCUForDonation to pick a school and confirm. donations filters the
 * shared store by user, so assertions see only this test's gifts. pickSchool waits for the full
 * grid of eight schools, narrows it by search to one, selects it and presses Donate, which brings
 * up the confirm dialog the tests answer.
 */
package com.mimevo.giving;

import static com.mimevo.TestSupport.click;
import static com.mimevo.TestSupport.clickDialog;
import static com.mimevo.TestSupport.dialogText;
import static com.mimevo.TestSupport.idleUntil;
import static com.mimevo.TestSupport.launch;
import static com.mimevo.TestSupport.snackbar;
import static com.mimevo.TestSupport.started;
import static com.mimevo.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mimevo.Activities.MakeDonations.AddAmount;
import com.mimevo.Activities.MakeDonations.SelectHBCUForDonation;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.R;
import com.mimevo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

/** Job 11: a one-time donation from Donate › One-Time, and the checks it rests on. */
@RunWith(RobolectricTestRunner.class)
public class OneTimeTest {

    private static List<Store.Donation> donations(Store.User u) {
        // Other tests' users add to the same list, so only this user's rows are kept.
        return Giving.store().donations.stream().filter(d -> d.userId == u.id).collect(Collectors.toList());
    }

    /** Opens Donate from the drawer and its One-Time tab. */
    private static MainActivity oneTimeTab() {
        MainActivity main = launch(MainActivity.class);
        Giving.drawer(main, 2);
        TabLayout tabs = main.findViewById(R.id.tabs_layout);
        // The screen has three tabs, and index 2 is One-Time.
        idleUntil(() -> tabs.getTabCount() == 3);
        tabs.getTabAt(2).select();
        // text20, the $20 preset, exists once the tab's content is shown.
        idleUntil(() -> main.findViewById(R.id.text20) != null);
        return main;
    }

    /** Picks the school through the search box and presses Donate. */
    private static SelectHBCUForDonation pickSchool(Intent intent, String search) {
        SelectHBCUForDonation pick = launch(SelectHBCUForDonation.class, intent);
        RecyclerView grid = pick.findViewById(R.id.selectHBCUList);
        // All eight schools load before the search narrows the grid to one.
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 8);
        type(pick, R.id.searchEt, search);
        idleUntil(() -> grid.getAdapter().getItemCount() == 1);
        Giving.row(grid, 0).performClick();
        click(pick, R.id.donateBtn);
        return pick;
    }

    @Test
    public void presetAmountToOneSchool() {
        // A bank account and exactly one card, so the card id is saved and the gift can be charged
        // to it.
        Store.User u = Giving.user("acc_11", "4242424242424242");
        MainActivity main = oneTimeTab();
        assertEquals("Donate", ((TextView) main.findViewById(R.id.title_tv)).getText().toString());

        click(main, R.id.text20);
        Intent next = started(main);
        assertEquals(SelectHBCUForDonation.class.getName(), next.getComponent().getClassName());

        SelectHBCUForDonation pick = pickSchool(next, "spel");
        // The prompt names the preset amount that was tapped.
        assertEquals("Select the HBCU, to whom you want to \ndonate $20.", ((TextView) pick.findViewById(R.id.text)).getText().toString());
        assertEquals("Do you really want to donate this amount?", dialogText(R.id.message));
        clickDialog(R.id.yes);
        // The OK dialog appears only once the server has recorded the gift.
        idleUntil(() -> dialogText(R.id.OK) != null);

        List<Store.Donation> given = donations(u);
        assertEquals(1, given.size());
        assertEquals(3, given.get(0).hbcuId);
        assertEquals(20.0, given.get(0).amount, 0);
        // Charged to the user's only card.
        assertEquals(Giving.store().cards(u).get(0).id, given.get(0).cardId);

        clickDialog(R.id.OK);
        Intent back = started(pick);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Back to MainActivity at position 2 with flag 2, clearing the task so that Back does not
        // return to the donation screens.
        assertEquals(2, back.getIntExtra("position", 0));
        assertEquals(2, back.getIntExtra("flag", 0));
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Home reads the gift back in its 30-day total.
        MainActivity home = launch(MainActivity.class);
        // Home's 30-day total includes the new $20.
        idleUntil(() -> ((TextView) home.findViewById(R.id.tv_donation)).getText().toString().contains("20.00"));
    }

    @Test
    public void keypadAmountChecksAndNoCard() {
        // A bank account but no card, which is what makes the server refuse at the end.
        Store.User u = Giving.user("acc_11");
        MainActivity main = oneTimeTab();
        click(main, R.id.otherAmntBtn);
        Intent keypadIntent = started(main);
        AddAmount keypad = launch(AddAmount.class, keypadIntent);
        RecyclerView keys = keypad.findViewById(R.id.digitList);
        // keys: 0-8 = 1..9, 9 = ".", 10 = 0, 11 = delete
        for (int k : new int[]{10, 9, 9, 8, 8, 8}) Giving.row(keys, k).performClick();
        // Keys 0, ., ., 9, 9, 9 give "$0.99": the second dot and the third 9 are dropped, leaving
        // two decimals.
        assertEquals("$0.99", ((TextView) keypad.findViewById(R.id.amountEt)).getText().toString());
        click(keypad, R.id.nxtBtn);
        // Under $1 is refused in a dialog and no next screen starts.
        assertEquals("Please enter valid amount.Minimum donation amount is $1", dialogText(R.id.txt_message));
        clickDialog(R.id.btn_submit);
        assertNull(started(keypad));

        for (int k : new int[]{11, 11, 11, 11, 0, 1, 9, 4, 4, 4}) Giving.row(keys, k).performClick();
        // Four deletes clear "0.99", then 1, 2, ., 5, 5, 5 give "12.55", with the third decimal
        // dropped again.
        assertEquals("$12.55", ((TextView) keypad.findViewById(R.id.amountEt)).getText().toString());
        click(keypad, R.id.nxtBtn);
        Intent next = started(keypad);
        // The amount is handed on without the "$" sign.
        assertEquals("12.55", next.getStringExtra("amount"));

        // Without a school the Donate button stays off.
        SelectHBCUForDonation empty = launch(SelectHBCUForDonation.class, next);
        idleUntil(() -> ((RecyclerView) empty.findViewById(R.id.selectHBCUList)).getAdapter() != null);
        // Donate stays disabled until a school is chosen.
        assertFalse(empty.findViewById(R.id.donateBtn).isEnabled());

        // No card linked: the server refuses and the screen says so.
        SelectHBCUForDonation pick = pickSchool(next, "howard");
        clickDialog(R.id.yes);
        idleUntil(() -> snackbar(pick) != null);
        // The server's refusal is shown as a snackbar, and no donation is stored.
        assertEquals("Please add a card first.", snackbar(pick));
        assertTrue(donations(u).isEmpty());
    }
}
