/*
 * Shows one challenge in detail: the challenge id and screen type come from the launching intent,
 * the challenge is fetched with the user id, and the response fills a ChallengesModel and the
 * leaderboard list before setDataOnView binds the views and starts a countdown. The radio tabs
 * switch between the leaderboard grid and the About or Terms text, and choosing Leaderboard
 * fetches again. Donating runs an amount dialog, then SelectHBCUForDonation for a result, and an
 * OK result reloads the challenge. A loader type travels through every fetch: 1 is the full-screen
 * loader and 2 the swipe spinner, so the spinner that was shown is the one that gets hidden.
 */
package com.mimevo.Fragments.challenges;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mimevo.Activities.MakeDonations.SelectHBCUForDonation;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Interfaces.OnItemClickListener;
import com.mimevo.Models.HBCUModel;
import com.mimevo.R;
import com.mimevo.Utils.DateUtils;
import com.mimevo.Utils.DeepLinkUtils;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.GridSpacingItemDecoration;
import com.mimevo.Utils.ImageUtils;
import com.mimevo.Utils.JsonUtils;
import com.mimevo.Utils.SharedPreference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BonusChallengeDetail extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Extra keys read in getData; callers must put the screen type as an int and the challenge id
     * as a string.
     */
    public static final String KEY_SCREEN_TYPE = "screen_type";
    public static final String KEY_CHALLENGE_ID = "challenge_id";
    private LeaderBoardAdapter leaderBoardAdapter;
    /**
     * Shared by reference with the adapter: it is cleared and refilled in place, so
     * notifyDataSetChanged is enough to redraw it.
     */
    private ArrayList<HBCUModel> leaderBoardList = new ArrayList<>();
    private TextView tv_common, tv_view_all, tv_ch_donate_now, tv_ch_title, tv_ch_desc, tv_ch_amount_raised, tv_ch_end_time;
    private ImageView iv_share, iv_ch_challenge;
    private RadioGroup rg_tabs;
    /**
     * Decides what back does: 1 or 2 pops normally, and 0 restarts MainActivity. It stays 1 when
     * the intent has no extras.
     */
    private int screen_type = 1;
    private double amount;
    /**
     * Starts empty so share and tab handlers have an object to read before the first response;
     * each successful load replaces it.
     */
    private ChallengesModel challengesModel = new ChallengesModel();
    private NestedScrollView scrollView;
    private RecyclerView rv_leader_board;
    private String challenge_id;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * At most one countdown runs at a time: every replacement first goes through CancelTimer.
     */
    private CountDownTimer counter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_challenge_detail);
        // Views are looked up first because every later step uses them; getData must run before
        // the fetch so challenge_id is set.
        init();
        getData();
        // The adapter has to exist before the first response, since setDataOnView only notifies
        // it.
        setEmptyAdapter();
        implementListeners();
        // The first load uses the full-screen loader.
        checkInternet(1);
        Func.set_actionbar_Challenges(mContext, findViewById(R.id.toolbar1), true);
    }

    void getData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            screen_type = bundle.getInt(KEY_SCREEN_TYPE);
            // With no extras, challenge_id stays null and that null is what the request sends.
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
        tv_view_all = findViewById(R.id.tv_view_all);
        tv_ch_end_time = findViewById(R.id.tv_ch_end_time);
        rv_leader_board = findViewById(R.id.rv_leader_board);
        iv_ch_challenge = findViewById(R.id.iv_ch_challenge);
        tv_ch_donate_now = findViewById(R.id.tv_ch_donate_now);
        tv_ch_amount_raised = findViewById(R.id.tv_ch_amount_raised);
        swipe_refresh_layout = findViewById(R.id.swipe_refresh_layout);
    }

    void implementListeners() {
        // onClick has no case for the loader, so taps on it do nothing.
        loader.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        tv_view_all.setOnClickListener(this);
        rg_tabs.setOnCheckedChangeListener(this);
        tv_ch_donate_now.setOnClickListener(this);
        swipe_refresh_layout.setOnRefreshListener(this);
    }

    void setEmptyAdapter() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        rv_leader_board.setLayoutManager(gridLayoutManager);
        // Lets the grid scroll as part of the surrounding NestedScrollView instead of on its own.
        rv_leader_board.setNestedScrollingEnabled(false);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.padding_8dp);
        // Runs only from onCreate; adding the decoration a second time would stack the spacing.
        rv_leader_board.addItemDecoration(new GridSpacingItemDecoration(3, spacingInPixels, true, 0));
        leaderBoardAdapter = new LeaderBoardAdapter(mContext, leaderBoardList);
        leaderBoardAdapter.OnItemClickListener(this);
        rv_leader_board.setAdapter(leaderBoardAdapter);
    }

    @Override
    public void onRefresh() {
        // Type 2 makes the fetch stop the swipe spinner when it ends.
        checkInternet(2);
    }

    /**
     * No request is sent offline, so the loader of the given type is never shown in that case. A
     * pull starts the swipe spinner by itself, so it is stopped here.
     */
    private void checkInternet(int loaderType) {
        if (checkInternetConnection()) {
            getChallengeDetail(loaderType);
        } else {
            swipe_refresh_layout.setRefreshing(false);
            showSnackbar(loader, getString(R.string.NO_INTERNET));
        }
    }

    private void getChallengeDetail(int loaderType) {
        // Shown before the request; every exit path of the callback calls hideLoader with the same
        // type.
        showLoader(loaderType);
        call = api.challengeDetails(challenge_id, SharedPreference.getUserId(mContext));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A missing body, bad JSON or any missing key throws and lands in the catch
                    // below, which hides the loader and shows the generic error.
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getBoolean("error")) {
                        hideLoader(loaderType);
                        showSnackbar(loader, object.getString("message"));
                    } else {
                        // The server time is kept on the model; setDataOnView converts it with
                        // DateUtils.deviceTime before measuring the countdown from it.
                        String serverTime = object.getString("server");
                        JSONObject resultObject = object.getJSONObject("result");

                        // A fresh model each time, so no field from an earlier load can linger.
                        challengesModel = new ChallengesModel();
                        challengesModel.setServerDate(serverTime);
                        challengesModel.setId(resultObject.getString("id"));
                        challengesModel.setName(resultObject.getString("name"));
                        challengesModel.setType(resultObject.getString("type"));
                        challengesModel.setImage(resultObject.getString("image"));
                        challengesModel.setAbout(resultObject.getString("about"));
                        challengesModel.setAmount(resultObject.getString("amount"));
                        // Set here rather than read from the response; share passes this model to
                        // DeepLinkUtils.
                        challengesModel.setChallenge_type("1");
                        challengesModel.setEnd_date(resultObject.getString("end_date"));
                        challengesModel.setTop_banner(resultObject.getString("top_banner"));
                        challengesModel.setStart_date(resultObject.getString("start_date"));
                        challengesModel.setDescription(resultObject.getString("description"));
                        challengesModel.setTerms_and_conditions(resultObject.getString("terms_and_conditions"));
                        // Cleared in place rather than replaced, so the adapter keeps pointing at
                        // the list it displays.
                        leaderBoardList.clear();
                        JSONArray jsonArray = resultObject.getJSONArray("hbcu");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject hbcuObject = jsonArray.getJSONObject(i);
                            HBCUModel model = new HBCUModel();
                            model.setId(hbcuObject.getString("id"));
                            model.setAmount(hbcuObject.getString("amount"));
                            model.setLogo(hbcuObject.getString("logo"));
                            model.setTitle(hbcuObject.getString("title"));
                            model.setLevel(JsonUtils.checkJsonEmptyInteger(hbcuObject, "level"));
                            leaderBoardList.add(model);
                        }
                        // Can throw ParseException from the date parsing, which the catch below
                        // also handles.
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
                // Network or request failure: nothing on screen changes except the error and the
                // hidden loader.
                showSnackbar(loader, getString(R.string.ERROR_MSG));
                hideLoader(loaderType);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_ch_donate_now:
                showDonationDialog();
                break;
            case R.id.iv_share:
                DeepLinkUtils.createDeepLink(challengesModel, mContext, loader);
                break;
            case R.id.tv_view_all:
                // The literal key has the same text as KEY_CHALLENGE_ID, so FullLeaderboard gets
                // the same challenge id.
                startActivity(new Intent(mContext, FullLeaderboard.class).putExtra("challenge_id", challenge_id));
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Reads the group's current checked id, not the i argument, to pick the tab.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.rb_leaderboard:
                // The Leaderboard tab reloads from the server rather than reusing the list already
                // held.
                checkInternet(1);
                break;
            case R.id.rb_about:
                // About and Terms show text from the last loaded model and send no request.
                setTvCommon(challengesModel.getAbout());
                break;
            case R.id.rb_terms_conditions:
                setTvCommon(challengesModel.getTerms_and_conditions());
                break;
        }
    }

    /**
     * Hides the grid and View all so only the chosen text shows.
     */
    void setTvCommon(String msg) {
        tv_common.setVisibility(View.VISIBLE);
        tv_view_all.setVisibility(View.GONE);
        rv_leader_board.setVisibility(View.GONE);
        tv_common.setText(msg);
    }

    void setDataOnView(int loaderType) throws ParseException {
        tv_common.setVisibility(View.GONE);
        tv_view_all.setVisibility(View.VISIBLE);
        rv_leader_board.setVisibility(View.VISIBLE);
        // If About or Terms is selected when a response arrives, this check fires onCheckedChanged
        // and so one more fetch with the full-screen loader. When Leaderboard is already checked,
        // RadioGroup ignores the repeated check, so the reloads do not loop.
        rg_tabs.check(R.id.rb_leaderboard);
        leaderBoardAdapter.notifyDataSetChanged();

        tv_ch_title.setText(challengesModel.getName());
        tv_ch_desc.setText(challengesModel.getDescription());
        // count down to the end if the challenge has started, otherwise to its start
        boolean isStarted = DateUtils.isStarted(DateUtils.deviceTime(challengesModel.getServerDate()), challengesModel.getStart_date());
        if (isStarted) {
            startTimings(0, challengesModel.getEnd_date(), DateUtils.deviceTime(challengesModel.getServerDate()));
        } else {
            startTimings(1, challengesModel.getStart_date(), DateUtils.deviceTime(challengesModel.getServerDate()));
        }

        // The amount must be whole-number text: "1500" shows as "$" plus Func.format(1500), while
        // "12.5" makes parseLong throw and the response ends in the error snackbar.
        if (challengesModel.getAmount() != null && challengesModel.getAmount().length() > 0) {
            long dollars = Long.parseLong(challengesModel.getAmount());
            tv_ch_amount_raised.setText("$" + Func.format(dollars));
        } else {
            tv_ch_amount_raised.setText("$0");
        }

        ImageUtils.setImage(iv_ch_challenge, challengesModel.getImage(), mContext, R.color.border_color, 500, 500);
        // The scroll view is made visible only here, after a successful bind, and is reset to the
        // top on each reload.
        scrollView.setVisibility(View.VISIBLE);
        scrollView.scrollTo(0, 0);
        // Hidden last, so the loader covers the whole bind.
        hideLoader(loaderType);
    }

    /**
     * Accepts amounts of 1 or more and forwards them as a string built from the double, so input
     * "25" is sent as "25.0". Text that is no number, such as ".", gets the minimum-amount toast.
     * Request code 1004 is matched in onActivityResult.
     */
    public void showDonationDialog() {
        Dialog dialog = DialogUtils.getCustomDialog(mContext, R.layout.dialog_edit, true);
        ImageView iv_cross = dialog.findViewById(R.id.iv_cross);
        EditText et_amount = dialog.findViewById(R.id.et_amount);
        Button btn_donate_amount = dialog.findViewById(R.id.btn_donate_amount);
        // Overrides whatever label the dialog layout gives the button.
        btn_donate_amount.setText("Donate");
        iv_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        btn_donate_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (et_amount.getText().toString().trim().length() > 0) {
                    amount = Func.parseAmount(et_amount.getText().toString().trim());
                    if (String.valueOf(et_amount).length() > 0 && amount >= 1) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // The amount goes as a string, screen_type 3 is sent, and 1004 marks the
                        // result handled in onActivityResult.
                        startActivityForResult(new Intent(mContext, SelectHBCUForDonation.class).putExtra("amount", "" + amount).putExtra("challenge_id", challenge_id).putExtra("screen_type", 3), 1004);
                    } else {
                        showToast("Minimum donation amount is $1.");
                    }
                } else {
                    // Blank or whitespace-only input never reaches the amount check.
                    showToast("Please enter some amount.");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only an OK result that also carries an intent reloads the challenge, with the
            // full-screen loader.
            if (requestCode == 1004 && data != null) {
                checkInternet(1);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(int position) {

    }

    /**
     * Both strings are parsed with the same pattern in the device's default time zone, so the zone
     * cancels out of the difference. Example: a target 90 seconds after the current time gives
     * 90000 ms, and a one-second timer starts. A gap under one second divides to 0 seconds and
     * shows Finished straight away.
     */
    void startTimings(int type, String endTimings, String currentTimings) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date endDate = dateFormat.parse(endTimings);
        Date currentDate = dateFormat.parse(currentTimings);
        long difference = endDate.getTime() - currentDate.getTime();
        long seconds = difference / 1000;
        if (seconds > 0) {
            // The old timer is cancelled before the field is replaced, otherwise two timers would
            // write into tv_ch_end_time.
            CancelTimer();
            counter = new MyCount(type, difference, 1000);
            counter.start();
        } else {
            CancelTimer();
            // A past target also cancels any running timer, so no stale ticks overwrite Finished.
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
        // Stops the ticks from writing to views after the activity is gone.
        CancelTimer();
    }

    /**
     * Any type other than 1 or 2 shows nothing; hideLoader treats the types the same way.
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

    /**
     * type comes from setDataOnView: 0 counts to the end, 1 to the start;
     * DateUtils.getChallengeTime uses it to format each tick.
     */
    class MyCount extends CountDownTimer {
        int type;

        public MyCount(int type, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.type = type;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            DateUtils.getChallengeTime(tv_ch_end_time, type, millisUntilFinished);
        }

        @Override
        public void onFinish() {
            CancelTimer();
            // When the countdown runs out it shows Finished, whichever of the two targets it was
            // counting to.
            tv_ch_end_time.setText("Finished");
        }
    }

    @Override
    public void onBackPressed() {
        if (screen_type == 1 || screen_type == 2) {
            super.onBackPressed();
        } else if (screen_type == 0) {
            // Clears the task and opens MainActivity with position 0 and flag 0 instead of
            // returning to a previous screen.
            finishAffinity();
            startActivity(new Intent(mContext, MainActivity.class).putExtra("position", 0).putExtra("flag", 0));
        }
    }
}
