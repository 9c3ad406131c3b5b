/*
 * Shows the user's calendar events in a list, reloads them on swipe-to-refresh and sends
 * going/not-going choices made on list rows to the server. Every network action goes through
 * snackbar(), which checks connectivity first and then either runs the request or offers a retry
 * with the same arguments. getEventList parses the JSON body with Gson, stores the response and
 * builds a new adapter. goingNotGoingApiCall then updates one row through that adapter. Error
 * responses open a one-button dialog, and onClick dismisses it when its submit button is pressed.
 */
package com.mimevo.Activities.calender;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Adapters.CalenderEventsAdapter;
import com.mimevo.Interfaces.GoingNotGoingInterface;
import com.mimevo.Interfaces.OnItemClickListener;
import com.mimevo.Models.calendar.CalenderEventResponse;
import com.mimevo.Models.calendar.CalenderGoingNotGoingResponse;
import com.mimevo.R;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.SharedPreference;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements four listener interfaces so that the adapter rows, the error dialog button and the
 * refresh layout all call back into this activity.
 */
public class CalenderEventsActivity extends BaseActivity implements OnItemClickListener, View.OnClickListener, GoingNotGoingInterface, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView eventsRv;
    private CalenderEventsAdapter calendarEventsAdapter;
    /**
     * Read from the launching intent and only passed on to the create-event screen.
     */
    private String type, id;
    private Dialog dialog;
    /**
     * The last successful list response; onItemClick indexes into its event list by adapter
     * position.
     */
    private CalenderEventResponse eventResponse;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView no_data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calender_events);

        // initView must run before the first load, because snackbar() touches mSwipeRefreshLayout
        // when offline and getEventList fills eventsRv.
        initView();
        getIntentData();
        // Type 0 with an empty status, an empty event id and position -1 requests the event list.
        snackbar(0,"","",-1);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if(intent != null){
            type = intent.getExtras().getString("type");
            id = intent.getExtras().getString("id");
        }
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        Func.set_title_to_actionbar("Calendar","","",mContext,toolbar,true,View.GONE,View.GONE,this);
        // loader is inherited from BaseActivity; the show and hide loader calls use it, and it
        // anchors the error snackbars.
        loader = findViewById(R.id.loader);
        eventsRv = findViewById(R.id.eventsRv);
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLy);
        // A pull gesture calls this activity's onRefresh, which reloads the list.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        no_data = findViewById(R.id.no_data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calendar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.createEventBt:
                // The type and id extras are passed on unchanged to the create-event screen.
                startActivity((new Intent(CalenderEventsActivity.this,CalenderCreateEventActivity.class))
                    .putExtra("type",type)
                    .putExtra("id",id));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(int position) {
        // The row position is looked up in the stored response to get the event id that the detail
        // screen receives.
        startActivity((new Intent(CalenderEventsActivity.this, CalendarEventDetailActivity.class)).putExtra("event_id",eventResponse.getResult().getEventList().get(position).getEventId()));
    }

    @Override
    public void onClick(View view) {

        switch (view.getId())
        {
            case R.id.btn_submit:
                // The dialog field holds the most recent error dialog, built with this activity as
                // its listener.
                if (dialog != null)
                    dialog.dismiss();
                break;
        }
    }


    // Type 0 loads the event list, any other type sends the going/not going status; offline shows a retry snackbar.
    public void snackbar(int type, String status, String eventId, int pos) {
        if (checkInternetConnection()) {
            if (type == 0)
                getEventList();
            else
                goingNotGoingApiCall(status,eventId,pos);
        } else {
            // Stops the refresh spinner, so that a pull made while offline does not keep spinning.
            mSwipeRefreshLayout.setRefreshing(false);
            Snackbar snackBar = Snackbar.make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry reruns this method with the captured arguments, so connectivity is
                    // checked again. A "going" choice for row 3, for example, is resent for row 3.
                    snackbar(type, status, eventId, pos);
                }
            });
            snackBar.setActionTextColor(Color.WHITE);
            snackBar.show();
        }
    }

    private void getEventList() {
        showLoader();
        call = api.getEvents(SharedPreference.getUserId(CalenderEventsActivity.this));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The spinner is stopped on both the response path and the failure path.
                mSwipeRefreshLayout.setRefreshing(false);
                try {
                    // If the body is missing or not valid JSON, an exception is thrown and handled
                    // by the catch below, which shows the generic error snackbar.
                    CalenderEventResponse eventsResponse = new Gson().fromJson(response.body().string(), CalenderEventResponse.class);

                   // The response is stored only when it replaces the list, so onItemClick reads
                   // positions from the list that is shown.
                    if (eventsResponse.getError())
                        dialog = DialogUtils.oneButtonDialog(mContext,eventsResponse.getMessage(), CalenderEventsActivity.this);
                    else {
                        eventResponse = eventsResponse;
                        // Each load builds a new adapter and layout manager rather than updating
                        // the old ones.
                        calendarEventsAdapter = new CalenderEventsAdapter(CalenderEventsActivity.this,CalenderEventsActivity.this,eventsResponse.getResult().getEventList(),CalenderEventsActivity.this);
                        eventsRv.setLayoutManager(new LinearLayoutManager(CalenderEventsActivity.this));
                        eventsRv.setAdapter(calendarEventsAdapter);
                        // The no_data text is shown only when the server returns an empty list.
                        if (eventResponse.getResult().getEventList().size() == 0)
                            no_data.setVisibility(View.VISIBLE);
                        else
                            no_data.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                // Runs after the error branch, the success branch and any caught exception alike.
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mSwipeRefreshLayout.setRefreshing(false);
                showSnackbar(loader, getString(R.string.ERROR_MSG));
                hideLoader();
            }
        });
    }

    @Override
    public void goingNotGoing(String eventId,String status, int pos) {
        // Type 1 routes to goingNotGoingApiCall. The interface passes the event id before the
        // status, but snackbar() takes the status first.
        snackbar(1, status, eventId, pos);
    }

    private void goingNotGoingApiCall(String status, String eventId, int pos) {
        showLoader();
        Log.e("event_detail--",SharedPreference.getUserId(CalenderEventsActivity.this)+"=="+eventId+"=="+status);
        // Uses the same stored user id as the list request.
        call = api.going_notgoing(SharedPreference.getUserId(CalenderEventsActivity.this),eventId,status);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    CalenderGoingNotGoingResponse calenderGoingNotGoingResponse = new Gson().fromJson(response.body().string(), CalenderGoingNotGoingResponse.class);

                    if (calenderGoingNotGoingResponse.getError())
                        dialog = DialogUtils.oneButtonDialog(mContext,calenderGoingNotGoingResponse.getMessage(), CalenderEventsActivity.this);
                    else
                        calendarEventsAdapter.setGoingStatus(status,pos);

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
    public void onRefresh() {
        // Reloads the list through the same connectivity check used at startup.
        snackbar(0,"","",-1);
    }
}
