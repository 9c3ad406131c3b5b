/*
 * Checks that the help screen opens on the right section for each caller: the hub's help menu item
 * on several drawer pages and on one tab, and the invite button. help takes the intent the hub
 * just started, checks its position extra, launches HelpScreen and asserts that only the matching
 * entry of SECTIONS is visible. The second test also pages through the spare-change help, closes
 * it with the cross and follows the invite's share chooser.
 */
package com.mimevo.hub;

import static com.mimevo.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mimevo.Activities.OtherActivities.HelpScreen;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.R;
import com.mimevo.Utils.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 78: in-app help, opened by each screen that offers it. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    /**
     * Indexed by help position: position p must show SECTIONS[p] alone, so for example 3 is
     * mostLoved and 5 is spareChange; the order must follow the positions the app sends.
     */
    private static final int[] SECTIONS = {R.id.reoccurring, R.id.myFavHBCU, R.id.invitefrnds, R.id.mostLoved, R.id.topDonors, R.id.spareChange};

    @Before
    public void setUp() {
        backend();
    }

    /** The help screen the hub has just opened: it must show the section of the position alone. */
    private static HelpScreen help(MainActivity main, int position) {
        Intent intent = started(main);
        assertEquals(HelpScreen.class.getName(), Hub.cls(intent));
        assertEquals(position, intent.getIntExtra("position", -1));
        HelpScreen help = launch(HelpScreen.class, intent);
        for (int i = 0; i < SECTIONS.length; i++) {
            // The message names the index, so a failure tells which section had the wrong
            // visibility.
            assertEquals("section " + i, i == position ? View.VISIBLE : View.GONE, help.findViewById(SECTIONS[i]).getVisibility());
        }
        return help;
    }

    @Test
    public void eachCallerOpensItsOwnSection() {
        Hub.user("help1@example.com", "acc_11");
        MainActivity main = Hub.hub("help1@example.com");
        // Each pair is a drawer row and the help position its menu item must open: row 5 gives 3,
        // row 4 gives 4, row 6 gives 1.
        int[][] menuCallers = {{5, 3}, {4, 4}, {6, 1}};  // drawer row, help position
        for (int[] c : menuCallers) {
            Hub.drawer(main, c[0]);
            shadowOf(main).clickMenuItem(R.id.helpBtn);
            HelpScreen help = help(main, c[1]);
            // Position 3 also has its text checked, to show the section's content loaded and not
            // just its visibility.
            if (c[1] == 3) {
                assertTrue(((TextView) help.findViewById(R.id.textview)).getText().toString().startsWith("You have seen the rankings"));
            }
        }
        Hub.drawer(main, 2);
        ((TabLayout) main.findViewById(R.id.tabs_layout)).getTabAt(1).select();
        // Lets pending main-looper work run so the tab change has settled before the help menu
        // item is tapped; the second tab of drawer row 2 maps to position 0.
        idleUntil(() -> true);
        shadowOf(main).clickMenuItem(R.id.helpBtn);
        help(main, 0);
    }

    @Test
    public void spareChangePagesInviteSharesAndTheCrossCloses() {
        Hub.user("help2@example.com", "acc_11");
        MainActivity main = Hub.hub("help2@example.com");
        Hub.drawer(main, 3);
        shadowOf(main).clickMenuItem(R.id.helpBtn);
        HelpScreen help = help(main, 5);
        ViewPager pager = help.findViewById(R.id.helpData);
        LinearLayout dots = help.findViewById(R.id.viewPagerCountDots);
        // The spare-change help has three pages, and one dot is built for each page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        pager.setCurrentItem(2);
        idleUntil(() -> true);
        assertEquals(R.drawable.nonselecteditem_dot, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.selecteditem_dot, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        click(help, R.id.iv_cross);
        // The cross only finishes the help screen, leaving the hub under it for the invite step.
        assertTrue(help.isFinishing());

        Hub.drawer(main, 8);
        // Drawer row 8 holds btn_invite, which opens help at position 2 directly rather than
        // through the menu.
        click(main, R.id.btn_invite);
        HelpScreen invite = help(main, 2);
        click(invite, R.id.shareBtn);
        Intent chooser = started(invite);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(SharedPreference.getInviteUrl(main)));
        // Without this check, an empty invite URL would let the endsWith check above pass on any
        // text.
        assertFalse(SharedPreference.getInviteUrl(main).isEmpty());
    }
}
