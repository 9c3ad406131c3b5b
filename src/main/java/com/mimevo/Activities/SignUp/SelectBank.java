/*
 * Loads the user's bank accounts from the server, lets them pick one, and links it through a
 * second request. onCreate builds the list and starts getAccounts when online. getAccounts fills
 * list and accountIds side by side, so index i in both refers to the same account. onClick passes
 * the first selected row's id to linkBank, which stores the returned ins_id and starts the next
 * screen. Server-side errors open a one-button dialog, and the same onClick dismisses it when its
 * submit button is pressed.
 */
package com.mimevo.Activities.SignUp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Adapters.SelectAccountAdapter;
import com.mimevo.Models.AccountModel;
import com.mimevo.R;
import com.mimevo.Utils.Constants;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.SharedPreference;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Links the bank account that spare change rounds up from: the accounts the bank link offers, one
 * chosen, then linkBank. Started with Constants.ScreenOpenType on a cleared task, so it starts the
 * next screen itself: in sign-up (ProfileScreenType) the card step, from LinkedAccounts the spare
 * change tab of Donate.
 */
public class SelectBank extends BaseActivity implements View.OnClickListener {
    RecyclerView accountList;
    /**
     * The most recent error dialog; this activity is its listener, so onClick receives its
     * btn_submit press.
     */
    Dialog dialog;
    /**
     * Null when the extra is missing; it is only compared with Constants.LinkedAccounts.
     */
    String type;
    /**
     * Rows shown by the adapter; accountIds holds each row's account_id at the same index.
     */
    ArrayList<AccountModel> list = new ArrayList<>();
    ArrayList<String> accountIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bank);
        setScreenName("Select Bank");
        type = getIntent().getStringExtra(Constants.ScreenOpenType);
        Func.set_title_to_actionbar("Link your bank", "Choose the account for your spare change", "", mContext,
                findViewById(R.id.toolbar), false, View.VISIBLE, View.GONE, this);
        loader = findViewById(R.id.loader);
        accountList = findViewById(R.id.accountList);
        accountList.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter gets this same list instance, so adding to list and notifying is enough to
        // show rows, and onClick later reads the selection off these same model objects.
        accountList.setAdapter(new SelectAccountAdapter(mContext, list));
        findViewById(R.id.btn_link).setOnClickListener(this);
        // Offline there is no retry: the list stays empty, and pressing link only reports that no
        // account is selected.
        if (checkInternetConnection()) {
            getAccounts();
        } else {
            showSnackbar(loader, getString(R.string.NO_INTERNET));
        }
    }

    private void getAccounts() {
        showLoader();
        // The call field is reassigned on every request.
        call = api.getBankAccounts(SharedPreference.getUserId(mContext));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit returns a null body for an unsuccessful HTTP status; the resulting
                    // exception falls to the catch below and shows the generic error.
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), SelectBank.this);
                    } else {
                        JSONArray array = object.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject account = array.getJSONObject(i);
                            AccountModel model = new AccountModel();
                            // For example, institution "<name>" and subtype "checking" give the
                            // row text "<name> checking".
                            model.setSubtype(account.getJSONObject("institution").getString("name") + " " + account.getString("subtype"));
                            model.setMask(account.getString("mask"));
                            list.add(model);
                            accountIds.add(account.getString("account_id"));
                        }
                        // Rows are only appended, never cleared, so this is expected to run once
                        // per screen.
                        accountList.getAdapter().notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                // Runs after success, after the error dialog and after a parsing exception alike.
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showSnackbar(loader, getString(R.string.ERROR_MSG));
                hideLoader();
            }
        });
    }

    private void linkBank(String accountId) {
        showLoader();
        call = api.linkBank(SharedPreference.getUserId(mContext), accountId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), SelectBank.this);
                    } else {
                        // The ins_id is saved before leaving, so the next screen can already read
                        // it.
                        SharedPreference.setInsID(object.getJSONObject("result").getString("ins_id"), mContext);
                        // Calling equals on the constant keeps a missing extra (null) from
                        // throwing; any type other than LinkedAccounts, including null, goes to
                        // AddCard.
                        Intent intent = Constants.LinkedAccounts.equals(type)
                                ? new Intent(mContext, MainActivity.class).putExtra("position", 2).putExtra("flag", 0)
                                : new Intent(mContext, AddCard.class).putExtra("check", 1);
                        // NEW_TASK with CLEAR_TASK removes this screen and everything below it, so
                        // back cannot return here.
                        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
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
    public void onClick(View v) {
        if (v.getId() == R.id.btn_link) {
            // Only the first selected row is linked; the return stops the "select an account"
            // message.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isSelected()) {
                    if (checkInternetConnection()) linkBank(accountIds.get(i));
                    else showSnackbar(loader, getString(R.string.NO_INTERNET));
                    return;
                }
            }
            showSnackbar(loader, "Please select an account.");
        } else if (v.getId() == R.id.btn_submit && dialog != null) {
            dialog.dismiss();
        }
    }
}
