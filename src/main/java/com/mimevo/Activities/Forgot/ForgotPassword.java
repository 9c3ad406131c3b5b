/*
 * Validates the typed email, posts it through api.forgotPassword and shows the server's message in
 * a one-button dialog built with this activity as its listener. The dialog's btn_submit click
 * comes back to onClick, which dismisses it and finishes the screen only when the server reported
 * no error. The sent and dialog fields carry that state from the network callback to the click.
 */
package com.mimevo.Activities.Forgot;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.R;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Asks the server to mail a password reset; its message is shown, and OK returns to Login. */
public class ForgotPassword extends BaseActivity implements View.OnClickListener {

    private EditText emailEt;
    private Dialog dialog;
    /**
     * Set from the reply's "error" field; stays false after a failed or unparsable request.
     */
    private boolean sent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        setScreenName("Forgot Password Screen");
        emailEt = findViewById(R.id.emailEt);
        loader = findViewById(R.id.loader);
        findViewById(R.id.btn_reset).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset:
                // The checks run in order and stop at the first failure, so an empty field never
                // reaches the format check or the network.
                if (Func.editSize(emailEt) <= 0) {
                    showSnackbar(loader, getString(R.string.enter_email));
                } else if (!Func.isValidEmail(emailEt.getText().toString())) {
                    showSnackbar(loader, getString(R.string.enter_valid_email));
                } else if (!checkInternetConnection()) {
                    showSnackbar(loader, getString(R.string.NO_INTERNET));
                } else {
                    // The trimmed address is the one sent.
                    forgotPassword(emailEt.getText().toString().trim());
                }
                break;
            case R.id.btn_submit:
                if (dialog != null) dialog.dismiss();
                if (sent) finish();
                break;
        }
    }

    private void forgotPassword(String email) {
        showLoader();
        call = api.forgotPassword(email);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit gives a null body for a non-2xx reply, so that case lands in the
                    // catch along with malformed JSON or a missing "error" or "message" key.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    sent = !jsonObject.getBoolean("error");
                    dialog = DialogUtils.oneButtonDialog(mContext, jsonObject.getString("message"), ForgotPassword.this);
                } catch (Exception e) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                }
                // Runs after both the dialog and the catch path, so the loader is hidden whatever
                // the reply held.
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
