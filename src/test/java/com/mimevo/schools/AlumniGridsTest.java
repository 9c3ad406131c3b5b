package com.mimevo.schools;

import static com.mimevo.TestSupport.idleUntil;
import static com.mimevo.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Activities.alumini_detail.AluminiDetail;
import com.mimevo.Fragments.OrganizationFragment;
import com.mimevo.R;
import com.mimevo.TestSupport;
import com.mimevo.Utils.Func;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Job 59, approved alumni clubs ("Join Alumni Club"), and job 62, the organisation grid. */
@RunWith(RobolectricTestRunner.class)
public class AlumniGridsTest {

    @Test
    public void joinAlumniClubListsTheApprovedClubs() {
        Fixture.login("Pia", "Quay", 2);
        MainActivity a = Fixture.hub(9);
        RecyclerView rv = a.findViewById(R.id.rv_alumni);
        idleUntil(() -> rv.getAdapter() != null);
        assertEquals(Arrays.asList("Howard Alumni Club of Atlanta", "Morehouse Men of Houston"), Fixture.texts(rv, R.id.businessNameTv));
        Fixture.rows(rv).get(1).performClick();
        Intent next = started(a);
        assertEquals(AluminiDetail.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void offlineJoinAlumniClubOffersARetry() {
        Fixture.login("Raj", "Sung", 2);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity a = Fixture.hub(9);
        assertEquals("No internet connection.", Fixture.snackbar(a));
    }

    private static List<String> checked(RecyclerView rv) {
        return Fixture.rows(rv).stream().filter(r -> r.findViewById(R.id.selectedImg).getVisibility() == View.VISIBLE)
                .map(r -> ((android.widget.TextView) r.findViewById(R.id.businessNameTv)).getText().toString()).collect(Collectors.toList());
    }

    @Test
    public void theOrganisationGridSearchesAndKeepsOneChoice() {
        Func.top_donors = 0;
        Fixture.login("Tia", "Uhl", 2);
        MainActivity a = Fixture.hub(9);
        Func.addFragment(a, new OrganizationFragment(), 0, "");
        idleUntil(() -> a.findViewById(R.id.rv_alumni) != null && ((RecyclerView) a.findViewById(R.id.rv_alumni)).getAdapter() != null
                && a.findViewById(R.id.loader).getVisibility() == View.GONE);
        RecyclerView rv = a.findViewById(R.id.rv_alumni);
        List<String> titles = Fixture.texts(rv, R.id.businessNameTv);
        assertEquals(Fixture.store().orgs.size(), titles.size());
        assertTrue(titles.contains("Alpha Phi Alpha Fraternity"));

        Fixture.rows(rv).get(titles.indexOf("Alpha Phi Alpha Fraternity")).performClick();
        Fixture.rows(rv).get(titles.indexOf("Kappa Alpha Psi Fraternity")).performClick();
        assertEquals(Arrays.asList("Kappa Alpha Psi Fraternity"), checked(rv));

        ((EditText) a.findViewById(R.id.searchEt)).setText("delta");
        idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Delta Sigma Theta Sorority"), Fixture.texts(rv, R.id.businessNameTv));
        Fixture.rows(rv).get(0).performClick();
        ((EditText) a.findViewById(R.id.searchEt)).setText("");
        idleUntil(() -> rv.getAdapter().getItemCount() == titles.size());
        assertEquals(Arrays.asList("Delta Sigma Theta Sorority"), checked(rv));

        Fixture.shown(a).getView().findViewById(R.id.titleRightTv).performClick();
        assertEquals("Please select atleast 1 option.", ShadowToast.getTextOfLatestToast());
    }
}
