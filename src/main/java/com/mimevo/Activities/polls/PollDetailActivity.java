/*
 * Shows one poll, picked by the id passed in the launching intent, and lets the user cast one vote
 * on it. onCreate reads the id and binds the views and the radio listener, then snackbar() checks
 * connectivity and either calls getPollDetail or offers a retry. getPollDetail fills in the
 * question, author, close date, total and up to four option labels from the first result, hiding
 * any option whose text is empty. The radio group stores the chosen option as a key from count1 to
 * count4 in optionSelected. The vote button sends that key through vote(), and a successful vote
 * closes the screen.
 */
package com.mimevo.Activities.polls;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Models.polls.PollResponse;
import com.mimevo.Models.polls.PollsDetailResponse;
import com.mimevo.R;
import com.mimevo.Utils.DateUtils;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.SharedPreference;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PollDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView totalTv,pollNameTv,pollDateTv,pollNameTv1;
    private Button voteBt;
    /**
     * optionSelected starts empty and stays empty until a radio button is checked, and onClick
     * treats empty as no selection. count1 to count4 are filled from the detail response.
     */
    private String pollsID,count1,count2,count3,count4,optionSelected="";
    private RadioGroup radio_grp;
    private RadioButton option1RB,option2RB,option3RB,option4RB;
    /**
     * Holds the one-button error dialog built when the server reports an error.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll_detail);
        // getIntentData has to run before snackbar(), because the detail request built there sends
        // pollsID.
        getIntentData();
        // initView also has to come before snackbar(), because the response handler writes into
        // the views it looks up.
        initView();
        snackbar();
    }

    private void initView()
    {
        Func.set_title_to_actionbar("Poll Detail", "", "", mContext, findViewById(R.id.toolbar), true, View.GONE, View.GONE, this);
        loader=findViewById(R.id.loader);
        pollNameTv=findViewById(R.id.pollNameTv);
        pollDateTv=findViewById(R.id.pollDateTv);
        pollNameTv1=findViewById(R.id.pollNameTv1);
        radio_grp=findViewById(R.id.radio_grp);
        totalTv=findViewById(R.id.totalTv);
        option1RB=findViewById(R.id.option1RB);
        option2RB=findViewById(R.id.option2RB);
        option3RB=findViewById(R.id.option3RB);
        option4RB=findViewById(R.id.option4RB);
        voteBt=findViewById(R.id.voteBt);
        voteBt.setOnClickListener(this::onClick);

        // Turns the checked radio button into the key that vote() switches on. These strings must
        // match the case labels in vote(), which picks the argument slot from them.
        radio_grp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id outside the four options leaves optionSelected unchanged. For example, a
                // cleared group reports -1 and keeps the previous choice.
                switch (checkedId)
                {
                    case R.id.option1RB:
                        optionSelected="count1";
                        break;
                    case R.id.option2RB:
                        optionSelected="count2";
                        break;
                    case R.id.option3RB:
                        optionSelected="count3";
                        break;
                    case R.id.option4RB:
                        optionSelected="count4";
                        break;
                }
            }
        });

    }

    private void getIntentData()
    {
        // A missing "id" extra falls back to "0", but getExtras() itself must be non-null.
        // PollsListingActivity meets this by always putting the poll id.
        pollsID=getIntent().getExtras().getString("id","0");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.voteBt:
                // An empty key means no option was ever checked, so a snackbar is shown and no
                // request is made.
                if (optionSelected.equalsIgnoreCase(""))
                {
                    showSnackbar(loader,getString(R.string.ERROR_MSG_FOR_NO_SELECTION));
                }
                else {
                    vote(optionSelected);
                }

                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }


    }

    /**
     * Requests the poll for the stored user id and pollsID. The loader shown here is hidden on
     * every path through the callback, both on response and on failure.
     */
    private void getPollDetail() {
        showLoader();
        Log.e("event_detail--", SharedPreference.getUserId(this));
        call = api.getPollDetail(SharedPreference.getUserId(this), pollsID);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                try {
                    // The raw body is parsed with Gson. A null body, as Retrofit gives for a
                    // non-2xx status, throws here and lands in the catch, which shows the generic
                    // error.
                    PollsDetailResponse detailResponse=new Gson().fromJson(response.body().string(), PollsDetailResponse.class);
                    // When the server sets the error flag, its message is shown in a dialog and
                    // the views keep their layout defaults.
                    if (detailResponse.getError())
                    {
                        dialog = DialogUtils.oneButtonDialog(mContext, detailResponse.getMessage(), PollDetailActivity.this);

                    }
                    else
                    {
                        // Only the first element of result is read. An empty or null list throws
                        // into the catch below.
                        count1=detailResponse.getResult().get(0).getCount1();
                        count2=detailResponse.getResult().get(0).getCount2();
                        count3=detailResponse.getResult().get(0).getCount3();
                        count4=detailResponse.getResult().get(0).getCount4();


                        // Each option with empty text is hidden, so a two-option poll shows only
                        // option1RB and option2RB. A null option text throws and is reported as
                        // the generic error.
                        if (!detailResponse.getResult().get(0).getOption1().isEmpty())
                        {
                            option1RB.setText(detailResponse.getResult().get(0).getOption1());
                        }
                        else  option1RB.setVisibility(View.GONE);

                        if (!detailResponse.getResult().get(0).getOption2().isEmpty())
                        {
                            option2RB.setText(detailResponse.getResult().get(0).getOption2());
                        }
                        else  option2RB.setVisibility(View.GONE);

                        if (!detailResponse.getResult().get(0).getOption3().isEmpty())
                        {
                            option3RB.setText(detailResponse.getResult().get(0).getOption3());
                        }
                        else  option3RB.setVisibility(View.GONE);

                        if (!detailResponse.getResult().get(0).getOption4().isEmpty())
                        {
                            option4RB.setText(detailResponse.getResult().get(0).getOption4());
                        }
                        else  option4RB.setVisibility(View.GONE);


                        totalTv.setText("Total votes: "+detailResponse.getResult().get(0).getTotalCount());
                        pollNameTv.setText("Asked By "+detailResponse.getResult().get(0).getFirstName());
                        pollNameTv1.setText(detailResponse.getResult().get(0).getQuestion());
                        // The expiration date is reformatted by DateUtils from the pattern
                        // yyyy-MM-dd HH:mm:ss to EEE MMM, dd yyyy hh:mm:a and placed after the
                        // polls_closes string.
                        pollDateTv.setText(getResources().getString(R.string.polls_closes)+" "+ DateUtils.convertUTCtoLocalDate(detailResponse.getResult().get(0).getExpirationDate(),"yyyy-MM-dd HH:mm:ss","EEE MMM, dd yyyy hh:mm:a"));
                    }


                } catch (Exception e) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                hideLoader();
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                showSnackbar(loader, getString(R.string.ERROR_MSG));
                hideLoader();
            }
        });
    }

    /**
     * Runs the detail request when checkInternetConnection passes. Otherwise it shows a long
     * snackbar whose RETRY action calls this method again, so each tap repeats the connectivity
     * check.
     */
    public void snackbar() {
        if (checkInternetConnection()) {
            getPollDetail();
        } else {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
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
     * count is one of count1 to count4 and is sent in the matching argument position, with the
     * other three left as empty strings. For example, count3 sends "", "", "count3", "".
     */
    private void vote(String count)
    {
        showLoader();
        Log.e("event_detail--", SharedPreference.getUserId(this));
        switch (count)
        {
            case "count1":
                call = api.vote(SharedPreference.getUserId(this), pollsID, count,"","","");
                break;
            case "count2":
                call = api.vote(SharedPreference.getUserId(this), pollsID, "",count,"","");
                break;
            case "count3":
                call = api.vote(SharedPreference.getUserId(this), pollsID, "","",count,"");
                break;
            case "count4":
                call = api.vote(SharedPreference.getUserId(this), pollsID, "","","",count);
                break;
        }


        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                try {
                    // Failures are handled the same way as in getPollDetail: a null body or bad
                    // JSON ends in the generic error snackbar.
                    PollResponse pollResponse=new Gson().fromJson(response.body().string(),PollResponse.class);
                    if (pollResponse.getError())
                    {
                        dialog = DialogUtils.oneButtonDialog(mContext, pollResponse.getMessage(), PollDetailActivity.this);

                    }
                    else
                    {

                        // A successful vote only closes this screen; nothing else is updated here.
                        finish();



                    }


                } catch (Exception e) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                hideLoader();
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                showSnackbar(loader, getString(R.string.ERROR_MSG));
                hideLoader();
            }
        });
    }

}
