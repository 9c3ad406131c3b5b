/*
 * Drives the email sign-up flow in Robolectric against the backend started in setUp. openSignUp
 * waits until WelcomeScreen holds a token, then taps through to SignUp and launches it from the
 * captured intent. signUp builds on openSignUp: it fills the form, submits it and returns the
 * SkipActivity intent. The first test checks the stored user and both ways out of SkipActivity.
 * The second walks the form's checks in order, then the taken-email dialog, then a sign-up after
 * the token has been cleared.
 */
package com.mimevo.hub;

import static com.mimevo.TestSupport.*;
import static com.mimevo.hub.Hub.cls;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.mimevo.Activities.Login.WelcomeScreen;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Activities.SignUp.ProfileScreen;
import com.mimevo.Activities.SignUp.SignUp;
import com.mimevo.Activities.signup_options.SkipActivity;
import com.mimevo.R;
import com.mimevo.Utils.Constants;
import com.mimevo.Utils.SharedPreference;
import com.mimevo.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Job 1: signing up with email, then the skip screen. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    @Before
    public void setUp() {
        // Called before any screen launches; the tests later read stored users back through
        // backend().store().
        backend();
    }

    /** WelcomeScreen, "sign up with email": the SignUp screen. */
    static SignUp openSignUp() {
        WelcomeScreen w = launch(WelcomeScreen.class);
        // Waits for a non-empty token, because a sign-up without one ends in the "taking more
        // time" dialog checked at the end of the second test.
        idleUntil(() -> !SharedPreference.getToken(w).isEmpty());
        click(w, R.id.btn_login);
        // The click only records the SignUp intent, so the activity is built by launching what
        // started(w) returns.
        return launch(SignUp.class, started(w));
    }

    /** Signs up with the email and "secret1": the SkipActivity intent that follows. */
    static Intent signUp(String email) {
        SignUp s = openSignUp();
        type(s, R.id.emailEt, email);
        type(s, R.id.passwordEt, "secret1");
        click(s, R.id.btn_signup);
        // The sign-up reply arrives asynchronously, so the looper is idled until an activity start
        // is pending before started(s) is read.
        idleUntil(() -> shadowOf(s).peekNextStartedActivity() != null);
        Intent skip = started(s);
        assertEquals(SkipActivity.class.getName(), cls(skip));
        return skip;
    }

    @Test
    public void signUpStoresTheUserThenSkipContinuesOrSkips() {
        Intent skip = signUp("new1@example.com");
        assertEquals(Constants.ProfileScreenType, skip.getStringExtra(Constants.ScreenOpenType));
        // NEW_TASK together with CLEAR_TASK means the skip screen starts a fresh task and the
        // sign-up screens behind it are dropped.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, skip.getFlags());
        Store.User u = backend().store().userByEmail("new1@example.com");
        assertEquals("secret1", u.password);
        // After the email step, the stored user's signupLevel is the string "1".
        assertEquals("1", u.signupLevel);

        SkipActivity k = launch(SkipActivity.class, skip);
        // Launching SkipActivity leaves the new user's id, as a string, in preferences.
        assertEquals(String.valueOf(u.id), SharedPreference.getUserId(k));
        click(k, R.id.btn_continue);
        assertEquals(ProfileScreen.class.getName(), cls(started(k)));
        // The same SkipActivity instance is reused: Continue has opened ProfileScreen, and Skip
        // now goes to MainActivity with the same task-clearing flags.
        click(k, R.id.tv_skip);
        Intent main = started(k);
        assertEquals(MainActivity.class.getName(), cls(main));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
    }

    /** The snackbar after tapping Sign up; waits for it to go, so the next one is read alone. */
    private static String tap(SignUp s) {
        click(s, R.id.btn_signup);
        // The text is read before the five-second idle, while the snackbar is still on screen.
        String text = snackbar(s);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return text;
    }

    @Test
    public void checksTakenEmailAndMissingToken() {
        SignUp s = openSignUp();
        // The checks fire in a fixed order: missing email first, then email format, then missing
        // password.
        assertEquals("Please enter your email.", tap(s));
        type(s, R.id.emailEt, "new2@");
        assertEquals("Please enter a valid email.", tap(s));
        type(s, R.id.emailEt, "demo@example.com");
        assertEquals("Please enter your password.", tap(s));
        type(s, R.id.passwordEt, "abc");
        // A short password raises no snackbar worth comparing; its message is set as the password
        // field's error instead.
        tap(s);
        assertEquals("Password must be at least 6 characters.", ((EditText) s.findViewById(R.id.passwordEt)).getError().toString());
        type(s, R.id.passwordEt, "abcdef");
        click(s, R.id.btn_signup);
        idleUntil(() -> dialogText(R.id.txt_message) != null);
        assertEquals("This email is already registered.", dialogText(R.id.txt_message));
        clickDialog(R.id.btn_submit);
        // Dismissing the "already registered" dialog starts no activity.
        assertNull(started(s));

        // With the token cleared, the next submit shows the timeout dialog, and the lookup below
        // confirms that no user was created.
        SharedPreference.setToken("", s);
        type(s, R.id.emailEt, "new2@example.com");
        click(s, R.id.btn_signup);
        assertEquals("It is taking more time than usual. Please try again!", dialogText(R.id.txt_message));
        assertNull(backend().store().userByEmail("new2@example.com"));
    }
}
