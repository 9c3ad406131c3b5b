/*
 * Robolectric tests of sharing through the Branch SDK and of opening the app from a shared link. A
 * school page or a bonus challenge shares a link through an ACTION_SEND intent. Launching
 * MainActivity with that link as ACTION_VIEW data must then open the matching screen with its
 * extras. Branch.setTestLinkError makes link creation fail, and tearDown clears it so later tests
 * create links again.
 */
package com.mimevo.chat;

import static com.mimevo.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.mimevo.Activities.HBCUDetail.HBCUDetails;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Fragments.challenges.BonusChallengeDetail;
import com.mimevo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.branch.referral.Branch;

/** Jobs 76-77: sharing a school's community, and opening the app from a shared link. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    @Before
    public void setUp() {
        backend();
        // Every test runs signed in as user 360.
        Chat.signIn(360);
    }

    @After
    public void tearDown() {
        Branch.setTestLinkError(null);
    }

    private static HBCUDetails howard() {
        HBCUDetails a = launch(HBCUDetails.class, new Intent(Chat.app(), HBCUDetails.class)
                .putExtra("hbcu_id", "2").putExtra("id", "2").putExtra("title", "Howard University").putExtra("ranking", 3));
        TextView name = a.findViewById(R.id.nameTv);
        // Waiting for the name shows that the page's data has arrived before anything is shared.
        idleUntil(() -> name.getText().length() > 0);
        return a;
    }

    /** The text the share sheet got. */
    private static String shared(android.app.Activity a) {
        Chat.settle();
        // The share must be the next activity started.
        Intent share = started(a);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Opens the app with the link, as tapping it does; returns what the app opens on top. */
    private static Intent openLink(String link) {
        MainActivity main = launch(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(Chat.app(), MainActivity.class));
        Chat.settle();
        Intent next;
        // Started intents are drained in order, skipping any that restart MainActivity. The first
        // one for another screen is returned, or null if there is none.
        while ((next = started(main)) != null) {
            if (!next.getComponent().getClassName().equals(MainActivity.class.getName())) return next;
        }
        return null;
    }

    @Test
    public void shareAndOpenASchool() {
        HBCUDetails howard = howard();
        click(howard, R.id.shareImg);
        String link = shared(howard);
        // The link ends with "?" and the school title with its spaces removed.
        assertTrue(link, link.startsWith("https://app.link.example/") && link.endsWith("?HowardUniversity"));

        Intent school = openLink(link);
        assertEquals(HBCUDetails.class.getName(), school.getComponent().getClassName());
        assertEquals("2", school.getStringExtra("hbcu_id"));
        // The opened school page gets hbcu_id "2" and ranking 3, the values of the page that
        // shared it.
        assertEquals(3, school.getIntExtra("ranking", 0));
    }

    @Test
    public void openAChallengeLinkThenBackGoesHome() {
        BonusChallengeDetail bonus = launch(BonusChallengeDetail.class, new Intent(Chat.app(), BonusChallengeDetail.class)
                .putExtra("challenge_id", "2").putExtra("screen_type", 1));
        TextView name = bonus.findViewById(R.id.tv_ch_title);
        idleUntil(() -> name.getText().length() > 0);
        click(bonus, R.id.iv_share);
        Intent challenge = openLink(shared(bonus));
        assertEquals(BonusChallengeDetail.class.getName(), challenge.getComponent().getClassName());
        assertEquals("2", challenge.getStringExtra("challenge_id"));
        // The challenge opened from the link gets screen_type 0, although the sharing page was
        // launched with 1.
        assertEquals(0, challenge.getIntExtra("screen_type", -1));

        BonusChallengeDetail opened = launch(BonusChallengeDetail.class, challenge);
        // Back from a challenge opened by a link starts MainActivity at position 0.
        opened.onBackPressed();
        Intent home = started(opened);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(0, home.getIntExtra("position", -1));
    }

    @Test
    public void linkErrorIsShownAndNothingShared() {
        HBCUDetails howard = howard();
        Branch.setTestLinkError("Trouble reaching the link service");
        click(howard, R.id.shareImg);
        Chat.settle();
        // The link error text is shown as a toast, no share intent is started, and the loader is
        // hidden again.
        assertEquals("Trouble reaching the link service", ShadowToast.getTextOfLatestToast());
        assertNull(started(howard));
        assertEquals(View.GONE, howard.findViewById(R.id.loader).getVisibility());
    }
}
