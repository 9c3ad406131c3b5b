/*
 * Shows the user's alumni clubs in a three-column grid, loading them when the screen is created
 * and again on each swipe refresh. The response is parsed with Gson into MyAlumniClubsPojo, and
 * each load builds a new adapter from it. The raw response JSON is kept in data. A tapped club
 * sends that JSON and its position to FundraiserDetailsActivity, which finds the item itself.
 */
package com.mimevo.Activities.Settings;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Activities.fundraiserDetails.FundraiserDetailsActivity;
import com.mimevo.Adapters.MyAllAlumniAdapter;
import com.mimevo.Interfaces.OnItemClickListener;
import com.mimevo.Interfaces.OnMyAlmniItemClickListener;
import com.mimevo.Models.MostLovedModel;
import com.mimevo.Models.myAlumniClubs.MyAlumniClubsPojo;
import com.mimevo.Models.myAlumniClubs.Result;
import com.mimevo.R;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.LinearLayoutManagerWithSmoothScroller;
import com.mimevo.Utils.SpaceItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyAlumniClubActivity extends BaseActivity implements View.OnClickListener,
        OnMyAlmniItemClickListener, OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private Toolbar toolbar;
    private Dialog dialog;
    RecyclerView myAlumniRvc;
    private LinearLayoutManagerWithSmoothScroller linearLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    GridLayoutManager manager;
    TextView noClubsTv;
    private MyAllAlumniAdapter myAlumniAdapter;
    private ArrayList<Result> list=new ArrayList<>();
/**
 * Holds the JSON text of the last successful response; until one arrives it is null, and clicks
 * pass that null as the extra.
 */
String data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_alumni_club);
        init();

    }

    private void init() {
        loader=findViewById(R.id.loader);
        myAlumniRvc=findViewById(R.id.rv_alumni);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        noClubsTv=findViewById(R.id.noClubsTv);

        mSwipeRefreshLayout.setOnRefreshListener(MyAlumniClubActivity.this);
        // Loading starts here, before the toolbar title is set.
        checkInternet();

        toolbar=findViewById(R.id.toolbar);
        Func.set_title_to_actionbar("My Alumni Clubs", "", "", mContext, findViewById(R.id.toolbar), true, View.GONE, View.GONE, MyAlumniClubActivity.this);

    }

    /**
     * Replaces the layout manager and adapter on every load, so a refresh shows only the newest
     * result.
     */
    private void setMyAlumniAdapter(MyAlumniClubsPojo myAlumniClubsPojo, String data) {
       manager = new GridLayoutManager(mContext, 3);
        manager.setOrientation(RecyclerView.VERTICAL);
        myAlumniRvc.setLayoutManager(manager);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.margin_10dp);
        // Add the spacing only once, so refreshing doesn't stack decorations
        if (myAlumniRvc.getItemDecorationCount() == 0) {
            myAlumniRvc.addItemDecoration(new SpaceItemDecoration(3,spacingInPixels,true,0));
        }
        // The adapter receives both the parsed object and the raw JSON string.
        myAlumniAdapter = new MyAllAlumniAdapter( mContext,myAlumniClubsPojo,0,data);
        myAlumniAdapter.OnItemClickListener(MyAlumniClubActivity.this);
        myAlumniRvc.setAdapter(myAlumniAdapter);

     // noClubsTv is only ever made visible here, when the result list is empty.
     if(myAlumniClubsPojo.getResult().size()<=0){
         noClubsTv.setVisibility(View.VISIBLE);
     }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // btn_submit comes from the one-button error dialog opened in getMyAlumniClubs.
            case R.id.btn_submit:
                if (dialog!=null){
                    dialog.dismiss();
                }

                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        // Both click overloads send the same extras. The details screen gets the full JSON plus
        // the tapped position, not a single club.
        Intent intent=new Intent(this,FundraiserDetailsActivity.class);

        intent.putExtra("data",data);
        intent.putExtra("position",position);
        startActivity(intent);
    }

    public void checkInternet() {
        if (checkInternetConnection()) {
            getMyAlumniClubs();
        } else {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkInternet();
                }
            });
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    private void getMyAlumniClubs() {
        // The swipe spinner is stopped at once, and the activity's own loader shows progress
        // instead.
        mSwipeRefreshLayout.setRefreshing(false);
        showLoader();
        call = api.getMyAlumniClubs(com.mimevo.Utils.SharedPreference.getUserId(mContext));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    if (list.size()>0){
                        list.clear();
                    }
                    JSONObject jsonObject=new JSONObject(response.body().string());
                    // An "error" of true shows the server's message in a dialog and leaves the
                    // current grid unchanged.
                    if (jsonObject.getBoolean("error")){
                        dialog = DialogUtils.oneButtonDialog(mContext, jsonObject.getString("message"), MyAlumniClubActivity.this);
                        hideLoader();
                    }else {
                        Gson gson=new Gson();
                        Type type=new TypeToken<MyAlumniClubsPojo>(){}.getType();
                        MyAlumniClubsPojo details=gson.fromJson(jsonObject.toString(),type);
                        setMyAlumniAdapter(details,jsonObject.toString());
                        // data is assigned only after the adapter is set up, so the adapter gets
                        // its JSON from the argument, not from this field.
                        data=jsonObject.toString();
                        hideLoader();


                    }
                } catch (Exception e) {
                    // Parse failures, including a body that cannot be read or a JSON shape Gson
                    // cannot map, end here with a generic error snackbar.
                    hideLoader();
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showSnackbar(loader, getString(R.string.ERROR_MSG));
                hideLoader();
            }
        });


    }


    @Override
    public void onRefresh() {
        // A pull-to-refresh repeats the full connectivity check and load.
        checkInternet();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(int position, List<MostLovedModel> modelList) {
        Intent intent=new Intent(this,FundraiserDetailsActivity.class);
        intent.putExtra("data",data);
        intent.putExtra("position",position);
        startActivity(intent);
    }
}
