/*
 * Collects an event's name, description, start and end date and time, and a place chosen through
 * Places autocomplete, then creates the event through the create_event API and posts it as a
 * "calendar" message to Firebase. The "type" and "id" intent extras pick the destination: a
 * one-to-one chat with that id, the "HBCU" group chat, or the "organisation" group chat. Save runs
 * snackbar(), which checks the connection and token, then check_validations(), then createEvent(),
 * whose success branch calls one of the three upload methods. The pickers fill the startDate,
 * startTime, endDate, endTime and location fields that validation reads, and each upload method
 * finishes the activity once its message write succeeds.
 */
package com.mimevo.Activities.calender;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;


import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Models.FirebaseFriendModel;
import com.mimevo.Models.FirebaseGroupChatModel;
import com.mimevo.Models.FirebaseOrganizations;
import com.mimevo.Models.FirebasePersonalChat;
import com.mimevo.Models.calendar.CalenderCreateEventResponse;
import com.mimevo.R;
import com.mimevo.Utils.DateUtils;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.HbcuApplication;
import com.mimevo.Utils.SharedPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click listener for the form views, the toolbar's Save label and the
 * button of DialogUtils one-button dialogs, so onClick dispatches on the view id.
 */
public class CalenderCreateEventActivity extends BaseActivity implements View.OnClickListener {
    private EditText eventNameEt;
    private TextView startDateTv, startTimeTv, endDateTV, endTimeTv, locationTv;
    private EditText descriptionEt;

    /**
     * Replaced with a new dialog on every openDatePicker call.
     */
    private DatePickerDialog datepicker;
    /**
     * Links startActivityForResult in openPlacesPicker to the matching branch in onActivityResult.
     */
    private static int AUTOCOMPLETE_REQUEST_CODE = 101;
    /**
     * An empty string means the user has not picked that value yet, and check_validations rejects
     * each empty one. Dates are stored as day/month/year with no zero padding and times as
     * hour:minute in 24-hour form, also unpadded.
     */
    private String startDate = "", endDate = "", startTime = "", endTime = "", location = "";
    /**
     * Read from the intent and compared case-insensitively against "HBCU" and "organisation" in
     * createEvent, so the launching intent must supply it.
     */
    private String type;
    /**
     * The receiver's user id in the personal branch, or the group or organisation node key in the
     * other two branches.
     */
    private String id;
    /**
     * Holds the most recent one-button dialog so that a btn_submit click in onClick can dismiss
     * it.
     */
    Dialog dialog;
    /**
     * Set by uploadPersonalPostOnFirebase to the key of the conversation under "Messages".
     */
    String chatNode = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView binds the views before initListner attaches listeners to them.
        setContentView(R.layout.activity_calender_create_event);
        initView();
        getIntentData();
        initListner();
    }

    private void getIntentData() {
        // Only type and id are read, once, here.
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getExtras().getString("type");
            id = intent.getExtras().getString("id");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success the place name goes into both the label and the location field, which lets
        // the location check in check_validations pass. On error the status is only logged, and on
        // cancel nothing changes. The early return keeps this request code away from the
        // superclass.
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                Log.i("TAG", "Place: " + place.getName() + ", " + place.getId());
                locationTv.setText(place.getName());
                location = place.getName();
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i("TAG", status.getStatusMessage());
            }
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Value 0 or 1 is passed on in onClick so that the shared picker methods know whether to set
     * the start or the end value.
     */
    private void initListner() {
        locationTv.setOnClickListener(this::onClick);
        startDateTv.setOnClickListener(this::onClick);
        endDateTV.setOnClickListener(this::onClick);
        startTimeTv.setOnClickListener(this::onClick);
        endTimeTv.setOnClickListener(this::onClick);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {

        // Passes this activity as the toolbar's listener, which is how the "Save" label reaches
        // the titleRightTv case in onClick.
        Func.set_title_to_actionbar("Create Event", "", "Save", mContext, findViewById(R.id.toolbar), true, View.GONE, View.VISIBLE, this);

        TextView titleRightTv = findViewById(R.id.titleRightTv);
        titleRightTv.setText("Save");
        locationTv = findViewById(R.id.locationTv);
        startDateTv = findViewById(R.id.startDateTv);
        startTimeTv = findViewById(R.id.startTimeTv);
        endDateTV = findViewById(R.id.endDateTV);
        endTimeTv = findViewById(R.id.endTimeTv);
        eventNameEt = findViewById(R.id.eventNameEt);
        descriptionEt = findViewById(R.id.descriptionEt);
        // loader is inherited, not declared here, and serves as the anchor view for every
        // showSnackbar call.
        loader = findViewById(R.id.loader);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.titleRightTv:

                snackbar();

                break;
            case R.id.locationTv:

                openPlacesPicker();

                break;

            // Closes the dialog stored by snackbar() or createEvent, which is shown with this
            // activity as its listener.
            case R.id.btn_submit:
                if (dialog != null) {
                    dialog.dismiss();
                }

                break;
            case R.id.startDateTv:
                openDatePicker(0);


                break;
            case R.id.startTimeTv:
                openTimePicker(0);

                break;

            case R.id.endDateTV:
                openDatePicker(1);

                break;
            case R.id.endTimeTv:
                openTimePicker(1);

                break;

        }
    }

    /**
     * Shows the loader and sends the form values asynchronously. A response with its error flag
     * set shows the server message in a dialog. Otherwise the new event's server id and the joined
     * "date time" strings, for example "2" + " " + "3" style pieces becoming "date time", are
     * passed to the upload branch chosen by type.
     */
    private void createEvent(String user_id, String from_date, String from_time, String to_date, String to_time,
                             String location, String description, String title) {
        showLoader();
        call = api.create_event(user_id, from_date, from_time, to_date, to_time, location, description, title);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The raw body is parsed with Gson. A missing body, unparsable JSON or an
                    // absent result ends in the catch and shows the generic error.
                    CalenderCreateEventResponse responseModel = new Gson().fromJson(response.body().string(), CalenderCreateEventResponse.class);
                    if (responseModel.getError())
                        dialog = DialogUtils.oneButtonDialog(mContext, responseModel.getMessage(), CalenderCreateEventActivity.this);
                    else {
                        // Any type other than "HBCU" or "organisation" is treated as a one-to-one
                        // chat with the user in id.
                        if (!type.equalsIgnoreCase("HBCU") && !type.equalsIgnoreCase("organisation")) {


                            uploadPersonalPostOnFirebase(from_date + " " + from_time, to_date + " " + to_time, title, responseModel.getResult().getId());
                        } else {
                            if (type.equalsIgnoreCase("HBCU"))
                                uploadPostOnFirebase(from_date + " " + from_time, to_date + " " + to_time, title, responseModel.getResult().getId());
                            else
                                uploadPostOnFirebaseOrganization(from_date + " " + from_time, to_date + " " + to_time, title, responseModel.getResult().getId());
                        }
                    }
                } catch (Exception e) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                // Runs as soon as the upload has been started, before its Firebase writes
                // complete.
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showSnackbar(loader, getString(R.string.ERROR_MSG));
                hideLoader();
            }
        });
    }


    /* Upload Calendar Post On Firebase Personal*/
    private void uploadPersonalPostOnFirebase(String start, String end, String eventName, String event_id) {
        // Personal chat message: no media, an empty text, media type "calendar", and the event
        // fields that a chat row can render.
        FirebasePersonalChat model = new FirebasePersonalChat();
        model.setEmail(SharedPreference.getEmail(this));
        model.setFirst_name(SharedPreference.getName(this));
        model.setReceiver_id(id);
        model.setPost_media("");
        model.setMedia_duration(0.0);
        model.setMedia_type("calendar");
        model.setEvent_start(start);
        model.setEvent_id(event_id);
        model.setEvent_end(end);
        model.setEvent_name(eventName);
        model.setMessage("");
        model.setUser_id(SharedPreference.getUserId(this));
        model.setType(type);
        model.setDate_created(System.currentTimeMillis());
        model.setReaction_list(new ArrayList<>());

        // A single read of all conversations decides which key this chat uses. For user 7 and id
        // 12, "7-12" is used if it exists, otherwise "12-7", so a new conversation is created
        // under the other user's id first.
        HbcuApplication.getChatRef().child("Messages").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.hasChild(SharedPreference.getUserId(CalenderCreateEventActivity.this) + "-" + id)) {
                    chatNode = SharedPreference.getUserId(CalenderCreateEventActivity.this) + "-" + id;
                } else {
                    chatNode = id + "-" + SharedPreference.getUserId(CalenderCreateEventActivity.this);
                }

                // push() creates a unique child key on the client, and the key is copied into the
                // model before writing so the stored message carries its own id.
                DatabaseReference messageRef = HbcuApplication.getChatRef().child("Messages")
                        .child(chatNode).push();
                model.setId(messageRef.getKey());
                // After the message is stored, a summary is written to the receiver's Friends
                // entry for the sender, and only after that succeeds to the sender's entry for the
                // receiver. The activity finishes without waiting for either write.
                messageRef.setValue(model).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        try {
                            // add friend

                            FirebaseFriendModel friendModel = new FirebaseFriendModel();

                            friendModel.setMedia_type(model.getMedia_type());
                            friendModel.setMessage_date(model.getDate_created());
                            friendModel.setPost_media(model.getPost_media());

                            friendModel.setPost_title(model.getMessage());

                            HbcuApplication.getUserRef().child(id).child("Friends").child(model.getUser_id()).setValue(friendModel).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void unused) {


                                    HbcuApplication.getUserRef().child(model.getUser_id()).child("Friends").child(id).setValue(friendModel);

                                }
                            });

                            hideLoader();
                            finish();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

    }

    /* Upload Calendar Post On Firebase GroupChat*/
    private void uploadPostOnFirebase(String start, String end, String eventName, String event_id) {
        // Same message shape as the personal branch, but keyed by group id instead of receiver id.
        FirebaseGroupChatModel model = new FirebaseGroupChatModel();
        model.setEmail(SharedPreference.getEmail(this));
        model.setFirst_name(SharedPreference.getName(this));
        model.setGroup_id(id);
        model.setEvent_start(start);
        model.setEvent_id(event_id);
        model.setEvent_end(end);
        model.setEvent_name(eventName);
        model.setPost_media("");
        model.setMedia_duration(0.0);
        model.setMedia_type("calendar");
        model.setMessage("");
        model.setUser_id(SharedPreference.getUserId(this));
        model.setType(type);
        model.setDate_created(System.currentTimeMillis());
        model.setReaction_list(new ArrayList<>());

        // Messages for this branch go directly under the group id, with no conversation-key
        // lookup.
        DatabaseReference messageRef = HbcuApplication.getGroupChatRef().child(id)
                .push();
        model.setId(messageRef.getKey());

        messageRef.setValue(model).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                try {
                    // Once the message is stored, the group's organisation node is read once and
                    // its last-post title, media, type and time are overwritten with this
                    // message's values, then written back whole.
                    HbcuApplication.getOrganisationRef().child(id).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            FirebaseOrganizations firebaseOrganizations = snapshot.getValue(FirebaseOrganizations.class);
                            firebaseOrganizations.setPost_title(model.getMessage());
                            firebaseOrganizations.setPost_media(model.getPost_media());
                            firebaseOrganizations.setMedia_type(model.getMedia_type());
                            firebaseOrganizations.setMessage_date(System.currentTimeMillis());
                            HbcuApplication.getOrganisationRef().child(id).setValue(firebaseOrganizations);
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {

                        }
                    });
                    // Finishes right after registering the read, so the organisation summary
                    // update may complete after the activity has closed.
                    finish();
                    hideLoader();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same steps as uploadPostOnFirebase; only the chat reference and the summary reference differ
     * (getGroupChatOrganizationRef and getOrganisationSchoolRef).
     */
    private void uploadPostOnFirebaseOrganization(String start, String end, String eventName, String event_id) {
        FirebaseGroupChatModel model = new FirebaseGroupChatModel();
        model.setEmail(SharedPreference.getEmail(this));
        model.setFirst_name(SharedPreference.getName(this));
        model.setGroup_id(id);
        model.setEvent_start(start);
        model.setEvent_id(event_id);
        model.setEvent_end(end);
        model.setEvent_name(eventName);
        model.setPost_media("");
        model.setMedia_duration(0.0);
        model.setMedia_type("calendar");
        model.setMessage("");
        model.setUser_id(SharedPreference.getUserId(this));
        model.setType(type);
        model.setDate_created(System.currentTimeMillis());
        model.setReaction_list(new ArrayList<>());

        DatabaseReference messageRef = HbcuApplication.getGroupChatOrganizationRef().child(id)
                .push();
        model.setId(messageRef.getKey());

        messageRef.setValue(model).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                try {
                    HbcuApplication.getOrganisationSchoolRef().child(id).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            FirebaseOrganizations firebaseOrganizations = snapshot.getValue(FirebaseOrganizations.class);
                            firebaseOrganizations.setPost_title(model.getMessage());
                            firebaseOrganizations.setPost_media(model.getPost_media());
                            firebaseOrganizations.setMedia_type(model.getMedia_type());
                            firebaseOrganizations.setMessage_date(System.currentTimeMillis());
                            HbcuApplication.getOrganisationSchoolRef().child(id).setValue(firebaseOrganizations);
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {

                        }
                    });
                    finish();
                    hideLoader();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Requests only the place id and name, since only the name is used. The result arrives in
     * onActivityResult under AUTOCOMPLETE_REQUEST_CODE.
     */
    void openPlacesPicker() {
        // Set the fields to specify which types of place data to return.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME);
        // Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields)
                .build(this);
        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
    }

    /**
     * Each check runs in order and the first failure shows its message and stops, so at most one
     * message appears. The date order check runs on the raw unpadded strings, before conversion.
     * After that, dates are converted from dd/MM/yyyy to yyyy-MM-dd and times from HH:mm to
     * HH:mm:ss before sending.
     */
    public void check_validations() {
        if (Func.editSize(eventNameEt) <= 0) {
            showSnackbar(loader, getString(R.string.enter_event_name));
        } else if (startDate.isEmpty()) {
            showSnackbar(loader, getString(R.string.enter_from_date));
        } else if (startTime.isEmpty()) {
            showSnackbar(loader, getString(R.string.enter_from_time));
        } else if (endDate.isEmpty()) {
            showSnackbar(loader, getString(R.string.enter_to_date));
        } else if (endTime.isEmpty()) {
            showSnackbar(loader, getString(R.string.enter_to_time));
        } else if (Func.editSize(descriptionEt) <= 0) {
            showSnackbar(loader, getString(R.string.enter_description));
        } else if (!DateUtils.CheckDates(startDate + " " + startTime, endDate
                + " " + endTime)) {
            showSnackbar(loader, getString(R.string.wrong_date));
        } else if (location.isEmpty()) {
            showSnackbar(loader, getString(R.string.wrong_location));
        } else {

            createEvent(SharedPreference.getUserId(mContext), DateUtils.convertUTCtoLocalDate(startDate, "dd/MM/yyyy", "yyyy-MM-dd"),
                    DateUtils.convertLocaltoUTCDate(startTime, "HH:mm", "HH:mm:ss"), DateUtils.convertUTCtoLocalDate(endDate, "dd/MM/yyyy", "yyyy-MM-dd"),
                    DateUtils.convertLocaltoUTCDate(endTime, "HH:mm", "HH:mm:ss"),
                    location,
                    descriptionEt.getText().toString(), eventNameEt.getText().toString());

        }
    }

    /**
     * Gates the save. When offline, a snackbar with a RETRY action calls this method again. A null
     * or blank token shows a try-again dialog instead of validating. Only with a connection and a
     * non-blank token does validation run.
     */
    public void snackbar() {
        if (checkInternetConnection()) {
            if (SharedPreference.getToken(mContext) == null) {
                dialog = DialogUtils.oneButtonDialog(mContext, "It is taking more time than usual. Please try again!", CalenderCreateEventActivity.this);

            } else {
                if (SharedPreference.getToken(mContext).trim().length() > 0) {

                    check_validations();

                } else {
                    dialog = DialogUtils.oneButtonDialog(mContext, "It is taking more time than usual. Please try again!", CalenderCreateEventActivity.this);

                }
            }
        } else {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar();
                }
            });
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    /**
     * Opens on today's date.
     */
    void openDatePicker(final int value) {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // date picker dialog
        datepicker = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        String monthText;
                        // The picker's month is zero-based, so it is shifted to 1 to 12 before
                        // formatting or storing.
                        monthOfYear += 1;
                        if (monthOfYear < 10)
                            monthText = "0" + monthOfYear;
                        else
                            monthText = monthOfYear + "";

                        String dateText;
                        if (dayOfMonth < 10)
                            dateText = "0" + dayOfMonth;
                        else
                            dateText = "" + dayOfMonth;
                        // The label is zero-padded, while the stored field is not: day 5 of month
                        // 3 shows as "05/03/" plus the year but is stored as "5/3/" plus the year.
                        dateText += "/" + monthText + "/" + year;

                        if (value == 0) {
                            startDateTv.setText(dateText);
                            startDate = dayOfMonth + "/" + (monthOfYear) + "/" + year;
                        } else {
                            endDateTV.setText(dateText);
                            endDate = dayOfMonth + "/" + (monthOfYear) + "/" + year;
                        }
                        Log.e("day---", "" + dayOfMonth);
                    }
                }, year, month, day);
        datepicker.show();
        // A minimum of one second before now blocks past days but keeps today selectable. It is
        // applied after show() on the already created picker.
        datepicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
    }

    /**
     * Opens at the current hour and minute in 12-hour mode, because the last argument is false.
     */
    void openTimePicker(final int value) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        // time picker dialog
        TimePickerDialog picker = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker tp, int hourOfDay, int minute) {
                        if (value == 0) {
                            // The label is formatted by DateUtils, while the field keeps the raw
                            // 24-hour value, for example 9:05 PM is stored as "21:5".
                            startTimeTv.setText(DateUtils.convert24hourFormatTimetoLocal(hourOfDay + ":" + minute));
                            startTime = hourOfDay + ":" + minute;
                        } else {
                            endTime = hourOfDay + ":" + minute;
                            endTimeTv.setText(DateUtils.convert24hourFormatTimetoLocal(hourOfDay + ":" + minute));
                        }
                    }
                }, hour, minutes, false);
        picker.show();
    }

}
