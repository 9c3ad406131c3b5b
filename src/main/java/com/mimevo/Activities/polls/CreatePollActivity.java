/*
 * Lets a user compose a poll with a question, an end date, an end time and up to four options,
 * sends it to the server API, and then posts a matching "polls" message into a Firebase chat.
 * onCreate builds the views, reads the "type" and "id" extras and wires the two pickers. The
 * toolbar's Save action runs snackbar(), which checks connectivity and the stored token before
 * check_validations(). Validation converts the picked local date and time to UTC and calls
 * createPolls(). On a non-error response, type chooses one of three Firebase writers; each pushes
 * a message keyed by id and finishes the activity when its first write succeeds. The endDateTime
 * and endTime fields carry the picker results into validation.
 */
package com.mimevo.Activities.polls;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Adapters.AddOptionsAdapter;
import com.mimevo.Models.FirebaseFriendModel;
import com.mimevo.Models.FirebaseGroupChatModel;
import com.mimevo.Models.FirebaseOrganizations;
import com.mimevo.Models.FirebasePersonalChat;
import com.mimevo.Models.polls.CreatepollResponse;
import com.mimevo.R;
import com.mimevo.Utils.DateUtils;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.HbcuApplication;
import com.mimevo.Utils.SharedPreference;

import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One onClick switch serves the Save label in the toolbar and both picker rows, so any new
 * clickable view needs its id added to that switch.
 */
public class CreatePollActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the most recent one-button dialog shown for a server error or a missing token.
     */
    Dialog dialog;
    private DatePickerDialog datepicker;
    private EditText questionTv;
    private TextView endDateTimeTv;
    private TextView endTimeTv;
    /**
     * Read once from the launching intent; check_validations and createPolls use it to pick which
     * Firebase branch receives the poll, and it is also stored in each message's type field.
     */
    private String type;
    /**
     * Key of the other party: the receiving user for personal chats, or the group or organisation
     * node for the two group branches.
     */
    private String id;
    /**
     * Empty until the date picker sets it to the unpadded "d/M/yyyy" form; check_validations
     * treats empty as not picked.
     */
    private String endDateTime = "";
    /**
     * Empty until the time picker sets it to the unpadded 24-hour "H:m" form, for example "9:5"
     * for 9:05.
     */
    private String endTime = "";
    /**
     * Set during the personal upload to whichever conversation key was found under Messages.
     */
    String chatNode = "";
    RecyclerView recyclerView;
    LinearLayoutManager llm;
    /**
     * Backing list for the option rows, shared with AddOptionsAdapter, which is asked for the
     * current options through getOptionList().
     */
    ArrayList<String> list;
    AddOptionsAdapter listAdapter ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_poll);
        initView();
        getIntentData();
        initListner();
    }

    /**
     * Only the date and time rows are wired here; the Save label reaches the titleRightTv case in
     * onClick.
     */
    private void initListner() {
        endDateTimeTv.setOnClickListener(this::onClick);
        endTimeTv.setOnClickListener(this::onClick);
    }

    /**
     * Callers must start this activity with extras holding "type" and "id". Both are read straight
     * from getExtras().
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            type=intent.getExtras().getString("type");
            id=intent.getExtras().getString("id");
        }
    }

    private void initView() {
        Func.set_title_to_actionbar("Create Poll","","Save", mContext, findViewById(R.id.toolbar), true, View.GONE, View.VISIBLE, this);

        TextView titleRightTv = findViewById(R.id.titleRightTv);
        titleRightTv.setText("Save");
        recyclerView = findViewById(R.id.rv);
        list = new ArrayList<>();

        // Seeds one blank entry so a single empty option row is shown. check_validations treats a
        // lone empty entry as no options at all.
        list.add("");

        listAdapter = new AddOptionsAdapter(list,this);

         llm = new LinearLayoutManager(this);

        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(llm);
        // loader is inherited from BaseActivity; showSnackbar and the show/hide loader calls use
        // it.
        loader = findViewById(R.id.loader);
        questionTv = findViewById(R.id.questionTv);
        endDateTimeTv = findViewById(R.id.endDateTimeTv);
        endTimeTv = findViewById(R.id.endTimeTv);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleRightTv:
                snackbar();
                break;
            case R.id.endDateTimeTv:
                openDatePicker(0);
                break;
            case R.id.endTimeTv:
                openTimePicker(0);
                break;

        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The back arrow closes the screen through onBackPressed, and super still receives the
            // event afterwards.
            case android.R.id.home://Back button click event
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Checks run in a fixed order and stop at the first failure with a snackbar: question text,
     * end date, end time, no options, more than four options, then a single blank option. Only
     * when all pass is a request sent.
     */
    public void check_validations() {
        if (Func.editSize(questionTv) <= 0) {

            showSnackbar(loader, getString(R.string.enter_question));
        }else if(endDateTime.isEmpty()){

            showSnackbar(loader, getString(R.string.enter_polls_end_date));

        }else if(endTime.isEmpty()){

            showSnackbar(loader, getString(R.string.enter_polls_end_time));
        }
        else if(listAdapter.getOptionList().size() ==0){

            showSnackbar(loader, getString(R.string.polls_option_check_empty));
        }
        else if(listAdapter.getOptionList().size() >4){

            showSnackbar(loader, getString(R.string.polls_option_check));
        }
      else if(listAdapter.getOptionList().size() ==1 && listAdapter.getOptionList().get(0).isEmpty()){

            showSnackbar(loader, getString(R.string.polls_option_check_empty));
        }
        else {
            // Unused slots stay "", so the API always receives four option strings. With three
            // options, for example, op1 to op3 are filled and op4 is sent empty.
            String op1="";
            String op2="";
            String op3="";
            String op4="";
            if(listAdapter.getOptionList().size() ==1){
                op1=listAdapter.getOptionList().get(0);
            }
            if(listAdapter.getOptionList().size() ==2){
                op1= listAdapter.getOptionList().get(0);
                op2= listAdapter.getOptionList().get(1);
            }
            if(listAdapter.getOptionList().size() ==3){
                op1= listAdapter.getOptionList().get(0);
                op2= listAdapter.getOptionList().get(1);
                op3= listAdapter.getOptionList().get(2);
            }
            if(listAdapter.getOptionList().size() ==4){
                op1=listAdapter.getOptionList().get(0);
                op2=listAdapter.getOptionList().get(1);
                op3=listAdapter.getOptionList().get(2);
                op4=listAdapter.getOptionList().get(3);
            }

            // Joins the stored date and time, picked in local time, and converts them to UTC for
            // the request. Day 5, month 3 and time 9:5 are read as "5/3/<year> 9:5" under the
            // pattern "dd/MM/yyyy HH:mm", and the result takes the form "yyyy-MM-dd HH:mm:ss".
            String date = DateUtils.convertLocaltoUTCDate(endDateTime + " " + endTime, "dd/MM/yyyy HH:mm", "yyyy-MM-dd HH:mm:ss");
            // Logs the converted UTC value next to the raw date and time parts.
            Log.e("optioms",date+"==="+endDateTime+"==="+endTime);
            createPolls(SharedPreference.getUserId(mContext), questionTv.getText().toString(), date, op1, op2, op3, op4);
        }

       }

    /**
     * Entry point for Save. With no connection it shows a snackbar whose RETRY action calls this
     * method again. With a connection but a null or blank token it shows a one-button dialog. Only
     * a non-blank token lets validation run.
     */
    public void snackbar() {

        if (checkInternetConnection()) {

            if (SharedPreference.getToken(mContext) != null) {
                if (SharedPreference.getToken(mContext).trim().length() > 0) {
                    check_validations();
                } else {
                    dialog = DialogUtils.oneButtonDialog(mContext, "It is taking more time than usual. Please try again!", this);
                }
            } else {
                dialog = DialogUtils.oneButtonDialog(mContext, "It is taking more time than usual. Please try again!", this);
            }

        } else {

            // The snackbar is anchored to the view with id line1 and shown for
            // Snackbar.LENGTH_LONG.
            final Snackbar snackbar = Snackbar.make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar();
                }
            });
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    /**
     * Shows the loader and enqueues the Retrofit call asynchronously. The UTC end date fills both
     * the end-date argument and the final argument of create_poll. The raw body is parsed as
     * CreatepollResponse. An error flag shows the server message; otherwise the id of the first
     * result becomes the event id for the Firebase message.
     */
    private void createPolls(final String user_id, String question, final String endDate, final String option1,final String option2,final String option3,final String option4) {

        showLoader();

        call = api.create_poll(user_id,question,endDate,option1,option2,option3,option4,endDate);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    // toString() only describes the body object, so the body is still unread when
                    // string() consumes it on the next line.
                    Log.e("response---", response.body().toString());
                    // A null body, malformed JSON or an empty result list throws here or below,
                    // and each case lands in the catch that shows the generic error snackbar.
                    CreatepollResponse pollResponse = new Gson().fromJson(response.body().string(), CreatepollResponse.class);

                    if (pollResponse.getError()) {

                        dialog = DialogUtils.oneButtonDialog(mContext, pollResponse.getMessage(), CreatePollActivity.this);

                    } else {

                        // type is compared ignoring case: "HBCU" goes to group chat,
                        // "organisation" goes to organisation chat, and any other value is treated
                        // as a personal chat.
                        if (!type.equalsIgnoreCase("HBCU") && !type.equalsIgnoreCase("organisation")) {
                            // The poll's end date is passed as both the event start and the event
                            // end.
                            uploadPersonalPostOnFirebase(endDate, endDate,  question,pollResponse.getResult().get(0).getId());

                        }else {

                            if (type.equalsIgnoreCase("HBCU")) {
                                uploadPostOnFirebase(endDate, endDate,  question,pollResponse.getResult().get(0).getId());
                            } else {

                                uploadPostOnFirebaseOrganization(endDate, endDate,  question,pollResponse.getResult().get(0).getId());
                            }
                        }

                    }


                } catch (Exception e) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                // Runs after both the success and the error path; the Firebase writers call
                // hideLoader again once they finish.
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
     * Opens a date dialog preset to today; the value argument is not read.
     */
    void openDatePicker(int value) {
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);


        datepicker = new DatePickerDialog(CreatePollActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // DatePicker months are zero-based. With monthOfYear 2 and dayOfMonth 5, month is
                // 3, the label shows "05/03/<year>", and endDateTime holds "5/3/<year>".
                int month = monthOfYear + 1;

                String dateMonth = "";
                String dayText = "";
                if (month < 10) {
                    dateMonth = "0" + month;
                } else {
                    dateMonth = month + "";
                }
                if (dayOfMonth < 10) {
                    dayText = "0" + dayOfMonth;
                } else {
                    dayText = dayOfMonth + "";
                }

                endDateTimeTv.setText(dayText + "/" + dateMonth + "/" + year);
                // Stored without zero padding, unlike the label, and later parsed with the
                // "dd/MM/yyyy" pattern.
                endDateTime= dayOfMonth + "/" + month + "/" + year;
                Log.e("day---", dayOfMonth + "");

            }
        }, currentYear, currentMonth, currentDay);
        datepicker.show();

        // Sets the minimum to one second before now, so today stays selectable and earlier days
        // are disabled.
        datepicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

    }

    /**
     * Opens a time dialog in 12-hour mode (is24HourView is false), starting at the current hour
     * and minute; the value argument is not read.
     */
    void openTimePicker(int value) {

        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);



        TimePickerDialog timepicker = new TimePickerDialog(CreatePollActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                // The callback always reports a 24-hour hourOfDay, so endTime stays 24-hour while
                // the label shows DateUtils' local rendering.
                endTime=hourOfDay+":"+minute;
                endTimeTv.setText(DateUtils.convert24hourFormatTimetoLocal(hourOfDay+":"+minute));

            }
        },currentHour,currentMinute,false);
        timepicker.show();

    }

    /**
     * Builds a FirebasePersonalChat of media type "polls" with an empty message and media, and
     * carries the poll id and end date in the event fields. Messages is read once to decide which
     * conversation node to use. The message is then pushed there. After that write succeeds, a
     * friend summary is written under the receiver's Friends entry and then, once that succeeds,
     * under the sender's own.
     */
    private void uploadPersonalPostOnFirebase(String start, String end,String eventName,String event_id) {
        FirebasePersonalChat model = new FirebasePersonalChat();
        model.setEmail(SharedPreference.getEmail(this));
        model.setFirst_name(SharedPreference.getName(this));
        model.setReceiver_id(id);
        model.setPost_media("");
        model.setMedia_duration(0.0);
        model.setMedia_type("polls");
        model.setEvent_start(start);
        model.setEvent_id(event_id);
        model.setEvent_end(end);
        model.setEvent_name(eventName);
        model.setMessage("");
        model.setUser_id(SharedPreference.getUserId(this));
        model.setType(type);
        model.setDate_created(System
                .currentTimeMillis());
        model.setReaction_list(new ArrayList<>());
        HbcuApplication.getChatRef().child("Messages").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // Both users share one thread: "<me>-<id>" is used if it already exists, otherwise
                // "<id>-<me>". That second key is created by the push below when neither exists.
                if (snapshot.hasChild(SharedPreference.getUserId(CreatePollActivity.this) + "-" + id)) {
                    chatNode = SharedPreference.getUserId(CreatePollActivity.this) + "-" + id;
                } else {
                    chatNode = id + "-" + SharedPreference.getUserId(CreatePollActivity.this);
                }
                DatabaseReference databaseReference = HbcuApplication.getChatRef().child("Messages");

                databaseReference = databaseReference.child(chatNode).push();

                // push() creates the key on the client, so the id saved inside the model matches
                // the node it is written to.
                model.setId(databaseReference.getKey());

                databaseReference.setValue(model).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        try {

                            FirebaseFriendModel firebaseFriendModel = new FirebaseFriendModel();
                            firebaseFriendModel.setMedia_type(model.getMedia_type());
                            firebaseFriendModel.setMessage_date(model.getDate_created());
                            firebaseFriendModel.setPost_media(model.getPost_media());
                            firebaseFriendModel.setPost_title(model.getMessage());

                            // The sender's own Friends entry is written only after the receiver's
                            // write succeeds, so both sides show the same last-message summary.
                            HbcuApplication.getUserRef().child(id).child("Friends").child(model.getUser_id()).setValue(firebaseFriendModel).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void unused) {
                                    HbcuApplication.getUserRef().child(model.getUser_id()).child("Friends").child(id).setValue(firebaseFriendModel);
                                }
                            });
                            // The activity closes right after the message write succeeds, without
                            // waiting for the two friend-summary writes.
                            hideLoader();
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }



                    }
                });

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /**
     * Used for type "HBCU". Pushes a FirebaseGroupChatModel of media type "polls" under the group
     * chat node for id, with the poll id and end date in the event fields. After the push
     * succeeds, it reads the organisation record for id once and overwrites its last-post title,
     * media, type and date with this message's values.
     */
    private void uploadPostOnFirebase(String start, String end,String eventName ,String event_id) {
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
        model.setMedia_type("polls");
        model.setMessage("");
        model.setUser_id(SharedPreference.getUserId(this));
        model.setType(type);
        model.setDate_created(System
                .currentTimeMillis());
        model.setReaction_list(new ArrayList<>());
        DatabaseReference databaseReference = HbcuApplication.getGroupChatRef().child(id).push();
        model.setId(databaseReference.getKey());
        databaseReference.setValue(model).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                try {
                    HbcuApplication.getOrganisationRef().child(id).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // The whole record is read, changed and written back with setValue, so
                            // every other field is kept exactly as it was read.
                            FirebaseOrganizations firebaseOrganizations = snapshot.getValue(FirebaseOrganizations.class);
                            firebaseOrganizations.setPost_title(model.getMessage());
                            firebaseOrganizations.setPost_media(model.getPost_media());
                            firebaseOrganizations.setMedia_type(model.getMedia_type());
                            firebaseOrganizations.setMessage_date(System.currentTimeMillis());
                            HbcuApplication.getOrganisationRef().child(id).setValue(firebaseOrganizations);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                    // finish runs as soon as the read is registered; the organisation record
                    // update completes in the background.
                    finish();
                    hideLoader();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }
    /**
     * Used for type "organisation". Mirrors uploadPostOnFirebase, but pushes under the
     * organisation group chat node and refreshes the last-post summary in the organisation school
     * record for id.
     */
    private void uploadPostOnFirebaseOrganization(String start, String end,String eventName ,String event_id) {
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
        model.setMedia_type("polls");
        model.setMessage("");
        model.setUser_id(SharedPreference.getUserId(this));
        model.setType(type);
        model.setDate_created(System
                .currentTimeMillis());
        model.setReaction_list(new ArrayList<>());
        DatabaseReference databaseReference = HbcuApplication.getGroupChatOrganizationRef().child(id).push();
        model.setId(databaseReference.getKey());
        databaseReference.setValue(model).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                try {
                    HbcuApplication.getOrganisationSchoolRef().child(id).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // The record is read, its four last-post fields are replaced, and the
                            // full object is written back to the same organisation school node.
                            FirebaseOrganizations firebaseOrganizations = snapshot.getValue(FirebaseOrganizations.class);
                            firebaseOrganizations.setPost_title(model.getMessage());
                            firebaseOrganizations.setPost_media(model.getPost_media());
                            firebaseOrganizations.setMedia_type(model.getMedia_type());
                            firebaseOrganizations.setMessage_date(System.currentTimeMillis());
                            HbcuApplication.getOrganisationSchoolRef().child(id).setValue(firebaseOrganizations);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                    // As in the HBCU branch, the activity closes without waiting for the summary
                    // read and write to complete.
                    finish();
                    hideLoader();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }
}
