/*
 * Covers the ranking of Greek organisations on the hub at drawer position 4, with a donation
 * seeded so that one organisation leads, and the behaviour when offline. Before each test, setUp
 * clears the static Func.top_donors, because a static field lives for the whole process and a
 * value left by one test could carry over into the next.
 */
package com.mimevo.schools;

import static com.mimevo.TestSupport.idleUntil;
import static com.mimevo.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Activities.UserAndChat.chat.PostHbcuDetails;
import com.mimevo.Fragments.Donate;
import com.mimevo.Fragments.TopDonors;
import com.mimevo.R;
import com.mimevo.TestSupport;
import com.mimevo.Utils.Func;
import com.mimevo.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 28: the D9 rankings of Greek organisations. */
@RunWith(RobolectricTestRunner.class)
public class TopDonorsTest {

    @Before
    public void setUp() {
        Func.top_donors = 0;
    }

    @Test
    public void theRankingListsOrganisationsAndOpensTheirCommunity() {
        Store.User me = Fixture.login("Wes", "Tate", 2);
        // Tying this member to organisation "4" and donating 5000 puts that organisation first,
        // which both the first-title check and the hbcu_id "4" check below rely on.
        me.orgId = "4";
        Fixture.donate(me, Fixture.store().hbcu(2), 5000);
        MainActivity a = Fixture.hub(4);
        // The ranking loads asynchronously, so this waits until the total is filled and the loader
        // is gone.
        idleUntil(() -> Fixture.text(a, R.id.totalDonationtv).length() > 0 && a.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals("Total Raised for HBCUs", Fixture.text(a, R.id.totalTv));
        RecyclerView rv = a.findViewById(R.id.listRv);
        List<String> titles = Fixture.texts(rv, R.id.title);
        // Every organisation in the store is listed, not only those that have raised money.
        assertEquals(Fixture.store().orgs.size(), titles.size());
        assertEquals("Delta Sigma Theta Sorority", titles.get(0));

        // Tapping a row opens that organisation's community page, keyed by its id under "hbcu_id"
        // with type "organisation".
        Fixture.rows(rv).get(0).performClick();
        Intent next = started(a);
        assertEquals(PostHbcuDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra("hbcu_id"));
        assertEquals("organisation", next.getStringExtra("type"));

        // Tapping the amount field in a row opens Donate instead, with its topDonors argument set
        // to 1.
        Fixture.rows(rv).get(0).findViewById(R.id.et_amount).performClick();
        idleUntil(() -> Fixture.shown(a) instanceof Donate);
        assertEquals(1, Fixture.shown(a).getArguments().getInt("topDonors"));
    }

    @Test
    public void offlineTheRankingOffersARetry() {
        Fixture.login("Xan", "Bell", 2);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen report no connection without loading anything, so
        // the total stays empty.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity a = Fixture.hub(4);
        assertEquals("No internet connection.", Fixture.snackbar(a));
        assertEquals("", Fixture.text(a, R.id.totalDonationtv));
        // A pull-to-refresh offline stops its spinner.
        SwipeRefreshLayout pull = a.findViewById(R.id.swipeRefreshLy);
        // The spinner is started by hand and onRefresh is called directly, as a pull would do, so
        // the check is that a refresh while offline clears it.
        pull.setRefreshing(true);
        ((TopDonors) Fixture.shown(a)).onRefresh();
        assertFalse(pull.isRefreshing());
    }
}
