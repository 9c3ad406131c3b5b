/*
 * Sends the typed feedback with the user's stored id through api.feedback. The submit click goes
 * through snackbar(1), which checks connectivity and then the text before sending, or offers a
 * retry when offline. The reply fills sent and dialog, which onClick uses when the dialog's
 * btn_submit comes back.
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

/**
 * Sends the typed feedback. The server's message is shown in a dialog; after a success its button
 * leaves the screen, after an error it only dismisses.
 */
public class FeedBack extends BaseActivity implements View.OnClickListener {
    EditText feedbackEt;
    Button submitBtn;
    Dialog dialog;
    /**
     * True only after a reply whose "error" is false.
     */
    boolean sent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setScreenName("Feedback Screen");
        loader = findViewById(R.id.loader);
        feedbackEt = findViewById(R.id.feedbackEt);
        submitBtn = findViewById(R.id.submitBtn);
        // The loader's clicks reach onClick and match no branch, so tapping it does nothing
        // further.
        loader.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        Func.set_title_to_actionbar("Feedback", "", "", mContext, findViewById(R.id.toolbar), true, View.GONE, View.GONE, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's Up arrow acts as Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submitBtn) {
            setEventName("Clicked to send Feedback");
            snackbar(1);
        } else if (view.getId() == R.id.btn_submit) {
            if (dialog != null)
                dialog.dismiss();
            if (sent)
                onBackPressed();
        }
    }

    public void snackbar(final int type) {
        // Connectivity is checked before the text, so when offline the empty-field prompt never
        // shows.
        if (checkInternetConnection()) {
            // Only type 1 does anything; any other type passes the connection check and stops.
            if (type == 1) {
                if (Func.editSize(feedbackEt) <= 0)
                    showSnackbar(loader, "Please enter your feedback");
                else
                    sendFeedback(feedbackEt.getText().toString().trim());
            }
        } else {
            // Anchored to line1 and shown longer; RETRY calls this method again with the same
            // type, repeating every check.
            Snackbar snackbar = Snackbar.make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar(type);
                }
            });
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    private void sendFeedback(String message) {
        showLoader();
        call = api.feedback(SharedPreference.getUserId(mContext), message);
        // On Android, Retrofit runs these callbacks on the main thread, so they can touch views
        // directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A non-2xx reply has a null body, which lands in the catch along with
                    // malformed JSON or missing keys.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    sent = !jsonObject.getBoolean("error");
                    dialog = DialogUtils.oneButtonDialog(mContext, jsonObject.getString("message"), FeedBack.this);
                } catch (Exception e) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                // Hides the loader after both the dialog and the error path.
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
