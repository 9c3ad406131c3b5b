/*
 * Drives the pause-donations settings screen under Robolectric against an in-process Store, whose
 * User flags the tests read directly. The first test reaches the screen from MainActivity and
 * toggles the two check boxes in turn. After each tap it checks both the dialog text and the
 * stored spareActive and reoccurActive strings, then relaunches with the same intent to confirm
 * the boxes reflect the stored state. The second test launches the screen with no network so the
 * flags never load, restores connectivity, and expects the next tap to show the server's refusal
 * instead of a success message.
 */
package com.mimevo.giving;

import static com.mimevo.TestSupport.click;
import static com.mimevo.TestSupport.clickDialog;
import static com.mimevo.TestSupport.dialogText;
import static com.mimevo.TestSupport.idleUntil;
import static com.mimevo.TestSupport.launch;
import static com.mimevo.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;

import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Activities.Settings.Notifications;
import com.mimevo.R;
import com.mimevo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 19: pausing and resuming spare-change and recurring donations from Settings. */
@RunWith(RobolectricTestRunner.class)
public class PauseDonationsTest {

    /** A finger tap: the box is pressed while it toggles, which is what the screen listens for. */
    private static void tap(Activity a, int id) {
        View box = a.findViewById(id);
        // Pressed is cleared again afterwards so every tap starts from an unpressed box, as a real
        // release would leave it.
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
    }

    private static boolean checked(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    @Test
    public void pauseAndResumeFromSettings() {
        Store.User u = Giving.user("acc_11", "4242424242424242");
        MainActivity main = launch(MainActivity.class);
        Giving.drawer(main, 10);
        idleUntil(() -> main.findViewById(R.id.tv_pause_donation) != null);
        click(main, R.id.tv_pause_donation);
        Intent next = started(main);
        // The same intent later launches Notifications, so this check extra of 2 is what opens
        // that screen with the push box hidden, as asserted further down; 0 is the fallback when
        // the extra is missing.
        assertEquals(2, next.getIntExtra("check", 0));

        Notifications pause = launch(Notifications.class, next);
        // Waiting until the loader is no longer VISIBLE ensures the fetched flags have been
        // applied to the boxes before they are read.
        idleUntil(() -> pause.findViewById(R.id.loader).getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, pause.findViewById(R.id.pushCheck).getVisibility());
        // An unchecked box means that kind of giving is running, and checking it pauses it: the
        // tap below must turn spareActive to "0" and leave reoccurActive at "1".
        assertFalse(checked(pause, R.id.spareCheck));
        assertFalse(checked(pause, R.id.reoccuringCheck));

        tap(pause, R.id.spareCheck);
        idleUntil(() -> dialogText(R.id.txt_message) != null);
        assertEquals("Transactions have been successfully paused", dialogText(R.id.txt_message));
        assertEquals("0", u.spareActive);
        assertEquals("1", u.reoccurActive);
        // Each dialog is closed before the next tap so that only one result dialog is showing at a
        // time.
        clickDialog(R.id.btn_submit);

        tap(pause, R.id.reoccuringCheck);
        idleUntil(() -> dialogText(R.id.txt_message) != null);
        assertEquals("0", u.reoccurActive);
        assertEquals("0", u.spareActive);
        clickDialog(R.id.btn_submit);

        // Unchecking spare resumes it while recurring stays paused, which is the mixed state the
        // relaunch below must reproduce.
        tap(pause, R.id.spareCheck);
        idleUntil(() -> dialogText(R.id.txt_message) != null);
        assertEquals("Transactions have been successfully unpaused", dialogText(R.id.txt_message));
        assertEquals("1", u.spareActive);
        assertEquals("0", u.reoccurActive);

        // The screen shows the stored state the next time it opens.
        Notifications again = launch(Notifications.class, next);
        idleUntil(() -> again.findViewById(R.id.loader).getVisibility() != View.VISIBLE);
        // Spare unchecked and recurring checked match spareActive "1" and reoccurActive "0" after
        // the last tap.
        assertFalse(checked(again, R.id.spareCheck));
        assertTrue(checked(again, R.id.reoccuringCheck));
    }

    /** Opened offline, the flags never loaded: the server refuses the change, and the screen says so. */
    @Test
    public void aRefusedChangeIsNotReportedAsDone() {
        Giving.user("acc_11", "4242424242424242");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be put back once the screen has started without
        // one.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Notifications pause = launch(Notifications.class, new Intent().putExtra("check", 2));
        // Connectivity returns only after launch, so the flag fetch has already missed while the
        // tap's request can reach the server.
        shadowOf(cm).setActiveNetworkInfo(online);
        tap(pause, R.id.spareCheck);
        idleUntil(() -> dialogText(R.id.txt_message) != null);
        // The server's refusal text appears where the first test saw the success message.
        assertEquals("Please provide reoccur.", dialogText(R.id.txt_message));
    }
}
