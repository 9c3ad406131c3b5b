/*
 * Shows one list of spare-change transactions and lets the user approve or unapprove an entry
 * through a server call. The rows arrive through updateList, whose adapter reports taps to
 * onItemClick. That method copies the tapped row's values into this fragment's fields and opens
 * the chooser dialog. A choice in the chooser sets type and goes through snackbar, which checks
 * connectivity before approveSpare posts the stored fields. On success the parent fragment is
 * notified; an error flag in the reply opens a one-button message dialog instead.
 */
package com.mimevo.Fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.mimevo.Adapters.SpareChangeAdapter;
import com.mimevo.Interfaces.OnSpareChangeClickListener;
import com.mimevo.Models.SpareChangeModel;
import com.mimevo.R;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.SharedPreference;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllSpare extends BaseFragment implements OnSpareChangeClickListener, View.OnClickListener {

    TextView nodata;
    RecyclerView spareChangeList;
    SpareChangeAdapter adapter;
    LinearLayoutManager manager;
    ArrayList<SpareChangeModel> list = new ArrayList<>();
    /**
     * Values of the last tapped row, kept in fields so the dialog click handler and the network
     * call can still read them after onItemClick returns; type becomes "2" for approve and "1" for
     * unapprove.
     */
    String amount = "", txnId = "", place_name = "", account_id = "", spareid = "", type = "", total_amount = "", status = "";
    Button approve, unapprove;
    ImageView cross;
    /**
     * approveDialog is the approve/unapprove chooser, and dialog is the one-button error message.
     */
    Dialog dialog, approveDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.spare_change, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setScreenName("All Spare Screen");
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The "list" argument is stored in the field, but the rows on screen come only from
            // the list passed to updateList.
            list = (ArrayList<SpareChangeModel>) bundle.getSerializable("list");
        }
        initialize();
    }

    private void initialize() {
        nodata = view.findViewById(R.id.nodata);
        spareChangeList = view.findViewById(R.id.spareChangeList);
        // Gives the list a vertical linear layout; updateList uses the views found here, so it
        // must not run before onViewCreated.
        manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        spareChangeList.setLayoutManager(manager);
        spareChangeList.setNestedScrollingEnabled(false);
    }

    /**
     * Builds a new adapter on each call, so every update replaces the whole list. An empty list
     * shows the nodata text and hides the RecyclerView instead.
     */
    public void updateList(ArrayList<SpareChangeModel> list)
    {
        if (list.size() > 0) {
            nodata.setVisibility(View.GONE);
            spareChangeList.setVisibility(View.VISIBLE);
            adapter = new SpareChangeAdapter(getActivity(), list,0);
            spareChangeList.setAdapter(adapter);
            // Registering this fragment as the item click target routes row taps to onItemClick,
            // along with the adapter's list.
            adapter.setItemClick(this);
            adapter.notifyDataSetChanged();
        } else {
            nodata.setVisibility(View.VISIBLE);
            spareChangeList.setVisibility(View.GONE);
        }

        spareChangeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }
    /**
     * Copies the tapped row into the fields. spareid is cleared for approved rows (status "2") and
     * set to the row id for unapproved rows (status "0"); for any other status it keeps the value
     * from an earlier tap. Example: tapping a status "0" row with id "17" and then approving sends
     * spareid "17".
     */
    @Override
    public void onItemClick(int pos, ArrayList<SpareChangeModel> list) {
        // status  = 2 then approved
        //status  = 0 then unapproved
        amount = list.get(pos).getSpareAmount();
        txnId = list.get(pos).getTransaction_id();
        place_name = list.get(pos).getName();
        account_id = list.get(pos).getAccount_id();
        total_amount = list.get(pos).getAmount();
        status = list.get(pos).getStatus();
        if(status.equalsIgnoreCase("2"))
        {
            spareid = "";
        }
        else if(status.equalsIgnoreCase("0"))
        {
            spareid = list.get(pos).getId();
        }

        showDialog();

        Log.e("status","is"+status);
    }
    /**
     * Builds a fresh chooser dialog on every call and wires its approve, unapprove and close
     * buttons to onClick. Tapping outside or pressing back cancels it without sending anything.
     */
    public void showDialog()
    {

        approveDialog = new Dialog(mContext);
        approveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        approveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        approveDialog.setContentView(R.layout.dialog_approve_spare);

        approveDialog.setCancelable(true);
        approveDialog.setCanceledOnTouchOutside(true);
        approveDialog.show();

        approve = approveDialog.findViewById(R.id.approve);
        unapprove = approveDialog.findViewById(R.id.unapprove);
        cross = approveDialog.findViewById(R.id.iv_cross);

        approve.setOnClickListener(this);
        unapprove.setOnClickListener(this);
        cross.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
            {
                case R.id.iv_cross:

                    if (approveDialog != null) {
                        approveDialog.dismiss();
                    }
                    break;

                case R.id.approve:
                    if (approveDialog != null) {
                        approveDialog.dismiss();
                    }
                    type = "2";
                    snackbar();
                    break;

                case R.id.unapprove:
                    if (approveDialog != null) {
                        approveDialog.dismiss();
                    }
                    // A row already stored as unapproved (status "0") is not sent again; only a
                    // message is shown.
                    if (status.equalsIgnoreCase("0")) {
                        Toast.makeText(mContext, "You have already added this as unapproved Spare Change.", Toast.LENGTH_SHORT).show();
                    } else {
                        type = "1";
                        snackbar();
                    }
                    break;

                // btn_submit belongs to the one-button error dialog built in approveSpare, which
                // is given this fragment as its click listener.
                case R.id.btn_submit:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
            }
    }
    /**
     * Sends the request only when a network is up. Otherwise it shows a no-internet bar whose
     * RETRY action calls this method again, so the check repeats on each retry.
     */
    public void snackbar() {
        if (checkInternetConnection())
        {
            approveSpare();
        }
        else
        {
            Snackbar snackbar = Snackbar.make(view.findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar();
                }
            });
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        }
    }
    private void approveSpare() {
        // Stores the call in the inherited field so BaseFragment.onDestroy can cancel it if the
        // fragment is destroyed first.
        call = api.approveSpare(SharedPreference.getUserId(mContext),amount, txnId, place_name, account_id, spareid, total_amount, type);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The reply is read as raw JSON with a boolean "error" and a "message". A
                    // missing body or unparsable text throws and lands in the catch below.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // An error flag opens the message dialog. Otherwise the parent fragment, cast
                    // to DonateSpareChange, is notified through its snackbar method with the fixed
                    // arguments 1, 0 and "1".
                    if (jsonObject.getBoolean("error"))
                    {
                        dialog = DialogUtils.oneButtonDialog(mContext, jsonObject.getString("message"), AllSpare.this);
                    }
                    else
                    {
                        ((DonateSpareChange)getParentFragment()).snackbar(1,0,"1");
                    }
                } catch (Exception e) {
                    // The reply can arrive after the fragment is detached, so getString and the
                    // snackbar run only while it is still added.
                    if (isAdded()) {
                        showSnackbar(loader, getString(R.string.ERROR_MSG));
                        hideLoader();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (isAdded())
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                hideLoader();
            }
        });
    }
}
