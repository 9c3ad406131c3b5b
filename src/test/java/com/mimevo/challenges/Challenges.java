/*
 * Helpers for the challenge tests, all working on the store of the single BackendServer. signIn
 * writes the seeded user and card ids into SharedPreference. make and school add rows with fresh
 * ids and remember those ids. clean removes the remembered rows plus the donations and proofs tied
 * to remembered challenges, so each test must call it for the seeded data to stay as other tests
 * expect. The view helpers lay out a RecyclerView before reading a row, and check that a countdown
 * stops once its screen is destroyed.
 */
package com.mimevo.challenges;

import static com.mimevo.TestSupport.backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Models.NavDrawerItem;
import com.mimevo.R;
import com.mimevo.TestSupport;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.mimevo.Utils.SharedPreference;
import com.mimevo.server.Store;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Shared by the challenge tests: the signed-in user, challenges made for one test, list rows. */
final class Challenges {
    static final int USER = 362;
    /**
     * Ids of challenges and HBCUs added since the last clean; being static, they outlive a single
     * test until clean clears them.
     */
    private static final List<Integer> made = new ArrayList<>();
    private static final List<Integer> schools = new ArrayList<>();

    private Challenges() {
    }

    static Store store() {
        return backend().store();
    }

    /** Signs in the seeded user 362 with the default card, as login and sign-up leave it. */
    static void signIn() {
        Context c = RuntimeEnvironment.getApplication();
        Store s = store();
        SharedPreference.setUserId(String.valueOf(USER), c);
        // The card id is read from the store's default card for the user, so it matches what the
        // backend holds.
        SharedPreference.setCardId(String.valueOf(s.defaultCard(s.userById(USER)).id), c);
    }

    /** A challenge of its own for one test; start and end are days from now (UTC). */
    static Store.Challenge make(String type, String name, int startDays, int endDays) {
        Store s = store();
        Store.Challenge c = new Store.Challenge();
        c.id = s.nextId();
        c.name = name;
        c.type = type;
        // Every text field is built from the name, so tests can assert strings such as "About
        // Spring Drive" directly.
        c.image = "uploads/challenge/" + c.id + ".png";
        c.about = "About " + name;
        c.description = "Description of " + name;
        c.terms = "Terms of " + name;
        c.topBanner = "0";
        // Start and end are offsets in days from Store.now(). A start of -2 gives a running
        // challenge, and an end of -1 gives a finished one.
        c.start = Store.now().plusDays(startDays);
        c.end = Store.now().plusDays(endDays);
        // The shared list is changed under the store's lock. made is not locked, since only the
        // test thread touches it.
        synchronized (s) {
            s.challenges.add(c);
        }
        made.add(c.id);
        return c;
    }

    /** Takes the test's challenges and their donations and proofs out of the store again. */
    static void clean() {
        Store s = store();
        synchronized (s) {
            s.challenges.removeIf(c -> made.contains(c.id));
            // Donations and proofs are matched by challenge id, so gifts added through donate to a
            // made challenge go too, while gifts to seeded challenges stay.
            s.donations.removeIf(d -> made.contains(d.challengeId));
            s.proofs.removeIf(p -> made.contains(p.challengeId));
            s.hbcus.removeIf(h -> schools.contains(h.id));
        }
        made.clear();
        schools.clear();
    }

    /** An HBCU of its own for one test. */
    static Store.Hbcu school(String title) {
        Store s = store();
        Store.Hbcu h = new Store.Hbcu();
        h.id = s.nextId();
        h.title = title;
        h.logo = "";
        synchronized (s) {
            s.hbcus.add(h);
        }
        schools.add(h.id);
        return h;
    }

    static Store.Donation donate(Store.Challenge c, int hbcuId, double amount) {
        Store s = store();
        synchronized (s) {
            // Always donates as USER, with the type "challenge" and the challenge's id, under the
            // store's lock.
            return s.donate(s.userById(USER), hbcuId, amount, "challenge", c.id, 0);
        }
    }

    /** Opens the drawer of MainActivity and picks "Challenge", as a user reaches the hub. */
    static MainActivity openHub() {
        MainActivity main = TestSupport.launch(MainActivity.class);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer opens without animation and the looper is idled, so the drawer list is laid
        // out before its items are read.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = main.findViewById(R.id.drawerList);
        // Position 1 must be Challenge; if the drawer order changes, this assertion fails before
        // the click.
        assertEquals("Challenge", ((NavDrawerItem) items.getAdapter().getItem(1)).getTitle());
        // performItemClick needs a row view, so one is built from the adapter for position 1.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        // nothing draws frames here, so the drawer's slide is ended at once
        drawer.closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The row at the position, after laying the list out. */
    static View row(RecyclerView rv, int position) {
        // A width of exactly 1080 and a height of at most 20000 make the list lay out and bind its
        // rows. findViewHolderForAdapterPosition returns null for positions that got no view.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Leaves the screen, lets 3 s pass, and checks that the countdown stood still. */
    static void leaveAndCheckStopped(ActivityController<?> screen, TextView countdown) {
        // The label is read right after destroy. idleFor then advances the paused clock by 3 s and
        // runs any posted ticks, so a timer still running would change the text.
        screen.pause().stop().destroy();
        String left = countdown.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(left, countdown.getText().toString());
    }
}
