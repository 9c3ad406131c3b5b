/*
 * Validates the card form in a fixed order, then sends the number, expiry month, four-digit year,
 * CVC and name with the stored user id through api.addCard. A failed add shows the server's
 * message in a dialog closed through btn_submit. A successful one may store the card id, then
 * either finishes with a result or, in sign-up, replaces the task with the PIN screen.
 */
package com.mimevo.Activities.SignUp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;


import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.R;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.SharedPreference;

import java.util.Calendar;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Card entry: number, expiry (MM/YY), CVC and name on card. The server keeps only the last four
 * digits, the type and a token. A card the server makes the default becomes the stored card id.
 * Returns RESULT_OK once the card is added; in sign-up (check 1) goes on to the PIN instead.
 */
public class AddCard extends BaseActivity implements View.OnClickListener {

    private EditText cardNumberEt, expiryEt, cvcEt, nameEt;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        setScreenName("Add Card Screen");
        loader = findViewById(R.id.loader);
        cardNumberEt = findViewById(R.id.cardNumberEt);
        expiryEt = findViewById(R.id.expiryEt);
        cvcEt = findViewById(R.id.cvcEt);
        nameEt = findViewById(R.id.nameEt);
        findViewById(R.id.btn_save).setOnClickListener(this);
        Func.set_title_to_actionbar("Add Card", "", "", mContext, findViewById(R.id.toolbar), true, View.GONE, View.GONE, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // Spaces typed between digit groups are removed before checking and sending.
                String number = cardNumberEt.getText().toString().replace(" ", "");
                // split drops trailing empty strings, so "12/" gives one element and fails
                // validExpiry's length check.
                String[] expiry = expiryEt.getText().toString().trim().split("/");
                if (number.isEmpty()) {
                    showSnackbar(loader, "Please enter card number");
                } else if (!number.matches("\\d{13,19}")) {
                    showSnackbar(loader, "Please enter valid card number");
                } else if (Func.editSize(expiryEt) <= 0) {
                    showSnackbar(loader, "Please enter expiry date");
                } else if (!validExpiry(expiry)) {
                    showSnackbar(loader, "Please enter valid expiry date");
                } else if (!cvcEt.getText().toString().trim().matches("\\d{3,4}")) {
                    showSnackbar(loader, "Please enter valid CVC");
                } else if (Func.editSize(nameEt) <= 0) {
                    showSnackbar(loader, "Please enter name on card");
                } else if (!checkInternetConnection()) {
                    showSnackbar(loader, getString(R.string.NO_INTERNET));
                } else {
                    // validExpiry has already required two parts, so expiry[1] is two digits and
                    // the "20" prefix makes a four-digit year.
                    addCard(number, expiry[0], "20" + expiry[1]);
                }
                break;
            case R.id.btn_submit:
                // btn_submit is the message dialog's button; it only closes the dialog and leaves
                // the form for another try.
                if (dialog != null) dialog.dismiss();
                break;
        }
    }

    /** "MM/YY" with a month 1 to 12, not before the current month. */
    private boolean validExpiry(String[] expiry) {
        if (expiry.length != 2 || !expiry[0].matches("\\d{1,2}") || !expiry[1].matches("\\d{2}")) return false;
        // The two-digit year is read as 20YY, matching what onClick sends.
        int month = Integer.parseInt(expiry[0]), year = 2000 + Integer.parseInt(expiry[1]);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1; comparing year*12+month counts whole months,
        // so a card expiring in the current month still passes and any earlier month fails.
        return month >= 1 && month <= 12 && year * 12 + month >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
    }

    private void addCard(String number, String month, String year) {
        showLoader();
        // The CVC and name are read from the fields again, trimmed, at send time.
        call = api.addCard(SharedPreference.getUserId(mContext), number, month, year, cvcEt.getText().toString().trim(), nameEt.getText().toString().trim());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), AddCard.this);
                    } else {
                        JSONObject card = object.getJSONObject("result");
                        // The server sends is_default as a string; only "1" updates the stored
                        // card id.
                        if (card.getString("is_default").equals("1")) {
                            SharedPreference.setCardId(card.getString("id"), mContext);
                        }
                        showToast(object.getString("message"));
                        // "check" defaults to 0, so callers outside sign-up get RESULT_OK and
                        // return.
                        if (getIntent().getIntExtra("check", 0) == 1) {
                            // The sign-up's card step (SelectBank cleared the task): on to the PIN.
                            startActivity(new Intent(mContext, AddPin.class).putExtra("check", 2)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                // Runs after every path, including after finish or starting the PIN screen.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving through the Up arrow sets no result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
