package com.mimevo.hub;

import static com.mimevo.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.Login.Login;
import com.mimevo.Activities.Login.WelcomeScreen;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Activities.SignUp.AddPin;
import com.mimevo.R;
import com.mimevo.Utils.SharedPreference;
import com.mimevo.server.Store;

/** The way in that the hub's tests share: a user of the stand-in, the login, the PIN pad. */
final class Hub {
    /**
     * Only static helpers are offered, so no instance is ever made.
     */
    private Hub() {
    }

    /** A new verified user of the backend stand-in, with the given bank account ("" for none). */
    static Store.User user(String email, String account) {
        Store s = backend().store();
        synchronized (s) {
            Store.User u = new Store.User();
            // The password is always secret1, which is what login types; nextId is called under
            // the store's lock so each user gets a new id.
            u.id = s.nextId(); u.email = email; u.password = "secret1"; u.first = "Nia"; u.last = "Brooks";
            // With signupLevel "5", verified set and the given account, login leads to AddPin, as
            // login asserts; tests change verified or accountId afterwards to reach other cases.
            u.signupLevel = "5"; u.verified = true; u.accountId = account;
            s.users.add(u);
            return u;
        }
    }

    /** The class of the intent's activity. */
    static String cls(Intent intent) {
        // Needs an explicit intent with a component; the share chooser in HelpTest is checked by
        // its action instead.
        return intent.getComponent().getClassName();
    }

    /** WelcomeScreen, Sign in, the email and password, Login: the AddPin intent that follows. */
    static Intent login(String email) {
        WelcomeScreen w = launch(WelcomeScreen.class);
        // WelcomeScreen fetches a token before sign-in can proceed, so this waits until the token
        // is saved.
        idleUntil(() -> !SharedPreference.getToken(w).isEmpty());
        click(w, R.id.tv_signin);
        Login l = launch(Login.class, started(w));
        type(l, R.id.emailEt, email);
        type(l, R.id.passwordEt, "secret1");
        click(l, R.id.btn_login);
        // Login is answered asynchronously, so this waits for the started activity before taking
        // it.
        idleUntil(() -> shadowOf(l).peekNextStartedActivity() != null);
        Intent pin = started(l);
        assertEquals(AddPin.class.getName(), cls(pin));
        return pin;
    }

    /** Taps the digits of the PIN on AddPin's pad. */
    static void pin(Activity addPin, String digits) {
        RecyclerView pad = addPin.findViewById(R.id.digitList);
        for (char c : digits.toCharArray()) {
            // Maps digits to pad positions: '1' to '9' are positions 0 to 8 and '0' is position
            // 10, so "1234" taps 0, 1, 2, 3.
            int pos = c == '0' ? 10 : c - '1';
            pad.findViewHolderForAdapterPosition(pos).itemView.performClick();
        }
        // Lets the pad's handling of the fourth digit run, for example a title change or the next
        // activity starting.
        idleUntil(() -> true);
    }

    /** Opens the drawer with the toolbar's icon and taps the row at the position, as a user would. */
    static void drawer(MainActivity main, int position) {
        openDrawer(main);
        android.widget.ListView list = main.findViewById(R.id.drawerList);
        // Passes a null view and uses the position as the id, which is all the drawer's item
        // listener is given here.
        list.performItemClick(null, position, position);
        slide(main);
    }

    static void openDrawer(MainActivity main) {
        androidx.appcompat.widget.Toolbar toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's navigation icon is its ImageButton child, and clicking it opens the
            // drawer.
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
        }
        slide(main);
    }

    /** Runs the drawer's slide to its end: the frames that Robolectric doesn't draw. */
    static void slide(MainActivity main) {
        androidx.drawerlayout.widget.DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Advances the clock in 100 frames of 16 ms (1.6 s in all), calling computeScroll after
        // each one so the drawer's scroller reaches its end.
        for (int i = 0; i < 100; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** Logs in, creates the PIN 1234 and opens the hub. */
    static MainActivity hub(String email) {
        // The first 1234 creates the PIN and the second confirms it, and the match starts
        // MainActivity.
        AddPin p = launch(AddPin.class, login(email));
        pin(p, "1234");
        pin(p, "1234");
        Intent main = started(p);
        assertEquals(MainActivity.class.getName(), cls(main));
        return launch(MainActivity.class, main);
    }
}
