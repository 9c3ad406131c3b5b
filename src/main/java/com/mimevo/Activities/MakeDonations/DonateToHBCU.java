/*
 * Lets the user pick a preset donation of 5, 20, 40 or 50, or type a custom amount, and then sends
 * a one-time donation for the hbcu id passed in the intent extras. The shared amount field is
 * written by preset clicks and by the text watcher, and it is read when the donate button is
 * pressed and when the request is sent. This activity is the click listener both for its own views
 * and for the dialogs that DialogUtils builds, and the dialog field keeps the latest dialog so a
 * later click can dismiss it. The path runs from the donate button to a confirm dialog, then yes,
 * a connectivity check, donateAmount, a result dialog, and finally OK, which restarts
 * MainActivity.
 */
package com.mimevo.Activities.MakeDonations;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.R;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.SharedPreference;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DonateToHBCU extends BaseActivity implements View.OnClickListener, TextWatcher {
    private String hbcu_id = "";
    private ImageView cross;
    private TextView text5, text20, text40, text50;
    private EditText otherAmnt;
    private Button donate;
    private String amount = "";
    private Dialog dialog;
    /**
     * Result of Func.parseAmount for the current amount; it is only used for the minimum check.
     */
    private double parsedAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate_to_hbcu);
        setScreenName("Add amount for One-Time donation screen");
        getData();
        init();
        implementListeners();
    }

    // trims the input to at most MAX_BEFORE_POINT integer digits and MAX_DECIMAL decimal digits
    public String PerfectDecimal(String str, int MAX_BEFORE_POINT, int MAX_DECIMAL) {
        if (str.charAt(0) == '.') str = "0" + str;
        int max = str.length();

        String rFinal = "";
        boolean after = false;
        int i = 0, up = 0, decimal = 0;
        char t;
        while (i < max) {
            t = str.charAt(i);
            if (t != '.' && after == false) {
                up++;
                if (up > MAX_BEFORE_POINT) return rFinal;
            } else if (t == '.') {
                after = true;

            } else {
                decimal++;
                if (decimal > MAX_DECIMAL)
                    return rFinal;
            }
            rFinal = rFinal + t;
            i++;
        }
        return rFinal;

    }

    void getData() {
        // If there are no extras, hbcu_id keeps its "" default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            hbcu_id = bundle.getString("hbcu_id");
        }
    }

    // initialize the views of the layout
    private void init() {
        // loader is not declared here, so it comes from BaseActivity; it is given this listener
        // below, but onClick has no case for its id.
        loader = findViewById(R.id.loader);
        text5 = findViewById(R.id.text5);
        text20 = findViewById(R.id.text20);
        text40 = findViewById(R.id.text40);
        text50 = findViewById(R.id.text50);
        cross = findViewById(R.id.iv_cross);
        donate = findViewById(R.id.btn_donate);
        otherAmnt = findViewById(R.id.otherAmnt);
        donate.setText("Donate Now");


    }

    // implementing listener on views
    private void implementListeners() {
        text5.setOnClickListener(this);
        cross.setOnClickListener(this);
        donate.setOnClickListener(this);
        text20.setOnClickListener(this);
        text40.setOnClickListener(this);
        text50.setOnClickListener(this);
        loader.setOnClickListener(this);
        otherAmnt.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        // btn_submit, yes and OK are not wired in implementListeners. Their clicks come from the
        // DialogUtils dialogs, which receive this activity as their listener.
        switch (v.getId()) {
            case R.id.btn_submit:
                if (dialog != null) {
                    dialog.dismiss();
                }

                break;
            case R.id.iv_cross:
                onBackPressed();
                break;
            case R.id.text5:
                Log.e("click5", "c");
                // setBackground clears otherAmnt without passing through the text watcher, so
                // this preset value stays the amount.
                amount = "5";
                setBackground(new TextView[]{text20, text40, text50}, text5, true);
                break;
            case R.id.text20:
                amount = "20";
                setBackground(new TextView[]{text5, text40, text50}, text20, true);
                break;
            case R.id.text40:
                amount = "40";
                setBackground(new TextView[]{text5, text20, text50}, text40, true);
                break;
            case R.id.text50:
                amount = "50";
                setBackground(new TextView[]{text5, text20, text40}, text50, true);
                break;

            case R.id.btn_donate:
                setEventName("Clicked on donate button for One-Time donation");
                Log.e("Amount_donate", amount);
                if (amount.length() > 0) {
                    // Both the preset strings and typed text such as "12.5" go through
                    // Func.parseAmount. A typed "0.5" reaches the minimum-amount dialog instead of
                    // the confirm dialog.
                    parsedAmount = Func.parseAmount(amount);
                    if (String.valueOf(amount).length() > 0 && parsedAmount >= 1) {
                        dialog = DialogUtils.twoButtonDialog(mContext, "Do you really want to donate this amount?", this);
                    } else {

                        dialog = DialogUtils.oneButtonDialog(mContext, "Minimum donation amount is $1.", this);

                    }

                } else {

                    dialog = DialogUtils.oneButtonDialog(mContext, "Please enter some amount.", this);
                }

                break;
            case R.id.yes:
                if (dialog != null) {
                    dialog.dismiss();
                    // The request only starts after the user has confirmed in the two-button
                    // dialog opened by btn_donate.
                    snackbar(1);
                }
                break;

            case R.id.OK:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // finishAffinity closes this task's activities, then MainActivity starts in a
                // fresh, cleared task with position 5 and flag 0.
                finishAffinity();
                startActivity(new Intent(mContext, MainActivity.class).putExtra("position", 5).putExtra("flag", 0).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                break;
        }
    }


    /**
     * When hasFocus is true, it resets every view in array, highlights tv and clears the custom
     * field. When it is false, it only resets array and leaves tv unchanged.
     */
    public void setBackground(TextView[] array, TextView tv, boolean hasFocus) {
        if (hasFocus) {
            for (int i = 0; i < array.length; i++) {
                array[i].setTextColor(ContextCompat.getColor(mContext, R.color.textColorPrimary));
                array[i].setBackgroundResource(R.drawable.ic_amount_background);
            }
            Log.e("TAG", "setBackground: ");
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            tv.setBackground(getResources().getDrawable(R.drawable.ic_spare_amt_back));
            otherAmnt.removeTextChangedListener(this);
            otherAmnt.setText("");
            otherAmnt.addTextChangedListener(this);
        } else {
            for (int i = 0; i < array.length; i++) {
                array[i].setTextColor(ContextCompat.getColor(mContext, R.color.textColorPrimary));
                array[i].setBackgroundResource(R.drawable.ic_amount_background);
            }
        }


    }


    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.slide_in_up, R.anim.stays);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_down, R.anim.stays);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any typed text removes the highlight from all four presets, so the UI no longer shows a
        // preset as chosen. afterTextChanged then takes the typed value as the amount.
        if (!s.toString().equalsIgnoreCase("")) {
            setBackground(new TextView[]{text5, text20, text40, text50}, text50, false);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Deleting a typed value leaves no amount, so nothing unseen is charged.
        if (!otherAmnt.getText().toString().equalsIgnoreCase("")) {
            amount = otherAmnt.getText().toString();
        } else {
            amount = "";
        }

        if (amount.isEmpty()) return;
        // This allows at most 2 decimal places, so "12.345" becomes "12.34". The watcher stays
        // attached, so setText re-enters this method; on that pass the text already fits, the
        // strings are equal, and the recursion stops.
        String str = PerfectDecimal(amount, 20, 2);
        if (!str.equals(amount)) {
            otherAmnt.setText(str);
            // This moves the cursor to the end, after the trimmed text.
            otherAmnt.setSelection(str.length());
        }

    }


    private void snackbar(final int type) {
        if (checkInternetConnection()) {
            if (type == 1) {
                donateAmount();
            }
        } else {
            // When offline, RETRY calls this method again with the same type, so the request is
            // only made once a connection is available.
            Snackbar snackbar = Snackbar.make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG)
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


    private void donateAmount() {
        showLoader();

        // The card is the one stored in SharedPreference, not one picked on screen. The call field
        // comes from BaseActivity.
        call = api.oneTimeDonation(SharedPreference.getUserId(mContext), SharedPreference.getCardId(mContext), hbcu_id, amount);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    // A missing body or malformed JSON throws into the catch below and shows the
                    // generic error instead of a dialog.
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), DonateToHBCU.this);
                    } else {
                        // The success dialog's OK button leads to the R.id.OK branch of onClick.
                        dialog = DialogUtils.showDialog(mContext, DonateToHBCU.this);
                    }


                } catch (Exception e) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                // The loader is hidden on both the error-flag and success paths, and also after an
                // exception.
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
