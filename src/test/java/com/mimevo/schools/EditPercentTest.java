/*
 * Drives the screen that edits how a user's donations are split across favourite schools, reaching
 * it the way the favourites list does. open() signs in a user with two favourites, opens the list,
 * taps Edit and launches the editor from the captured for-result intent. It leaves user, list and
 * next set, so a test can hand the editor's result back to the list. enter() types shares into the
 * visible rows, and stored() reads back what the store holds for the user.
 */
package com.mimevo.schools;

import static com.mimevo.TestSupport.click;
import static com.mimevo.TestSupport.dialogText;
import static com.mimevo.TestSupport.idleUntil;
import static com.mimevo.TestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.FavHBCU.EditPercent;
import com.mimevo.Activities.Settings.MyFavouriteHbcus;
import com.mimevo.R;
import com.mimevo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Job 27: edit the donation split between favourite HBCUs. */
@RunWith(RobolectricTestRunner.class)
public class EditPercentTest {

    private Store.User user;

    private MyFavouriteHbcus list;
    /**
     * Set by open() and used again to hand the editor's result back to the list, so the list
     * refreshes as it would after a real return.
     */
    private ShadowActivity.IntentForResult next;

    /** My favourite HBCUs (as Settings opens it) › Edit. */
    private EditPercent open() {
        user = Fixture.login("Kay", "Moss", 2, 5);
        // The back extra of 1 is the same value the hub's Settings entry sends, as FavouritesTest
        // asserts.
        list = launch(MyFavouriteHbcus.class, new Intent(RuntimeEnvironment.getApplication(), MyFavouriteHbcus.class).putExtra("back", 1));
        idleUntil(() -> list.findViewById(R.id.loader).getVisibility() == View.GONE);
        click(list, R.id.edit);
        next = shadowOf(list).getNextStartedActivityForResult();
        EditPercent a = launch(EditPercent.class, next.intent);
        RecyclerView rv = a.findViewById(R.id.rv_1);
        // Rows come from the adapter, so open() waits for it to be attached before returning.
        idleUntil(() -> rv.getAdapter() != null);
        return a;
    }

    private void enter(EditPercent a, String... percents) {
        RecyclerView rv = a.findViewById(R.id.rv_1);
        // Row i receives percents[i], so the arguments follow the on-screen row order;
        // Fixture.rows lays the list out tall so every row is a child.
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
        // 70 + 30 totals exactly 100, so the update passes, finishes with RESULT_OK and writes
        // both shares.
        enter(a, "70", "30");
        click(a, R.id.update);
        idleUntil(a::isFinishing);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(Arrays.asList("70", "30"), stored());
        shadowOf(list).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        // Waits for the list to reload from the returned result before it reads the second slot.
        idleUntil(() -> FavouritesTest.shown(list).get(0).endsWith("70%"));
        assertEquals("Hampton University / Donation percentage : 30%", FavouritesTest.shown(list).get(1));
    }

    @Test
    public void totalsOtherThanHundredAndZeroSharesAreRefused() {
        EditPercent a = open();
        // 60 + 30 = 90 is under 100 and 80 + 30 = 110 is over; an empty field counts as a zero
        // share even though 100 + 0 totals 100. Each refusal shows its own dialog.
        enter(a, "60", "30");
        click(a, R.id.update);
        assertEquals("Oops! Your total percentage may not be less than 100%", dialogText(R.id.txt_message));
        enter(a, "80", "30");
        click(a, R.id.update);
        assertEquals("Oops! Your total percentage may not exceed 100%", dialogText(R.id.txt_message));
        enter(a, "100", "");
        click(a, R.id.update);
        assertEquals("You can not provide zero percent.", dialogText(R.id.txt_message));
        // None of the refused updates reached the store, so the even split from login is still
        // there.
        assertEquals(Arrays.asList("50", "50"), stored());
    }

    @Test
    public void updateBeforeTheListLoadsDoesNothing() {
        // A user with no favourites, so once loading ends the editor has no rows and tapping
        // update must not finish it.
        Fixture.login("Lee", "Ross");
        EditPercent a = launch(EditPercent.class);
        idleUntil(() -> a.findViewById(R.id.loader).getVisibility() == View.GONE);
        click(a, R.id.update);
        assertFalse(a.isFinishing());
    }

    /** Rows scrolled out of view and bound again at other positions keep each school's share. */
    @Test
    public void recycledRowsKeepEachShare() {
        user = Fixture.login("Mo", "Reid", 2, 3, 4, 5, 6);
        String[] split = {"10", "15", "20", "25", "30"};
        // Writes distinct shares straight into the store's objects, 10 + 15 + 20 + 25 + 30 = 100,
        // so any mix-up between schools would show.
        for (int i = 0; i < split.length; i++) Fixture.store().favs(user, true).get(i).percent = split[i];
        EditPercent a = launch(EditPercent.class);
        RecyclerView rv = a.findViewById(R.id.rv_1);
        idleUntil(() -> rv.getAdapter() != null);
        // A list only 60 pixels tall holds few rows at once, so scrolling five steps down and back
        // makes rows be recycled and bound at other positions.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 60);
        for (int i = 0; i < 5; i++) rv.scrollBy(0, 60);
        for (int i = 0; i < 5; i++) rv.scrollBy(0, -60);
        click(a, R.id.update);
        idleUntil(a::isFinishing);
        assertTrue(a.isFinishing());
        // The shares come back unchanged and in school order, so no recycled row took another
        // row's value.
        assertEquals(Arrays.asList(split), stored());
    }
}
