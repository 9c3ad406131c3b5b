/*
 * Robolectric tests of a challenge's full leaderboard, run against the in-memory Store that the
 * Challenges helper fills. Each test starts signed in and leaves a clean store behind. One test
 * reaches the screen through a million-dollar detail's view-all link and checks the ranked rows,
 * the amounts and the top medal. Another gives 25 schools donations and expects a first page of 20
 * rows, then the remaining 5 once the list reaches its end. A third opens an unknown id and
 * expects the empty state instead of a list.
 */
package com.mimevo.challenges;

import static com.mimevo.TestSupport.click;
import static com.mimevo.TestSupport.idleUntil;
import static com.mimevo.TestSupport.launch;
import static com.mimevo.TestSupport.started;
import static com.mimevo.challenges.Challenges.row;
import static com.mimevo.challenges.Challenges.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Fragments.challenges.FullLeaderboard;
import com.mimevo.Fragments.challenges.MillionDollarChallengeDetail;
import com.mimevo.R;
import com.mimevo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** Job 51: a challenge's full leaderboard, paged by 20. */
@RunWith(RobolectricTestRunner.class)
public class FullLeaderboardTest {
    @Before
    public void setUp() {
        Challenges.signIn();
    }

    @After
    public void tearDown() {
        Challenges.clean();
    }

    private static FullLeaderboard open(String challengeId) {
        // Builds the intent by hand, with the challenge id as a string extra under challenge_id.
        return launch(FullLeaderboard.class, new Intent().putExtra("challenge_id", challengeId));
    }

    @Test
    public void showsEveryHbcuRankedWithMedals() {
        // A million-type challenge with no rows yet, so the only totals on the board come from the
        // donations below.
        Store.Challenge c = Challenges.make("million", "Board", -1, 5);
        // School 3 gives 12 and then 25.5, so its total is 37.50. School 5 gives 30 and school 2
        // gives 9, which leaves three HBCUs ranked 37.50, 30.00 and 9.00.
        Challenges.donate(c, 3, 12);
        Challenges.donate(c, 5, 30);
        Challenges.donate(c, 3, 25.5);
        Challenges.donate(c, 2, 9);

        MillionDollarChallengeDetail detail = ChallengeDetailTest.loaded(MillionDollarChallengeDetail.class, ChallengeDetailTest.detail(c, 1));
        click(detail, R.id.tv_view_all);
        Intent all = started(detail);
        // The view-all link must start FullLeaderboard; that started intent is then launched as it
        // is, so the challenge id it carries is the one under test.
        assertEquals(FullLeaderboard.class.getName(), all.getComponent().getClassName());
        FullLeaderboard a = launch(FullLeaderboard.class, all);
        RecyclerView rv = a.findViewById(R.id.rv_full_leaderboard);
        // The rows arrive after launch, so every count check waits here until the adapter holds at
        // least one row.
        idleUntil(() -> rv.getAdapter().getItemCount() > 0);

        assertEquals("Leaderboard", text(a.findViewById(R.id.toolbar1), R.id.title_tv));
        assertEquals(3, rv.getAdapter().getItemCount());
        View first = row(rv, 0);
        assertEquals("Spelman College", text(first, R.id.tv_hbcu_title));
        assertEquals("$37.50", text(first, R.id.tv_amount));
        // The medal is matched by the resource id the drawable was created from, read through its
        // shadow.
        assertEquals(R.drawable.ic_medal_gold_small, shadowOf(((ImageView) first.findViewById(R.id.iv_medal)).getDrawable()).getCreatedFromResId());
        assertEquals("Hampton University", text(row(rv, 1), R.id.tv_hbcu_title));
        assertEquals("$9.00", text(row(rv, 2), R.id.tv_amount));
        // With rows present, the empty-state view stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        Store.Challenge c = Challenges.make("bonus", "Big board", -1, 5);
        // School i donates 100 + i, so School 25 leads with 125 and School 1 is last with 101, at
        // index 24 once both pages are in.
        for (int i = 1; i <= 25; i++) Challenges.donate(c, Challenges.school("School " + i).id, 100 + i);

        FullLeaderboard a = open(String.valueOf(c.id));
        RecyclerView rv = a.findViewById(R.id.rv_full_leaderboard);
        idleUntil(() -> rv.getAdapter().getItemCount() > 0);
        // Only the first page of 20 is in the adapter before any scrolling.
        assertEquals(20, rv.getAdapter().getItemCount());
        assertEquals("School 25", text(row(rv, 0), R.id.tv_hbcu_title));

        // The returned view is unused; fetching row 19, the last one of the first page, is what
        // takes the list to its end and starts the next page.
        row(rv, 19);
        idleUntil(() -> rv.getAdapter().getItemCount() > 20);
        // The second page adds the remaining 5 schools: 20 + 5 = 25.
        assertEquals(25, rv.getAdapter().getItemCount());
        assertEquals("School 1", text(row(rv, 24), R.id.tv_hbcu_title));
        assertEquals("$101.00", text(row(rv, 24), R.id.tv_amount));
    }

    @Test
    public void anUnknownChallengeShowsNoData() {
        // No challenge in the store has this id, so the answer carries no rows. The screen must
        // show no_data and hide both the list and the loader.
        FullLeaderboard a = open("999999");
        idleUntil(() -> a.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_data).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rv_full_leaderboard).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.loader).getVisibility());
    }
}
