package com.mimevo.schools;

import static com.mimevo.TestSupport.idleUntil;
import static com.mimevo.TestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.UserAndChat.other_user.AllTrophiesNMedals;
import com.mimevo.R;
import com.mimevo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 69: a user's trophies and medals. */
@RunWith(RobolectricTestRunner.class)
public class TrophiesTest {

    private AllTrophiesNMedals open(Store.User who) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AllTrophiesNMedals.class).putExtra("user_id", String.valueOf(who.id));
        AllTrophiesNMedals a = launch(AllTrophiesNMedals.class, i);
        idleUntil(() -> a.findViewById(R.id.loader).getVisibility() == View.GONE);
        return a;
    }

    @Test
    public void theGridShowsEveryAward() {
        // Morehouse (4) leads both seeded donation challenges.
        Store.User other = Fixture.login("Lee", "Hart", 4);
        Fixture.login("Viewer", "One", 2);
        AllTrophiesNMedals a = open(other);
        RecyclerView rv = a.findViewById(R.id.rv_trophies_medals);
        // one medal per challenge it leads
        assertTrue(rv.getAdapter().getItemCount() >= 2);
        for (String title : Fixture.texts(rv, R.id.tv_name)) assertEquals("Morehouse College", title);
        assertEquals(View.GONE, a.findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void aUserWithoutAwardsSeesTheEmptyText() {
        Store.User other = Fixture.login("Sam", "Noor", 7);
        AllTrophiesNMedals a = open(other);
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_data).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rv_trophies_medals).getVisibility());
    }
}
