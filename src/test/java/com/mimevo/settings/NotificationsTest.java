/*
 * Toggles the push setting on the Notifications screen and checks the user's push field, "0" for
 * off and "1" for on, together with the dialog that reports each change. Only the push box is
 * shown; the spare-change box stays hidden.
 */
package com.mimevo.settings;

import static com.mimevo.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.mimevo.Activities.Settings.Notifications;
import com.mimevo.R;
import com.mimevo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /** Job 41: tapping the push box turns push notifications on, then off again. */
    @Test
    public void pushToggle() {
        Store.User u = Signed.user("Gus", "Hart", "pass1234");
        // Starting from off means the first tap must turn push on.
        u.push = "0";
        Notifications a = launch(Notifications.class, Hub.settingsRow(R.id.tv_notification));
        CheckBox push = a.findViewById(R.id.pushCheck);
        assertTrue(push.isShown());
        assertFalse(a.findViewById(R.id.spareCheck).isShown());

        tap(push);
        idleUntil(() -> dialogText(R.id.txt_message) != null);
        assertEquals("1", u.push);
        assertEquals("Push notifications are on.", dialogText(R.id.txt_message));
        // The first dialog is closed before the second tap, so the next wait sees the new dialog
        // rather than the old one.
        clickDialog(R.id.btn_submit);

        tap(push);
        idleUntil(() -> dialogText(R.id.txt_message) != null);
        assertEquals("0", u.push);
        assertEquals("Push notifications are off.", dialogText(R.id.txt_message));
    }

    /** A finger's tap: down, then up, as the touch screen delivers it. */
    static void tap(View v) {
        // Both events share one down time, the up comes 50 ms after the down, well under the
        // long-press delay, and the point (2, 2) lies inside the box. Android posts the click from
        // ACTION_UP, so the main looper is idled to let that click run.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
