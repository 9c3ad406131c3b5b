/*
 * Test helpers for the chat tests, all built on the Robolectric application. signIn writes a
 * seeded user's session into SharedPreference and writes that user's chat nodes from the backend
 * store, so it must run before a chat screen is launched. settle advances the main looper, and
 * most helpers call it after acting so that posted work and database callbacks have run before the
 * next assertion. db and onlyMessage read the chat database. pick, datePicker and timePicker act
 * on whatever dialog is latest. row scrolls a list so that the wanted row is laid out before its
 * views are looked up.
 */
package com.mimevo.chat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.mimevo.TestSupport;
import com.mimevo.Utils.SharedPreference;
import com.mimevo.server.ChatNodes;
import com.mimevo.server.Store;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Helpers of the chat tests: a signed-in user, the chat database, pickers and list rows. */
final class Chat {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private Chat() {
    }

    /**
     * The Robolectric application serves as the Context for preferences, intents and system
     * services in every chat test.
     */
    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A seeded user signed in: the session stored as Login stores it, the chat nodes written. */
    static Store.User signIn(int id) {
        Store store = TestSupport.backend().store();
        Store.User u = store.userById(id);
        SharedPreference.setUserId(String.valueOf(id), app());
        SharedPreference.setName(u.first, app());
        SharedPreference.setEmail(u.email, app());
        SharedPreference.setToken("token-" + id, app());
        // The user's chat nodes are written after the session, and settle lets those writes be
        // delivered before the caller opens a screen.
        ChatNodes.write(store, u);
        settle();
        return u;
    }

    static void offline() {
        // With no active network info the connectivity manager reports no connection, so every
        // later send or load in the same test sees the device as offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper, frames included. */
    static void settle() {
        // Only work that falls due within the next 100 ms of looper time runs here; anything
        // posted with a longer delay stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The data at path in the chat database now. */
    static DataSnapshot db(String path) {
        // getResult is taken without waiting, so this only works when the get task has already
        // completed.
        return FirebaseDatabase.getInstance().getReference(path).get().getResult();
    }

    /** The only child of the chat at path (one message), or null. */
    static DataSnapshot onlyMessage(String path) {
        DataSnapshot last = null;
        // Every child is walked and the last one is kept, so with several children this returns
        // the last in key order; it returns null when the path has no children or does not exist.
        for (DataSnapshot child : db(path).getChildren()) last = child;
        return last;
    }

    /** Sets the picker dialog showing now (date or time) and presses OK. */
    static void pick(Runnable set) {
        // The runnable must set the showing picker before OK is pressed, because the button
        // reports whatever value the dialog holds at that moment.
        set.run();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    static android.app.DatePickerDialog datePicker() {
        // The cast throws if some other dialog is the latest one; timePicker has the same rule.
        return (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    static android.app.TimePickerDialog timePicker() {
        return (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
    }

    /** The view with the given id in row i of the list, scrolled into sight. */
    static View row(RecyclerView rv, int i, int id) {
        // Scrolling first matters because the layout manager only holds views for laid-out rows,
        // and findViewByPosition returns null for any other position.
        rv.scrollToPosition(i);
        settle();
        View row = rv.getLayoutManager().findViewByPosition(i);
        // An id of 0 returns the whole row view, which the inbox tests click.
        return id == 0 ? row : row.findViewById(id);
    }
}
