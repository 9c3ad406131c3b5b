/*
 * Checks logout from the drawer. tapLogout opens the drawer, taps Logout and checks the
 * confirmation. Yes clears the local session and the server's device record, unsubscribes from the
 * user's topic and restarts at WelcomeScreen as a new task. The second test shows that No, an
 * offline device and a server error each leave the user signed in. It removes the user from the
 * store to cause the error.
 */
package com.mimevo.hub;

import static com.mimevo.TestSupport.*;
import static com.mimevo.hub.Hub.cls;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.google.firebase.messaging.FirebaseMessaging;
import com.mimevo.Activities.Login.WelcomeScreen;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.R;
import com.mimevo.Utils.SharedPreference;
import com.mimevo.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 9: logging out from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Before
    public void setUp() {
        backend();
    }

    /** Opens the drawer and taps Logout: the confirmation. */
    private static void tapLogout(MainActivity main) {
        Hub.openDrawer(main);
        click(main, R.id.tv_logout);
        // Logout only asks first; nothing changes until yes or no is clicked.
        assertEquals("Do you really want to logout?", dialogText(R.id.message));
    }

    @Test
    public void logoutClearsTheSessionAndOpensWelcome() {
        Store.User u = Hub.user("out1@example.com", "acc_11");
        // Fixes ANDROID_ID, so the device key that login registers for the user is known and can
        // be checked.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-out1");
        MainActivity main = Hub.hub("out1@example.com");
        assertTrue(u.devices.containsKey("device-out1"));
        // Logging in registered this device and subscribed to a topic named after the user's id;
        // logging out must undo both.
        assertTrue(FirebaseMessaging.getSubscribedTopics().contains(String.valueOf(u.id)));
        tapLogout(main);
        clickDialog(R.id.yes);
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent welcome = started(main);
        assertEquals(WelcomeScreen.class.getName(), cls(welcome));
        // The exact flags clear the old task, so the hub cannot be reached by going back.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, welcome.getFlags());
        assertEquals("", SharedPreference.getUserId(main));
        assertEquals("", SharedPreference.getPin(main));
        assertTrue(u.devices.isEmpty());
        assertFalse(FirebaseMessaging.getSubscribedTopics().contains(String.valueOf(u.id)));
    }

    @Test
    public void noOfflineOrRefusedLogoutKeepTheUserSignedIn() {
        Store.User u = Hub.user("out2@example.com", "acc_11");
        MainActivity main = Hub.hub("out2@example.com");
        tapLogout(main);
        // No closes the dialog and changes nothing.
        clickDialog(R.id.no);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tapLogout(main);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // Removes the active network and keeps the old one to restore; with no network, yes leaves
        // the dialog up and starts nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        clickDialog(R.id.yes);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(started(main));
        shadowOf(cm).setActiveNetworkInfo(network);

        Store s = backend().store();
        synchronized (s) {
            // With the user gone from the store, the server refuses the logout, and the local user
            // id must survive the failure.
            s.users.remove(u);
        }
        clickDialog(R.id.yes);
        idleUntil(() -> "User not found.".equals(dialogText(R.id.txt_message)));
        assertEquals("User not found.", dialogText(R.id.txt_message));
        assertNull(started(main));
        assertEquals(String.valueOf(u.id), SharedPreference.getUserId(main));
    }
}
