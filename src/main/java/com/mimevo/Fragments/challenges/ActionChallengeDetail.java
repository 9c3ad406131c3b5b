/*
 * Shows one challenge's details, loaded by challenge id, with a countdown and a proof-submission
 * button. onCreate binds views, reads screen_type and challenge_id from the intent, then attaches
 * listeners and requests the detail. The request uses challenge_id, so it must come after getData.
 * Loader type 1 uses the loader view and type 2 uses the swipe-refresh spinner. The same type
 * travels through getChallengeDetail to hideLoader, so the indicator that was shown is the one
 * that gets cleared. A successful response fills challengesModel and proofModel, then
 * setDataOnView fills the views and starts a MyCount timer. The timer counts to the challenge's
 * start time, or to its end time once started.
 */
package com.mimevo.Fragments.challenges;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.R;
import com.mimevo.Utils.DateUtils;
import com.mimevo.Utils.DeepLinkUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.ImageUtils;
import com.mimevo.Utils.SharedPreference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActionChallengeDetail extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener {
    public static final String KEY_SCREEN_TYPE = "screen_type";
    public static final String KEY_CHALLENGE_ID = "challenge_id";
    private TextView tv_image_title, tv_image_subtitle, tv_common;
    private NestedScrollView scrollView;
    private ImageView iv_ch_challenge, iv_share;
    private TextView tv_ch_title, tv_ch_desc, tv_ch_end_time, tv_ch_join_now;
    private RadioGroup rg_tabs;
    /**
     * Null means no proof is known for this user; setProofButton chooses the button text, colour
     * and clickability from this.
     */
    private ProofModel proofModel;
    private String challenge_id;
    /**
     * Bundle.getInt returns 0 for a missing key. Extras without screen_type therefore give 0, and
     * onBackPressed then opens MainActivity instead of going back.
     */
    private int screen_type = 1;
    private CountDownTimer counter;
    /**
     * Starts as an empty model, so tab switches or sharing before the first response use an object
     * rather than null.
     */
    private ChallengesModel challengesModel = new ChallengesModel();
    private SwipeRefreshLayout swipe_refresh_layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_challenge_detail);
        init();
        getData();
        implementListeners();
        // Type 1 shows the full-screen loader for the first load.
        checkInternet(1);
        Func.set_actionbar_Challenges(mContext, findViewById(R.id.toolbar1), true);
    }

    void getData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            screen_type = bundle.getInt(KEY_SCREEN_TYPE);
            challenge_id = bundle.getString(KEY_CHALLENGE_ID);
        }
    }

    void init() {
        loader = findViewById(R.id.loader);
        rg_tabs = findViewById(R.id.rg_tabs);
        iv_share = findViewById(R.id.iv_share);
        tv_common = findViewById(R.id.tv_common);
        scrollView = findViewById(R.id.scrollView);
        tv_ch_desc = findViewById(R.id.tv_ch_desc);
        tv_ch_title = findViewById(R.id.tv_ch_title);
        tv_ch_end_time = findViewById(R.id.tv_ch_end_time);
        tv_ch_join_now = findViewById(R.id.tv_ch_join_now);
        tv_image_title = findViewById(R.id.tv_image_title);
        iv_ch_challenge = findViewById(R.id.iv_ch_challenge);
        tv_image_subtitle = findViewById(R.id.tv_image_subtitle);
        swipe_refresh_layout = findViewById(R.id.swipe_refresh_layout);
    }

    void implementListeners() {
        loader.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        tv_ch_join_now.setOnClickListener(this);
        rg_tabs.setOnCheckedChangeListener(this);
        swipe_refresh_layout.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_ch_join_now:
                // Request code 1003 is matched in onActivityResult to pick up the submitted proof.
                startActivityForResult(new Intent(mContext, SubmitProof.class)
                        .putExtra("challenge_id", challenge_id)
                        .putExtra("proof_model", proofModel), 1003);
                break;
            case R.id.iv_share:
                // After a load, challengesModel holds the fetched detail, so the shared link
                // reflects it.
                DeepLinkUtils.createDeepLink(challengesModel, mContext, loader);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Type 2 uses the swipe spinner that the pull gesture has already shown.
        checkInternet(2);

    }

    private void checkInternet(final int loaderType) {
        if (checkInternetConnection()) {
            getChallengeDetail(loaderType);
        } else {
            // Clears the swipe spinner for either loader type, because a pull may have started it.
            swipe_refresh_layout.setRefreshing(false);
            showSnackbar(loader, getString(R.string.NO_INTERNET));

        }

    }

    private void getChallengeDetail(final int loaderType) {
        showLoader(loaderType);
        call = api.challengeDetails(challenge_id, SharedPreference.getUserId(mContext));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    // These reads come before the error check. A response without settings.college
                    // throws into the catch block even when it reports an error.
                    tv_image_title.setText(object.getJSONObject("settings").getJSONObject("college").getString("image_title"));
                    tv_image_subtitle.setText(object.getJSONObject("settings").getJSONObject("college").getString("image_subtitle"));
                    if (object.getBoolean("error")) {
                        hideLoader(loaderType);
                        showSnackbar(loader, object.getString("message"));

                    } else {
                        String serverDate = object.getString("server");
                        JSONObject resultObj = object.getJSONObject("result");
                        challengesModel = new ChallengesModel();
                        challengesModel.setServerDate(serverDate);
                        // challenge_type is fixed at "2" for every challenge opened on this
                        // screen.
                        challengesModel.setChallenge_type("2");
                        challengesModel.setId(resultObj.getString("id"));
                        challengesModel.setName(resultObj.getString("name"));
                        challengesModel.setType(resultObj.getString("type"));
                        challengesModel.setImage(resultObj.getString("image"));
                        challengesModel.setAbout(resultObj.getString("about"));
                        challengesModel.setAmount(resultObj.getString("amount"));
                        challengesModel.setEnd_date(resultObj.getString("end_date"));
                        challengesModel.setTop_banner(resultObj.getString("top_banner"));
                        challengesModel.setStart_date(resultObj.getString("start_date"));
                        challengesModel.setDescription(resultObj.getString("description"));
                        challengesModel.setTerms_and_conditions(resultObj.getString("terms_and_conditions"));

                        // Each element replaces proofModel, so the last proof wins; for a
                        // two-element array the second is kept. An empty array leaves proofModel
                        // as an earlier load or activity result set it.
                        JSONArray proofArray = resultObj.getJSONArray("proof");
                        for (int i = 0; i < proofArray.length(); i++) {
                            JSONObject proofObj = proofArray.getJSONObject(i);
                            proofModel = new ProofModel();
                            proofModel.setId(proofObj.getString("id"));
                            proofModel.setChallenge_id(proofObj.getString("challenge_id"));
                            proofModel.setUser_id(proofObj.getString("user_id"));
                            proofModel.setPhone(proofObj.getString("phone"));
                            proofModel.setPhoto(proofObj.getString("photo"));
                            proofModel.setCaption(proofObj.getString("caption"));
                            proofModel.setDescription(proofObj.getString("description"));
                        }
                        // setDataOnView hides the loader itself; its ParseException from bad dates
                        // is caught below and shown as the generic error.
                        setDataOnView(loaderType);
                    }
                } catch (Exception e) {
                    hideLoader(loaderType);
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure shows the generic message and clears whichever indicator
                // loaderType started.
                showSnackbar(loader, getString(R.string.ERROR_MSG));
                hideLoader(loaderType);
            }
        });

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Reads the group's checked id, which equals i; any other id leaves tv_common unchanged.
        int selectedId = radioGroup.getCheckedRadioButtonId();

        switch (selectedId) {
            case R.id.rb_about:
                setTvCommon(challengesModel.getAbout());
                break;
            case R.id.rb_terms_conditions:
                setTvCommon(challengesModel.getTerms_and_conditions());
                break;
        }

    }

    void setTvCommon(String text) {
        tv_common.setText(text);
    }

    void setDataOnView(int loaderType)
            throws ParseException {
        // check() does not fire the listener when rb_about is already selected, so setTvCommon is
        // called directly to refresh the text after a reload.
        rg_tabs.check(R.id.rb_about);
        setTvCommon(challengesModel.getAbout());
        tv_ch_title.setText(challengesModel.getName());
        tv_ch_desc.setText(challengesModel.getDescription());
        // Before the start time the timer counts to start_date with type 1; afterwards it counts
        // to end_date with type 0. Server time is converted with deviceTime first.
        if (DateUtils.isStarted(DateUtils.deviceTime(challengesModel.getServerDate()), challengesModel.getStart_date())) {
            startTimings(0, challengesModel.getEnd_date(), DateUtils.deviceTime(challengesModel.getServerDate()));
        } else {
            startTimings(1, challengesModel.getStart_date(), DateUtils.deviceTime(challengesModel.getServerDate()));
        }
        ImageUtils.setImage(iv_ch_challenge, challengesModel.getImage(), mContext, R.color.border_color, 500, 500);
        scrollView.setVisibility(View.VISIBLE);
        scrollView.scrollTo(0, 0);
        setProofButton();
        hideLoader(loaderType);
    }

    private void setProofButton() {
        // Once a proof exists the button reads "Proof Submitted" and is made unclickable, so
        // SubmitProof cannot be opened again.
        tv_ch_join_now.setText(proofModel == null ? "Continue" : "Proof Submitted");
        tv_ch_join_now.setClickable(proofModel == null);
        tv_ch_join_now.setBackgroundResource(proofModel == null ? R.drawable.greenbuttonselector : R.drawable.greybuttonselector);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful SubmitProof result carrying data replaces proofModel.
        if (resultCode == RESULT_OK && requestCode == 1003 && data != null) {
            proofModel = (ProofModel) data.getSerializableExtra("proof_model");
            setProofButton();
        }

    }

    /**
     * type is passed to DateUtils.getChallengeTime on each one-second tick to format the remaining
     * time.
     */
    class MyCount extends CountDownTimer {
        int type;

        public MyCount(int type, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.type = type;
        }

        @Override
        public void onTick(long milliseconds) {
            DateUtils.getChallengeTime(tv_ch_end_time, type, milliseconds);
        }

        @Override
        public void onFinish() {
            // Cancelling is harmless here; the text is then set to "Finished" in place of the last
            // tick's value.
            CancelTimer();
            tv_ch_end_time.setText("Finished");
        }

    }

    void startTimings(final int type, String endDate, String serverDate)
            throws ParseException {
        // Both strings must match this pattern or parse throws. An end 90 seconds after server
        // time gives 90000 ms and a 90-second countdown.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date endTime = format.parse(endDate);
        Date serverTime = format.parse(serverDate);
        long milliseconds = endTime.getTime() - serverTime.getTime();
        // The timer of an earlier load stops, so that two timers never write to tv_ch_end_time.
        CancelTimer();
        // Requires at least one whole second: 999 ms gives 0, so "Finished" is shown without
        // starting a timer.
        if (milliseconds / 1000 > 0) {
            counter = new MyCount(type, milliseconds, 1000);
            counter.start();

        } else {
            tv_ch_end_time.setText("Finished");
        }
    }

    public void CancelTimer() {
        if (counter != null) {
            counter.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks from writing into views of a destroyed activity.
        CancelTimer();
    }

    /**
     * Type 1 shows the loader view, type 2 the swipe spinner; any other value shows nothing.
     */
    public void showLoader(int loderType) {
        if (loderType == 1) {
            loader.setVisibility(View.VISIBLE);
        } else if (loderType == 2) {
            swipe_refresh_layout.setRefreshing(true);

        }
    }

    public void hideLoader(int loderType) {
        if (loderType == 1) {
            loader.setVisibility(View.GONE);
        } else if (loderType == 2) {
            swipe_refresh_layout.setRefreshing(false);

        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // screen_type 1 or 2 goes back normally. 0 finishes every activity in the task and starts
        // MainActivity with position 0 and flag 0. Any other value ignores the back press.
        if(screen_type==1 || screen_type==2) {
            super.onBackPressed();
        } else if(screen_type == 0) {
            finishAffinity();
            startActivity(new Intent(mContext, MainActivity.class)
                            .putExtra("position", 0)
                    .putExtra("flag", 0));
        }
    }
}
