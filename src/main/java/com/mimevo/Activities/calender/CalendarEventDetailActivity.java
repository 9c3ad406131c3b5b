/*
 * Shows one calendar event, fetched by the id passed in the launching intent, and lets the user
 * answer going or not going and copy the event into the device calendar. onCreate reads the id and
 * binds the views, then loads the detail only if a connection is available; otherwise it offers a
 * retry snackbar. The detail response fills the text views, the creator image and the button
 * state, and it stores the dates, description, location and both attendee lists in fields. Later
 * clicks read those fields: the list labels swap the adapter between going and not-going users,
 * and the calendar button builds an insert intent from the stored dates.
 */
package com.mimevo.Activities.calender;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Adapters.GoingNotGoingUsersAdapter;
import com.mimevo.Interfaces.OnItemClickListener;
import com.mimevo.Models.calendar.CalenderEventDetailResponse;
import com.mimevo.Models.calendar.CalenderEventResponse;
import com.mimevo.Models.calendar.CalenderGoingNotGoingResponse;
import com.mimevo.R;
import com.mimevo.Utils.DateUtils;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.SharedPreference;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CalendarEventDetailActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener {

    /**
     * Holds the most recent error dialog so the btn_submit click can dismiss it; each error
     * response replaces it.
     */
    Dialog dialog;
    private String eventID;
    private TextView eventNameTv, createdByTv, dateTv, startEndDate, locationTv, eventDateStart, goingTv, notGoingTv, addEventTv;
    private Button goingBt, notGoingBt;
    private ImageView userImg;
    /**
     * Parsed start and end of the event; they stay null until the detail call succeeds.
     */
    private Date startDate, endDate;
    /**
     * Kept from the detail response only to prefill the calendar insert intent.
     */
    private String description, location;

    /**
     * Both attendee lists from the last detail response; the going and not-going labels show one
     * of them at a time.
     */
    private List<CalenderEventDetailResponse.NotGoingUser> notGoingUsers;
    private List<CalenderEventDetailResponse.GoingUser> goingUsers;

    RecyclerView usersRv;
    GoingNotGoingUsersAdapter adapter;
    List<CalenderEventResponse.Result> result;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_event_detail);

        // Order matters: eventID must be read before snackbar() starts the request, and the views
        // must be bound before listeners are attached or the request's callback writes into them.
        getIntentData();
        initview();
        snackbar();
        initListner();
    }

    private void getIntentData() {
        // Falls back to "0" when the extra is absent, so the request is still sent with that id.
        eventID = getIntent().getExtras().getString("event_id", "0");
    }

    private void initListner() {
        goingBt.setOnClickListener(this);
        notGoingBt.setOnClickListener(this);
        goingTv.setOnClickListener(this);
        notGoingTv.setOnClickListener(this);
        addEventTv.setOnClickListener(this);
    }

    private void initview() {

        Func.set_title_to_actionbar("Event Detail", "", "", this.mContext, findViewById(R.id.toolbar), true, View.GONE, View.GONE, this);
        usersRv = findViewById(R.id.usersRv);
        loader = findViewById(R.id.loader);
        eventNameTv = findViewById(R.id.eventNameTv);
        createdByTv = findViewById(R.id.createdByTv);
        dateTv = findViewById(R.id.dateTv);
        startEndDate = findViewById(R.id.startEndDate);
        locationTv = findViewById(R.id.locationTv);
        eventDateStart = findViewById(R.id.eventDateStart);
        goingBt = findViewById(R.id.goingBt);
        notGoingBt = findViewById(R.id.notGoingBt);
        userImg = findViewById(R.id.userImg);
        goingTv = findViewById(R.id.goingTv);
        notGoingTv = findViewById(R.id.notGoingTv);
        addEventTv = findViewById(R.id.addEventTv);

    }

    /**
     * Builds a new adapter on each call instead of updating the old one; callers pass null for the
     * group they want hidden, so only one list is shown.
     */
    void setAdapter(List<CalenderEventDetailResponse.NotGoingUser> notGoingUsers, List<CalenderEventDetailResponse.GoingUser> goingUsers){
        adapter = new GoingNotGoingUsersAdapter(this, this, notGoingUsers,goingUsers);
        usersRv.setLayoutManager(new LinearLayoutManager(this));
        usersRv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addEventTv:
                addEventInCalendar(startDate, endDate);
                break;
            // btn_submit is not wired in initListner; this case dismisses the dialog stored by the
            // last error response, if there is one.
            case R.id.btn_submit:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case R.id.goingBt:
                // Status strings match setStatus: "1" marks going and "0" marks not going.
                goingNotGoing("1");
                break;
            case R.id.notGoingBt:
                goingNotGoing("0");
                break;
            case R.id.goingTv:
                // The lists come from the last detail load and are not refreshed after a status
                // change.
                setAdapter(null,goingUsers);
                break;
            case R.id.notGoingTv:
                setAdapter(notGoingUsers,null);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the detail when online; otherwise the snackbar's RETRY action calls this method again,
     * so each retry re-checks the connection and either loads or shows a fresh snackbar.
     */
    public void snackbar() {

        if (checkInternetConnection()) {
            getEventDetail();
        } else {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackbar();
                        }
                    });
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    private void getEventDetail() {
        showLoader();
        Log.e("event_detail--", SharedPreference.getUserId(this));

        // The request carries the stored user id and the event id read from the intent.
        call = api.getEventDetail(SharedPreference.getUserId(this), eventID);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    // The raw body is parsed by hand with Gson; a null body or malformed JSON
                    // throws, and the catch shows the generic error.
                    CalenderEventDetailResponse detailResponse = new Gson().fromJson(response.body().string(), CalenderEventDetailResponse.class);

                    // When the server sets its error flag, its message goes into a one-button
                    // dialog that is given this activity as its click listener.
                    if (detailResponse.getError()) {
                        dialog = DialogUtils.oneButtonDialog(mContext, detailResponse.getMessage(), CalendarEventDetailActivity.this);
                    } else {
                        eventNameTv.setText(detailResponse.getResult().getEventDetail().getTitle());

                        // Falls back to the creator's email when the first name is empty.
                        if (detailResponse.getResult().getEventDetail().getFirstName().isEmpty()) {
                            createdByTv.setText(getResources().getString(R.string.created_by) + detailResponse.getResult().getEventDetail().getEmail());
                        } else {
                            createdByTv.setText(getResources().getString(R.string.created_by) + detailResponse.getResult().getEventDetail().getFirstName());
                        }

                        // Button colours follow the server's status, which uses the same "1"/"0"
                        // codes the going buttons send.
                        setStatus(detailResponse.getResult().getEventDetail().getGoingStatus());
                        locationTv.setText((getResources().getString(R.string.at)) + detailResponse.getResult().getEventDetail().getLocation());
                        eventDateStart.setText(DateUtils.convertUTCtoLocalDate(detailResponse.getResult().getEventDetail().getFromDate(), "yyyy-MM-dd", "dd\nMMM\nyyyy"));
                        // Date and time arrive as separate fields and are joined with a space to
                        // fit the "yyyy-MM-dd HH:mm:ss" input pattern before conversion.
                        dateTv.setText("" + DateUtils.convertUTCtoLocalDate(detailResponse.getResult().getEventDetail().getFromDate() + " " + detailResponse.getResult().getEventDetail().getFromTime(), "yyyy-MM-dd HH:mm:ss", "EEE MMM, dd yyyy hh:mm:a"));
                        startEndDate.setText("To: " + DateUtils.convertUTCtoLocalDate(detailResponse.getResult().getEventDetail().getToDate() + " " + detailResponse.getResult().getEventDetail().getToTime(), "yyyy-MM-dd HH:mm:ss", "EEE MMM, dd yyyy  hh:mm:a"));
                        // These Date objects, not the displayed strings, feed the calendar intent.
                        startDate = DateUtils.parseUTCDate(detailResponse.getResult().getEventDetail().getFromDate() + " " + detailResponse.getResult().getEventDetail().getFromTime(), "yyyy-MM-dd HH:mm:ss", "EEE MMM, dd yyyy hh:mm:a");
                        endDate = DateUtils.parseUTCDate(detailResponse.getResult().getEventDetail().getToDate() + " " + detailResponse.getResult().getEventDetail().getToTime(), "yyyy-MM-dd HH:mm:ss", "EEE MMM, dd yyyy hh:mm:a");

                        Log.e("start_date", startDate + "==" + endDate);
                        description = detailResponse.getResult().getEventDetail().getDescription();
                        location = detailResponse.getResult().getEventDetail().getLocation();

                        Picasso.with(CalendarEventDetailActivity.this).load("http://media.portal.example/" + detailResponse.getResult().getEventDetail().getProfile()).placeholder(R.drawable.ic_dummy_profile).error(R.drawable.ic_dummy_profile).into(userImg);
                        // Both lists are kept for the label toggles, but the first render shows
                        // only going users.
                        notGoingUsers=detailResponse.getResult().getNotGoingUsers();
                        goingUsers=detailResponse.getResult().getGoingUsers();
                        setAdapter(null,detailResponse.getResult().getGoingUsers());

                    }

                } catch (Exception e) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                // Runs after both the success path and the catch path, so the loader is hidden
                // whether or not parsing succeeded.
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure shows the same generic message as a parse error.
                showSnackbar(loader, getString(R.string.ERROR_MSG));
                hideLoader();
            }
        });


    }

    /**
     * Sends the user's answer for this event, with status "1" for going or "0" for not going.
     */
    private void goingNotGoing(final String status) {
        showLoader();
        Log.e("event_detail--", SharedPreference.getUserId(this));

        call = api.going_notgoing(SharedPreference.getUserId(this), eventID, status);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    CalenderGoingNotGoingResponse goingResponse = new Gson().fromJson(response.body().string(), CalenderGoingNotGoingResponse.class);

                    if (goingResponse.getError()) {
                        dialog = DialogUtils.oneButtonDialog(mContext, goingResponse.getMessage(), CalendarEventDetailActivity.this);
                    } else {
                        // On success the buttons are recoloured locally from the sent status
                        // without reloading the detail, so the attendee lists stay as last loaded.
                        setStatus(status);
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

    /**
     * Colours the chosen button red with white text and leaves the other white with black text;
     * any value other than "1" or "0" resets both to white.
     */
    void setStatus(String status) {
        if (status.equalsIgnoreCase("1")) {
            goingBt.setBackground(getResources().getDrawable(R.drawable.button_rectangle_red));
            goingBt.setTextColor(getResources().getColor(R.color.white));

            notGoingBt.setBackground(getResources().getDrawable(R.drawable.button_rectangle_white));
            notGoingBt.setTextColor(getResources().getColor(R.color.black));
        } else if (status.equalsIgnoreCase("0")) {
            goingBt.setBackground(getResources().getDrawable(R.drawable.button_rectangle_white));
            goingBt.setTextColor(getResources().getColor(R.color.black));

            notGoingBt.setBackground(getResources().getDrawable(R.drawable.button_rectangle_red));
            notGoingBt.setTextColor(getResources().getColor(R.color.white));
        } else {
            goingBt.setBackground(getResources().getDrawable(R.drawable.button_rectangle_white));
            goingBt.setTextColor(getResources().getColor(R.color.black));

            notGoingBt.setBackground(getResources().getDrawable(R.drawable.button_rectangle_white));
            notGoingBt.setTextColor(getResources().getColor(R.color.black));
        }

    }

    /**
     * Opens the calendar insert screen prefilled with this event; times go in as epoch
     * milliseconds from Date.getTime(), and the title is read back from the on-screen text view.
     */
    void addEventInCalendar(Date beginTime, Date endTime) {

        // Dates are only known once the event detail has loaded
        if (beginTime == null || endTime == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTime())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTime())
                .putExtra(CalendarContract.Events.TITLE, eventNameTv.getText().toString())
                .putExtra(CalendarContract.Events.DESCRIPTION, description)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, location)
                .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
        // The user completes or discards the insert in the calendar app; nothing is written to the
        // calendar from here.
        startActivity(intent);

    }

    @Override
    public void onItemClick(int position) {

    }
}
