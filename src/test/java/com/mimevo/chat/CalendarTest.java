/*
 * Robolectric tests of a chat's calendar: listing the events of group chat HBCU 3, creating one,
 * viewing its details and answering going or not going. Creating an event saves it in the backend
 * store and posts a calendar message to GroupChats/3 in the Firebase test database. That message
 * opens the event from the chat window. Before each test the database is reset and user 360 is
 * signed in with no answer for the first stored event, mixer. The going tests therefore start from
 * an empty list of users going.
 */
package com.mimevo.chat;

import static com.mimevo.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.mimevo.Activities.UserAndChat.chat.ChatWindow;
import com.mimevo.Activities.calender.CalendarEventDetailActivity;
import com.mimevo.Activities.calender.CalenderCreateEventActivity;
import com.mimevo.Activities.calender.CalenderEventsActivity;
import com.mimevo.R;
import com.mimevo.Utils.SharedPreference;
import com.mimevo.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

/** Jobs 55-58: a chat's events, creating one, its details, going or not. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    private Store store;
    private Store.Event mixer;

    @Before
    public void setUp() {
        // Clears messages left by earlier tests; the onlyMessage and exists checks depend on an
        // empty database.
        FirebaseDatabase.resetForTests();
        store = backend().store();
        mixer = store.events.get(0);
        // Answers are keyed by user id, so removing 360's leaves the event with nobody going.
        mixer.rsvp.remove(360);
        Chat.signIn(360);
    }

    private static Intent chat(Class<?> cls) {
        // The type and id name the group chat, and the create screen later passes on the same id,
        // 3.
        return new Intent(Chat.app(), cls).putExtra("type", "HBCU").putExtra("id", "3");
    }

    private RecyclerView eventList(CalenderEventsActivity a) {
        RecyclerView rv = a.findViewById(R.id.eventsRv);
        // The adapter is set only once the events have loaded.
        idleUntil(() -> rv.getAdapter() != null);
        return rv;
    }

    /**
     * Finds mixer by its title, since other events may come before it. A missing row fails the
     * test.
     */
    private int mixerRow(RecyclerView rv) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            if (((TextView) Chat.row(rv, i, R.id.eventNameTv)).getText().toString().equals(mixer.title)) return i;
        throw new AssertionError("no row for " + mixer.title);
    }

    @Test
    public void browseEvents() {
        CalenderEventsActivity a = launch(CalenderEventsActivity.class, chat(CalenderEventsActivity.class));
        RecyclerView rv = eventList(a);
        int row = mixerRow(rv);
        assertEquals("Created by Demo", ((TextView) Chat.row(rv, row, R.id.createdByTv)).getText().toString());
        assertEquals("At Atlanta, GA", ((TextView) Chat.row(rv, row, R.id.locationTv)).getText().toString());
        SharedPreference.setUserId("999", Chat.app()); // a refresh gets the server's error: the shown rows still open their events
        a.onRefresh();
        // The dialog shows the refresh answered with an error. The user id is then restored so the
        // later requests succeed.
        idleUntil(() -> dialogText(R.id.txt_message) != null);
        SharedPreference.setUserId("360", Chat.app());
        Chat.row(rv, row, 0).performClick();
        Intent detail = started(a);
        assertEquals(CalendarEventDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row opens mixer's detail, with its id passed as a string under event_id.
        assertEquals(String.valueOf(mixer.id), detail.getStringExtra("event_id"));

        shadowOf(a).clickMenuItem(R.id.createEventBt);
        Intent create = started(a);
        assertEquals(CalenderCreateEventActivity.class.getName(), create.getComponent().getClassName());
        // The create screen gets the chat's id through the menu item.
        assertEquals("3", create.getStringExtra("id"));
    }

    /** Picks tomorrow for the date view and the hour for the time view. */
    private static void when(Activity a, int dateId, int timeId, int hour) {
        // Tomorrow keeps every chosen time in the future. The time is the whole hour, with minutes
        // set to 0.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        click(a, dateId);
        Chat.pick(() -> Chat.datePicker().updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH)));
        click(a, timeId);
        Chat.pick(() -> Chat.timePicker().updateTime(hour, 0));
    }

    /** Chooses a place through the Places picker the screen starts. */
    private static void place(CalenderCreateEventActivity a, String name) {
        click(a, R.id.locationTv);
        Intent pick = started(a);
        // The Places picker is built and set up directly, given the query, confirmed, and its
        // result fed back to the form.
        ActivityController<AutocompleteActivity> picker = Robolectric.buildActivity(AutocompleteActivity.class, pick).setup();
        ((TextView) picker.get().findViewById(AutocompleteActivity.QUERY_ID)).setText(name);
        picker.get().findViewById(AutocompleteActivity.SELECT_ID).performClick();
        shadowOf(a).receiveResult(pick, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
    }

    @Test
    public void createEventPostsItInTheChat() {
        // The new event is appended, so it sits at this index once saved.
        int events = store.events.size();
        CalenderCreateEventActivity a = launch(CalenderCreateEventActivity.class, chat(CalenderCreateEventActivity.class));
        type(a, R.id.eventNameEt, "Homecoming brunch");
        // Tomorrow from 18:00 to 20:00.
        when(a, R.id.startDateTv, R.id.startTimeTv, 18);
        when(a, R.id.endDateTV, R.id.endTimeTv, 20);
        type(a, R.id.descriptionEt, "Pancakes with the class of 2010");
        place(a, "Union Station");
        assertEquals("Union Station", ((TextView) a.findViewById(R.id.locationTv)).getText().toString());
        click(a, R.id.titleRightTv);
        // The form finishes only after the event is saved.
        idleUntil(a::isFinishing);
        assertTrue(a.isFinishing());
        Store.Event event = store.events.get(events);
        assertEquals("Homecoming brunch", event.title);
        assertEquals("Union Station", event.location);

        // Lets the Firebase writes land before the message is read.
        Chat.settle();
        DataSnapshot message = Chat.onlyMessage("GroupChats/3");
        assertEquals("calendar", message.child("media_type").getValue());
        assertEquals(String.valueOf(event.id), message.child("event_id").getValue());
        assertEquals("Homecoming brunch", message.child("event_name").getValue());
        // The message's start is the event's fromDate and fromTime joined by one space.
        assertEquals(event.fromDate + " " + event.fromTime, message.child("event_start").getValue());

        // the event in the chat opens its detail
        ChatWindow chat = ChatTest.open(ChatTest.chat("HBCU", "3", "Spelman College"));
        RecyclerView rows = chat.findViewById(R.id.rv_chat);
        assertEquals("Homecoming brunch", ChatTest.text(rows, 1, R.id.eventNameTv));
        Chat.row(rows, 1, R.id.cl_event).performClick();
        Intent detail = started(chat);
        assertEquals(CalendarEventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(String.valueOf(event.id), detail.getStringExtra("event_id"));
    }

    @Test
    public void createEventChecks() {
        CalenderCreateEventActivity a = launch(CalenderCreateEventActivity.class, chat(CalenderCreateEventActivity.class));
        // An empty form fails its first check, on the event name.
        click(a, R.id.titleRightTv);
        assertEquals(a.getString(R.string.enter_event_name), snackbar(a));
        type(a, R.id.eventNameEt, "Brunch");
        when(a, R.id.startDateTv, R.id.startTimeTv, 18);
        // An end at 17:00 before a start at 18:00 gives wrong_date. Moving the end to 19:00 passes
        // that check and stops at the missing location.
        when(a, R.id.endDateTV, R.id.endTimeTv, 17);
        type(a, R.id.descriptionEt, "Pancakes");
        click(a, R.id.titleRightTv);
        assertEquals(a.getString(R.string.wrong_date), snackbar(a));
        when(a, R.id.endDateTV, R.id.endTimeTv, 19);
        click(a, R.id.titleRightTv);
        assertEquals(a.getString(R.string.wrong_location), snackbar(a));
        // Failed checks post nothing, so GroupChats was never written.
        assertFalse(Chat.db("GroupChats").exists());
    }

    private CalendarEventDetailActivity detail() {
        CalendarEventDetailActivity a = launch(CalendarEventDetailActivity.class,
                new Intent(Chat.app(), CalendarEventDetailActivity.class).putExtra("event_id", String.valueOf(mixer.id)));
        TextView name = a.findViewById(R.id.eventNameTv);
        // The detail is ready once the event name is shown.
        idleUntil(() -> name.getText().length() > 0);
        return a;
    }

    @Test
    public void eventDetailAndAddToCalendar() {
        CalendarEventDetailActivity a = detail();
        assertEquals(mixer.title, ((TextView) a.findViewById(R.id.eventNameTv)).getText().toString());
        assertEquals("Created by Demo", ((TextView) a.findViewById(R.id.createdByTv)).getText().toString());
        assertEquals("At Atlanta, GA", ((TextView) a.findViewById(R.id.locationTv)).getText().toString());
        click(a, R.id.addEventTv);
        Intent insert = started(a);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(mixer.title, insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Atlanta, GA", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // The calendar insert must end after it begins.
        assertTrue(insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) > insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    private static boolean chosen(Button b) {
        // A button counts as chosen when its text is drawn in white.
        return b.getCurrentTextColor() == ContextCompat.getColor(b.getContext(), R.color.white);
    }

    @Test
    public void goingFromDetailThenNotGoingFromList() {
        CalendarEventDetailActivity a = detail();
        RecyclerView users = a.findViewById(R.id.usersRv);
        // setUp removed 360's answer, so nobody is listed as going.
        assertEquals(0, users.getAdapter().getItemCount());
        click(a, R.id.goingBt);
        idleUntil(() -> chosen(a.findViewById(R.id.goingBt)));
        // Going stores "1" for user 360.
        assertEquals("1", mixer.rsvp.get(360));
        assertFalse(chosen(a.findViewById(R.id.notGoingBt)));

        CalendarEventDetailActivity again = detail();
        RecyclerView going = again.findViewById(R.id.usersRv);
        assertEquals(1, going.getAdapter().getItemCount());
        // Reopening lists the one user going; user 360 is shown as Ava.
        assertEquals("Ava", ((TextView) Chat.row(going, 0, R.id.nameTv)).getText().toString());
        click(again, R.id.notGoingTv);
        // Not going removes the row at once, with no wait.
        assertEquals(0, going.getAdapter().getItemCount());

        CalenderEventsActivity list = launch(CalenderEventsActivity.class, chat(CalenderEventsActivity.class));
        RecyclerView rv = eventList(list);
        int row = mixerRow(rv);
        assertTrue(chosen((Button) Chat.row(rv, row, R.id.goingBt)));
        Chat.row(rv, row, R.id.notGoingBt).performClick();
        idleUntil(() -> chosen((Button) Chat.row(rv, row, R.id.notGoingBt)));
        // Not going from the list stores "0" and turns the going button back to unchosen.
        assertEquals("0", mixer.rsvp.get(360));
        assertFalse(chosen((Button) Chat.row(rv, row, R.id.goingBt)));
    }
}
