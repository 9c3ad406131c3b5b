// Stand-in for the Facebook SDK's LoginManager (sign-in service; not rebuilt).
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LoginStatusCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Login succeeds only for the account a test has set with {@link #setTestAccount}; with none set
 * the user "cancels". As with the real SDK, the outcome comes back as an activity result: the
 * activity that started the login gets onActivityResult(CallbackManager.LOGIN_REQUEST_CODE, ...)
 * on the main looper, and must forward it to its CallbackManager, which calls the callback
 * registered through registerCallback (the last one registered on that CallbackManager).
 */
public class LoginManager {
    private static final String EXTRA_SUCCESS = "com.facebook.login.stub.SUCCESS";
    private static final LoginManager INSTANCE = new LoginManager();
    private static volatile JSONObject testAccount;

    private LoginResult pendingResult;

    LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Test hook: the Facebook account that signs in from now on (id, name, email; email may be
     * null). A null id clears it, after which every login is cancelled.
     */
    public static void setTestAccount(String id, String name, String email) {
        if (id == null) {
            testAccount = null;
            return;
        }
        try {
            JSONObject account = new JSONObject().put("id", id);
            if (name != null) {
                account.put("name", name);
            }
            if (email != null) {
                account.put("email", email);
            }
            testAccount = account;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Test hook: a copy of the account set with setTestAccount, or null. */
    public static JSONObject getTestAccount() {
        JSONObject account = testAccount;
        if (account == null) {
            return null;
        }
        try {
            return new JSONObject(account.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManager.Impl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManager.Impl) callbackManager).registerCallback(CallbackManager.LOGIN_REQUEST_CODE,
                new CallbackManager.ResultCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        deliver(resultCode, data, callback);
                    }
                });
    }

    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        JSONObject account = testAccount;
        final Intent data = new Intent();
        final int resultCode;
        if (account != null) {
            // Every requested permission is granted here; a real login can come back with some of
            // them declined.
            Set<String> granted = new LinkedHashSet<>(permissions);
            AccessToken token = new AccessToken(UUID.randomUUID().toString(), account.optString("id"), granted);
            // The current token is set at once, before any result arrives, whereas the SDK sets it
            // only when the login result is processed.
            AccessToken.setCurrentAccessToken(token);
            pendingResult = new LoginResult(token, granted);
            data.putExtra(EXTRA_SUCCESS, true);
            resultCode = Activity.RESULT_OK;
        } else {
            pendingResult = null;
            resultCode = Activity.RESULT_CANCELED;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod(
                            "onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, CallbackManager.LOGIN_REQUEST_CODE, resultCode, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot deliver the login result", e);
                }
            }
        });
    }

    public void logOut() {
        // Clears only the token; the SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    /** No Facebook app is installed on the device, so there is no earlier login to find. */
    public void retrieveLoginStatus(Context context, final LoginStatusCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure();
            }
        });
    }

    private void deliver(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        LoginResult result = pendingResult;
        pendingResult = null;
        if (callback == null) {
            return;
        }
        // Only success or cancel is ever reported here; the SDK also calls onError when a login
        // fails.
        if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra(EXTRA_SUCCESS, false)
                && result != null) {
            callback.onSuccess(result);
        } else {
            callback.onCancel();
        }
    }
}
