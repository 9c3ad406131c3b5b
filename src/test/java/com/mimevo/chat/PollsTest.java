/*
 * Drives the polls screens through Robolectric against the backend's Store, so each test can seed
 * polls directly and then read back what the activities wrote. setUp resets the Firebase database,
 * takes the store and signs in user 360, who is the poll creator and voter in every test. Tests
 * launch PollsListingActivity, CreatePollActivity and PollDetailActivity with intents that carry a
 * chat type and id. They wait on asynchronous work with idleUntil, then check rows, snackbars,
 * dialogs, started intents and the Firebase nodes a new poll writes into the chat. Process-wide
 * settings are changed on purpose: the default time zone is restored in a finally block, and the
 * voting test removes its vote before it ends.
 */
package com.mimevo.chat;

import static com.mimevo.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.mimevo.Activities.UserAndChat.chat.ChatWindow;
import com.mimevo.Activities.polls.CreatePollActivity;
import com.mimevo.Activities.polls.PollDetailActivity;
import com.mimevo.Activities.polls.PollsListingActivity;
import com.mimevo.R;
import com.mimevo.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.TimeZone;

/** Jobs 52-54: a chat's polls, creating one, voting. */
@RunWith(RobolectricTestRunner.class)
public class PollsTest {
    /**
     * The same store the server side reads, so polls added here are what the screens load and
     * votes can be read from it afterwards.
     */
    private Store store;

    @Before
    public void setUp() {
        // The reset runs before backend(), so writes from an earlier test cannot show up in the
        // Chat.db or onlyMessage reads below.
        FirebaseDatabase.resetForTests();
        store = backend().store();
        // Later checks rely on this id: "360" is the message user_id, the key in poll.votes and
        // the second half of the direct chat path "361-360".
        Chat.signIn(360);
    }

    /**
     * The polls activities read the chat type (for example "HBCU" or "Personal") and the chat id
     * from these string extras; the intent is built on Chat.app() so its component is cls.
     */
    private static Intent chat(Class<?> cls, String type, String id) {
        return new Intent(Chat.app(), cls).putExtra("type", type).putExtra("id", id);
    }

    @Test
    public void browsePolls() {
        Store.Poll newYear = new Store.Poll(); // closes just before New Year: its year must show as it is
        newYear.id = store.nextId();
        newYear.userId = 361;
        newYear.question = "New Year's plans?";
        // The same "yyyy-MM-dd HH:mm:ss" text form the create test compares in UTC; the listing
        // must render this one as "Dec, 30 2030".
        newYear.expires = "2030-12-30 12:00:00";
        // A poll always has four option slots, and unused ones are empty strings, just as
        // createPollPostsItInTheChat expects of a stored poll.
        newYear.options = new String[]{"Party", "Sleep", "", ""};
        store.polls.add(newYear);
        PollsListingActivity a = launch(PollsListingActivity.class, chat(PollsListingActivity.class, "HBCU", "3"));
        RecyclerView rv = a.findViewById(R.id.pollsRv);
        // The adapter is set only when the listing load completes, so once it is non-null the rows
        // can be read.
        idleUntil(() -> rv.getAdapter() != null);
        // Index 0 is the poll already in the store, because newYear was appended after it.
        Store.Poll seeded = store.polls.get(0);
        int row = rv.getAdapter().getItemCount() - 1; // newest first: the seeded poll is last
        assertEquals(seeded.question, ((TextView) Chat.row(rv, row, R.id.questionTv)).getText().toString());
        assertEquals("Asked by Ava", ((TextView) Chat.row(rv, row, R.id.pollsCreatedTv)).getText().toString());
        assertEquals(newYear.question, ((TextView) Chat.row(rv, 0, R.id.questionTv)).getText().toString());
        assertTrue(((TextView) Chat.row(rv, 0, R.id.dateTv)).getText().toString().contains("Dec, 30 2030"));
        Store.Poll broken = new Store.Poll(); // a refresh gets the server's error: the shown rows still open their polls
        broken.options = null;
        store.polls.add(broken);
        a.onRefresh();
        // The error reaches the screen as a dialog in txt_message, and waiting for it means the
        // failed refresh has completed before any row is clicked.
        idleUntil(() -> dialogText(R.id.txt_message) != null);
        // Taken out at once so later steps see only polls with options.
        store.polls.remove(broken);
        // The seeded poll is still at the same row after the failed refresh, and tapping it must
        // start PollDetailActivity with its id as a string extra.
        Chat.row(rv, row, 0).performClick();
        Intent detail = started(a);
        assertEquals(PollDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(String.valueOf(seeded.id), detail.getStringExtra("id"));

        // The menu item id reads createEventBt, yet it starts CreatePollActivity, handing on the
        // chat type and id unchanged.
        shadowOf(a).clickMenuItem(R.id.createEventBt);
        Intent create = started(a);
        assertEquals(CreatePollActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("HBCU", create.getStringExtra("type"));
        assertEquals("3", create.getStringExtra("id"));

        System.setProperty("api.url", "http://127.0.0.1:1/api/"); // no server there: the refresh fails
        PollsListingActivity down = launch(PollsListingActivity.class, chat(PollsListingActivity.class, "HBCU", "3"));
        SwipeRefreshLayout swipe = down.findViewById(R.id.swipeRefreshLy);
        // The spinner is turned on by hand, so the wait below ends only if onRefresh's failure
        // path turns it off.
        swipe.setRefreshing(true);
        down.onRefresh();
        idleUntil(() -> !swipe.isRefreshing());
        assertFalse(swipe.isRefreshing());
        backend();
    }

    /** Fills the poll form: question, tomorrow at 10:30, and the options given. */
    private static CreatePollActivity fillPoll(String type, String id, String question, String... options) {
        // A fresh activity on every call, so a form filled by an earlier call cannot carry over.
        CreatePollActivity a = launch(CreatePollActivity.class, chat(CreatePollActivity.class, type, id));
        type(a, R.id.questionTv, question);
        // Tomorrow is taken in the default zone at call time, so a caller that sets
        // TimeZone.setDefault first gets tomorrow in that zone; Calendar.MONTH is zero-based,
        // which is also what DatePicker.updateDate expects.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The date is set before the time, and both are needed, since createPollChecks shows that
        // a form without an end date is refused.
        click(a, R.id.endDateTimeTv);
        Chat.pick(() -> Chat.datePicker().updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH)));
        click(a, R.id.endTimeTv);
        Chat.pick(() -> Chat.timePicker().updateTime(10, 30));
        RecyclerView rv = a.findViewById(R.id.rv);
        // Row i exists only after the add button on row i-1 is pressed. For "Wings", "Ribs", i=0
        // fills row 0; i=1 presses add on row 0 and then fills row 1. With no options the loop is
        // skipped, which lets createPollChecks reach the empty-option check.
        for (int i = 0; i < options.length; i++) {
            if (i > 0) Chat.row(rv, i - 1, R.id.addOptionBt).performClick();
            ((TextView) Chat.row(rv, i, R.id.optionEt)).setText(options[i]);
        }
        return a;
    }

    @Test
    public void createPollPostsItInTheChat() {
        // Counted first, so the new poll is the one at index polls, the first slot after the
        // existing ones.
        int polls = store.polls.size();
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York")); // the end time is picked in local time
        CreatePollActivity a;
        // The finally block restores the zone even if the wait fails, so other tests do not run on
        // New York time.
        try {
            a = fillPoll("HBCU", "3", "Best tailgate food?", "Wings", "Ribs");
            click(a, R.id.titleRightTv);
            // The activity finishes only once the server has accepted the poll.
            idleUntil(a::isFinishing);
        } finally {
            TimeZone.setDefault(zone);
        }
        assertTrue(a.isFinishing());
        Store.Poll poll = store.polls.get(polls);
        assertEquals("Best tailgate food?", poll.question);
        // If today in New York is day D, the expected end is D+1 at 10:30 New York time, converted
        // to UTC: 14:30 or 15:30 depending on daylight saving, in the same text form as expires.
        ZonedDateTime end = LocalDate.now(ZoneId.of("America/New_York")).plusDays(1).atTime(10, 30).atZone(ZoneId.of("America/New_York"));
        assertEquals(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(end.withZoneSameInstant(ZoneOffset.UTC)), poll.expires);
        // The two given options are padded with empty strings to the four stored slots.
        assertArrayEquals(new String[]{"Wings", "Ribs", "", ""}, poll.options);

        // After settling, the chat message and the Organisations node written for the poll can be
        // read.
        Chat.settle();
        // A group chat posts to GroupChats/<id> with media_type "polls", and event_id and
        // event_name carry the poll's id and question; the chat's Organisations entry gets the
        // same media_type.
        DataSnapshot message = Chat.onlyMessage("GroupChats/3");
        assertEquals("polls", message.child("media_type").getValue());
        assertEquals(String.valueOf(poll.id), message.child("event_id").getValue());
        assertEquals("Best tailgate food?", message.child("event_name").getValue());
        assertEquals("360", message.child("user_id").getValue());
        assertEquals("polls", Chat.db("Organisations/3/media_type").getValue());

        // the poll in the chat opens its detail
        ChatWindow chat = ChatTest.open(ChatTest.chat("HBCU", "3", "Spelman College"));
        RecyclerView rows = chat.findViewById(R.id.rv_chat);
        // The poll message shows at row 1 of the opened chat, and tapping its cl_poll area starts
        // the detail screen with the poll id.
        assertEquals("Best tailgate food?", ChatTest.text(rows, 1, R.id.pollNameTv));
        Chat.row(rows, 1, R.id.cl_poll).performClick();
        assertEquals(String.valueOf(poll.id), started(chat).getStringExtra("id"));
    }

    @Test
    public void createPollInDirectChatMirrorsBothUsers() {
        // In a Personal chat with user 361 the message goes under Chats/Messages/361-360, with the
        // other user's id first, and both users' Friends entries are marked "polls".
        CreatePollActivity a = fillPoll("Personal", "361", "Lunch?", "Yes", "No");
        click(a, R.id.titleRightTv);
        idleUntil(a::isFinishing);
        Chat.settle();
        assertEquals("polls", Chat.onlyMessage("Chats/Messages/361-360").child("media_type").getValue());
        assertEquals("polls", Chat.db("Users/361/Friends/360/media_type").getValue());
        assertEquals("polls", Chat.db("Users/360/Friends/361/media_type").getValue());
    }

    @Test
    public void createPollChecks() {
        // Checks run in form order, each stopping the submit with its own snackbar: question
        // first, then end date, then options.
        CreatePollActivity a = launch(CreatePollActivity.class, chat(CreatePollActivity.class, "HBCU", "3"));
        click(a, R.id.titleRightTv);
        assertEquals(a.getString(R.string.enter_question), snackbar(a));
        type(a, R.id.questionTv, "Which?");
        click(a, R.id.titleRightTv);
        assertEquals(a.getString(R.string.enter_polls_end_date), snackbar(a));

        // fillPoll with no options sets the question and the end date, which reaches the option
        // check.
        a = fillPoll("HBCU", "3", "Which?");
        click(a, R.id.titleRightTv);
        assertEquals(a.getString(R.string.polls_option_check_empty), snackbar(a));

        // the server wants two options: its message comes in a dialog and nothing is posted
        a = fillPoll("HBCU", "3", "Which?", "Only one");
        click(a, R.id.titleRightTv);
        idleUntil(() -> dialogText(R.id.txt_message) != null);
        assertEquals("Please add at least two options.", dialogText(R.id.txt_message));
        assertFalse(a.isFinishing());
        // No node under GroupChats/3 shows that the refused poll was never posted.
        assertFalse(Chat.db("GroupChats/3").exists());

        // The same filled form, now offline, stops at the connectivity snackbar.
        Chat.offline();
        click(a, R.id.titleRightTv);
        assertEquals(a.getString(R.string.NO_INTERNET), snackbar(a));
    }

    @Test
    public void voteCountsAndRefusesNoChoice() {
        // The seeded poll; its second option reads "Tailgate" and it has no fourth option.
        Store.Poll poll = store.polls.get(0);
        Intent open = new Intent(Chat.app(), PollDetailActivity.class).putExtra("id", String.valueOf(poll.id));
        PollDetailActivity a = launch(PollDetailActivity.class, open);
        TextView total = a.findViewById(R.id.totalTv);
        // The total stays empty until the poll loads, so non-empty text marks the load as done.
        idleUntil(() -> total.getText().length() > 0);
        // votes maps user id to chosen option, so its size is the total on screen.
        int before = poll.votes.size();
        assertEquals("Total votes: " + before, total.getText().toString());
        assertEquals(poll.question, ((TextView) a.findViewById(R.id.pollNameTv1)).getText().toString());
        assertEquals("Tailgate", ((TextView) a.findViewById(R.id.option2RB)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.option4RB).getVisibility()); // no fourth option

        click(a, R.id.voteBt);
        assertEquals(a.getString(R.string.ERROR_MSG_FOR_NO_SELECTION), snackbar(a));

        // Picking option2RB stores 1 for user 360, so the stored choice is the zero-based option
        // index.
        click(a, R.id.option2RB);
        click(a, R.id.voteBt);
        idleUntil(a::isFinishing);
        assertEquals(Integer.valueOf(1), poll.votes.get(360));

        // The same intent again: the total is up by one, and a second vote, even for another
        // option, is refused by the server in a dialog.
        PollDetailActivity again = launch(PollDetailActivity.class, open);
        TextView total2 = again.findViewById(R.id.totalTv);
        idleUntil(() -> total2.getText().length() > 0);
        assertEquals("Total votes: " + (before + 1), total2.getText().toString());
        click(again, R.id.option1RB);
        click(again, R.id.voteBt);
        idleUntil(() -> dialogText(R.id.txt_message) != null);
        assertEquals("You have already voted on this poll.", dialogText(R.id.txt_message));
        // The vote is removed so the seeded poll keeps its original count.
        poll.votes.remove(360);
    }
}
