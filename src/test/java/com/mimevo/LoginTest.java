/*
 * Robolectric tests that drive WelcomeScreen, Login and ForgotPassword against TestSupport's
 * backend. Each test types into fields and clicks views, then idles the main looper until a
 * condition holds. It then checks the next started intent, the stored preferences, dialog or
 * snackbar text, the backend's store or Firebase. openLogin always passes through WelcomeScreen
 * first, so the messaging token is stored before Login opens.
 */
package com.mimevo;

import static com.mimevo.TestSupport.click;
import static com.mimevo.TestSupport.dialogText;
import static com.mimevo.TestSupport.idleUntil;
import static com.mimevo.TestSupport.snackbar;
import static com.mimevo.TestSupport.started;
import static com.mimevo.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.facebook.login.LoginManager;
import com.mimevo.Activities.Forgot.ForgotPassword;
import com.mimevo.Activities.Login.Login;
import com.mimevo.Activities.Login.WelcomeScreen;
import com.mimevo.Activities.SignUp.AddPin;
import com.mimevo.Activities.signup_options.SkipActivity;
import com.mimevo.Utils.HbcuApplication;
import com.mimevo.Utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 2-5: Facebook sign-up and login, email login, resending the verification mail, a password reset. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Holds the intent shadowNext last saw, so the condition given to idleUntil can return a
     * boolean while the test reads the intent afterwards.
     */
    private final Object[] value = new Object[1];

    @Before
    public void setUp() {
        // Each test needs the backend running before any activity sends a request.
        TestSupport.backend();
    }

    @After
    public void tearDown() {
        // Clears any Facebook test account a test set, so the next test starts without one.
        LoginManager.setTestAccount(null, null, null);
    }

    /** WelcomeScreen (which fetches the messaging token), then "Sign in" to Login. */
    private Login openLogin() {
        WelcomeScreen welcome = TestSupport.launch(WelcomeScreen.class);
        // The tests wait until the token is non-empty before clicking.
        idleUntil(() -> SharedPreference.getToken(welcome).length() > 0);
        click(welcome, R.id.tv_signin);
        // Login is launched from the intent WelcomeScreen actually started, so it gets the same
        // extras it would in the app.
        return TestSupport.launch(Login.class, started(welcome));
    }

    @Test
    public void emailLoginWithRememberMeOpensPin() {
        Login login = openLogin();
        type(login, R.id.emailEt, "ava@example.com");
        type(login, R.id.passwordEt, "ava12345");
        click(login, R.id.rememberMeTv);
        click(login, R.id.btn_login);
        idleUntil(() -> shadowNext(login));
        Intent pin = (Intent) value[0];
        assertEquals(AddPin.class.getName(), pin.getComponent().getClassName());
        // Login passes check=1 to AddPin.
        assertEquals(1, pin.getIntExtra("check", 0));
        assertEquals("360", SharedPreference.getUserId(login));
        assertEquals("Ava Johnson", SharedPreference.getName(login));
        assertEquals("ava@example.com", SharedPreference.getRememberedEmail(login));
        // Remember me stores the email under its own key, but the password key stays "".
        assertEquals("", SharedPreference.getPassword(login));
        // The Firebase write lands asynchronously, so the test polls. Firebase returns whole
        // numbers as Long, hence 360L.
        idleUntil(() -> userIdInFirebase("360") != null);
        assertEquals(360L, userIdInFirebase("360"));

        // Remember me fills the form the next time.
        Login again = TestSupport.launch(Login.class);
        assertEquals("ava@example.com", ((android.widget.EditText) again.findViewById(R.id.emailEt)).getText().toString());
        assertTrue(((android.widget.CheckBox) again.findViewById(R.id.rememberMeTv)).isChecked());
    }

    @Test
    public void loginChecksTheFormAndShowsTheServersRefusal() {
        Login login = openLogin();
        // Each click shows only the first failing check, in this order: empty email, malformed
        // email, empty password, then the server. "ava@example" fails because
        // Patterns.EMAIL_ADDRESS needs a dot in the domain.
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.enter_email), snackbar(login));
        type(login, R.id.emailEt, "ava@example");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.enter_valid_email), snackbar(login));
        type(login, R.id.emailEt, "ava@example.com");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.enter_password), snackbar(login));
        type(login, R.id.passwordEt, "wrong-password");
        click(login, R.id.btn_login);
        // dialogText returns null until the dialog is showing.
        idleUntil(() -> dialogText(R.id.txt_message) != null);
        assertEquals("Invalid email or password.", dialogText(R.id.txt_message));
        // A refused login starts no activity.
        assertNull(started(login));
    }

    @Test
    public void verifyResendsTheMailAndShowsTheServersMessage() throws Exception {
        // nanoTime gives a new address on every run, so the sign-up never meets an existing
        // account.
        String email = "new-" + System.nanoTime() + "@example.com";
        // The account is created straight through the backend's signUp1 endpoint, so only the
        // resend flow goes through the UI. close releases the response.
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(TestSupport.backend().baseUrl() + "signUp1")
                .post(new okhttp3.FormBody.Builder().add("email", email).add("password", "secret1").add("signup_step", "1")
                        .add("social_type", "email").add("fb_id", "").build()).build()).execute().close();
        // The count is taken after sign-up, so the +1 checked below is the resend alone.
        int mails = TestSupport.backend().store().mails.size();
        Login login = openLogin();
        type(login, R.id.emailEt, email);
        click(login, R.id.verifyTv);
        idleUntil(() -> dialogText(R.id.txt_message) != null);
        assertEquals("A verification link has been sent to " + email + ".", dialogText(R.id.txt_message));
        assertEquals(mails + 1, TestSupport.backend().store().mails.size());
    }

    @Test
    public void forgotPasswordRecordsAResetAndReturnsToLogin() {
        Login login = openLogin();
        click(login, R.id.forgotpasswordTv);
        Intent next = started(login);
        assertEquals(ForgotPassword.class.getName(), next.getComponent().getClassName());
        // ForgotPassword is built from the captured intent, so it sees the extras Login gave it.
        ActivityController<ForgotPassword> c = Robolectric.buildActivity(ForgotPassword.class, next).setup();
        ForgotPassword forgot = c.get();

        type(forgot, R.id.emailEt, "nobody@example.com");
        click(forgot, R.id.btn_reset);
        idleUntil(() -> dialogText(R.id.txt_message) != null);
        assertEquals("No account found with this email.", dialogText(R.id.txt_message));
        // Dismissing the not-found dialog leaves the screen open for another try.
        TestSupport.clickDialog(R.id.btn_submit);
        assertTrue(!forgot.isFinishing());

        // The reset count is taken before the second request, so the +1 below is this reset alone.
        int before = TestSupport.backend().store().resets.size();
        type(forgot, R.id.emailEt, "ben@example.com");
        click(forgot, R.id.btn_reset);
        idleUntil(() -> dialogText(R.id.txt_message) != null);
        assertEquals("A password reset link has been sent to ben@example.com.", dialogText(R.id.txt_message));
        assertEquals(before + 1, TestSupport.backend().store().resets.size());
        TestSupport.clickDialog(R.id.btn_submit);
        // Dismissing the success dialog finishes ForgotPassword, which returns the user to Login.
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void facebookSignsUpOnWelcomeAndLogsInOnLogin() {
        // The test account makes the Facebook flow succeed as user fb-4711.
        LoginManager.setTestAccount("fb-4711", "Cleo Fields", "cleo@example.com");
        WelcomeScreen welcome = TestSupport.launch(WelcomeScreen.class);
        idleUntil(() -> SharedPreference.getToken(welcome).length() > 0);
        click(welcome, R.id.linearFacebook);
        // Facebook on WelcomeScreen signs the user up and opens SkipActivity, and the backend
        // records the fb id on the new user.
        idleUntil(() -> shadowNext(welcome));
        assertEquals(SkipActivity.class.getName(), ((Intent) value[0]).getComponent().getClassName());
        String id = SharedPreference.getUserId(welcome);
        assertEquals("fb-4711", TestSupport.backend().store().user(id).fbId);

        // The same account logging in from Login goes to AddPin instead.
        Login login = openLogin();
        click(login, R.id.login_button);
        idleUntil(() -> shadowNext(login));
        assertEquals(AddPin.class.getName(), ((Intent) value[0]).getComponent().getClassName());
    }

    @Test
    public void facebookWithoutAnAccountReportsCancel() {
        Login login = openLogin();
        click(login, R.id.login_button);
        // With no test account, one idle pass completes the cancel, which starts nothing and
        // stores no user id.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(started(login));
        assertEquals("", SharedPreference.getUserId(login));
    }

    /**
     * Stores the intent the activity last started, or null if none, and reports whether there was
     * one, for use inside idleUntil.
     */
    private boolean shadowNext(android.app.Activity activity) {
        value[0] = started(activity);
        return value[0] != null;
    }

    private Object userIdInFirebase(String id) {
        Object[] out = new Object[1];
        // Reads Users/<id>/user_id once; on cancel, out[0] stays null.
        HbcuApplication.getUserRef().child(id).child("user_id").addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
        // Idling lets the listener's callback run before out[0] is read. If the value has not
        // arrived yet, null comes back and idleUntil polls again.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return out[0];
    }
}
