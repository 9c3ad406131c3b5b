/*
 * Runs the welcome screen, which offers email sign-in, email sign-up and sign-up through Facebook.
 * onCreate sets up the Facebook SDK before inflating the layout. The login button and the
 * LoginManager both report a successful login to RequestData, which reads the user's profile,
 * stores it in SharedPreference, logs out of Facebook and posts the Facebook id to the sign-up
 * endpoint. A successful reply replaces the stored user data and opens SkipActivity as a new task.
 * The Facebook flow needs a connection and an FCM token, so token registration is retried two
 * seconds after start if none is stored yet.
 */
package com.mimevo.Activities.Login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.snackbar.Snackbar;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Activities.SignUp.SignUp;
import com.mimevo.Activities.signup_options.SkipActivity;
import com.mimevo.R;
import com.mimevo.Utils.Constants;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.SharedPreference;

import java.util.Arrays;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WelcomeScreen extends BaseActivity implements View.OnClickListener {

    private Button btn_login;
    private LinearLayout linearFacebook;
    private LoginButton loginButton;
    private Dialog dialog;
    /**
     * Created in initializeFacebookSDK, which runs before initFacebookButton and before any result
     * can arrive, so it is non-null when those use it.
     */
    private CallbackManager callbackManager;
    private static final String EMAIL = "email";
    private String email = "", fb_id = "", first_name = "", profile_pic = "";
    TextView tv_signin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //facebook SDK initialization
        initializeFacebookSDK();

        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome_screen);

        setScreenName("Welcome Screen");

        // init must run first because it assigns the views that implementListeners and
        // initFacebookButton use.
        init();
        implementListeners();

        // The stored FCM token is checked in snackbar, and Facebook login only starts once one
        // exists.
        registerFCM();
        initFacebookButton();

    }

    private void initFacebookButton() {
        // Asks for the email read permission so the profile request in RequestData can return the
        // user's email.
        loginButton.setReadPermissions(Arrays.asList(EMAIL));

        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // Success on either login path ends in RequestData, while cancel and error are
                // ignored for this button.
                RequestData();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {

            }
        });

    }

    private void init() {

        loginButton = findViewById(R.id.login_button);
        // Assigns the inherited loader view, which showSnackbar later uses as its anchor.
        loader = findViewById(R.id.loader);
        btn_login = findViewById(R.id.btn_login);
        tv_signin = findViewById(R.id.tv_signin);
        linearFacebook = findViewById(R.id.linearFacebook);

        // Retry FCM registration if no token is available yet
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // An empty stored token means the first registerFCM has not stored one yet, so it
                // is requested again.
                if (SharedPreference.getToken(mContext).length() == 0) {
                    registerFCM();
                }
            }
        }, 2000);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, so the
     * delayed retry runs on that thread.
     */
    Handler mHandler = new Handler();

    void implementListeners() {
        tv_signin.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        linearFacebook.setOnClickListener(this);

        // onClick has no case for the loader's id, so a tap on it matches no branch and does
        // nothing.
        loader.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.tv_signin:
                setEventName("Clicked on Signin for Login");
                startActivity(new Intent(WelcomeScreen.this, Login.class));
                break;

            case R.id.linearFacebook:

                // Clears the shared static selection lists so a new sign-up starts with none,
                // clearing each id list together with its name list.
                if (Constants.ids.size() > 0) {
                    Constants.ids.clear();
                    Constants.names.clear();
                }
                if (Constants.orgIds.size() > 0) {
                    Constants.orgIds.clear();
                    Constants.orgNames.clear();
                }
                setEventName("Clicked on SignUp with Facebook");
                // Type 2 tells snackbar to start Facebook login once the connection and token
                // checks pass.
                snackbar(2);
                break;

            case R.id.btn_login:

                if (Constants.ids.size() > 0) {
                    Constants.ids.clear();
                    Constants.names.clear();
                }
                if (Constants.orgIds.size() > 0) {
                    Constants.orgIds.clear();
                    Constants.orgNames.clear();
                }
                setEventName("Clicked on SignUp with email");
                Intent intent = new Intent(WelcomeScreen.this, SignUp.class);
                startActivity(intent);
                break;

            // The button in the one-button dialog, which gets this activity as its click listener
            // when it is built in signup.
            case R.id.btn_submit:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
        }
    }

    private void signInWithFacebook() {
        // The login result returns through onActivityResult to callbackManager, which calls the
        // LoginManager callback set in initializeFacebookSDK.
        LoginManager.getInstance().logInWithReadPermissions(
                mContext,
                Arrays.asList("public_profile", "user_friends", "public_profile email"));
    }

    void initializeFacebookSDK() {
        FacebookSdk.sdkInitialize(mContext);
        callbackManager = CallbackManager.Factory.create();

        // Registered on the shared LoginManager so logins started by signInWithFacebook reach
        // RequestData, and a cancelled login shows a toast.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                RequestData();
            }

            @Override
            public void onCancel() {
                Toast.makeText(mContext, "Login Cancelled", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException e) {

            }
        });
    }

    public void RequestData() {

        // Uses the access token from the login that just finished.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {

                // Reads the raw JSON from the response, and if it is null nothing is stored and no
                // sign-up request is sent.
                JSONObject json = response.getJSONObject();
                if (json != null) {
                    try {
                        // A field missing from the reply leaves the earlier value in place, which
                        // is the empty string on a first login.
                        if (json.has("name")) {
                            first_name = json.getString("name");
                        }
                        if (json.has("email")) {
                            email = json.getString("email");
                        }

                        if (json.has("id")) {
                            fb_id = json.getString("id");
                        }

                        // The picture URL is built from fb_id, so an empty id gives an address
                        // with an empty id part.
                        profile_pic = "https://graph.facebook.com/" + fb_id + "/picture?type=normal";
                        SharedPreference.setFbId(fb_id, mContext);
                        SharedPreference.setProfilePic(profile_pic, mContext);
                        SharedPreference.setName(first_name, mContext);

                        // Ends the Facebook session once the profile has been read, so the next
                        // tap starts a new login.
                        LoginManager.getInstance().logOut();

                        // Sends an empty password, so the request carries only the email and the
                        // Facebook id.
                        signup(email, "", fb_id);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,email,picture");
        request.setParameters(parameters);
        // Runs the request in the background, and the callback above handles the reply.
        request.executeAsync();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, the Facebook callbacks never receive the login result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    //internet check
    public void snackbar(final int type) {

        if (checkInternetConnection()) {

            // With no stored token the tap does nothing and shows no message.
            if (SharedPreference.getToken(mContext) != null && SharedPreference.getToken(mContext).trim().length() > 0) {
                if (type == 2) {
                    signInWithFacebook();
                }
            }
        } else {

            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Retry runs the same check again with the same type, so it shows
                            // another snackbar if the device is still offline.
                            snackbar(type);
                        }
                    });

            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    ///WS
    private void signup(final String email, String password, final String fb_id) {
        // The loader stays up until hideLoader runs at the end of either callback.
        showLoader();
        call = api.signUp1(email, password, "1", "facebook", fb_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A null body throws here and falls into the catch below, which shows the
                    // generic error snackbar.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.getBoolean("error")) {

                        // Keeps the dialog so the btn_submit case in onClick can dismiss it.
                        dialog = DialogUtils.oneButtonDialog(mContext, jsonObject.getString("message"), WelcomeScreen.this);

                    } else {

                        // The new values below are written after the clear, so they are the ones
                        // that stay stored.
                        SharedPreference.clear(mContext);
                        JSONObject result = jsonObject.getJSONObject("result");
                        SharedPreference.setUserId(result.getString("id"), mContext);
                        // With first_name "Ann", an empty last_name stores "Ann" and last_name
                        // "Lee" stores "Ann Lee".
                        if (result.getString("last_name").length() > 0)
                            SharedPreference.setName(result.getString("first_name") + " " + result.getString("last_name"), mContext);
                        else
                            SharedPreference.setName(result.getString("first_name"), mContext);

                        SharedPreference.setProfilePic(result.getString("profile"), mContext);
                        SharedPreference.setInviteUrl(result.getString("unique_url"), mContext);
                        SharedPreference.setLinkToken(result.getString("link_token"), mContext);

                        // Together these flags clear the task, so back does not return to this
                        // screen.
                        startActivity(new Intent(WelcomeScreen.this, SkipActivity.class)
                                .putExtra(Constants.ScreenOpenType, Constants.ProfileScreenType)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }

                    Log.e("facebook signup", "is- error=" + jsonObject.optBoolean("error"));

                } catch (Exception e) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                // Runs after both the success path and the catch, so the loader is hidden even
                // when parsing fails.
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showSnackbar(loader, getString(R.string.ERROR_MSG));
                hideLoader();
            }
        });
    }
}
