/*
 * Covers the list of favourite schools in five slots, the picker that replaces a favourite or
 * fills an empty slot, and the Firebase group, member and topic changes a replacement makes.
 * openFromSettings() signs in a user, writes their chat data, opens the list from the hub's
 * Settings entry and waits for it to load. picker(), pick() and save() then drive the picker that
 * was started for a result. Assertions read the store, the user's groups, organisation members and
 * subscribed topics. shown() is also used by EditPercentTest to read slots as text.
 */
package com.mimevo.schools;

import static com.mimevo.TestSupport.click;
import static com.mimevo.TestSupport.idleUntil;
import static com.mimevo.TestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mimevo.Activities.FavHBCU.EditHBCU;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Activities.Settings.MyFavouriteHbcus;
import com.mimevo.Fragments.Donate;
import com.mimevo.Fragments.EditHbcuFragment;
import com.mimevo.R;
import com.mimevo.Utils.HbcuApplication;
import com.mimevo.server.ChatNodes;
import com.mimevo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Jobs 24-27: my favourite HBCUs, replacing one, filling an empty slot, and the hub's own list. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private Store.User user;

    /** Settings › My favourite HBCUs. */
    private MyFavouriteHbcus openFromSettings(int... hbcus) {
        user = Fixture.login("Uma", "West", hbcus);
        // Store writes take the store's lock because its data is shared by every test in the JVM.
        synchronized (Fixture.store()) {
            // Writes the user's chat data from the store; for favourites 2 and 5 the later checks
            // expect groups "2" and "5" to start from here.
            ChatNodes.write(Fixture.store(), user);
        }
        MainActivity hub = Fixture.hub(10);
        click(hub, R.id.tv_fav_hbcus);
        Intent i = shadowOf(hub).getNextStartedActivity();
        // The Settings entry must tag the list with back = 1, the same value EditPercentTest opens
        // it with.
        assertEquals(1, i.getIntExtra("back", 0));
        MyFavouriteHbcus a = launch(MyFavouriteHbcus.class, i);
        idleUntil(() -> a.findViewById(R.id.loader).getVisibility() == View.GONE);
        return a;
    }

    private static List<View> slots(Activity a) {
        return Fixture.rows(a.findViewById(R.id.rv_1));
    }

    /**
     * Each slot row becomes "title / percent" when its school layout is visible, or "+" when the
     * slot is empty; one favourite gives the school at 100% followed by four "+".
     */
    static List<String> shown(Activity a) {
        return slots(a).stream().map(v -> v.findViewById(R.id.layoutschool).getVisibility() == View.VISIBLE
                ? ((TextView) v.findViewById(R.id.title)).getText() + " / " + ((TextView) v.findViewById(R.id.percent)).getText()
                : "+").collect(Collectors.toList());
    }

    private static EditHBCU picker(ShadowActivity.IntentForResult next) {
        assertEquals(EditHBCU.class.getName(), next.intent.getComponent().getClassName());
        EditHBCU p = launch(EditHBCU.class, next.intent);
        idleUntil(() -> ((RecyclerView) p.findViewById(R.id.selectHBCUList)).getAdapter() != null);
        return p;
    }

    /**
     * Clicks every laid-out row whose title matches; a row that is not laid out cannot be reached,
     * and no match clicks nothing.
     */
    private static void pick(EditHBCU p, String title) {
        for (View row : Fixture.rows(p.findViewById(R.id.selectHBCUList)))
            if (((TextView) row.findViewById(R.id.hbcu_txt)).getText().toString().equals(title)) row.findViewById(R.id.rel).performClick();
    }

    /**
     * The picker finishing means the save has completed, so callers can then read the result code.
     */
    private static void save(EditHBCU p) {
        click(p, R.id.titleRightTv);
        idleUntil(p::isFinishing);
    }

    /**
     * A selection shows as the visible tick image, so this returns the titles of the ticked rows
     * that are laid out.
     */
    private static List<String> ticked(EditHBCU p) {
        return Fixture.rows(p.findViewById(R.id.selectHBCUList)).stream().filter(r -> r.findViewById(R.id.selectedImg).getVisibility() == View.VISIBLE)
                .map(r -> ((TextView) r.findViewById(R.id.hbcu_txt)).getText().toString()).collect(Collectors.toList());
    }

    private List<String> stored() {
        // Each favourite becomes "title percent type", so both the share and the type field are
        // checked along with the school.
        return Fixture.store().favs(user, false).stream().map(f -> Fixture.store().hbcu(f.hbcuId).title + " " + f.percent + " " + f.type)
                .collect(Collectors.toList());
    }

    @Test
    public void theDrawerListShowsFiveSlotsWithTheSplit() {
        Fixture.login("Vic", "Shaw", 2, 5);
        // Drawer position 6 shows the same five slots inside the hub, and its Donate button swaps
        // the body fragment.
        MainActivity hub = Fixture.hub(6);
        idleUntil(() -> hub.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals(Arrays.asList("Howard University / Donation percentage : 50%", "Hampton University / Donation percentage : 50%", "+", "+", "+"),
                shown(hub));
        click(hub, R.id.btn_donate);
        idleUntil(() -> Fixture.shown(hub) instanceof Donate);
        assertTrue(Fixture.shown(hub) instanceof Donate);
    }

    @Test
    public void withOneFavouriteTheOtherFourSlotsOfferToAdd() {
        MyFavouriteHbcus a = openFromSettings(7);
        // A single favourite gets the whole share, because login gives 100 / 1 = 100.
        assertEquals(Arrays.asList("Tuskegee University / Donation percentage : 100%", "+", "+", "+", "+"), shown(a));
    }

    @Test
    public void withoutFavouritesEverySlotOffersToAddAndTheSplitCannotBeEdited() {
        MyFavouriteHbcus a = openFromSettings();
        assertEquals(Arrays.asList("+", "+", "+", "+", "+"), shown(a));
        // With nothing to split, Edit only shows a toast and starts no screen.
        click(a, R.id.edit);
        assertEquals("Please add HBCU first to edit the percentage.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void replacingAFavouriteKeepsItsShareAndMovesTheChatGroup() {
        MyFavouriteHbcus a = openFromSettings(2, 5);
        slots(a).get(0).findViewById(R.id.edit_pencil).performClick();
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        // The pencil passes the slot's current school id, which the picker shows ticked on
        // arrival.
        assertEquals("2", next.intent.getStringExtra("hbcu_id"));
        EditHBCU p = picker(next);
        pick(p, "Spelman College");
        save(p);
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        // The replacement keeps the slot's position and its 50% share.
        assertEquals(Arrays.asList("Spelman College 50 0", "Hampton University 50 0"), stored());

        String uid = String.valueOf(user.id);
        DataSnapshot me = HbcuApplication.getUserRef().child(uid).get().getResult();
        // Group "2" is replaced in place by the new school's "3", membership moves from
        // organisation 2 to 3, and the new school's topic is subscribed.
        assertEquals(Arrays.asList("3", "5"), me.child("groups").getValue());
        assertTrue(HbcuApplication.getOrganisationRef().child("3").child("members").child(uid).get().getResult().exists());
        assertFalse(HbcuApplication.getOrganisationRef().child("2").child("members").child(uid).get().getResult().exists());
        assertTrue(FirebaseMessaging.getSubscribedTopics().contains("spelmancollege"));

        // Feeds the picker's result back to the list, which reloads and shows the new school in
        // the first slot.
        shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        idleUntil(() -> shown(a).get(0).startsWith("Spelman"));
        assertEquals("Spelman College / Donation percentage : 50%", shown(a).get(0));
    }

    @Test
    public void anEmptySlotTakesANewSchoolOnceOneIsPicked() {
        MyFavouriteHbcus a = openFromSettings(2, 5);
        slots(a).get(2).findViewById(R.id.addschool).performClick();
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        // An empty slot opens the picker with hbcu_type "0" instead of a school id.
        assertEquals("0", next.intent.getStringExtra("hbcu_type"));
        EditHBCU p = picker(next);
        // Saving before anything is picked is refused with a toast, and the picker stays open.
        click(p, R.id.titleRightTv);
        assertEquals("Please select atleast 1 option.", ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
        pick(p, "Morehouse College");
        save(p);
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        // The new school is added as a third favourite with a 0 share, and the existing 50/50
        // split is left as it was.
        assertEquals(Arrays.asList("Howard University 50 0", "Hampton University 50 0", "Morehouse College 0 0"), stored());
    }

    @Test
    public void aSchoolPickedWhileSearchingIsTheOnlyOneTicked() {
        MyFavouriteHbcus a = openFromSettings(2, 5);
        slots(a).get(0).findViewById(R.id.edit_pencil).performClick();
        EditHBCU p = picker(shadowOf(a).getNextStartedActivityForResult());
        RecyclerView grid = p.findViewById(R.id.selectHBCUList);
        // The full count is kept so the test can wait until the filter is cleared.
        int all = grid.getAdapter().getItemCount();
        // Only the slot's current school is ticked on arrival.
        assertEquals(Arrays.asList("Howard University"), ticked(p));
        ((EditText) p.findViewById(R.id.searchEt)).setText("spel");
        idleUntil(() -> grid.getAdapter().getItemCount() == 1);
        // Typing "spel" narrows the grid to one row. A pick made there must untick the first
        // school once the full list returns.
        pick(p, "Spelman College");
        ((EditText) p.findViewById(R.id.searchEt)).setText("");
        idleUntil(() -> grid.getAdapter().getItemCount() == all);
        assertEquals(Arrays.asList("Spelman College"), ticked(p));
    }

    /** A school missing from the chat groups is still replaced; the old school's topic is left. */
    @Test
    public void replacingASchoolMissingFromTheGroupsLeavesItsTopic() {
        MyFavouriteHbcus a = openFromSettings(2, 5);
        String uid = String.valueOf(user.id);
        // Drops the old school from the user's groups and subscribes to its topic by hand, so the
        // replacement runs for a school that is absent from groups.
        HbcuApplication.getUserRef().child(uid).child("groups").setValue(Arrays.asList("5"));
        FirebaseMessaging.getInstance().subscribeToTopic("/topics/howarduniversity");
        slots(a).get(0).findViewById(R.id.edit_pencil).performClick();
        EditHBCU p = picker(shadowOf(a).getNextStartedActivityForResult());
        pick(p, "Spelman College");
        save(p);
        // The groups list is left as it was, yet membership of organisation 3 is added, the old
        // topic is dropped and the new one subscribed.
        assertEquals(Arrays.asList("5"), HbcuApplication.getUserRef().child(uid).child("groups").get().getResult().getValue());
        assertTrue(HbcuApplication.getOrganisationRef().child("3").child("members").child(uid).get().getResult().exists());
        assertFalse(FirebaseMessaging.getSubscribedTopics().contains("howarduniversity"));
        assertTrue(FirebaseMessaging.getSubscribedTopics().contains("spelmancollege"));
    }

    @Test
    public void savingWithoutAnotherPickKeepsTheChatGroup() {
        MyFavouriteHbcus a = openFromSettings(2, 5);
        slots(a).get(0).findViewById(R.id.edit_pencil).performClick();
        EditHBCU p = picker(shadowOf(a).getNextStartedActivityForResult());
        // Saving with the current school still ticked leaves Firebase as it was: groups stay "2"
        // and "5", and organisation 2 keeps the member.
        save(p);
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        String uid = String.valueOf(user.id);
        assertEquals(Arrays.asList("2", "5"), HbcuApplication.getUserRef().child(uid).child("groups").get().getResult().getValue());
        assertTrue(HbcuApplication.getOrganisationRef().child("2").child("members").child(uid).get().getResult().exists());
    }

    /** The fragment form of the picker, saved without another pick for a school missing from the chat groups. */
    @Test
    public void theFragmentPickerSavedWithoutAPickKeepsTheChatGroup() {
        // Same setup as openFromSettings, but the hub is launched directly with the extras the
        // fragment reads: the first favourite's id, school "2" and an empty hbcu_type.
        user = Fixture.login("Ned", "Hale", 2, 5);
        synchronized (Fixture.store()) {
            ChatNodes.write(Fixture.store(), user);
        }
        String uid = String.valueOf(user.id);
        // Leaves school 2 out of the groups list, so the fragment saves with its school missing.
        HbcuApplication.getUserRef().child(uid).child("groups").setValue(Arrays.asList("5"));
        MainActivity hub = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("position", 10)
                .putExtra("id", String.valueOf(Fixture.store().favs(user, true).get(0).id)).putExtra("hbcu_id", "2").putExtra("hbcu_type", ""));
        // Fixture.host places the fragment in the hub's body and waits until its loader hides
        // before the save is tapped.
        View page = Fixture.host(hub, new EditHbcuFragment());
        page.findViewById(R.id.titleRightTv).performClick();
        // The fragment's save finishes the hub, and the member entry for organisation 2 must
        // survive it.
        idleUntil(hub::isFinishing);
        assertTrue(HbcuApplication.getOrganisationRef().child("2").child("members").child(uid).get().getResult().exists());
    }
}
