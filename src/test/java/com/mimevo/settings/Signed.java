/*
 * Adds a verified user straight into the shared Store and writes its id, email, name and an empty
 * Facebook id into SharedPreference, so screens open as for that account.
 */
package com.mimevo.settings;

import static com.mimevo.TestSupport.backend;

import android.content.Context;

import com.mimevo.Utils.SharedPreference;
import com.mimevo.server.Store;

import org.robolectric.RuntimeEnvironment;

/** A new account in the backend stand-in, signed in on the device the way login leaves it. */
final class Signed {
    private Signed() {
    }

    static Store store() {
        return backend().store();
    }

    static Store.User user(String first, String last, String password) {
        Store s = store();
        Store.User u = new Store.User();
        // The id taken from nextId and the add to users happen under one lock on the store, so
        // other code that locks it cannot take the same id in between.
        synchronized (s) {
            u.id = s.nextId();
            u.email = first.toLowerCase() + u.id + "@example.com";
            u.password = password;
            u.first = first;
            u.last = last;
            u.signupLevel = "5";
            u.verified = true;
            s.users.add(u);
        }
        Context c = RuntimeEnvironment.getApplication();
        SharedPreference.setUserId(String.valueOf(u.id), c);
        SharedPreference.setEmail(u.email, c);
        SharedPreference.setName(u.name(), c);
        // Cleared so that a Facebook id set by an earlier test does not carry over;
        // SettingsMenuTest expects ChangePassword to open while it is empty.
        SharedPreference.setFbId("", c);
        return u;
    }
}
