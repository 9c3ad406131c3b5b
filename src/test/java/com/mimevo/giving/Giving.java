/*
 * Helpers for the giving tests. user creates a verified donor with two favourites and any number
 * of cards in the backend Store, then writes the SharedPreference values the screens read for the
 * signed-in user. drawer opens a screen through MainActivity's side menu, and row and text read
 * rows of a laid-out RecyclerView. Tests call user before launching any screen, so the screens
 * load this donor's data.
 */
package com.mimevo.giving;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.R;

import org.robolectric.RuntimeEnvironment;

import com.mimevo.TestSupport;
import com.mimevo.Utils.SharedPreference;
import com.mimevo.server.Store;

import java.time.Duration;

/** Arranges a fresh signed-in donor in the backend stand-in, so each test starts from known data. */
final class Giving {
    private Giving() {
    }

    static Store store() {
        return TestSupport.backend().store();
    }

    /** A new user with two favourite HBCUs (Howard 60%, Spelman 40%), the given bank account ("" for none) and cards. */
    static Store.User user(String accountId, String... cardNumbers) {
        Store s = store();
        // The store's monitor is held while ids are taken and rows added, so code that
        // synchronizes on the same store never sees a half-built user.
        synchronized (s) {
            Store.User u = new Store.User();
            u.id = s.nextId();
            u.email = "donor" + u.id + "@example.com";
            u.first = "Test";
            u.last = "Donor" + u.id;
            u.verified = true;
            u.accountId = accountId;
            s.users.add(u);
            for (int i = 0; i < 2; i++) {
                Store.Fav f = new Store.Fav();
                // The first favourite is hbcuId 2 at "60", the second hbcuId 3 at "40".
                f.id = s.nextId(); f.userId = u.id; f.hbcuId = i == 0 ? 2 : 3; f.percent = i == 0 ? "60" : "40";
                s.favs.add(f);
            }
            for (String n : cardNumbers) {
                Store.Card c = new Store.Card();
                // last4 is the number's last four characters, so "5555555555554444" gives "4444";
                // the full number is not kept, and type is "Visa" for every number.
                c.id = s.nextId(); c.userId = u.id; c.last4 = n.substring(n.length() - 4); c.type = "Visa"; c.name = u.name();
                c.expMonth = "12"; c.expYear = "2030"; c.token = "tok_" + s.token(14); c.sourceId = "card_" + s.token(14);
                // Only the first card is default: cards(u) is empty for it and non-empty for each
                // one after.
                c.isDefault = s.cards(u).isEmpty();
                s.cards.add(c);
            }
            // As Login stores them: the card count, and the card id when there is exactly one card.
            Context ctx = RuntimeEnvironment.getApplication();
            SharedPreference.setUserId(String.valueOf(u.id), ctx);
            SharedPreference.setCardCount(String.valueOf(cardNumbers.length), ctx);
            // With one card the id is its own; with none, two or more it is "".
            SharedPreference.setCardId(cardNumbers.length == 1 ? String.valueOf(s.cards(u).get(0).id) : "", ctx);
            return u;
        }
    }

    /** Opens a top-level screen as the user does: the drawer, then its row. */
    static void drawer(MainActivity main, int position) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation so that idling is enough to settle it.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = main.findViewById(R.id.drawerList);
        // The position doubles as the row id.
        rows.performItemClick(null, position, position);
        // The closing slide needs frames Robolectric doesn't draw; finish it at once.
        drawer.closeDrawer(GravityCompat.START, false);
        // Moves the main looper 500 ms ahead so work the click posted with a delay gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The row views of a list, laid out at phone size. */
    static View row(RecyclerView rv, int i) {
        // 4000 px tall so that longer lists, such as the twelve keypad keys, have every row laid
        // out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.getLayoutManager().findViewByPosition(i);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Ids are compared as strings with the SharedPreference values.
     */
    static String id(int n) {
        return String.valueOf(n);
    }
}
