/*
 * Robolectric tests of two settings rows: Review, which must open the app's store listing, and
 * Change password, whose outcome depends on the saved Facebook id. Each test first creates a fresh
 * account with Signed.user. It then either asks Hub.settingsRow for the intent a row starts, or
 * opens the main screen with Hub.open, clicks the row itself and reads the started activity and
 * the latest toast.
 */
package com.mimevo.settings;

import static com.mimevo.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Activities.Settings.ChangePassword;
import com.mimevo.R;
import com.mimevo.Utils.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

    /** Job 43: Review opens the app's Play Store page in the store app, or on the web without one. */
    @Test
    public void reviewOpensThePlayStore() {
        Signed.user("Kim", "Lane", "pass1234");
        // With activity checking on, starting an intent that no activity handles throws
        // ActivityNotFoundException, so the registered handlers decide which intent the row can
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mimevo"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, handler("browser"));
        // At this point only a browser handles the web address, so the row is expected to use it.
        Intent shown = Hub.settingsRow(R.id.tv_review);
        assertEquals(web.getData(), shown.getData());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mimevo"));
        // Once a store handler is registered for the market: URI, the same row is expected to
        // prefer it over the web address.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, handler("store"));
        shown = Hub.settingsRow(R.id.tv_review);
        assertEquals(market.getData(), shown.getData());
    }

    /** Job 40's entry: a Facebook user is told there is no password to change; others get the form. */
    @Test
    public void changePasswordOnlyForEmailAccounts() {
        Signed.user("Lou", "Mack", "pass1234");
        assertEquals(ChangePassword.class.getName(), Hub.settingsRow(R.id.tv_change_password).getComponent().getClassName());

        // Setting a Facebook id is the only change between the two checks, so it alone must stop
        // ChangePassword from starting.
        SharedPreference.setFbId("fb-77", RuntimeEnvironment.getApplication());
        MainActivity main = Hub.open(10);
        click(main, R.id.tv_change_password);
        // The click must start no activity; the toast is the whole response.
        assertNull(started(main));
        assertEquals("You are logged in through FB, you can not change your password.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the minimal ResolveInfo that lets the package manager resolve an intent: an activity
     * in the given package, with the package name plus ".Main" as its class name.
     */
    private static ResolveInfo handler(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        return info;
    }
}
