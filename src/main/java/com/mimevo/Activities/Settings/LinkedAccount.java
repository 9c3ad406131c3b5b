/*
 * On create, when online, requests the donation status details for the stored user id and fills
 * two text views from the bank details in the reply; the screen is not refreshed afterwards. The
 * change button opens SelectBank, flagged with Constants.LinkedAccounts, in a fresh task.
 */
package com.mimevo.Activities.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;


import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Activities.SignUp.SelectBank;
import com.mimevo.R;
import com.mimevo.Utils.Constants;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.SharedPreference;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The bank account linked for spare change (getDonationstatusDetail), and a way to change it. */
public class LinkedAccount extends BaseActivity implements View.OnClickListener {
    TextView tv_bank_name, tv_account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linked_account);
        setScreenName("Linked Account");
        Func.set_title_to_actionbar("Linked Account", "", "", mContext, findViewById(R.id.toolbar), true, View.GONE, View.GONE, this);
        loader = findViewById(R.id.loader);
        tv_bank_name = findViewById(R.id.tv_bank_name);
        tv_account = findViewById(R.id.tv_account);
        findViewById(R.id.btn_change).setOnClickListener(this);
        // Offline, the views keep their layout text and only a snackbar explains why.
        if (checkInternetConnection()) {
            getBank();
        } else {
            showSnackbar(loader, getString(R.string.NO_INTERNET));
        }
    }

    private void getBank() {
        showLoader();
        call = api.getDonationstatusDetail(SharedPreference.getUserId(mContext));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getBoolean("error")) {
                        // A server-side error puts its message where the bank name goes and leaves
                        // the account line unchanged.
                        tv_bank_name.setText(object.getString("message"));
                    } else {
                        // Reads result.bankdetail; a missing key throws JSONException, which the
                        // catch turns into the generic error snackbar.
                        JSONObject bank = object.getJSONObject("result").getJSONObject("bankdetail");
                        tv_bank_name.setText(bank.getJSONObject("institution").getString("name"));
                        // The account shows as its subtype, twelve stars and the mask, e.g.
                        // "checking ************1234" for subtype "checking" and mask "1234".
                        tv_account.setText(bank.getString("subtype") + " ************" + bank.getString("mask"));
                    }
                } catch (Exception e) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                // Runs after either branch, so the loader never stays visible.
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
    public void onClick(View v) {
        if (v.getId() == R.id.btn_change) {
            // CLEAR_TASK with NEW_TASK removes this screen and everything under it, so Back from
            // SelectBank does not return here.
            startActivity(new Intent(mContext, SelectBank.class).putExtra(Constants.ScreenOpenType, Constants.LinkedAccounts)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's Up arrow behaves like Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
