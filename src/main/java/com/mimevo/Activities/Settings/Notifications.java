/*
 * Settings screen with two modes chosen by the "check" extra: 1 shows one push-notification box,
 * and any other value shows the spare-change and recurring pause boxes and loads their state from
 * the server. Each tap on a box sets the matching string flag and goes through snackbar, which
 * uses a type number to choose the request when online or offers RETRY when offline. The three
 * requests share the loader and the dialog field. The pause request sends spare and reoccur
 * together, so getUserDetail fills both from the server before the user taps.
 */
package com.mimevo.Activities.Settings;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;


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

public class Notifications extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * The last one-button dialog, dismissed by the btn_submit case in onClick.
     */
    Dialog dialog;
    CheckBox pushCheck, spareCheck, reoccuringCheck;
    /**
     * 1 selects notification mode. It stays 0 when there are no extras or no "check" extra.
     */
    int key;
    /**
     * Flags sent as strings. They stay "" until a tap or getUserDetail sets them, and push is only
     * ever set by a tap.
     */
    String push = "", spare = "", reoccur = "";
    boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        // key is read before init, because init picks the visible boxes from it and may start a
        // fetch.
        if (getIntent().getExtras() != null)
            key = getIntent().getIntExtra("check", 0);
        init();
        implementListeners();
        if (key == 1)
            Func.set_title_to_actionbar("Notification", "", "", mContext, findViewById(R.id.toolbar), true, View.GONE, View.GONE, this);
        else
            Func.set_title_to_actionbar("Pause Donation", "", "", mContext, findViewById(R.id.toolbar), true, View.GONE, View.GONE, this);

        setScreenName(key == 1 ? "Notification Screen" : "Pause Donation Screen");
    }

    public void init() {
        loader = findViewById(R.id.loader);
        pushCheck = findViewById(R.id.pushCheck);
        spareCheck = findViewById(R.id.spareCheck);
        reoccuringCheck = findViewById(R.id.reoccuringCheck);

        if (key == 1) {
            pushCheck.setVisibility(View.VISIBLE);
            spareCheck.setVisibility(View.GONE);
            reoccuringCheck.setVisibility(View.GONE);
        } else {
            pushCheck.setVisibility(View.GONE);
            spareCheck.setVisibility(View.VISIBLE);
            reoccuringCheck.setVisibility(View.VISIBLE);
            // Only pause mode loads stored flags. In notification mode pushCheck starts in its
            // layout state.
            snackbar(3);
        }
    }

    private void implementListeners() {
        // The listener makes the loader clickable so it absorbs touches. onClick has no case for
        // it.
        loader.setOnClickListener(this);
        pushCheck.setOnCheckedChangeListener(this);
        spareCheck.setOnCheckedChangeListener(this);
        reoccuringCheck.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                if (dialog != null) dialog.dismiss();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // setChecked calls from getUserDetail also fire this listener, but the box is not pressed
        // then, so only user taps send requests.
        if (compoundButton.isPressed() && compoundButton.getId() == R.id.pushCheck) {
            if (isChecked) push = "1";
            else push = "0";
            snackbar(1);
        } else if (compoundButton.isPressed() && compoundButton.getId() == R.id.spareCheck) {
            if (isChecked) {
                // paused only chooses the dialog wording and follows the box toggled last.
                paused = true;
                // A checked pause box sends "0". Example: checking spare while recurring is active
                // sends spare "0" and reoccur "1".
                spare = "0";
            } else {
                paused = false;
                spare = "1";
            }
            snackbar(2);
        } else if (compoundButton.isPressed() && compoundButton.getId() == R.id.reoccuringCheck) {
            if (isChecked) {
                paused = true;
                reoccur = "0";
            } else {
                paused = false;
                reoccur = "1";
            }
            snackbar(2);
        }
    }

    /**
     * 1 updates push, 2 sends both pause flags, and 3 loads the current flags. Any other number
     * does nothing online.
     */
    private void snackbar(final int type) {
        if (checkInternetConnection()) {
            if (type == 1) pushNotify();
            else if (type == 2) sparenotify();
            else if (type == 3) getUserDetail();
        } else {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar(type);
                }
            });
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    private void sparenotify() {
        showLoader();
        // Sends both flags in one request, so the box the user did not touch is sent with its last
        // known value.
        call = api.pauseDonations(SharedPreference.getUserId(mContext), spare, reoccur);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A missing or non-JSON body falls into the catch. A refusal shows the server's
                    // message and reloads the stored flags, so the boxes show what still holds.
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), Notifications.this);
                        getUserDetail();
                    } else if (paused)
                        dialog = DialogUtils.oneButtonDialog(mContext, "Transactions have been successfully paused", Notifications.this);
                    else
                        dialog = DialogUtils.oneButtonDialog(mContext, "Transactions have been successfully unpaused", Notifications.this);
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

    private void pushNotify() {
        showLoader();
        call = api.pushNotifications(SharedPreference.getUserId(mContext), push);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    // Shows the server's message without checking "error", and the box keeps the
                    // state the user tapped.
                    dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), Notifications.this);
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

    private void getUserDetail() {
        showLoader();
        call = api.getUserDetail(SharedPreference.getUserId(mContext));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getBoolean("error"))
                        dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), Notifications.this);
                    else {
                        JSONObject jsonObject = object.getJSONObject("result");

                        reoccur = jsonObject.getString("reoccurringisActive");
                        // The server's "0" (inactive) becomes a checked pause box. Example:
                        // reoccurringisActive "1" with spareChangeisActive "0" leaves recurring
                        // unchecked and spare checked.
                        if (reoccur.equalsIgnoreCase("0")) reoccuringCheck.setChecked(true);
                        else reoccuringCheck.setChecked(false);

                        // spare and reoccur are stored here as well as shown, so the next pause
                        // request carries the server's current values.
                        spare = jsonObject.getString("spareChangeisActive");
                        if (spare.equalsIgnoreCase("0")) spareCheck.setChecked(true);
                        else spareCheck.setChecked(false);
                    }
                } catch (Exception e) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                // Runs after both success and error paths, so a failed parse still hides the
                // loader.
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
