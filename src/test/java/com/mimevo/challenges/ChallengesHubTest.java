/*
 * Tests the challenges hub reached through MainActivity's drawer, against the seeded store. It
 * covers the banner's title and total, the bonus and action carousels, the see-all links, and the
 * intents started by rows and buttons. openLoaded waits until cl_main is visible, which marks a
 * loaded hub, and raised sums the store's donations to match the banner text. Tests that change
 * seeded data either add rows through Challenges, removed in tearDown, or restore the field they
 * changed in a finally block.
 */
package com.mimevo.challenges;

import static com.mimevo.TestSupport.idleUntil;
import static com.mimevo.TestSupport.started;
import static com.mimevo.challenges.Challenges.row;
import static com.mimevo.challenges.Challenges.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Fragments.challenges.BonusChallengeDetail;
import com.mimevo.Fragments.challenges.MillionDollarChallengeDetail;
import com.mimevo.Fragments.challenges.SeeAllChallenges;
import com.mimevo.R;
import com.mimevo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDateTime;

/** Job 46: the challenges hub, its banner, carousels and "see all" links. */
@RunWith(RobolectricTestRunner.class)
public class ChallengesHubTest {
    @Before
    public void setUp() {
        Challenges.signIn();
    }

    @After
    public void tearDown() {
        Challenges.clean();
    }

    private static MainActivity openLoaded() {
        MainActivity main = Challenges.openHub();
        // cl_main may not exist yet when the wait starts, so null is checked before visibility.
        idleUntil(() -> main.findViewById(R.id.cl_main) != null && main.findViewById(R.id.cl_main).getVisibility() == View.VISIBLE);
        assertEquals("Challenge", ((TextView) main.findViewById(R.id.title_tv)).getText().toString());
        return main;
    }

    private static long raised(int challengeId) {
        Store s = Challenges.store();
        synchronized (s) {
            // Sums under the store's lock and rounds to whole dollars; for example, gifts of 35.5
            // and 40 give 76. The banner assertion concatenates the sum with no separators, so it
            // only matches while that total needs no thousands separator.
            return Math.round(s.donations.stream().filter(d -> d.challengeId == challengeId).mapToDouble(d -> d.amount).sum());
        }
    }

    @Test
    public void showsTheBannerAndBothCarousels() {
        MainActivity main = openLoaded();

        assertEquals("Million Dollar HBCU Challenge", text(main.findViewById(R.id.cl_main), R.id.tv_ch_million_title));
        assertEquals(raised(1) + " DOLLARS RAISED", text(main.findViewById(R.id.cl_main), R.id.tv_ch_million_amount));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_ch_million_join_now).getVisibility());
        assertEquals("Bonus Challenges", text(main.findViewById(R.id.cl_main), R.id.tv_bonus_title));
        assertEquals("Take action for your campus and show us how you did it.", text(main.findViewById(R.id.cl_main), R.id.tv_action_subtitle));
        // With the two seeded bonus challenges the bonus see-all link stays hidden; it shows only
        // above five.
        assertEquals(View.GONE, main.findViewById(R.id.tv_see_all_ch_bonus).getVisibility());

        RecyclerView bonus = main.findViewById(R.id.rv_bonus_challenge);
        assertEquals(2, bonus.getAdapter().getItemCount());
        View homecoming = row(bonus, 0);
        assertEquals("Homecoming Bonus", text(homecoming, R.id.tv_ch_title));
        // Row 0 has already started, so its label counts to the end; row 1 has not started yet, so
        // its label counts to the start.
        assertTrue(text(homecoming, R.id.tv_ch_end_time).startsWith("Ends in "));
        assertTrue(text(row(bonus, 1), R.id.tv_ch_end_time).startsWith("Starts in "));
        RecyclerView action = main.findViewById(R.id.rv_action_challenge);
        assertEquals("Campus Clean-Up", text(row(action, 0), R.id.tv_ch_title));

        homecoming.performClick();
        Intent detail = started(main);
        assertEquals(BonusChallengeDetail.class.getName(), detail.getComponent().getClassName());
        // The row's intent carries the challenge id as a string and screen_type 1.
        assertEquals("2", detail.getStringExtra("challenge_id"));
        assertEquals(1, detail.getIntExtra("screen_type", -1));
    }

    @Test
    public void theBannerDetailHandsBackTheNewTotal() {
        MainActivity main = openLoaded();
        main.findViewById(R.id.tv_ch_million_join_now).performClick();
        Intent detail = started(main);
        assertEquals(MillionDollarChallengeDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("challenge_id"));

        // receiveResult feeds the banner detail's result back to the hub, which shows "1234567"
        // with thousands separators.
        shadowOf(main).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("total_amount", "1234567"));
        assertEquals("1,234,567 DOLLARS RAISED", text(main.findViewById(R.id.cl_main), R.id.tv_ch_million_amount));
    }

    @Test
    public void seeAllShowsOnlyForMoreThanFive() {
        // Four extra bonus challenges plus the two seeded ones make six, which is above five. The
        // bonus see-all link shows and the carousel keeps five rows, while the action list is
        // unchanged and its link stays hidden.
        for (int i = 0; i < 4; i++) Challenges.make("bonus", "Extra " + i, -1, 5);
        MainActivity main = openLoaded();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_see_all_ch_bonus).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_see_all_ch_action).getVisibility());
        assertEquals(5, ((RecyclerView) main.findViewById(R.id.rv_bonus_challenge)).getAdapter().getItemCount());

        main.findViewById(R.id.tv_see_all_ch_bonus).performClick();
        Intent all = started(main);
        assertEquals(SeeAllChallenges.class.getName(), all.getComponent().getClassName());
        assertEquals("bonus", all.getStringExtra("challenge_type"));
    }

    @Test
    public void withoutABannerNothingIsRaisedAndJoinIsHidden() {
        Store.Challenge banner = Challenges.store().challenge("1");
        LocalDateTime end = banner.end;
        // Ending the seeded banner yesterday leaves no running banner. The field is changed
        // directly on the shared store object and restored in finally, so later tests in the
        // sandbox see the seeded end.
        banner.end = Store.now().minusDays(1);
        try {
            MainActivity main = openLoaded();
            assertEquals("0 DOLLARS RAISED", text(main.findViewById(R.id.cl_main), R.id.tv_ch_million_amount));
            assertEquals(View.GONE, main.findViewById(R.id.tv_ch_million_join_now).getVisibility());
        } finally {
            banner.end = end;
        }
    }

    @Test
    public void leavingTheHubStopsTheRowsCountdowns() {
        // position 1 opens MainActivity straight on the Challenge entry, the same index the drawer
        // uses, without going through the drawer.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("position", 1)).setup();
        idleUntil(() -> c.get().findViewById(R.id.cl_main) != null && c.get().findViewById(R.id.cl_main).getVisibility() == View.VISIBLE);
        // Checks the countdown label of the first bonus row after the whole activity has been
        // destroyed.
        Challenges.leaveAndCheckStopped(c, row(c.get().findViewById(R.id.rv_bonus_challenge), 0).findViewById(R.id.tv_ch_end_time));
    }
}
