/*
 * Drives the community page PostHbcuDetails for organisations and HBCUs, building its data
 * straight into the backend store. org creates an organisation and makes the given user and a
 * number of fresh users its members. It then stores the given user's id again as the signed-in
 * one. open launches the page from an explicit intent carrying hbcu_id, type and open extras, and
 * waits until the donation total is filled in as the sign that loading is done. The tests follow
 * the page into its chat, the donate dialogs, mute toggling and the paged member list.
 */
package com.mimevo.schools;

import static com.mimevo.TestSupport.click;
import static com.mimevo.TestSupport.clickDialog;
import static com.mimevo.TestSupport.dialogText;
import static com.mimevo.TestSupport.idleUntil;
import static com.mimevo.TestSupport.launch;
import static com.mimevo.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.UserAndChat.chat.AllHbcuMembers;
import com.mimevo.Activities.UserAndChat.chat.ChatWindow;
import com.mimevo.Activities.UserAndChat.chat.PostHbcuDetails;
import com.mimevo.Activities.UserAndChat.other_user.OtherUsersProfile;
import com.mimevo.R;
import com.mimevo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 29-32: a community page, donating from it, muting it, and its members. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    /** A new Greek organisation with the given number of members besides the signed-in user. */
    private static Store.Org org(String title, Store.User me, int others) {
        Store s = Fixture.store();
        Store.Org o;
        // The id taken from nextId and the addition to orgs happen under the store's lock, so they
        // change together.
        synchronized (s) {
            o = new Store.Org();
            o.id = s.nextId();
            o.title = title;
            // The logo path is built from the new id, which is why it is set after nextId.
            o.logo = "uploads/org/" + o.id + ".png";
            s.orgs.add(o);
            // Membership is the org id as a string on the user record.
            me.orgId = String.valueOf(o.id);
        }
        for (int i = 0; i < others; i++) {
            // Each extra member is named "Member<i>" with the first three letters of the title as
            // last name; a title shorter than three characters would make substring throw.
            Store.User u = Fixture.login("Member" + i, title.substring(0, 3), 2);
            u.orgId = String.valueOf(o.id);
        }
        synchronized (s) {
            // Written after the loop, so the stored user id is the given user's, whatever the
            // logins in the loop left behind.
            com.mimevo.Utils.SharedPreference.setUserId(String.valueOf(me.id), RuntimeEnvironment.getApplication());
        }
        return o;
    }

    /** The page as D9 Rankings opens it (organisation) or as a chat's title opens it (HBCU). */
    private static PostHbcuDetails open(String id, String type, String from) {
        // "hbcu_id" carries the id for either type. "open" tells the page where it was opened
        // from, which changes what Posts does.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PostHbcuDetails.class)
                .putExtra("hbcu_id", id).putExtra("type", type).putExtra("open", from);
        PostHbcuDetails a = launch(PostHbcuDetails.class, i);
        // The total is the last value the tests depend on, so a non-empty total means the page is
        // ready to read.
        idleUntil(() -> Fixture.text(a, R.id.tv_total_donation).length() > 0);
        return a;
    }

    private static String first(PostHbcuDetails a, int id) {
        // The count views hold a number followed by more text after a newline; only the number
        // line is kept.
        return Fixture.text(a, id).split("\n")[0];
    }

    @Test
    public void anOrganisationPageShowsItsCommunityAndOpensItsChat() {
        Store.User me = Fixture.login("Yara", "Fox", 2);
        // Two extra members plus Yara make the three members asserted below.
        Store.Org o = org("Omega Test Society", me, 2);
        // The organisation page's total comes from its members' donations; Yara's $30 to HBCU 3 is
        // the only one, so it reads "$30.00".
        Fixture.donate(me, Fixture.store().hbcu(3), 30);
        PostHbcuDetails a = open(String.valueOf(o.id), "organisation", "top_donors");
        assertEquals("Omega Test Society", Fixture.text(a, R.id.title_tv));
        // A positive width shows that the title was laid out, not only given its text.
        assertTrue(a.findViewById(R.id.title_tv).getWidth() > 0);
        assertEquals("$30.00", Fixture.text(a, R.id.tv_total_donation));
        assertEquals("3", first(a, R.id.tv_members_count));
        assertEquals("0", first(a, R.id.tv_post_count));
        // An organisation page opened from top_donors shows no donate button.
        assertEquals(View.GONE, a.findViewById(R.id.btn_donate).getVisibility());

        // Posts opens the organisation's chat, with type "organisation" and the org id as "to_id".
        click(a, R.id.tv_post_count);
        Intent chat = started(a);
        assertEquals(ChatWindow.class.getName(), chat.getComponent().getClassName());
        assertEquals("organisation", chat.getStringExtra("type"));
        assertEquals(String.valueOf(o.id), chat.getStringExtra("to_id"));

        // Posts counts the messages of that chat.
        ChatWindow w = launch(ChatWindow.class, chat);
        ((EditText) w.findViewById(R.id.et_message)).setText("Founders' Day on Friday");
        click(w, R.id.btn_send);
        // The test waits until the chat's adapter holds two items after the send, before reopening
        // the page.
        idleUntil(() -> ((RecyclerView) w.findViewById(R.id.rv_chat)).getAdapter().getItemCount() == 2);
        // Reopening the page shows one post, the message just sent.
        assertEquals("1", first(open(String.valueOf(o.id), "organisation", "top_donors"), R.id.tv_post_count));
    }

    @Test
    public void anHbcuPageTakesADonation() {
        Store.User me = Fixture.login("Zed", "Park", 2);
        Store.Hbcu h = Fixture.school("Summit State University");
        // An HBCU page opened from "chat", whose Posts behaves differently at the end of this
        // test.
        PostHbcuDetails a = open(String.valueOf(h.id), "HBCU", "chat");
        assertEquals("$0.00", Fixture.text(a, R.id.tv_total_donation));
        click(a, R.id.btn_donate);
        EditText amount = ShadowDialog.getLatestDialog().findViewById(R.id.et_amount);
        // The amount checks run in order: an empty field first, then ".", which can't be read as
        // an amount.
        clickDialog(R.id.btn_donate_amount);
        assertEquals("Please enter some amount.", ShadowToast.getTextOfLatestToast());
        amount.setText(".");
        clickDialog(R.id.btn_donate_amount);
        assertEquals("Minimum donation amount is $1.", ShadowToast.getTextOfLatestToast());
        // "0.50" parses but is below the $1 minimum, so it gets the same toast as ".".
        amount.setText("0.50");
        clickDialog(R.id.btn_donate_amount);
        assertEquals("Minimum donation amount is $1.", ShadowToast.getTextOfLatestToast());
        amount.setText("12");
        // "12" passes both checks and brings up a yes/no confirmation instead of a toast.
        clickDialog(R.id.btn_donate_amount);
        assertEquals("Do you really want to donate this amount?", dialogText(R.id.message));
        clickDialog(R.id.yes);
        // The donation request completes asynchronously; the dialog with an OK button appears once
        // it has.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.OK) != null);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.OK));
        List<Store.Donation> mine = new ArrayList<>();
        // Filters to this user and this school, because Fixture.store().donations holds every
        // donation in the store.
        for (Store.Donation d : Fixture.store().donations) if (d.userId == me.id && d.hbcuId == h.id) mine.add(d);
        assertEquals(1, mine.size());
        assertEquals(12.0, mine.get(0).amount, 0.001);
        clickDialog(R.id.OK);
        // The total is refreshed only after OK is tapped, so the test waits for "$12.00".
        idleUntil(() -> Fixture.text(a, R.id.tv_total_donation).equals("$12.00"));
        assertEquals("$12.00", Fixture.text(a, R.id.tv_total_donation));

        // opened from its chat, Posts goes back to that chat
        click(a, R.id.tv_post_count);
        // With open set to "chat", Posts finishes the page instead of starting another chat.
        assertTrue(a.isFinishing());
    }

    @Test
    public void muteAndUnmuteFlipTheLabelAndTheServerSetting() {
        Store.User me = Fixture.login("Abe", "Ross", 2);
        Store.Org o = org("Sigma Mute Club", me, 0);
        // Mute state is stored on the user as "organisation:" plus the org id in me.muted.
        String key = "organisation:" + o.id;
        PostHbcuDetails a = open(String.valueOf(o.id), "organisation", "top_donors");
        assertEquals("Mute notifications", Fixture.text(a, R.id.tv_mute_unMute));
        click(a, R.id.tv_mute_unMute);
        // Tapping the label shows a message dialog first; the label changes only after btn_submit.
        assertEquals("Notifications for this chat are muted.", dialogText(R.id.txt_message));
        clickDialog(R.id.btn_submit);
        // The label flips once the server call returns, and me.muted then holds the key.
        idleUntil(() -> Fixture.text(a, R.id.tv_mute_unMute).equals("Unmute Notifications"));
        assertTrue(me.muted.contains(key));

        click(a, R.id.tv_mute_unMute);
        assertEquals("Notifications for this chat are on.", dialogText(R.id.txt_message));
        clickDialog(R.id.btn_submit);
        idleUntil(() -> Fixture.text(a, R.id.tv_mute_unMute).equals("Mute Notifications"));
        assertFalse(me.muted.contains(key));
    }

    @Test
    public void membersArePagedAndOpenTheirProfiles() {
        Store.User me = Fixture.login("Bea", "King", 2);
        // Twenty-four extra members plus Bea make 25, one more than a page of 20 holds.
        Store.Org o = org("Paging Test Guild", me, 24);
        PostHbcuDetails a = open(String.valueOf(o.id), "organisation", "top_donors");
        click(a, R.id.tv_members_count);
        Intent next = started(a);
        assertEquals(AllHbcuMembers.class.getName(), next.getComponent().getClassName());
        AllHbcuMembers m = launch(AllHbcuMembers.class, next);
        RecyclerView rv = m.findViewById(R.id.rv_all_members);
        // Only the first 20 members are loaded at first.
        idleUntil(() -> rv.getAdapter().getItemCount() == 20);
        assertEquals(20, rv.getAdapter().getItemCount());

        // The list is measured and laid out at 1080x800 so scrollBy has rows to scroll. The 100000
        // px scroll overshoots to the end, which loads the next page.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 800);
        rv.scrollBy(0, 100000);
        idleUntil(() -> rv.getAdapter().getItemCount() == 25);
        assertEquals(25, rv.getAdapter().getItemCount());
        List<String> names = Fixture.texts(rv, R.id.tv_name);
        // All 25 names are different, so the second page adds the remaining five members without
        // repeating the first 20, and Bea is among them.
        assertEquals(25, new java.util.HashSet<>(names).size());
        assertTrue(names.contains("Bea King"));

        Fixture.rows(rv).get(0).performClick();
        Intent profile = started(m);
        assertEquals(OtherUsersProfile.class.getName(), profile.getComponent().getClassName());
        // The "user_id" extra names a user that exists in the store.
        assertNotNull(Fixture.store().user(profile.getStringExtra("user_id")));
    }
}
