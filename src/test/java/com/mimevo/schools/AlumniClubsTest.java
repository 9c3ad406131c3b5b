/*
 * Exercises the signed-in user's alumni clubs list, the registration details that a club row
 * opens, and the clubs fragment's search. myClubs stores a user id, builds hub 10, clicks My
 * alumni clubs in the fragment on show, and launches the captured MyAlumniClubActivity. It returns
 * once the list has an adapter. The tests read row texts through Fixture and check that the empty
 * text appears only when the list is empty. User 360 and the club data come from the backend
 * started in setUp.
 */
package com.mimevo.schools;

import static com.mimevo.TestSupport.idleUntil;
import static com.mimevo.TestSupport.launch;
import static com.mimevo.TestSupport.started;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Activities.Settings.MyAlumniClubActivity;
import com.mimevo.Activities.fundraiserDetails.FundraiserDetailsActivity;
import com.mimevo.Fragments.MyAlumniClubFragment;
import com.mimevo.R;
import com.mimevo.TestSupport;
import com.mimevo.Utils.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Jobs 60 and 61: my alumni clubs and a club's registration details. */
@RunWith(RobolectricTestRunner.class)
public class AlumniClubsTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /** Settings › My alumni clubs. */
    private MyAlumniClubActivity myClubs(String userId) {
        // The id is stored before the hub is built; the list that follows belongs to whichever id
        // is stored here.
        SharedPreference.setUserId(userId, RuntimeEnvironment.getApplication());
        MainActivity settings = Fixture.hub(10);
        // Fixture.shown gives the fragment shown in hub 10, and the click goes through that
        // fragment's view.
        Fixture.shown(settings).getView().findViewById(R.id.tvMyAlumniClubs).performClick();
        MyAlumniClubActivity a = launch(MyAlumniClubActivity.class, started(settings));
        RecyclerView rv = a.findViewById(R.id.rv_alumni);
        // Waits until the adapter is set, so callers can read the rows straight away.
        idleUntil(() -> rv.getAdapter() != null);
        return a;
    }

    @Test
    public void myClubsListsTheClubsOfTheSignedInUser() {
        // Ava (360) belongs to the Atlanta club and owns the Chicago one.
        MyAlumniClubActivity a = myClubs("360");
        RecyclerView rv = a.findViewById(R.id.rv_alumni);
        // Both a club Ava belongs to and a club she owns are listed, Atlanta first.
        assertEquals(Arrays.asList("Howard Alumni Club of Atlanta", "Spelman Sisters of Chicago"), Fixture.texts(rv, R.id.businessNameTv));
        assertEquals(View.GONE, a.findViewById(R.id.noClubsTv).getVisibility());
    }

    @Test
    public void aUserWithoutClubsSeesTheEmptyText() {
        Fixture.login("Nia", "Reed", 2);
        // Passes back the id that Fixture.login left in preferences, so myClubs rewrites the same
        // value.
        MyAlumniClubActivity a = myClubs(SharedPreference.getUserId(RuntimeEnvironment.getApplication()));
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.rv_alumni)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.noClubsTv).getVisibility());
    }

    @Test
    public void tappingAClubShowsItsRegistrationDetails() {
        MyAlumniClubActivity a = myClubs("360");
        // Row 0 is the Atlanta club, by the order asserted in the first test.
        Fixture.rows(a.findViewById(R.id.rv_alumni)).get(0).performClick();
        Intent next = started(a);
        assertEquals(FundraiserDetailsActivity.class.getName(), next.getComponent().getClassName());
        FundraiserDetailsActivity d = launch(FundraiserDetailsActivity.class, next);
        assertEquals("Howard Alumni Club of Atlanta", ((TextView) d.findViewById(R.id.businessNameTv)).getText().toString());
        // Besides the name, the details screen fills in tax id, owner title and bank name from the
        // club's registration.
        assertEquals("58-0000001", ((TextView) d.findViewById(R.id.taxIdTv)).getText().toString());
        assertEquals("President", ((TextView) d.findViewById(R.id.owTitleTv)).getText().toString());
        assertEquals("Liberty Community Bank", ((TextView) d.findViewById(R.id.bankNameTv)).getText().toString());
    }

    @Test
    public void theClubsFragmentSearchesByName() {
        // The fragment is hosted directly here rather than through myClubs, so the user id has to
        // be stored by hand.
        SharedPreference.setUserId("360", RuntimeEnvironment.getApplication());
        MainActivity hub = Fixture.hub(9);
        // Fixture.host attaches a new MyAlumniClubFragment to hub 9 and returns its root view.
        View f = Fixture.host(hub, new MyAlumniClubFragment());
        RecyclerView rv = f.findViewById(R.id.rv_alumni);
        idleUntil(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, f.findViewById(R.id.noClubsTv).getVisibility());
        ((EditText) f.findViewById(R.id.searchEt)).setText("chicago");
        idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Spelman Sisters of Chicago"), Fixture.texts(rv, R.id.businessNameTv));
        // With no row selected, the title's right-hand action shows a toast and does nothing else.
        f.findViewById(R.id.titleRightTv).performClick();
        assertEquals("Please select atleast 1 option.", ShadowToast.getTextOfLatestToast());
    }
}
