package com.mimevo.settings;

import static com.mimevo.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.mimevo.Activities.Settings.AboutUs;
import com.mimevo.Activities.Settings.DonorActivity;
import com.mimevo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /** Job 39: the donor-card page loads in the screen's WebView; a load error shows in a dialog. */
    @Test
    public void donorCardPage() {
        DonorActivity a = launch(DonorActivity.class);
        assertEquals("Donor card", title(a));
        WebView web = a.findViewById(R.id.faq);
        assertEquals("https://www.org-site.example/donor-card/", shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "https://www.org-site.example/donor-card/");
        assertEquals("net::ERR_NAME_NOT_RESOLVED", dialogText(R.id.txt_message));
        clickDialog(R.id.btn_submit);
        assertNull(dialogText(R.id.txt_message));
    }

    /** Job 42: About Us, Legal and Referral Rules, each with its title and page. */
    @Test
    public void aboutLegalAndReferralPages() {
        String[][] pages = {{"About Us", "http://donor-portal.example/"}, {"Legal", "http://donor-portal.example/pages/refer.php"},
                {"Referral Rules", "http://donor-portal.example/pages/refer.php"}};
        for (int check = 1; check <= 3; check++) {
            AboutUs a = launch(AboutUs.class, new Intent(RuntimeEnvironment.getApplication(), AboutUs.class).putExtra("check", check));
            assertEquals(pages[check - 1][0], title(a));
            assertEquals(pages[check - 1][1], shadowOf((WebView) a.findViewById(R.id.faq)).getLastLoadedUrl());
        }
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title_tv)).getText().toString();
    }
}
