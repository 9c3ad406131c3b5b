/*
 * Signs a user in with an email and password or through Facebook, and can ask the server to send a
 * verification email. Taps go through snackbar or snackbarverify, which check connectivity and a
 * stored token, then through validation, and then into the Retrofit calls in login or
 * verification. On the Facebook path the LoginManager or LoginButton callback calls RequestData,
 * whose Graph response feeds login with type "facebook". A successful login writes the account
 * details to SharedPreference, subscribes to messaging topics and opens AddPin.
 * initializeFacebookSDK must run before initFacebookButton and before any activity result arrives,
 * because both depend on callbackManager.
 */
package com.mimevo.Activities.Login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoginStatusCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mimevo.Activities.Forgot.ForgotPassword;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Activities.SignUp.AddPin;
import com.mimevo.Activities.SignUp.SignUp;
import com.mimevo.R;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.HbcuApplication;
import com.mimevo.Utils.SharedPreference;

import java.util.Arrays;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Login extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    EditText emailEt;
    EditText passwordEt;
    CheckBox rememberMeTv;
    TextView forgotpasswordTv, verifyTv;
    Button btn_login;
    TextView tv_signup;
    /**
     * Holds the most recent one-button dialog, so a btn_submit click can dismiss it; each new
     * dialog replaces the reference.
     */
    Dialog dialog;
    LinearLayout linearFacebook;

    /**
     * Created in initializeFacebookSDK and shared by both Facebook callback registrations; results
     * reach it only through onActivityResult.
     */
    CallbackManager callbackManager;

    private LoginButton loginButton;
    private static final String EMAIL = "email";
    /**
     * Filled from the Graph response in RequestData. A field the response lacks keeps its earlier
     * value, so a second attempt can reuse data from the first.
     */
    String email = "", fb_id = "", first_name = "", profile_pic = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before init and initFacebookButton because the button's callback registration needs
        // callbackManager to exist already.
        initializeFacebookSDK();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        setScreenName("Login Screen");
        init();
        implementListeners();
        // Must come after init, since loginButton is assigned there.
        initFacebookButton();
    }

    private void init() {
        loginButton = findViewById(R.id.login_button);
        emailEt = findViewById(R.id.emailEt);
        loader = findViewById(R.id.loader);
        btn_login = findViewById(R.id.btn_login);
        tv_signup = findViewById(R.id.tv_signup);
        passwordEt = findViewById(R.id.passwordEt);
        linearFacebook = findViewById(R.id.linearFacebook);
        forgotpasswordTv = findViewById(R.id.forgotpasswordTv);
        verifyTv = findViewById(R.id.verifyTv);
        rememberMeTv = findViewById(R.id.rememberMeTv);
        // Prefills the remembered email. The checked-change listener is only attached later in
        // implementListeners, so setChecked(true) here does not reach onCheckedChanged.
        if (SharedPreference.getRememberedEmail(mContext).length()>0){
            emailEt.setText(SharedPreference.getRememberedEmail(mContext));
            rememberMeTv.setChecked(true);
        }
        // Clears any stored password each time the screen is built, so only the email is ever
        // carried over between visits.
        SharedPreference.setPassword("",mContext);
    }

    private void initFacebookButton() {
        loginButton.setReadPermissions(Arrays.asList(EMAIL));
        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                RequestData();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });
    }


    void implementListeners() {
        loader.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_signup.setOnClickListener(this);
        linearFacebook.setOnClickListener(this);
        forgotpasswordTv.setOnClickListener(this);
        rememberMeTv.setOnCheckedChangeListener(this);
        verifyTv.setOnClickListener(this);
    }

    /**
     * Rules are checked in order: empty email, then email format, then empty password. Only the
     * first failure is shown. When all pass, login runs with type "email" and an empty Facebook
     * id.
     */
    public void check_validations() {

        if (Func.editSize(emailEt) <= 0) {
            showSnackbar(loader, getString(R.string.enter_email));
        } else if (!Func.isValidEmail(emailEt.getText().toString())) {
            showSnackbar(loader, getString(R.string.enter_valid_email));
        } else if (Func.editSize(passwordEt) <= 0) {
            showSnackbar(loader, getString(R.string.enter_password));
        } else {
            login(emailEt.getText().toString(), passwordEt.getText().toString(), "email", "");
        }

    }

    /**
     * Same email checks as check_validations, without the password rule, before requesting a
     * verification email.
     */
    public void check_validationsforVerify() {

        if (Func.editSize(emailEt) <= 0) {
            showSnackbar(loader, getString(R.string.enter_email));
        } else if (!Func.isValidEmail(emailEt.getText().toString())) {
            showSnackbar(loader, getString(R.string.enter_valid_email));
       } else {
            verification(emailEt.getText().toString());
        }
    }

    private void signInWithFacebook() {
        // The custom linearFacebook row uses LoginManager instead of the widget. Its result comes
        // back through onActivityResult to callbackManager and then to the callback registered in
        // initializeFacebookSDK.
        LoginManager.getInstance().logInWithReadPermissions(mContext, Arrays.asList("public_profile", "user_friends", "public_profile email"));
    }

    void initializeFacebookSDK() {
        FacebookSdk.sdkInitialize(mContext);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().retrieveLoginStatus(this, new LoginStatusCallback() {
            @Override
            public void onCompleted(AccessToken accessToken) {

            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onError(Exception exception) {

            }
        });
        // Handles results of signInWithFacebook. A cancel shows a toast; success fetches the
        // profile through RequestData.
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
            public void onError(FacebookException exception) {
            }
        });
    }

    /**
     * Requests the current user's profile asynchronously with the current access token. If the
     * response has no JSON object, nothing further happens. The analytics bundle reads "id" with
     * getString, so a response without an id throws, is caught, and skips the backend login. On
     * success it logs out of Facebook and then calls login with the email and Facebook id and no
     * password.
     */
    public void RequestData() {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                JSONObject json = response.getJSONObject();
                if (json != null) {
                    try {
                        if (json.has("name")) {
                            first_name = json.getString("name");
                        }
                        if (json.has("email")) {
                            email = json.getString("email");
                        }
                        if (json.has("id")) {
                            fb_id = json.getString("id");
                        }
                        profile_pic = "https://graph.facebook.com/" + fb_id + "/picture?type=normal";
                        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(Login.this);
                        Bundle bundle = new Bundle();
                        bundle.putString("entrances",
                                json.getString("id"));
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");

                        analytics.logEvent("facebook_login", bundle);
                        LoginManager.getInstance().logOut();
                        login(email, "", "facebook", fb_id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        Bundle parameters = new Bundle();
        // Lists the fields the Graph request asks for. The callback reads only name, email and id.
        parameters.putString("fields", "id,name,link,email,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to callbackManager is what makes both registered Facebook callbacks fire;
        // without it the Facebook login never completes here.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // btn_submit is not wired in implementListeners. The one-button dialogs receive this
            // activity as their listener.
            case R.id.btn_submit: {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A stored signup level of "5" restarts at AddPin in a new, cleared task.
                // registerFCM still runs afterwards in every case.
                if (SharedPreference.getSignUpLevel(mContext).length()>0 &&  SharedPreference.getSignUpLevel(mContext).equalsIgnoreCase("5"))
                {
                    startActivity(new Intent(this, AddPin.class).putExtra("check", 2).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
                registerFCM();
            }
            break;
            case R.id.btn_login:
                // With remember-me checked, the email is saved only when both the email and the
                // password are non-empty. Unchecked, both the stored email and the stored password
                // are wiped.
                if (rememberMeTv.isChecked()){
                    if (Func.editSize(emailEt) > 0 && Func.editSize(passwordEt) > 0) {
                        SharedPreference.setRememberedEmail(emailEt.getText().toString().trim(),mContext);
                    }
                }
                else {
                    SharedPreference.setRememberedEmail("",mContext);
                    SharedPreference.setPassword("",mContext);
                }
                setEventName("Clicked on Signin button to get into the app");
                // Type 1 selects email login in snackbar.
                snackbar(1);
                break;

            case R.id.tv_signup:
                setEventName("Clicked on create one for registration");
                startActivity(new Intent(this, SignUp.class));

                break;

            case R.id.verifyTv:
                snackbarverify(1);

                break;
            case R.id.linearFacebook:
                setEventName("Clicked on Login with Facebook");
                // Type 2 selects Facebook login in snackbar.
                snackbar(2);
                break;

            case R.id.forgotpasswordTv:
                setEventName("Clicked on forgot password");
                startActivity(new Intent(this, ForgotPassword.class));
                break;


        }
    }

   /**
    * Gates login on connectivity and on a stored token that is non-null and non-blank. That token
    * is later sent to the server in login. A null token and a blank token both show the retry
    * dialog, with messages that differ only in punctuation. With no connection, the RETRY action
    * calls this method again with the same type, so every tap repeats the whole check.
    */
   public void snackbar(final int type) {

        if (checkInternetConnection()) {

            if (SharedPreference.getToken(mContext)!=null){
                if (SharedPreference.getToken(mContext).trim().length()>0){
                    if (type == 1) {
                        check_validations();
                    } else if (type == 2) {
                        signInWithFacebook();
                    }
                }
                else {
                    dialog = DialogUtils.oneButtonDialog(mContext,"It is taking more time than usual. Please try again!",this);
                }

            }else{

                dialog = DialogUtils.oneButtonDialog(mContext,"It is taking more time than usual. Please try again!!",this);
            }


        } else {
            final Snackbar snackbar = Snackbar.make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar( type);
                }
            });
            snackbar.setActionTextColor(Color.WHITE);

            snackbar.show();
        }
    }

    /**
     * Mirrors snackbar for the verification flow. Only type 1 does anything; any other value
     * passes the checks silently.
     */
    public void snackbarverify(final int type) {
        if (checkInternetConnection()) {
            if (SharedPreference.getToken(mContext)!=null){
                if (SharedPreference.getToken(mContext).trim().length()>0){
                    if (type == 1) {
                        check_validationsforVerify();
                    }
                }
                else {
                    dialog = DialogUtils.oneButtonDialog(mContext,"It is taking more time than usual. Please try again!",this);
                }

            }else{

                dialog = DialogUtils.oneButtonDialog(mContext,"It is taking more time than usual. Please try again!!",this);
            }

        } else {

            final Snackbar snackbar = Snackbar.make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    snackbarverify(type);
                }
            });
            snackbar.setActionTextColor(Color.WHITE);

            snackbar.show();
        }
    }

    /**
     * Sends the credentials together with the device id, the stored token and a fixed "0". Any
     * exception while parsing, including a null body or a missing key, lands in the generic catch
     * and shows ERROR_MSG. hideLoader runs on every path.
     */
    private void login(final String username, String Password, final String login_type, final String fb_id) {
        showLoader();
        call = api.login(username, Password, fb_id, login_type, Func.DeviceId(mContext), SharedPreference.getToken(mContext), "0");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // When the server flags an error, its own message is shown in a dialog and
                    // nothing is stored.
                    if (jsonObject.getBoolean("error") == true) {

                        dialog = DialogUtils.oneButtonDialog(mContext, jsonObject.getString("message"), Login.this);

                    } else {
                        JSONObject user_data = jsonObject.getJSONObject("result");
                        JSONArray cards = user_data.getJSONArray("link_cards");
                        // The card count is stored as a string. A card id is written only when
                        // there is exactly one card; with 0 or 3 cards, for example, the count
                        // becomes "0" or "3" and any previously stored card id stays as it was.
                        SharedPreference.setCardCount(cards.length()+"",mContext);
                        if (cards.length() == 1 ) {

                            SharedPreference.setCardId(cards.getJSONObject(0).getString("id")+"",mContext);
                        }
                        SharedPreference.setUserId(user_data.getString("id"),mContext);
                        // A server fb_id of "0" is stored as an empty string; any other value is
                        // stored as given.
                        if (user_data.getString("fb_id").equalsIgnoreCase("0")){
                            SharedPreference.setFbId("",mContext);
                        }else {
                            SharedPreference.setFbId(user_data.getString("fb_id"),mContext);
                        }
                        SharedPreference.setProfilePic(user_data.getString("profile"),mContext);
                        SharedPreference.setSignUpLevel(user_data.getString("signup_level"),mContext);
                        SharedPreference.setLinkToken(user_data.getString("link_token"),mContext);
                        SharedPreference.setEmail(user_data.getString("email"),mContext);

                        // Each user gets a personal topic named after the numeric user id.
                        FirebaseMessaging.getInstance().subscribeToTopic("/topics/"+user_data.getString("id"));

                        // Subscribe to one topic per school, named by its lowercased title without spaces
                        JSONArray hbcu = user_data.getJSONArray("hbcu");
                        for (int i = 0; i < hbcu.length(); i++) {
                            // For example, a title of "Example State" becomes the topic
                            // "examplestate". Locale.ROOT keeps the lowercasing independent of the
                            // device language.
                            String topic = hbcu.getJSONObject(i).getString("title").toLowerCase(Locale.ROOT).replace(" ","");
                            Log.e("TAG", "onResponse: title: "+topic );
                            FirebaseMessaging.getInstance().subscribeToTopic("/topics/"+ (topic));
                        }
                        // The last name is appended after a space only when it is non-empty.
                        if (user_data.getString("last_name").length()>0){
                            SharedPreference.setName(user_data.getString("first_name")+" "+user_data.getString("last_name"),mContext);
                        }else {
                            SharedPreference.setName(user_data.getString("first_name"),mContext);

                        }
                        SharedPreference.setInviteUrl(user_data.getString("unique_url"),mContext);

                        // Reads the user's node once, then writes user_id as a Long under it.
                        // Long.parseLong expects the id to be numeric. The write happens
                        // asynchronously and may finish after this activity has closed.
                        HbcuApplication.getUserRef().child(user_data.getString("id")).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                try {
                                    snapshot.child("user_id").getRef().setValue(Long.parseLong(user_data.getString("id")));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });

                        // finishAffinity closes this activity and those beneath it in the task, so
                        // Back from AddPin does not return to login.
                        startActivity(new Intent(Login.this,AddPin.class).putExtra("check",1));
                        finishAffinity();

                    }
                } catch (Exception e) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showSnackbar(loader, getString(R.string.ERROR_MSG));
                hideLoader();
            }
        });
    }
    /**
     * Requests a verification email for the address. The server's message is shown in a dialog
     * whether or not it reports an error; parse or network failures show ERROR_MSG, and the loader
     * is hidden on every path.
     */
    private void verification(final String email) {
        showLoader();
        call = api.verification(email);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.getBoolean("error") == true) {
                        dialog = DialogUtils.oneButtonDialog(mContext, jsonObject.getString("message"), Login.this);
                    } else {
                        dialog = DialogUtils.oneButtonDialog(mContext, jsonObject.getString("message"), Login.this);
                    }
                } catch (Exception e) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showSnackbar(loader, getString(R.string.ERROR_MSG));
                hideLoader();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked){
            if (Func.editSize(emailEt) > 0 && Func.editSize(passwordEt) > 0) {
                SharedPreference.setRememberedEmail(emailEt.getText().toString().trim(),mContext);
            }
        }
        else {
            SharedPreference.setRememberedEmail("",mContext);
            SharedPreference.setPassword("",mContext);
        }

    }
}
