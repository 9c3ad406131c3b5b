/*
 * Tests the three challenge detail screens against the backend's store. Each test makes its own
 * challenges and donations through Challenges, opens a screen with a challenge_id and screen_type
 * intent, and waits until the scroll view is visible, which marks the loaded state. Assertions
 * read the shown text, the leaderboard rows and the tab contents, and check what back, refresh, an
 * offline refresh and leaving the screen do. setUp signs the seeded user in before every test, and
 * tearDown removes what the test added, so the next test in the sandbox starts from the seeded
 * data.
 */
package com.mimevo.challenges;

import static com.mimevo.TestSupport.click;
import static com.mimevo.TestSupport.idleUntil;
import static com.mimevo.TestSupport.launch;
import static com.mimevo.TestSupport.snackbar;
import static com.mimevo.TestSupport.started;
import static com.mimevo.challenges.Challenges.row;
import static com.mimevo.challenges.Challenges.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Fragments.challenges.ActionChallengeDetail;
import com.mimevo.Fragments.challenges.BonusChallengeDetail;
import com.mimevo.Fragments.challenges.MillionDollarChallengeDetail;
import com.mimevo.R;
import com.mimevo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 48: a challenge's details, countdown, tabs, amount raised and leaderboard. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeDetailTest {
    @Before
    public void setUp() {
        Challenges.signIn();
    }

    @After
    public void tearDown() {
        Challenges.clean();
    }

    /**
     * challenge_id travels as a string. screen_type 1 is what the hub passes when a row is opened,
     * while backFromAnOpenedLink passes 0 and expects back to lead to MainActivity.
     */
    static Intent detail(Store.Challenge c, int screenType) {
        return new Intent().putExtra("challenge_id", String.valueOf(c.id)).putExtra("screen_type", screenType);
    }

    /**
     * Waits on the scroll view rather than for a fixed time. If loading fails, the view stays
     * hidden, idleUntil gives up after ten seconds, and the caller's next assertion fails.
     */
    static <T extends Activity> T loaded(Class<T> cls, Intent intent) {
        T a = launch(cls, intent);
        idleUntil(() -> a.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        return a;
    }

    static String shown(Activity a, int id) {
        // Throws if the id is missing or is not a TextView, so a layout change surfaces as an
        // exception rather than a wrong value.
        return text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void showsABonusChallengeWithItsLeaderboardAndTabs() {
        Store.Challenge c = Challenges.make("bonus", "Spring Drive", -2, 10);
        // Two gifts, 35 and 40, to two different HBCUs give the $75 total and the two leaderboard
        // rows asserted below.
        Challenges.donate(c, 3, 35);
        Challenges.donate(c, 4, 40);
        BonusChallengeDetail a = loaded(BonusChallengeDetail.class, detail(c, 1));

        assertEquals("Spring Drive", shown(a, R.id.tv_ch_title));
        assertEquals("Description of Spring Drive", shown(a, R.id.tv_ch_desc));
        // The challenge ends ten days after make. Both 9d and 10d are accepted because the count
        // depends on the time that passes between make and display.
        assertTrue(shown(a, R.id.tv_ch_end_time).startsWith("Ends in 9d ") || shown(a, R.id.tv_ch_end_time).startsWith("Ends in 10d "));
        assertEquals("$75", shown(a, R.id.tv_ch_amount_raised));
        RecyclerView board = a.findViewById(R.id.rv_leader_board);
        assertEquals(2, board.getAdapter().getItemCount());
        assertEquals("Morehouse College", text(row(board, 0), R.id.tv_hbcu_title));
        // Row 1 holds the $35 gift, so the larger gift of 40 ranks first. Row amounts carry cents
        // while the total does not.
        assertEquals("$35.00", text(row(board, 1), R.id.tv_amount));

        click(a, R.id.rb_about);
        assertEquals("About Spring Drive", shown(a, R.id.tv_common));
        // The About and Terms tabs share tv_common and hide the board; the Leaderboard tab
        // reverses both.
        assertEquals(View.GONE, board.getVisibility());
        click(a, R.id.rb_terms_conditions);
        assertEquals("Terms of Spring Drive", shown(a, R.id.tv_common));
        click(a, R.id.rb_leaderboard);
        // The board is waited for rather than asserted at once, so the test holds whether it shows
        // immediately or after the main looper runs.
        idleUntil(() -> board.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.tv_common).getVisibility());
    }

    @Test
    public void countsDownToTheStartOrShowsFinished() {
        Store.Challenge soon = Challenges.make("college", "Soon", 3, 9);
        // Soon starts three days out, so its label counts to the start. Over ended a day ago, so
        // it shows Finished and, with no donations, $0.
        Store.Challenge over = Challenges.make("bonus", "Over", -9, -1);
        ActionChallengeDetail a = loaded(ActionChallengeDetail.class, detail(soon, 1));
        assertTrue(shown(a, R.id.tv_ch_end_time).startsWith("Starts in 2d ") || shown(a, R.id.tv_ch_end_time).startsWith("Starts in 3d "));
        BonusChallengeDetail b = loaded(BonusChallengeDetail.class, detail(over, 1));
        assertEquals("Finished", shown(b, R.id.tv_ch_end_time));
        assertEquals("$0", shown(b, R.id.tv_ch_amount_raised));
    }

    @Test
    public void theBannerDetailShowsHtmlAndHandsBackItsTotal() {
        // Challenge 1 is the seeded banner. Its donations are never cleaned and other tests add to
        // them, so the raised amount is checked only for its format.
        Store.Challenge banner = Challenges.store().challenge("1");
        MillionDollarChallengeDetail a = loaded(MillionDollarChallengeDetail.class, detail(banner, 1));
        String raised = shown(a, R.id.tv_ch_million_amount);
        assertTrue(raised, raised.matches("[0-9,]+ DOLLARS RAISED"));
        click(a, R.id.rb_about);
        assertEquals("Together we can raise one million dollars for HBCUs this year.", shown(a, R.id.tv_common).trim());

        // Back on the banner detail returns RESULT_OK with total_amount set to the shown number
        // without commas or suffix. For example, "1,234,567 DOLLARS RAISED" becomes "1234567".
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(raised.replace(" DOLLARS RAISED", "").replace(",", ""), shadowOf(a).getResultIntent().getStringExtra("total_amount"));
    }

    @Test
    public void backFromAnOpenedLinkGoesHome() {
        // screen_type 0 marks a detail opened from a link. Back then starts MainActivity with
        // position 0 and finishes the detail.
        BonusChallengeDetail a = loaded(BonusChallengeDetail.class, detail(Challenges.make("bonus", "Linked", -1, 3), 0));
        a.onBackPressed();
        Intent home = started(a);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(0, home.getIntExtra("position", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void anUnknownChallengeShowsTheServersMessage() {
        // The backend is expected to know no challenge 999999 and to answer with its not-found
        // message. The static labels still show, while the content and the loader stay hidden.
        ActionChallengeDetail a = launch(ActionChallengeDetail.class, new Intent().putExtra("challenge_id", "999999").putExtra("screen_type", 1));
        idleUntil(() -> snackbar(a) != null);
        assertEquals("Challenge not found.", snackbar(a));
        assertEquals("Show us your proof", shown(a, R.id.tv_image_title));
        assertEquals(View.GONE, a.findViewById(R.id.scrollView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.loader).getVisibility());
    }

    @Test
    public void aRefreshShowsAnEmptiedBoardAndOfflineStopsItsSpinner() {
        Store.Challenge c = Challenges.make("bonus", "Refreshed", -1, 5);
        Challenges.donate(c, 3, 35);
        BonusChallengeDetail a = loaded(BonusChallengeDetail.class, detail(c, 1));
        RecyclerView board = a.findViewById(R.id.rv_leader_board);
        assertEquals(1, board.getChildCount());
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_refresh_layout);

        Store s = Challenges.store();
        // Locked like every other store change in these tests, since the backend answers requests
        // on another thread while the test runs.
        synchronized (s) {
            s.donations.removeIf(d -> d.challengeId == c.id);
        }
        // onRefresh is called directly in place of a swipe; after the reload, the board must have
        // no children.
        a.onRefresh();
        idleUntil(() -> !swipe.isRefreshing());
        assertEquals(0, board.getChildCount());

        // With no active network, onRefresh must show the offline snackbar and clear the spinner
        // itself instead of sending a request.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        swipe.setRefreshing(true); // as the user's pull does
        a.onRefresh();
        idleUntil(() -> snackbar(a) != null);
        assertEquals("No internet connection.", snackbar(a));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void leavingADetailStopsItsCountdownAlsoAfterARefresh() {
        // The controller is kept so the test can pause, stop and destroy the screen. The action
        // detail is refreshed first, so the countdown restarted by that refresh must stop as well.
        ActivityController<BonusChallengeDetail> bonus = Robolectric.buildActivity(BonusChallengeDetail.class, detail(Challenges.make("bonus", "Timed", -1, 5), 1)).setup();
        idleUntil(() -> bonus.get().findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        Challenges.leaveAndCheckStopped(bonus, bonus.get().findViewById(R.id.tv_ch_end_time));

        ActivityController<ActionChallengeDetail> action = Robolectric.buildActivity(ActionChallengeDetail.class, detail(Challenges.make("college", "Timed", -1, 5), 1)).setup();
        idleUntil(() -> action.get().findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        SwipeRefreshLayout swipe = action.get().findViewById(R.id.swipe_refresh_layout);
        action.get().onRefresh();
        idleUntil(() -> !swipe.isRefreshing());
        Challenges.leaveAndCheckStopped(action, action.get().findViewById(R.id.tv_ch_end_time));
    }
}
