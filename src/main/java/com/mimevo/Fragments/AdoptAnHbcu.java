/*
 * Fetches the approved alumni list and shows it as a three-column grid. onViewCreated sets the
 * host title and calls init, which finds the views and calls checkInternet; pull-to-refresh goes
 * through the same path. checkInternet either starts the request or shows a RETRY snackbar. A
 * response with "error" false is parsed by Gson into MyAlumniClubsPojo and handed to a new
 * AdoptAnHbcuAdapter. Otherwise the server message appears in a one-button dialog that onClick
 * dismisses. view, loader, api, call and mContext are inherited.
 */
package com.mimevo.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Activities.alumini_detail.AluminiDetail;
import com.mimevo.Adapters.AdoptAnHbcuAdapter;
import com.mimevo.Interfaces.OnItemClickListener;
import com.mimevo.Models.myAlumniClubs.MyAlumniClubsPojo;
import com.mimevo.R;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.LinearLayoutManagerWithSmoothScroller;
import com.mimevo.Utils.SpaceItemDecoration;

import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdoptAnHbcu extends BaseFragment implements View.OnClickListener, OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {


    private RecyclerView clubsRv;
    private AdoptAnHbcuAdapter alumniAdapter;


    private Dialog dialog;
    private LinearLayoutManagerWithSmoothScroller linearLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    String data;
    GridLayoutManager manager;
    TextView noClubsTv;

    /**
     * Receives the click from the dialog built in getMyAlumniClubs, which passes this fragment as
     * its listener; only btn_submit is handled.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            if (dialog != null) dialog.dismiss();

        }
    }


    public static AdoptAnHbcu newInstance(String param1, String param2) {
        AdoptAnHbcu fragment = new AdoptAnHbcu();
        Bundle args = new Bundle();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.frag_alumni, container, false);
        return view;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setTitle("Join Alumni Club");
        init(view);
    }

    private void init(View view) {
        loader = view.findViewById(R.id.loader);
        clubsRv = view.findViewById(R.id.rv_alumni);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        noClubsTv = view.findViewById(R.id.noClubsTv);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        checkInternet();
    }
    /**
     * Despite its name, this fills the grid with the loaded clubs. A new layout manager and
     * adapter are made on each load, but the count check adds the spacing decoration only once, so
     * refreshes do not stack extra spacing.
     */
    void setEmptyAdapter(MyAlumniClubsPojo data){

        manager = new GridLayoutManager(mContext, 3);
        manager.setOrientation(RecyclerView.VERTICAL);
        clubsRv.setLayoutManager(manager);
        int spacing = getResources().getDimensionPixelSize(R.dimen.margin_10dp);
        if (clubsRv.getItemDecorationCount() == 0) {
            clubsRv.addItemDecoration(new SpaceItemDecoration(3, spacing, true, 0));
        }
        alumniAdapter = new AdoptAnHbcuAdapter(mContext, data,1);
        alumniAdapter.OnItemClickListener(this);
        clubsRv.setAdapter(alumniAdapter);
    }


    @Override
    public void onItemClick(int position) {
        // Every item opens AluminiDetail no matter which position was tapped.
        startActivity(new Intent(requireActivity(), AluminiDetail.class));
    }
    public void checkInternet() {
        if (checkInternetConnection()) {

            getMyAlumniClubs();

        } else {
            // The snackbar is anchored on line1. Each RETRY tap runs checkInternet again and shows
            // a new snackbar while the device is still offline.
            final Snackbar snackbar = Snackbar
                    .make(view.findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            checkInternet();
                        }
                    });
            snackbar.setActionTextColor(Color.WHITE);

            snackbar.show();

        }
    }

    private void getMyAlumniClubs() {
        // The swipe spinner is cleared at once and the fragment's own loader shows progress for
        // the request.
        mSwipeRefreshLayout.setRefreshing(false);
        showLoader();
        call = api.getAprovedAlumniList();

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit gives a null body for non-success HTTP codes. The resulting
                    // exception lands in the catch below and shows the generic error snackbar.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (!jsonObject.getBoolean("error")) {
                        Gson gson=new Gson();
                        Type listType = new TypeToken<MyAlumniClubsPojo>() {}.getType();
                        MyAlumniClubsPojo clubs =gson.fromJson(jsonObject.toString(),listType);
                        setEmptyAdapter(clubs);
                        // The raw JSON is kept in data after the adapter is set.
                        data = jsonObject.toString();
                        hideLoader();
                        return;
                    }
                    dialog = DialogUtils.oneButtonDialog(mContext, jsonObject.getString("message"), AdoptAnHbcu.this);
                    hideLoader();
                } catch (Exception e) {
                    hideLoader();
                    // getString needs the fragment to be attached, and the callback can arrive
                    // after it has left, so the snackbar is shown only while isAdded is true.
                    if(isAdded())showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures get the same generic error as parse failures, and the loader is
                // hidden either way.
                if(isAdded())showSnackbar(loader, getString(R.string.ERROR_MSG));
                hideLoader();

            }
        });
    }

    @Override
    public void onRefresh() {
        checkInternet();
    }
}
