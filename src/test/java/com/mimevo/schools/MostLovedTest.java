/*
 * Checks the hub's Most Loved ranking at drawer position 5. Schools are ordered by donations for
 * the month or the year, the total must match the rows, and rows open a school's details or its
 * donation screen. setUp() resets the shared Func.most_loved value and signs in a user with two
 * favourites before each test. open() waits until the list has loaded and the total is filled in.
 */
package com.mimevo.schools;

import static com.mimevo.TestSupport.idleUntil;
import static com.mimevo.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.HBCUDetail.HBCUDetails;
import com.mimevo.Activities.MakeDonations.DonateToHBCU;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.R;
import com.mimevo.Utils.Func;
import com.mimevo.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Job 20: Most Loved HBCUs by month or year. */
@RunWith(RobolectricTestRunner.class)
public class MostLovedTest {

    private Store.User user;

    @Before
    public void setUp() {
        // A static field outlives each test in the JVM, so it is set back to 0 before every test.
        Func.most_loved = 0;
        user = Fixture.login("Mia", "Cole", 2, 3);
    }

    private MainActivity open() {
        MainActivity a = Fixture.hub(5);
        // The null check keeps the wait from failing before the loader view exists.
        idleUntil(() -> a.findViewById(R.id.loader) != null && a.findViewById(R.id.loader).getVisibility() == View.GONE
                && Fixture.text(a, R.id.totalDonationtv).length() > 0);
        return a;
    }

    private static double dollars(String s) {
        // Strips the dollar sign and parses the rest, so "$5.00" becomes 5.0.
        return Double.parseDouble(s.replace("$", ""));
    }

    @Test
    public void theMonthRankingOpensDetailsAndDonations() {
        Store s = Fixture.store();
        synchronized (s) {
            // Gifts to two schools ensure this month's ranking has at least two rows, whatever
            // other tests have donated.
            s.donate(user, 2, 5, "one_time", 0, 0);
            s.donate(user, 3, 3, "one_time", 0, 0);
        }
        MainActivity a = open();
        assertEquals("Total Donations For the Month", Fixture.text(a, R.id.totalTv));
        assertTrue(Fixture.text(a, R.id.periodTv).endsWith(String.valueOf(LocalDate.now().getYear())));
        RecyclerView rv = a.findViewById(R.id.listRv);
        List<String> amounts = Fixture.texts(rv, R.id.et_amount);
        assertTrue(amounts.size() > 1);
        double sum = 0;
        for (int i = 0; i < amounts.size(); i++) {
            sum += dollars(amounts.get(i));
            // Each amount must be no larger than the one before it, so rows are in descending
            // order, and their sum must match the total within 0.001.
            if (i > 0) assertTrue(dollars(amounts.get(i - 1)) >= dollars(amounts.get(i)));
        }
        assertEquals(sum, dollars(Fixture.text(a, R.id.totalDonationtv)), 0.001);
        View first = Fixture.rows(rv).get(0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.logo).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.logoTxt).getVisibility());

        first.performClick();
        Intent detail = started(a);
        assertEquals(HBCUDetails.class.getName(), detail.getComponent().getClassName());
        // The top row opens details with ranking 0, which the detail page shows as #1.
        assertEquals(0, detail.getIntExtra("ranking", -1));
        String topTitle = Fixture.texts(rv, R.id.title).get(0);
        assertEquals(topTitle, detail.getStringExtra("title"));
        Store.Hbcu top = Fixture.store().hbcus.stream().filter(h -> h.title.equals(topTitle)).findFirst().get();
        assertEquals(String.valueOf(top.id), detail.getStringExtra("hbcu_id"));

        // A row's amount is a separate target: it opens donation for the same school instead of
        // its details.
        Fixture.rows(rv).get(0).findViewById(R.id.et_amount).performClick();
        Intent donate = started(a);
        assertEquals(DonateToHBCU.class.getName(), donate.getComponent().getClassName());
        assertEquals(String.valueOf(top.id), donate.getStringExtra("hbcu_id"));
    }

    @Test
    public void theYearToggleReloadsForTheYear() {
        MainActivity a = open();
        ((CompoundButton) a.findViewById(R.id.yearly)).setChecked(true);
        // Switching to yearly reloads the ranking, so the wait covers both the new label and the
        // loader hiding.
        idleUntil(() -> Fixture.text(a, R.id.totalTv).equals("Total Donations For the Year")
                && a.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals(String.valueOf(LocalDate.now().getYear()), Fixture.text(a, R.id.periodTv));
        assertTrue(!((CompoundButton) a.findViewById(R.id.monthly)).isChecked());
    }

    @Test
    public void aPeriodWithoutDonationsShowsTheEmptyText() {
        Store s = Fixture.store();
        List<Store.Donation> saved;
        synchronized (s) {
            saved = new ArrayList<>(s.donations);
            // Every donation is moved aside so the period has none. The finally block puts them
            // back at the front in their old order, so later tests in the JVM still see them.
            s.donations.clear();
        }
        try {
            MainActivity a = open();
            assertEquals("$0", Fixture.text(a, R.id.totalDonationtv));
            assertEquals(View.VISIBLE, a.findViewById(R.id.nodata).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.listRv).getVisibility());
        } finally {
            synchronized (s) {
                s.donations.addAll(0, saved);
            }
        }
    }
}
