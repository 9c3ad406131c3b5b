/*
 * Lets the user view and set up a recurring weekly or monthly donation to one HBCU. On view
 * creation it fetches the user's current plan, which fills the cycle radio buttons, the amount,
 * the chosen HBCU and a server plan id kept in SharedPreference. The user can then switch cycle,
 * open AddAmount for another amount or open SelectHBCUForDonation for another school. Donate opens
 * a confirm dialog whose yes button posts the plan, reusing the stored plan id and card id. Both
 * network calls go through snackbar, which offers a retry when offline, and the amount, hbcu_id
 * and DonationType fields carry state between these steps.
 */
package com.mimevo.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.mimevo.Activities.MakeDonations.AddAmount;
import com.mimevo.Activities.MakeDonations.SelectHBCUForDonation;
import com.mimevo.R;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.SharedPreference;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Reccurring extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    public static final String KEY_HBCU_ID = "hbcu_id";
    public static final String KEY_HBCU_NAME = "hbcu_name";
    /**
     * Request codes that tell the two launched screens' results apart in onActivityResult;
     * SelectHBCU is used through the host activity rather than the fragment.
     */
    public static final int RecurringAmountIntent = 1001;
    public static final int SelectHBCU = 100;

    TextView tv_edit, hbcuName, donationText, monthlyAmnt;
    /**
     * amount holds whole dollars as text. It starts at the weekly default of 5 and is what
     * addReoccurAmount sends and what the HBCU picker receives.
     */
    String amount = "5", id = "", hbcu_id = "", hbcu_name = "";
    Button donate, selectHBCU;
    RadioGroup radioGroup;
    /**
     * Cycle codes are 0 for weekly and 1 for monthly. They match the server's cycle values read in
     * getDonationDetails and are sent as text when saving.
     */
    int WeeklyDonation = 0;
    int MonthlyDonation = 1;
    int DonationType = WeeklyDonation;
    Dialog dialog, confirmDialog;
    private int topDonors;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_reoccurring, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("topDonors")) {
            topDonors = getArguments().getInt("topDonors");
        }
        setScreenName("Recurring donation Screen");
        initialize();
        implementListener();
    }

    private void initialize() {
        loader = view.findViewById(R.id.loader);
        tv_edit = view.findViewById(R.id.tv_edit);
        hbcuName = view.findViewById(R.id.hbcuName);
        donate = view.findViewById(R.id.btn_donate);
        radioGroup = view.findViewById(R.id.radioGroup);
        selectHBCU = view.findViewById(R.id.selectHBCU);
        monthlyAmnt = view.findViewById(R.id.monthlyAmnt);
        donationText = view.findViewById(R.id.donationText);

        // Loads the existing plan as soon as the views are found; the weekly default is stored in
        // preferences right after, before that request can answer.
        snackbar(1);
        donate.setText("Donate");
        SharedPreference.setReoccurType(DonationType, mContext);

    }


    private void implementListener() {
        loader.setOnClickListener(this);
        donate.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        selectHBCU.setOnClickListener(this);
        monthlyAmnt.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);
    }


    @Override
    public void onClick(View v) {
        // Handles both the fragment's own views and the buttons inside dialogs built by
        // DialogUtils, which receive this fragment as their listener.
        switch (v.getId()) {
            case R.id.OK:
                if (dialog != null) {
                    dialog.dismiss();
                    // Dismissing an error dialog reloads the plan so the screen matches the server
                    // state again.
                    snackbar(1);
                }

                break;

            case R.id.yes:
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                    // The plan is sent only after this yes button, never straight from the donate
                    // button.
                    snackbar(2);

                }
                break;
            case R.id.btn_donate:
                // -1 means no cycle is checked, so the user is asked to choose one instead of
                // being asked to confirm.
                if (radioGroup.getCheckedRadioButtonId() != -1) {
                    confirmDialog = DialogUtils.twoButtonDialog(mContext, "Do you really want to donate this amount?", this);
                } else {
                    dialog = DialogUtils.oneButtonDialog(mContext, "Please Select Donation Type.", this);
                }

                setEventName("Click on donate button from Recurring donation");
                break;

            case R.id.monthlyAmnt:
            case R.id.tv_edit:
                setEventName("Click on other amount button from Recurring donation");
                startActivityForResult(new Intent(mContext, AddAmount.class).putExtra("AddAmountType", 2), RecurringAmountIntent);
                break;

            case R.id.selectHBCU:
                setEventName("Click on select HBCU button from Recurring donation");
                getActivity().startActivityForResult(new Intent(mContext, SelectHBCUForDonation.class).putExtra("amount", amount).putExtra("screen_type", 2), SelectHBCU);
                break;

            case R.id.btn_submit:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
        }
    }


    /**
     * Type 1 loads the plan and type 2 saves it. When offline, a long snackbar with RETRY calls
     * this again with the same type, so the connection check repeats on each retry.
     */
    private void snackbar(final int type) {
        if (checkInternetConnection()) {
            if (type == 1) {
                getDonationDetails();
            } else if (type == 2) {
                addReoccurAmount();
            }
        } else {
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar(type);
                }
            });
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        }
    }


    private void getDonationDetails() {
        showLoader();
        call = api.getReoccurringDonation(SharedPreference.getUserId(mContext));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // A null body, bad JSON or a missing key all land in the catch below, which shows
                // a generic error while the fragment is attached; hideLoader runs after it in
                // every case.
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), Reccurring.this);
                    } else {
                        JSONObject jsonObject = object.getJSONObject("result");
                        // Kept so that addReoccurAmount can send this plan's id back when saving.
                        SharedPreference.setReoccurId(jsonObject.getString("reoccuringid"), mContext);
                        if (jsonObject.getString("cycle").equalsIgnoreCase("0")) {
                            // Checking a radio button fires onCheckedChanged when the selection
                            // changes, which sets DonationType and a default amount, so the server
                            // amount is applied afterwards to overwrite that default. For cycle
                            // "1" and amount "20": monthly is checked, amount becomes 35, then 20,
                            // and the screen shows "$20" over "Monthly".
                            radioGroup.check(R.id.weekly);
                            setAmountWithData(Integer.parseInt(jsonObject.getString("amount")));
                        } else if (jsonObject.getString("cycle").equalsIgnoreCase("1")) {
                            radioGroup.check(R.id.monthly);
                            setAmountWithData(Integer.parseInt(jsonObject.getString("amount")));
                        }
                        // An empty title means no HBCU is linked yet, so donate stays disabled and
                        // grey until one is picked.
                        if (jsonObject.getString("title").length() > 0) {
                            hbcu_id = jsonObject.getString("hbcu_id");
                            selectHBCU.setText("Change HBCU");
                            hbcuName.setVisibility(View.VISIBLE);
                            hbcuName.setText("You are donating to " + jsonObject.getString("title"));
                            donate.setEnabled(true);
                            donate.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                        } else {
                            hbcuName.setVisibility(View.GONE);
                            selectHBCU.setText("Select HBCU");
                            donate.setEnabled(false);
                            donate.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey));
                        }

                    }

                } catch (Exception e) {
                    // getString needs an attached fragment, so the error is shown only while the
                    // fragment is still added.
                    if (Reccurring.this.isAdded()) {
                        showSnackbar(loader, getString(R.string.ERROR_MSG));
                    }
                    e.printStackTrace();
                }

                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (Reccurring.this.isAdded()) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                }
                hideLoader();
            }
        });
    }


    private void addReoccurAmount() {
        Log.e("recurring---", "--" + SharedPreference.getReoccurId(mContext) + "==" + hbcu_id + "==" + DonationType + SharedPreference.getCardId(mContext));


        showLoader();
        // Sends the user id, amount, stored plan id, chosen HBCU, cycle code as text and stored
        // card id. On success a recurring confirmation dialog is shown, with this fragment
        // handling its button.
        call = api.addReoccurringDonation(SharedPreference.getUserId(mContext), amount, SharedPreference.getReoccurId(mContext), hbcu_id, DonationType + "", SharedPreference.getCardId(mContext));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), Reccurring.this);
                    } else {
                        dialog = DialogUtils.showDialogRecurring(mContext, Reccurring.this, mContext.getString(R.string.recurring_messgae));
                    }

                } catch (Exception e) {
                    if (Reccurring.this.isAdded()) {
                        showSnackbar(loader, getString(R.string.ERROR_MSG));
                    }
                    e.printStackTrace();
                }

                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (Reccurring.this.isAdded()) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                }
                hideLoader();
            }
        });
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switching cycle resets the amount to that cycle's default, 5 for weekly or 35 for
        // monthly, and records the cycle in preferences.
        if (group.getCheckedRadioButtonId() == R.id.weekly) {
            DonationType = WeeklyDonation;
            setAmountWithData(5);
        } else if (group.getCheckedRadioButtonId() == R.id.monthly) {
            DonationType = MonthlyDonation;
            setAmountWithData(35);
        }
        SharedPreference.setReoccurType(DonationType, mContext);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A picked HBCU enables donate and shows its name; getDonationDetails builds the
                // same display from the server title.
                case SelectHBCU:
                    hbcu_id = data.getStringExtra(KEY_HBCU_ID);
                    hbcu_name = data.getStringExtra(KEY_HBCU_NAME);
                    selectHBCU.setText("Change HBCU");
                    hbcuName.setVisibility(View.VISIBLE);
                    hbcuName.setText("You are donating to " + hbcu_name);
                    donate.setEnabled(true);
                    donate.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                    break;
                case RecurringAmountIntent:
                    // The keypad amount may carry decimals; the plan keeps whole dollars.
                    int returnedAmount = (int) Double.parseDouble(data.getStringExtra("Amount"));
                    // For example, a returned "12.75" becomes 12 and is shown as "$12" under the
                    // current cycle.
                    setAmountWithData(returnedAmount);
                    break;
            }
        }
    }

    /**
     * Labels come from DonationType, so callers must set the cycle first; the value also becomes
     * the amount that gets sent. Weekly with 5 logs "Weekly Recurring" and shows "$5" over
     * "Weekly" and "Start donating $5 per week today".
     */
    private void setAmountWithData(int returnedAmount) {
        String donationType = "";
        String cycle = "";
        if (DonationType == WeeklyDonation) {
            donationType = "Weekly";
            cycle = "week";
        } else {
            donationType = "Monthly";
            cycle = "month";
        }

        setEventName(donationType + " Recurring");
        amount = "" + returnedAmount;
        monthlyAmnt.setText("$" + returnedAmount + "\n" + donationType);
        donationText.setText("Start donating $" + returnedAmount + " per " + cycle + " today");
    }
}
