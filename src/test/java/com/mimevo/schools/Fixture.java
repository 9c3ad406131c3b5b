package com.mimevo.schools;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.mimevo.TestSupport;
import com.mimevo.Utils.SharedPreference;
import com.mimevo.server.Store;

import java.util.ArrayList;
import java.util.List;

/** Users of their own in the backend stand-in (the store is shared by every test in the JVM), and list rows. */
final class Fixture {
    private Fixture() {
    }

    static Store store() {
        return TestSupport.backend().store();
    }

    /** A new user with a card and the given favourite HBCUs (percentages split evenly), logged in on the device. */
    static Store.User login(String first, String last, int... hbcus) {
        Store s = store();
        Store.User u = new Store.User();
        u.id = s.nextId() + 1000;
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
        return u;
    }

    /** Lays the list out at a phone size and returns its rows. */
    static List<View> rows(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        List<View> l = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) l.add(rv.getChildAt(i));
        return l;
    }

    /** The text of a view in each row. */
    static List<String> texts(RecyclerView rv, int id) {
        List<String> l = new ArrayList<>();
        for (View row : rows(rv)) {
            View v = row.findViewById(id);
            l.add(v instanceof TextView && v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null);
        }
        return l;
    }
}
