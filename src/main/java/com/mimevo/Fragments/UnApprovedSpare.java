/*
 * Lists spare-change entries awaiting approval and sends the user's decision on one of them to the
 * server. The enclosing fragment, cast to DonateSpareChange after a successful request, supplies
 * rows through updateList. Tapping a row copies that row's fields into this fragment's fields and
 * opens a dialog. The dialog's button sets type, and snackbar() then calls approveSpare, which
 * sends those stored fields. A server-side error opens a one-button dialog, and onClick dismisses
 * it as well.
 */
package com.mimevo.Fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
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

/**
 * The String fields hold state from the row tap (onItemClick) and the dialog choice (onClick)
 * until approveSpare reads them, so each request uses the most recent tap and choice.
 */
public class UnApprovedSpare extends BaseFragment implements OnSpareChangeClickListener, View.OnClickListener {


    RecyclerView spareChangeList;
    TextView nodata;
    LinearLayoutManager manager;
    SpareChangeAdapter adapter;
    Dialog dialog, approveDialog;
    ArrayList<SpareChangeModel> list = new ArrayList<>();
    Button approve, unapprove;
    String amount = "";
    String txnId = "";
    String place_name = "";
    String account_id = "";
    ImageView cross;
    String spareid = "", type = "", total_amount = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view is not declared here; initialize and snackbar look up views in it, so they depend
        // on this having run first.
        view = inflater.inflate(R.layout.spare_change, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        setScreenName("UnApproved Spare Screen");

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The cast to ArrayList is unchecked; the rows shown on screen come from updateList's
            // own argument.
            list = (ArrayList) bundle.getSerializable("list");
        }
        initialize();
    }

    private void initialize() {
        nodata = view.findViewById(R.id.nodata);
        spareChangeList = view.findViewById(R.id.spareChangeList);
        manager = new LinearLayoutManager(mContext);
        manager.setOrientation(RecyclerView.VERTICAL);
        spareChangeList.setLayoutManager(manager);
        // With nested scrolling off, the list does not pass its scrolling on to a scrolling
        // parent.
        spareChangeList.setNestedScrollingEnabled(false);
    }

    /**
     * Uses nodata and spareChangeList, so it must run after onViewCreated. Each call builds a new
     * adapter and reattaches this fragment as its click listener. An empty list hides the
     * RecyclerView and shows the nodata text instead.
     */
    public void updateList(ArrayList<SpareChangeModel> spareList) {


        if (spareList.size() > 0) {

            nodata.setVisibility(View.GONE);
            spareChangeList.setVisibility(View.VISIBLE);
            adapter = new SpareChangeAdapter(getActivity(), spareList, 0);
            spareChangeList.setAdapter(adapter);
            adapter.setItemClick(this);
            adapter.notifyDataSetChanged();

        } else {
            nodata.setVisibility(View.VISIBLE);
            spareChangeList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(int pos, ArrayList<SpareChangeModel> list) {

        // Values are copied out now, so the later request still sends this row's data after the
        // dialog closes.
        amount = list.get(pos).getSpareAmount();
        txnId = list.get(pos).getTransaction_id();
        place_name = list.get(pos).getName();
        account_id = list.get(pos).getAccount_id();
        total_amount = list.get(pos).getAmount();

        // Status "2" sends an empty spare id and status "0" sends the row's id. Any other status
        // leaves spareid at whatever an earlier tap set.
        if (list.get(pos).getStatus().equalsIgnoreCase("2")) {
            spareid = "";
        } else if (list.get(pos).getStatus().equalsIgnoreCase("0")) {
            spareid = list.get(pos).getId();
        }


        showDialog();

    }

    /**
     * Each call builds a fresh dialog. Unapprove is disabled and greyed, so only approve or the
     * cross can be used.
     */
    public void showDialog() {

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

        unapprove.setEnabled(false);
        unapprove.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey));

        approve.setOnClickListener(this);
        unapprove.setOnClickListener(this);
        cross.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This one listener serves approveDialog's buttons and also the one-button error dialog. That
        // dialog is built with this fragment as its listener, which is why btn_submit closes
        // dialog rather than approveDialog.
        switch (v.getId()) {
            case R.id.approve:
                if (null != approveDialog)
                    approveDialog.dismiss();
                // type "2" (approve) or "1" (unapprove) is the last argument approveSpare sends.
                type = "2";
                snackbar();
                break;
            case R.id.unapprove:

                if (null != approveDialog)
                    approveDialog.dismiss();
                type = "1";

                snackbar();

                break;
            case R.id.btn_submit:
                if (null != dialog)
                    dialog.dismiss();
                break;
            case R.id.iv_cross:
                if (null != approveDialog)
                    approveDialog.dismiss();
                break;
        }
    }

    /**
     * The RETRY action calls this method again, so connectivity is checked on every attempt and
     * the request goes out only once a connection is reported.
     */
    public void snackbar() {
        if (checkInternetConnection()) {
            approveSpare();
        } else {
           final Snackbar snackbar =  Snackbar.make(view.findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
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
        // call and api are not declared in this class. Every argument here is a field set by the
        // last onItemClick and onClick.
        call = api.approveSpare(SharedPreference.getUserId(mContext), amount, txnId, place_name, account_id, spareid, total_amount, type);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    // Retrofit returns a null body for unsuccessful responses, so those end in the
                    // catch block with the generic error message.
                    JSONObject object = new JSONObject(response.body().string());
                    // When error is true, the server's message is shown in a dialog. Otherwise the
                    // parent fragment's snackbar is called with 1, 0 and "2".
                    if (object.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), UnApprovedSpare.this);

                    } else {

                        ((DonateSpareChange) getParentFragment()).snackbar(1, 0, "2");

                    }
                } catch (Exception e) {
                    // isAdded guards getString, which throws when the fragment is no longer
                    // attached to an activity.
                    if (isAdded()) showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (isAdded()) showSnackbar(loader, getString(R.string.ERROR_MSG));
            }
        });
    }
}
