/*
 * Robolectric tests of the inbox in MainActivity and of ChatWindow. Two seeded users take turns on
 * one database by signing in again, so a message one sends shows up in the other's inbox. Tab 0 of
 * the inbox lists groups and tab 1 lists direct chats. The static helpers chat, open, send and
 * text are shared with ChatMessageTest: chat builds the extras ChatWindow reads, open launches and
 * settles it, send types and presses send, and text reads a row's TextView. Assertions cover
 * adapter rows, started intents and the database nodes the chat writes.
 */
package com.mimevo.chat;

import static com.mimevo.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Activities.UserAndChat.chat.ChatWindow;
import com.mimevo.Activities.UserAndChat.chat.PostHbcuDetails;
import com.mimevo.Activities.UserAndChat.chat.adapters.ChatWindowAdapter;
import com.mimevo.Activities.calender.CalenderEventsActivity;
import com.mimevo.Activities.polls.PollsListingActivity;
import com.mimevo.Fragments.inbox.InboxFragment;
import com.mimevo.R;
import com.mimevo.Utils.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.Calendar;

/** Jobs 63-64: the inbox and a chat, with two users: one's post reaches the other's inbox. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Before
    public void setUp() {
        FirebaseDatabase.resetForTests();
        backend();
    }

    /**
     * type is "HBCU" for a school group or "Personal" for a direct chat, and to_id is the group id
     * or the other user's id. The image, position and back extras are fixed for every test.
     */
    static Intent chat(String type, String toId, String title) {
        return new Intent(Chat.app(), ChatWindow.class).putExtra("type", type).putExtra("to_id", toId)
                .putExtra("title", title).putExtra("image", "").putExtra("position", 0).putExtra("back", 2);
    }

    /** Types the message into the open chat and sends it. */
    static void send(ChatWindow w, String message) {
        // settle lets the send's database write and the list update land before the caller
        // asserts.
        type(w, R.id.et_message, message);
        click(w, R.id.btn_send);
        Chat.settle();
    }

    static ChatWindow open(Intent chat) {
        ChatWindow w = launch(ChatWindow.class, chat);
        Chat.settle();
        return w;
    }

    static String text(RecyclerView rv, int row, int id) {
        return ((TextView) Chat.row(rv, row, id)).getText().toString();
    }

    private static MainActivity communities() {
        // Position 7 opens the screen whose rv_inbox, tabs and refresh layout the tests below look
        // up.
        MainActivity main = launch(MainActivity.class, new Intent(Chat.app(), MainActivity.class).putExtra("position", 7));
        Chat.settle();
        return main;
    }

    @Test
    public void inboxShowsTheOtherUsersPosts() {
        // User 362 posts to group 2 and messages user 360 directly; user 360 then reads both in
        // the inbox.
        Chat.signIn(362);
        send(open(chat("HBCU", "2", "Howard University")), "Hello Howard");
        send(open(chat("Personal", "360", "Ava")), "Hi Ava");

        Chat.signIn(360);
        MainActivity main = communities();
        RecyclerView rv = main.findViewById(R.id.rv_inbox);
        // idleUntil is used rather than settle because the inbox fills from asynchronous loads
        // that can take longer than one settle.
        idleUntil(() -> rv.getAdapter().getItemCount() == 2); // Ava's two schools
        assertEquals("Howard University", text(rv, 0, R.id.tv_inbox_name));
        assertEquals("Hello Howard", text(rv, 0, R.id.tv_inbox_message));
        assertEquals("Spelman College", text(rv, 1, R.id.tv_inbox_name));

        TabLayout tabs = main.findViewById(R.id.tabs_layout);
        tabs.getTabAt(1).select();
        idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Demo", text(rv, 0, R.id.tv_inbox_name));
        assertEquals("Hi Ava", text(rv, 0, R.id.tv_inbox_message));

        // Clicking the whole row opens the direct chat for a result. The extras point back at the
        // sender: to_id "362" and the sender's name as title.
        Chat.row(rv, 0, 0).performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ChatWindow.class.getName(), open.getComponent().getClassName());
        assertEquals("Personal", open.getStringExtra("type"));
        assertEquals("362", open.getStringExtra("to_id"));
        assertEquals("Demo", open.getStringExtra("title"));
        assertEquals(2, open.getIntExtra("back", 0));
    }

    @Test
    public void inboxRefreshesOnPullAndOnPushBroadcast() {
        Chat.signIn(360);
        MainActivity main = communities();
        RecyclerView rv = main.findViewById(R.id.rv_inbox);
        idleUntil(() -> rv.getAdapter().getItemCount() == 2);

        Chat.signIn(362);
        send(open(chat("HBCU", "2", "Howard University")), "New post");
        // Only the user id is switched back to 360, which leaves the session and chat nodes
        // written for 362 untouched. The inbox then reloads as 360.
        SharedPreference.setUserId("360", Chat.app());
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        ((InboxFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_body)).onRefresh(); // pulled
        idleUntil(() -> text(rv, 0, R.id.tv_inbox_message).equals("New post"));
        assertEquals("New post", text(rv, 0, R.id.tv_inbox_message));
        assertFalse(swipe.isRefreshing());

        // a push for a direct chat switches to the Direct tab, which loads it
        Chat.signIn(362);
        send(open(chat("Personal", "360", "Ava")), "Ping");
        SharedPreference.setUserId("360", Chat.app());
        // A broadcast with the chat notification action and type "Personal" must select tab 1 and
        // load the direct row.
        main.sendBroadcast(new Intent("chat_notification_action").putExtra("type", "Personal"));
        idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(1, ((TabLayout) main.findViewById(R.id.tabs_layout)).getSelectedTabPosition());
        assertEquals("Ping", text(rv, 0, R.id.tv_inbox_message));
    }

    @Test
    public void readAndPostInADirectChatThenTheInboxRowFollows() {
        Chat.signIn(362);
        send(open(chat("Personal", "360", "Ava")), "Hi Ava");

        Chat.signIn(360);
        MainActivity main = communities();
        RecyclerView inbox = main.findViewById(R.id.rv_inbox);
        ((TabLayout) main.findViewById(R.id.tabs_layout)).getTabAt(1).select();
        idleUntil(() -> inbox.getAdapter().getItemCount() == 1);
        Chat.row(inbox, 0, 0).performClick();
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        ChatWindow w = open(opened);
        RecyclerView rv = w.findViewById(R.id.rv_chat);
        // The opened direct chat shows the day header and then 362's message as an other-user row.
        assertEquals(2, rv.getAdapter().getItemCount()); // the day header, Demo's message
        assertEquals(ChatWindowAdapter.TYPE_OTHER_MESSAGE, rv.getAdapter().getItemViewType(1));
        assertEquals("Demo", text(rv, 1, R.id.tv_name));
        assertEquals("Hi Ava", text(rv, 1, R.id.tv_message));

        send(w, "Hi Demo");
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals(ChatWindowAdapter.TYPE_MY_MESSAGE, rv.getAdapter().getItemViewType(2));
        assertEquals("Hi Demo", text(rv, 2, R.id.tv_message));
        assertEquals("", ((TextView) w.findViewById(R.id.et_message)).getText().toString());
        // The conversation node keyed "360-362" holds both messages whichever user sent them. Each
        // user's Friends entry for the other carries the latest text.
        assertEquals(2, Chat.db("Chats/Messages/360-362").getChildrenCount());
        assertEquals("Hi Demo", Chat.db("Users/362/Friends/360/post_title").getValue());
        assertEquals("Hi Demo", Chat.db("Users/360/Friends/362/post_title").getValue());

        w.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
        // The result is passed to MainActivity by hand; once it arrives, the inbox row shows the
        // reply.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(w).getResultIntent());
        Chat.settle();
        assertEquals("Hi Demo", text(inbox, 0, R.id.tv_inbox_message));
    }

    @Test
    public void sendRefusesAnEmptyMessageAndWorksOnlyOnline() {
        Chat.signIn(360);
        ChatWindow w = open(chat("HBCU", "3", "Spelman College"));
        // A message of only spaces is refused with the enter_message snackbar, so the text is
        // checked after trimming.
        send(w, "  ");
        assertEquals(w.getString(R.string.enter_message), snackbar(w));
        Chat.offline();
        send(w, "Anyone there?");
        assertEquals(w.getString(R.string.NO_INTERNET), snackbar(w));
        // Sending while offline shows NO_INTERNET and writes nothing to group 3.
        assertFalse(Chat.db("GroupChats/3").exists());

        ChatWindow closed = open(chat("HBCU", "3", "Spelman College"));
        assertEquals(w.getString(R.string.NO_INTERNET), snackbar(closed));
        RecyclerView.Adapter<?> rows = ((RecyclerView) closed.findViewById(R.id.rv_chat)).getAdapter();
        // A chat opened offline shows NO_INTERNET and loads no rows.
        assertEquals(0, rows.getItemCount());
        ((ChatWindowAdapter) rows).changeTemplateColor(closed, Color.RED); // no bubble made yet
        assertEquals(Color.RED, SharedPreference.getTemplateColor(closed));
    }

    @Test
    public void menuOpensPollsEventsAndTheCommunityPage() {
        Chat.signIn(360);
        ChatWindow w = open(chat("HBCU", "3", "Spelman College"));
        shadowOf(w).clickMenuItem(R.id.pollsMenu);
        Intent polls = started(w);
        assertEquals(PollsListingActivity.class.getName(), polls.getComponent().getClassName());
        // Polls are opened for the chat's type and group id.
        assertEquals("HBCU", polls.getStringExtra("type"));
        assertEquals("3", polls.getStringExtra("id"));
        shadowOf(w).clickMenuItem(R.id.eventsMenu);
        assertEquals(CalenderEventsActivity.class.getName(), started(w).getComponent().getClassName());
        click(w, R.id.title_tv);
        Intent page = started(w);
        // Tapping the title opens the group's page with hbcu_id set to the group id and open set
        // to "chat".
        assertEquals(PostHbcuDetails.class.getName(), page.getComponent().getClassName());
        assertEquals("3", page.getStringExtra("hbcu_id"));
        assertEquals("chat", page.getStringExtra("open"));

        // the open chat is what the push service checks; leaving it clears the flag
        assertTrue(SharedPreference.getIsChatScreen(Chat.app()));
        assertEquals("3", SharedPreference.getChatTo_id(Chat.app()));
        // The flag is a single preference, so pausing any ChatWindow, here one for another chat,
        // clears it.
        Robolectric.buildActivity(ChatWindow.class, chat("Personal", "361", "Ben")).setup().pause();
        assertFalse(SharedPreference.getIsChatScreen(Chat.app()));
    }

    @Test
    public void inboxRowsFollowTheirTabAndTheGroupsThereAre() {
        Chat.signIn(362);
        send(open(chat("Personal", "360", "Ava")), "Hi Ava");
        Chat.signIn(360);
        // 361 has no user record, and 362's first name is removed next. This tests the inbox's
        // fallbacks.
        send(open(chat("Personal", "361", "Ben")), "Hi Ben"); // Ben has no user record
        FirebaseDatabase.getInstance().getReference("Users/362/first_name").removeValue();
        MainActivity main = communities();
        RecyclerView rv = main.findViewById(R.id.rv_inbox);
        TabLayout tabs = main.findViewById(R.id.tabs_layout);
        tabs.getTabAt(1).select();
        Chat.settle();
        tabs.getTabAt(0).select();
        // The quick tab switches make each tab's load finish while another tab is selected. Only
        // rows for the tab showing at the end may appear.
        tabs.getTabAt(1).select(); // before the groups have come
        Chat.settle();
        assertEquals(1, rv.getAdapter().getItemCount());
        // One direct row remains, 362's, named by the stored email because the first name is gone;
        // 361's conversation gives no row.
        assertEquals("demo@example.com", text(rv, 0, R.id.tv_inbox_name));

        tabs.getTabAt(0).select();
        Chat.settle();
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select(); // before the direct rows have come
        Chat.settle();
        assertEquals(2, rv.getAdapter().getItemCount());
        FirebaseDatabase.getInstance().getReference("Users/360/groups").removeValue();
        ((InboxFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_body)).onRefresh();
        Chat.settle();
        assertEquals(View.GONE, rv.getVisibility());
        // Once the user's groups node is gone, a refresh hides the list, shows the empty view and
        // stops the indicator.
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_data).getVisibility());
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    private static long at(int year, int month, int day) {
        // clear() zeroes every field first, so the result is exactly noon local time on that date,
        // with 0 seconds and milliseconds. Months are zero-based Calendar constants.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, 12, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void inboxDatesKeepTheirYearAcrossNewYear() {
        Chat.signIn(360);
        FirebaseDatabase.getInstance().getReference("Organisations/3/message_date").setValue(at(2030, Calendar.DECEMBER, 30));
        FirebaseDatabase.getInstance().getReference("Organisations/2/message_date").setValue(at(2031, Calendar.JANUARY, 2));
        RecyclerView rv = communities().findViewById(R.id.rv_inbox);
        idleUntil(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("Howard University", text(rv, 0, R.id.tv_inbox_name));
        assertEquals("2030-12-30 12:00:00", text(rv, 1, R.id.tv_inbox_date));
    }
}
