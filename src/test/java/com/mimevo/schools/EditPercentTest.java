package com.mimevo.schools;

import static com.mimevo.TestSupport.click;
import static com.mimevo.TestSupport.dialogText;
import static com.mimevo.TestSupport.idleUntil;
import static com.mimevo.TestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.FavHBCU.EditPercent;
import com.mimevo.R;
import com.mimevo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Job 27: edit the donation split between favourite HBCUs. */
@RunWith(RobolectricTestRunner.class)
public class EditPercentTest {

    private Store.User user;

    private EditPercent open() {
        user = Fixture.login("Kay", "Moss", 2, 5);
        EditPercent a = launch(EditPercent.class);
        RecyclerView rv = a.findViewById(R.id.rv_1);
        idleUntil(() -> rv.getAdapter() != null);
        return a;
    }

    private void enter(EditPercent a, String... percents) {
        RecyclerView rv = a.findViewById(R.id.rv_1);
        for (int i = 0; i < percents.length; i++)
            ((EditText) Fixture.rows(rv).get(i).findViewById(R.id.percentage)).setText(percents[i]);
    }

    private List<String> stored() {
        return Fixture.store().favs(user, true).stream().map(f -> f.percent).collect(Collectors.toList());
    }

    @Test
    public void aNewSplitIsSavedAndTheScreenReturnsOk() {
        EditPercent a = open();
        RecyclerView rv = a.findViewById(R.id.rv_1);
        assertEquals(Arrays.asList("Howard University", "Hampton University"), Fixture.texts(rv, R.id.title));
        assertEquals(Arrays.asList("50", "50"), Fixture.texts(rv, R.id.percentage));
        enter(a, "70", "30");
        click(a, R.id.update);
        idleUntil(a::isFinishing);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(Arrays.asList("70", "30"), stored());
    }

    @Test
    public void totalsOtherThanHundredAndZeroSharesAreRefused() {
        EditPercent a = open();
        enter(a, "60", "30");
        click(a, R.id.update);
        assertEquals("Oops! Your total percentage may not be less than 100%", dialogText(R.id.txt_message));
        enter(a, "80", "30");
        click(a, R.id.update);
        assertEquals("Oops! Your total percentage may not exceed 100%", dialogText(R.id.txt_message));
        enter(a, "100", "");
        click(a, R.id.update);
        assertEquals("You can not provide zero percent.", dialogText(R.id.txt_message));
        assertEquals(Arrays.asList("50", "50"), stored());
    }
}
