/*
 * Lets a signed-in user change their password. The save button first requires a connection,
 * offering a retry snackbar otherwise. It then checks that all three fields are filled and that
 * the new password matches its confirmation. Only then does it send the current and new passwords
 * with the stored user id. Success leaves the screen; an error shows the server message in a
 * one-button dialog whose button only dismisses it.
 */
package com.mimevo.Activities.Settings;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;


import com.google.android.material.snackbar.Snackbar;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.R;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.SharedPreference;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePassword extends BaseActivity implements View.OnClickListener {
    EditText currentPwd, newPwd, confirmPwd;
    Button saveBtn;
    Dialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setScreenName("Change Password Screen");
        init();
        // Must follow init, since it sets listeners on the views init looks up.
        implementListeners();
        Func.set_title_to_actionbar("Change Password", "", "", mContext, findViewById(R.id.toolbar), true, View.GONE, View.GONE, this);
    }

    private void init() {
        loader = findViewById(R.id.loader);
        currentPwd= findViewById(R.id.currentPwd);
        newPwd= findViewById(R.id.newPwd);
        confirmPwd= findViewById(R.id.confirmPwd);
        saveBtn= findViewById(R.id.saveBtn);
    }

    private void implementListeners() {
        loader.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.saveBtn){
            // Logged before the connection check, so it is recorded even when nothing is sent.
            setEventName("Clicked to save New Password");
            snackbar(1);
        }
        else if (view.getId()==R.id.btn_submit){
            if (dialog!=null)
                dialog.dismiss();
        }
    }
    /**
     * Only type 1 does anything once online. RETRY calls this again with the same type,
     * re-checking the connection each time.
     */
    public void snackbar(final int type) {
        if (checkInternetConnection()) {
            if (type == 1) {
                checkValidations();
            }
        } else {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackbar(type);
                        }
                    });
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    private void checkValidations() {
        // Stops at the first failure. The emptiness checks use editSize on the raw text, while the
        // match check and the sent values are trimmed. So "abc " and "abc" count as matching, and
        // "abc" is sent.
        if (Func.editSize(currentPwd)<=0)
            showSnackbar(loader,getString(R.string.enter_current_password));
        else if (Func.editSize(newPwd)<=0)
            showSnackbar(loader,getString(R.string.enter_new_password));
        else if (Func.editSize(confirmPwd)<=0)
            showSnackbar(loader,getString(R.string.enter_confirm_password));
        else if (!confirmPwd.getText().toString().trim().equals(newPwd.getText().toString().trim()))
            showSnackbar(loader,getString(R.string.password_not_match));
        else
            changePassword(currentPwd.getText().toString().trim(),newPwd.getText().toString().trim());

    }

    /**
     * A reply with error false counts as success and closes the screen through onBackPressed. A
     * missing or unparsable body shows the generic error snackbar, and the loader is hidden
     * afterwards on every path.
     */
    private void changePassword(String currentPwd, String newPwd) {
        showLoader();
        call=api.changePassword(SharedPreference.getUserId(mContext),currentPwd,newPwd);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject=new JSONObject(response.body().string());
                    if (jsonObject.getBoolean("error"))
                        dialog=DialogUtils.oneButtonDialog(mContext,jsonObject.getString("message"),ChangePassword.this);
                    else
                        onBackPressed();
                }catch (Exception e){
                    showSnackbar(loader,getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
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
