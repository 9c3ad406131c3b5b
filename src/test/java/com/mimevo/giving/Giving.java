package com.mimevo.giving;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.mimevo.TestSupport;
import com.mimevo.Utils.SharedPreference;
import com.mimevo.server.Store;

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
                f.id = s.nextId(); f.userId = u.id; f.hbcuId = i == 0 ? 2 : 3; f.percent = i == 0 ? "60" : "40";
                s.favs.add(f);
            }
            for (String n : cardNumbers) {
                Store.Card c = new Store.Card();
                c.id = s.nextId(); c.userId = u.id; c.last4 = n.substring(n.length() - 4); c.type = "Visa"; c.name = u.name();
                c.expMonth = "12"; c.expYear = "2030"; c.token = "tok_" + s.token(14); c.sourceId = "card_" + s.token(14);
                c.isDefault = s.cards(u).isEmpty();
                s.cards.add(c);
            }
            Context ctx = RuntimeEnvironment.getApplication();
            SharedPreference.setUserId(String.valueOf(u.id), ctx);
            return u;
        }
    }

    static String id(int n) {
        return String.valueOf(n);
    }
}
