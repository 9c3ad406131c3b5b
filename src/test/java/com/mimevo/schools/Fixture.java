package com.mimevo.schools;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.R;
import com.mimevo.TestSupport;
import com.mimevo.Utils.SharedPreference;
import com.mimevo.server.Store;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Users of their own in the backend stand-in (its store is shared by every test in the JVM), the hub, and list rows. */
final class Fixture {
    private Fixture() {
    }

    static Store store() {
        return TestSupport.backend().store();
    }

    /** A new user with a card and the given favourite HBCUs (percentages split evenly), signed in on the device. */
    static Store.User login(String first, String last, int... hbcus) {
        Store s = store();
        synchronized (s) {
            Store.User u = new Store.User();
            u.id = s.nextId();
            u.first = first;
            u.last = last;
            u.email = first.toLowerCase() + u.id + "@example.com";
            u.signupLevel = "5";
            s.users.add(u);
            for (int i = 0; i < hbcus.length; i++) {
                Store.Fav f = new Store.Fav();
                f.id = s.nextId();
                f.userId = u.id;
                f.hbcuId = hbcus[i];
                f.percent = String.valueOf(100 / hbcus.length + (i == hbcus.length - 1 ? 100 % hbcus.length : 0));
                s.favs.add(f);
            }
            Store.Card c = new Store.Card();
            c.id = s.nextId();
            c.userId = u.id;
            c.last4 = "4242";
            c.isDefault = true;
            s.cards.add(c);
            SharedPreference.setUserId(String.valueOf(u.id), RuntimeEnvironment.getApplication());
            SharedPreference.setCardId(String.valueOf(c.id), RuntimeEnvironment.getApplication());
            return u;
        }
    }

    /** A new HBCU with two slider images and no donations, favourites or comments yet. */
    static Store.Hbcu school(String title) {
        Store s = store();
        synchronized (s) {
            Store.Hbcu h = new Store.Hbcu();
            h.id = s.nextId();
            h.title = title;
            h.logo = "uploads/hbcu/" + h.id + ".png";
            h.images.add("uploads/hbcu/" + h.id + "_1.png");
            h.images.add("uploads/hbcu/" + h.id + "_2.png");
            s.hbcus.add(h);
            return h;
        }
    }

    static void donate(Store.User u, Store.Hbcu h, double amount) {
        Store s = store();
        synchronized (s) {
            s.donate(u, h.id, amount, "one_time", 0, 0);
        }
    }

    /** The hub opened at a drawer position, as the app's own screens open it. */
    static MainActivity hub(int position) {
        return TestSupport.launch(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("position", position));
    }

    static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /** Lays the list out at a phone size and returns its rows. */
    static List<View> rows(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        List<View> l = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) l.add(rv.getChildAt(i));
        return l;
    }

    /** The text of a view in each row (null where it is hidden). */
    static List<String> texts(RecyclerView rv, int id) {
        List<String> l = new ArrayList<>();
        for (View row : rows(rv)) {
            View v = row.findViewById(id);
            l.add(v instanceof TextView && v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null);
        }
        return l;
    }

    /**
     * The snackbar the screen shows. The snackbar queue outlives a test, so one left showing by an
     * earlier screen holds this one back until its time is up: the clock is moved on meanwhile.
     */
    static String snackbar(android.app.Activity a) {
        for (int i = 0; i < 40 && TestSupport.snackbar(a) == null; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        }
        return TestSupport.snackbar(a);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
