/*
 * Robolectric tests of the screen that lists every live challenge of one type in pages of 20,
 * checked against counts read straight from the Store. They cover opening it from the home
 * screen's earn-cash icon, the title and description chosen by type, the second page loading at
 * the end of the list, and a refresh replacing the rows. A failed next page must leave the loaded
 * rows in place, and leaving the screen must stop each row's countdown. Every test signs in first
 * and cleans the store afterwards.
 */
package com.mimevo.challenges;

import static com.mimevo.TestSupport.idleUntil;
import static com.mimevo.TestSupport.launch;
import static com.mimevo.TestSupport.started;
import static com.mimevo.challenges.Challenges.row;
import static com.mimevo.challenges.Challenges.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Fragments.challenges.ActionChallengeDetail;
import com.mimevo.Fragments.challenges.SeeAllChallenges;
import com.mimevo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 47: every bonus or action challenge, in pages of 20. */
@RunWith(RobolectricTestRunner.class)
public class SeeAllChallengesTest {
    @Before
    public void setUp() {
        Challenges.signIn();
    }

    @After
    public void tearDown() {
        Challenges.clean();
    }

    /**
     * Waits until the first page has landed, so callers never see an empty adapter.
     */
    private static RecyclerView loaded(SeeAllChallenges a) {
        RecyclerView rv = a.findViewById(R.id.rv_all_challenges);
        idleUntil(() -> rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    /**
     * Counts the challenges of a type whose end is still after the store's clock. That is the row
     * count the list should reach once all its pages are in.
     */
    private static long live(String type) {
        return Challenges.store().challenges.stream().filter(c -> c.type.equals(type) && c.end.isAfter(com.mimevo.server.Store.now())).count();
    }

    @Test
    public void earnCashOnHomeListsTheActionChallenges() {
        // This intent carries no challenge_type of its own; the home click decides which list
        // opens.
        MainActivity home = launch(MainActivity.class);
        home.findViewById(R.id.iv_earn_cash).performClick();
        Intent intent = started(home);
        assertEquals(SeeAllChallenges.class.getName(), intent.getComponent().getClassName());

        SeeAllChallenges a = launch(SeeAllChallenges.class, intent);
        RecyclerView rv = loaded(a);
        assertEquals("Action Challenges", text(a.findViewById(R.id.toolbar1), R.id.title_tv));
        assertEquals("Take action for your campus and show us how you did it.", text(a.getWindow().getDecorView(), R.id.tv_description));
        // The earn-cash list is titled Action Challenges and holds exactly the live challenges of
        // type college.
        assertEquals(live("college"), rv.getAdapter().getItemCount());
        View first = row(rv, 0);
        assertEquals("Campus Clean-Up", text(first, R.id.tv_ch_title));
        assertTrue(text(first, R.id.tv_ch_end_time).startsWith("Ends in "));

        first.performClick();
        Intent detail = started(a);
        assertEquals(ActionChallengeDetail.class.getName(), detail.getComponent().getClassName());
        // The first row opens the action detail with that challenge's id as a string and
        // screen_type 2.
        assertEquals("4", detail.getStringExtra("challenge_id"));
        assertEquals(2, detail.getIntExtra("screen_type", -1));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // 25 more live bonus challenges guarantee more than one page, whatever the store already
        // held.
        for (int i = 0; i < 25; i++) Challenges.make("bonus", "Bonus " + i, -1, 5 + i);
        SeeAllChallenges a = launch(SeeAllChallenges.class, new Intent().putExtra("challenge_type", "bonus"));
        RecyclerView rv = loaded(a);
        assertEquals("Bonus Challenges", text(a.findViewById(R.id.toolbar1), R.id.title_tv));
        assertEquals(20, rv.getAdapter().getItemCount());

        // Reaching row 19 takes the list to the end of its first page, which starts the request
        // for the next one.
        row(rv, 19);
        idleUntil(() -> rv.getAdapter().getItemCount() > 20);
        // After the second page every live bonus challenge is listed.
        assertEquals(live("bonus"), rv.getAdapter().getItemCount());
    }

    @Test
    public void refreshReplacesTheListInsteadOfAddingToIt() {
        // The action list shows college-type challenges, so the challenge made below belongs in
        // it.
        SeeAllChallenges a = launch(SeeAllChallenges.class, new Intent().putExtra("challenge_type", "action"));
        RecyclerView rv = loaded(a);
        int before = rv.getAdapter().getItemCount();
        // Made after the first load, so only a reload can show it.
        Challenges.make("college", "Late addition", -1, 90);

        a.onRefresh();
        idleUntil(() -> rv.getAdapter().getItemCount() != before);
        // A refresh that appended would give 2 × before + 1 rows. Exactly before + 1 shows the
        // list was replaced.
        assertEquals(before + 1, rv.getAdapter().getItemCount());
        // The new challenge lands in the last row, index before.
        assertEquals("Late addition", text(row(rv, before), R.id.tv_ch_title));
    }

    @Test
    public void aFailedNextPageKeepsTheLoadedPages() {
        for (int i = 0; i < 25; i++) Challenges.make("bonus", "Bonus " + i, -1, 5 + i);
        SeeAllChallenges a = launch(SeeAllChallenges.class, new Intent().putExtra("challenge_type", "bonus"));
        RecyclerView rv = loaded(a);
        // a challenge without a start makes the server answer the next page with its error flag
        Challenges.make("bonus", "Broken", -1, 5).start = null;
        TextView title = a.findViewById(R.id.tv_title);
        // The title is cleared so that its being written again marks the moment the failed page
        // request was handled.
        title.setText("");

        row(rv, 19);
        idleUntil(() -> title.length() > 0);
        // The failed page leaves the list visible, and the empty state stays hidden.
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void leavingTheListStopsTheRowsCountdowns() {
        // The controller is kept so the helper can take the activity through its later lifecycle
        // steps. It receives the first row's countdown view to check that the countdown stopped.
        ActivityController<SeeAllChallenges> c = Robolectric.buildActivity(SeeAllChallenges.class, new Intent().putExtra("challenge_type", "action")).setup();
        Challenges.leaveAndCheckStopped(c, row(loaded(c.get()), 0).findViewById(R.id.tv_ch_end_time));
    }
}
