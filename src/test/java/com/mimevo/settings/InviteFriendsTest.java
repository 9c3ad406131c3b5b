/*
 * Follows the invite path from the Invite Friends hub screen, at drawer position 8, to the help
 * screen and its share chooser. The link is stored in SharedPreference before the hub opens, so
 * the screen has it ready to show.
 */
package com.mimevo.settings;

import static com.mimevo.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.mimevo.Activities.OtherActivities.HelpScreen;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.R;
import com.mimevo.Utils.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    /** Job 45: the screen shows my invite link, and Invite › Share offers it in a "Refer" chooser. */
    @Test
    public void sharesTheInviteLink() {
        Signed.user("Oda", "Pike", "pass1234");
        // Built from the backend's base URL with "api/" removed, so the link points at the site's
        // page rather than the API path.
        String url = backend().baseUrl().replace("api/", "") + "pages/refer.php?code=ODA42";
        SharedPreference.setInviteUrl(url, RuntimeEnvironment.getApplication());
        MainActivity main = Hub.open(8);
        assertEquals("Invite Friends", ((TextView) main.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(url, ((TextView) main.findViewById(R.id.invitaLinkTv)).getText().toString());

        click(main, R.id.btn_invite);
        Intent help = started(main);
        assertEquals(HelpScreen.class.getName(), help.getComponent().getClassName());
        // The help screen opens at its position 2.
        assertEquals(2, help.getIntExtra("position", -1));
        HelpScreen h = launch(HelpScreen.class, help);
        click(h, R.id.shareBtn);
        Intent chooser = started(h);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Refer", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the actual send intent under EXTRA_INTENT, and its text is the invite
        // message, a blank line, then the link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join I Heart My HBCU and show your HBCUs some love by donating your spare change.\n\n" + url,
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
