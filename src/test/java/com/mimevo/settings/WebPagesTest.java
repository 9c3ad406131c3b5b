/*
 * Robolectric tests that the settings rows and Invite Friends' rules link open web-page screens
 * with the right title and URL. DonorActivity or AboutUs is launched with the intent the row or
 * link starts. The WebView's last loaded URL is then read from its Robolectric shadow, with page
 * and title holding the shared checks.
 */
package com.mimevo.settings;

import static com.mimevo.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Activities.Settings.AboutUs;
import com.mimevo.Activities.Settings.DonorActivity;
import com.mimevo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /** Job 39: the donor-card page loads in the screen's WebView; a load error shows in a dialog. */
    @Test
    public void donorCardPage() {
        Signed.user("Pat", "Quinn", "pass1234");
        DonorActivity a = launch(DonorActivity.class, Hub.settingsRow(R.id.tv_donar_card));
        assertEquals("Donor card", title(a));
        WebView web = a.findViewById(R.id.faq);
        assertEquals("https://www.org-site.example/donor-card/", shadowOf(web).getLastLoadedUrl());

        // Calls the WebView's client directly through the four-argument onReceivedError, because
        // nothing is really loaded; the description passed in must appear word for word in the
        // dialog.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "https://www.org-site.example/donor-card/");
        assertEquals("net::ERR_NAME_NOT_RESOLVED", dialogText(R.id.txt_message));
        // Pressing the dialog's submit button must dismiss it, leaving no dialog text.
        clickDialog(R.id.btn_submit);
        assertNull(dialogText(R.id.txt_message));
    }

    /** Job 42: Settings' About Us and Legal, and Invite Friends' rules, each with its title and page. */
    @Test
    public void aboutLegalAndReferralPages() {
        Signed.user("Quin", "Rao", "pass1234");
        page(Hub.settingsRow(R.id.tv_about_us), "About Us", "http://donor-portal.example/");
        // Legal and the referral rules are expected to load the same URL.
        page(Hub.settingsRow(R.id.tv_legal), "Legal", "http://donor-portal.example/pages/refer.php");
        // Referral Rules comes from the rules control on Hub.open(8)'s screen, and its started
        // intent goes through the same AboutUs check.
        MainActivity invite = Hub.open(8);
        click(invite, R.id.rules);
        page(started(invite), "Referral Rules", "http://donor-portal.example/pages/refer.php");
    }

    /**
     * A single activity class serves all three pages, so the title and URL must come from the
     * intent alone.
     */
    private static void page(Intent start, String title, String url) {
        AboutUs a = launch(AboutUs.class, start);
        assertEquals(title, title(a));
        assertEquals(url, shadowOf((WebView) a.findViewById(R.id.faq)).getLastLoadedUrl());
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title_tv)).getText().toString();
    }
}
