/*
 * Checks that the two buttons on the launcher screen start the sign-in and sign-up screens. The
 * assertions look only at the intent each click records; the next screen is never built.
 */
package com.mimevo;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.mimevo.Activities.Login.Login;
import com.mimevo.Activities.SignUp.SignUp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;

@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest {

    /**
     * Finds the launcher activity from the manifest through the package manager instead of naming
     * its class, then builds it with that launch intent. backend() runs first so the URL
     * properties are set before the activity's setup.
     */
    private Activity launcher() throws Exception {
        TestSupport.backend();
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    }

    @Test
    public void signInOpensLogin() throws Exception {
        Activity welcome = launcher();
        TestSupport.click(welcome, R.id.tv_signin);
        assertEquals(Login.class.getName(), TestSupport.started(welcome).getComponent().getClassName());
    }

    @Test
    public void emailSignUpOpensSignUp() throws Exception {
        Activity welcome = launcher();
        TestSupport.click(welcome, R.id.btn_login);
        assertEquals(SignUp.class.getName(), TestSupport.started(welcome).getComponent().getClassName());
    }
}
