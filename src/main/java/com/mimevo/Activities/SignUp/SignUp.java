/*
 * Registers a new account by email and password. A sign-up tap goes through snackbar, which
 * requires a connection and a non-blank stored token, then check_validations, then signUp, which
 * posts the request. On success the returned user data is stored in SharedPreference, a
 * "registered" analytics event is logged, FCM topics are subscribed and SkipActivity opens as a
 * new task. Server errors and a missing token are shown in a one-button dialog whose button
 * dismisses it and calls registerFCM.
 */
package com.mimevo.Activities.SignUp;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mimevo.Activities.Login.Login;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Activities.signup_options.SkipActivity;
import com.mimevo.R;
import com.mimevo.Utils.Constants;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.SharedPreference;

import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUp extends BaseActivity implements View.OnClickListener {

    Button btn_signup;
    EditText emailEt, passwordEt;
    Dialog dialog;
    TextView tv_signin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen flags are set before setContentView, while the window is being configured.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sign_up);
        setScreenName("Signup Screen");
        init();
        implementListeners();
    }

    private void init() {
        emailEt = findViewById(R.id.emailEt);
        loader = findViewById(R.id.loader);
        btn_signup = findViewById(R.id.btn_signup);
        tv_signin = findViewById(R.id.tv_signin);
        passwordEt = findViewById(R.id.passwordEt);
    }

    /**
     * Needs init to have run, since it sets listeners on the views init looks up.
     */
    void implementListeners() {
        loader.setOnClickListener(this);
        btn_signup.setOnClickListener(this);
        tv_signin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_signup:
                setEventName("Clicked on SignUp button to complete Profile setup");
                snackbar(1);
                break;
            case R.id.tv_signin:
                setEventName("Clicked on signIn for login");
                // Clearing the task means back from Login does not return to this screen.
                startActivity(new Intent(SignUp.this, Login.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case R.id.btn_submit:
                if (dialog != null){
                    dialog.dismiss();
                }
                // registerFCM runs after dismissing any dialog, including the one showing a server
                // sign-up error.
                registerFCM();
                break;
        }
    }



    public void snackbar(final int type) {
        if (checkInternetConnection()) {
            // A null token and a blank token lead to the same dialog; only type 1 goes on to
            // validation, and other types do nothing when online.
            if(SharedPreference.getToken(mContext) != null) {
                if (SharedPreference.getToken(mContext).trim().length() > 0){
                    if(type ==1) {
                        check_validations();
                    }
                } else {
                    dialog = DialogUtils.oneButtonDialog(mContext, "It is taking more time than usual. Please try again!", this);
                }
            } else {
                dialog = DialogUtils.oneButtonDialog(mContext, "It is taking more time than usual. Please try again!", this);
            }
        } else {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackbar(type);
                        }
                    });

            // Changing action button text color
            snackbar.setActionTextColor(Color.WHITE);

            snackbar.show();
        }
    }

    /**
     * Checks run in order and only the first failure is reported; a short password is flagged on
     * the field itself rather than in a snackbar.
     */
    public void check_validations(){
        if(Func.editSize(emailEt) <= 0){
            showSnackbar(loader,getString(R.string.enter_email));
        }else if(!Func.isValidEmail(emailEt.getText().toString())){
            showSnackbar(loader,getString(R.string.enter_valid_email));
        }else if(Func.editSize(passwordEt) <= 0){
            showSnackbar(loader,getString(R.string.enter_password));
        }else if(Func.editSize(passwordEt) < 6){
            passwordEt.setError(getString(R.string.password_short));
        }else{
            signUp(emailEt.getText().toString(),passwordEt.getText().toString(), "email");
        }
    }

    /**
     * The request is sent with socialType "email"; the loader is hidden on every path through both
     * callbacks.
     */
    private void signUp(final String email, String password, final String socialType){
        showLoader();
        call = api.signUp1(email,password, "1", socialType,"");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    JSONObject object = new JSONObject(response.body().string());
                    if(!object.getBoolean("error")) {
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(SignUp.this);
                        SharedPreference.clear(mContext);
                        JSONObject json = object.getJSONObject("result");
                        SharedPreference.setUserId(json.getString("id"),mContext);
                        // An empty last name stores only the first name, avoiding a trailing
                        // space: "Ann" and "" give "Ann".
                        if(json.getString("last_name").length() > 0) {
                            SharedPreference.setName(json.getString("first_name") + " " + json.getString("last_name"), mContext);
                        }else
                            SharedPreference.setName(json.getString("first_name"),mContext);

                        Bundle synBundle = new Bundle();
                        // The new user id is logged under the parameter "entrances" in the
                        // "registered" event.
                        synBundle.putString("entrances", json.getString("id"));
                        synBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
                        firebaseAnalytics.logEvent("registered", synBundle);

                        Log.e("registered------", json.getString("id"));
                        SharedPreference.setProfilePic(json.getString("profile"),mContext);
                        SharedPreference.setInviteUrl(json.getString("unique_url"),mContext);
                        SharedPreference.setLinkToken(json.getString("link_token"), mContext);
                        // Subscribe to the user's own topic and to one topic per selected HBCU
                        FirebaseMessaging.getInstance().subscribeToTopic("/topics/"+json.getString("id"));
                        // Topic names are the HBCU title lowercased with Locale.ROOT (so the
                        // device language cannot change the letters) and stripped of spaces only:
                        // "Some School" becomes "/topics/someschool".
                        JSONArray jsonArray = json.getJSONArray("hbcu");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject hbcu = jsonArray.getJSONObject(i);
                           String title = hbcu.getString("title").toLowerCase(Locale.ROOT).replace(" ","");
                            Log.e("TAG", "onResponse: title: "+title );
                            FirebaseMessaging.getInstance().subscribeToTopic("/topics/"+title);
                        }
                        // Opens SkipActivity in its profile mode and clears the task, so back
                        // cannot return to sign-up.
                        startActivity(new Intent(SignUp.this, SkipActivity.class).putExtra(Constants.ScreenOpenType,Constants.ProfileScreenType).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                    }else{
                        dialog = DialogUtils.oneButtonDialog(mContext,object.getString("message"),SignUp.this);
                    }
                }catch (Exception e){
                    showSnackbar(loader,getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                // Also reached when parsing threw, so the loader never stays visible after a
                // response.
                hideLoader();
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showSnackbar(loader,getString(R.string.ERROR_MSG));
                hideLoader();
            }
        });
    }
}
