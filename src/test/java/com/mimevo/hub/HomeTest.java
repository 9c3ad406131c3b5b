/*
 * Checks the home dashboard. The 30-day donation total is built from store records backdated with
 * donation, and refresh recomputes it. The shortcut buttons each swap the fragment in
 * container_body, and back returns to Home. The unverified-email dialog and the broken-bank-link
 * dialog are tested too. shown reads the current fragment, and shows scans every dialog shown so
 * far, because two dialogs can be up at once.
 */
package com.mimevo.hub;

import static com.mimevo.TestSupport.*;
import static com.mimevo.hub.Hub.cls;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Fragments.Donate;
import com.mimevo.Fragments.Home;
import com.mimevo.Fragments.MostLoved;
import com.mimevo.Fragments.challenges.SeeAllChallenges;
import com.mimevo.Fragments.inbox.InboxFragment;
import com.mimevo.R;
import com.mimevo.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 10: the home dashboard, its bank and email checks, refresh and shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void setUp() {
        backend();
    }

    /**
     * Adds a one-time donation through the store and moves its timestamp back by daysAgo, so a
     * test can place records inside or outside the 30-day window.
     */
    private static void donation(Store.User u, String amount, int daysAgo) {
        Store s = backend().store();
        synchronized (s) {
            // The timestamp is set on the record that donate returns; holding the store's lock
            // keeps this in step with the app's requests.
            s.donate(u, 2, Double.parseDouble(amount), "one_time", 0, 0).at = Store.now().minusDays(daysAgo);
        }
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /**
     * Looks at every shown dialog, not just the latest, and counts only those still showing,
     * because the two home checks can raise dialogs in either order.
     */
    private static boolean shows(String message) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && message.equals(((TextView) d.findViewById(R.id.txt_message)).getText().toString())) return true;
        }
        return false;
    }

    @Test
    public void showsTheLast30DaysRefreshesAndOpensItsShortcuts() {
        Store.User u = Hub.user("home1@example.com", "acc_11");
        donation(u, "12.50", 3);
        donation(u, "30.00", 40);
        MainActivity main = Hub.hub("home1@example.com");
        TextView donated = main.findViewById(R.id.tv_donation);
        idleUntil(() -> donated.length() > 0);
        // Only the 12.50 from 3 days ago counts; the 30.00 from 40 days ago falls outside the
        // window.
        assertEquals("You've donated $12.50 in the last 30 days", donated.getText().toString());
        assertEquals("Nia Brooks", ((TextView) main.findViewById(R.id.userNameTv)).getText().toString());
        assertEquals("Home", ((TextView) main.findViewById(R.id.title_tv)).getText().toString());
        // A verified user with a valid account gets no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        // A 7.50 donation today makes 12.50 + 7.50 = 20.00 after the refresh.
        donation(u, "7.50", 0);
        ((Home) shown(main)).onRefresh();
        idleUntil(() -> donated.getText().toString().contains("20.00"));
        assertEquals("You've donated $20.00 in the last 30 days", donated.getText().toString());

        // ids and screens are paired by index: each shortcut must show the fragment at the same
        // index, and back must restore Home before the next is tried.
        int[] ids = {R.id.viewdonation, R.id.iv_raise_money, R.id.iv_chat};
        Class<?>[] screens = {MostLoved.class, Donate.class, InboxFragment.class};
        for (int i = 0; i < ids.length; i++) {
            click(main, ids[i]);
            assertEquals(screens[i], shown(main).getClass());
            main.onBackPressed();
            idleUntil(() -> shown(main) instanceof Home);
        }
        click(main, R.id.iv_earn_cash);
        Intent earn = started(main);
        assertEquals(SeeAllChallenges.class.getName(), cls(earn));
        // Earn cash starts an activity instead of swapping fragments, and asks for the "action"
        // challenge type.
        assertEquals("action", earn.getStringExtra("challenge_type"));
    }

    @Test
    public void unverifiedEmailOnlyAsksAndABrokenBankLinkIsReported() {
        Store.User u = Hub.user("home2@example.com", "acc_11");
        u.verified = false;
        MainActivity main = Hub.hub("home2@example.com");
        // An unverified user gets only the verify-email dialog; OK closes it and starts no screen.
        idleUntil(() -> "Please verify your email!".equals(dialogText(R.id.txt_message)));
        clickDialog(R.id.btnOk);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(started(main));

        u.verified = true;
        // acc_gone is not in the store, so the next check finds the link broken.
        u.accountId = "acc_gone";
        ((Home) shown(main)).onRefresh();
        // getcheckEmailBank now reports no bank as well; the two dialogs come in either order
        String relogin = "Please re-login to your bank to keep donating your spare change.";
        idleUntil(() -> shows(relogin));
        assertTrue(shows(relogin));
        assertTrue(shows("Please add your bank details!"));
    }
}
