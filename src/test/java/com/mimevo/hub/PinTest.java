/*
 * Checks AddPin's PIN handling. After login a PIN is created and confirmed, and a mismatch goes
 * back to the create step. From Settings (check 3) the current PIN must be entered before a new
 * one replaces it, and the next login then asks only for the stored PIN. title reads the heading
 * that shows which step the pad is on, and Hub.pin taps the digits.
 */
package com.mimevo.hub;

import static com.mimevo.TestSupport.*;
import static com.mimevo.hub.Hub.cls;
import static com.mimevo.hub.Hub.pin;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Activities.SignUp.AddPin;
import com.mimevo.R;
import com.mimevo.Utils.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the PIN after login, on a finished sign-up, and changed from Settings. */
@RunWith(RobolectricTestRunner.class)
public class PinTest {
    @Before
    public void setUp() {
        backend();
    }

    /**
     * The heading is the only visible sign of which step AddPin is on.
     */
    private static String title(AddPin p) {
        return ((TextView) p.findViewById(R.id.tv_pin_title)).getText().toString();
    }

    @Test
    public void loginCreatesThePinThenOpensTheHub() {
        Hub.user("pin1@example.com", "");
        AddPin p = launch(AddPin.class, Hub.login("pin1@example.com"));
        assertEquals("Create a 4-digit PIN", title(p));
        pin(p, "1234");
        assertEquals("Confirm your PIN", title(p));
        // A confirmation that differs shows a snackbar and starts again at the create step.
        pin(p, "1299");
        assertEquals("PINs do not match. Please try again.", snackbar(p));
        assertEquals("Create a 4-digit PIN", title(p));
        pin(p, "1234");
        pin(p, "1234");
        Intent main = started(p);
        assertEquals(MainActivity.class.getName(), cls(main));
        // The new hub replaces the whole task, so back cannot return to the PIN screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertEquals("1234", SharedPreference.getPin(p));
    }

    @Test
    public void changedFromSettingsThenAskedAtTheNextLogin() {
        Hub.user("pin2@example.com", "acc_11");
        MainActivity main = Hub.hub("pin2@example.com");
        Hub.drawer(main, 10);
        click(main, R.id.tv_change_pin);
        Intent change = started(main);
        // check 3 puts AddPin in change mode, which starts by asking for the current PIN.
        assertEquals(3, change.getIntExtra("check", 0));
        AddPin p = launch(AddPin.class, change);
        assertEquals("Enter your current PIN", title(p));
        // A wrong current PIN is refused and the step stays put, so the correct 1234 is then
        // accepted.
        pin(p, "4321");
        assertEquals("Wrong PIN. Please try again.", snackbar(p));
        pin(p, "1234");
        assertEquals("Create a 4-digit PIN", title(p));
        pin(p, "5678");
        pin(p, "5678");
        // A successful change shows a toast and just finishes, without starting the hub again.
        assertEquals("Your PIN has been changed.", ShadowToast.getTextOfLatestToast());
        assertTrue(p.isFinishing());
        assertNull(started(p));

        // A stored PIN makes a new login ask only for it; the old 1234 is refused and nothing
        // starts until 5678 is entered.
        AddPin again = launch(AddPin.class, Hub.login("pin2@example.com"));
        assertEquals("Enter your PIN", title(again));
        pin(again, "1234");
        assertEquals("Wrong PIN. Please try again.", snackbar(again));
        assertNull(started(again));
        pin(again, "5678");
        assertEquals(MainActivity.class.getName(), cls(started(again)));
    }
}
