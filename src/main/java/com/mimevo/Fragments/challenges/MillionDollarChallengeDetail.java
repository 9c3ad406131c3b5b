/*
 * Shows one challenge. It fetches the challenge's details and HBCU leaderboard from the API, using
 * the challenge id passed in the launching Intent. It then fills in the title, description, image,
 * a styled raised-amount line and a three-column leaderboard grid. The radio tabs switch one
 * shared area between the grid and HTML text for the about or terms fields. Every load goes
 * through checkInternet with a loader type (1 for the full-screen loader view, 2 for the
 * pull-to-refresh spinner), and that type is carried through so the matching indicator is hidden
 * when the request ends. The donate dialog starts the HBCU picker, whose successful result reloads
 * the detail, and back navigation either returns the raised amount or restarts the main screen,
 * depending on the screen type extra.
 */
package com.mimevo.Fragments.challenges;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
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
import com.mimevo.Utils.DeepLinkUtils;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.GridSpacingItemDecoration;
import com.mimevo.Utils.ImageUtils;
import com.mimevo.Utils.JsonUtils;
import com.mimevo.Utils.SharedPreference;
import com.mimevo.Utils.TopAlignSuperscriptSpan;
import com.mimevo.Utils.ValidationUtils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MillionDollarChallengeDetail extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private NestedScrollView scrollView;
    private RadioGroup rg_tabs;
    /**
     * The same list object is handed to the adapter once, then cleared and refilled in place on
     * each successful load before setDataOnView notifies the adapter.
     */
    private ArrayList<HBCUModel> leaderBoardList = new ArrayList<>();
    private TextView tv_ch_million_title, tv_ch_million_desc, tv_ch_million_donate_now, tv_ch_million_amount, tv_view_all, tv_common;
    private ImageView iv_ch_million_challenge, iv_share;
    private RecyclerView rv_leader_board;
    /**
     * challenge_id comes from the Intent and is sent with every detail request, the donation
     * launch and the full leaderboard screen; totalAmountRaised keeps the raw amount string from
     * the last successful response.
     */
    private String challenge_id, totalAmountRaised;
    private LeaderBoardAdapter leaderBoardAdapter;
    /**
     * KEY_CHALLENGE_ID is also used as the extra name when opening FullLeaderboard.
     */
    public static final String KEY_SCREEN_TYPE = "screen_type";
    public static final String KEY_CHALLENGE_ID = "challenge_id";
    /**
     * Stays 1 only when the Intent has no extras at all; if extras exist without this key,
     * Bundle.getInt yields 0, which makes onBackPressed relaunch MainActivity.
     */
    private int screen_type = 1;

    /**
     * Starts as an empty model so the share and tab handlers have an object before the first
     * response; each successful load replaces it.
     */
    private ChallengesModel challengesModel = new ChallengesModel();
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Last donation amount parsed in the dialog, held as a field because the click listener
     * assigns it.
     */
    private double amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_million_dollar_challenge_detail);

        // Views must be bound before the adapter and listeners are set up, and getData must run
        // before checkInternet(1) so the first request carries the challenge id.
        init();
        getData();
        setEmptyAdapter();
        implementListeners();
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
        tv_view_all = findViewById(R.id.tv_view_all);
        rv_leader_board = findViewById(R.id.rv_leader_board);
        tv_ch_million_desc = findViewById(R.id.tv_ch_million_desc);
        tv_ch_million_title = findViewById(R.id.tv_ch_million_title);
        tv_ch_million_amount = findViewById(R.id.tv_ch_million_amount);
        iv_ch_million_challenge = findViewById(R.id.iv_ch_challenge);
        swipe_refresh_layout = findViewById(R.id.swipe_refresh_layout);
        tv_ch_million_donate_now = findViewById(R.id.tv_ch_million_donate_now);
    }

    void implementListeners() {
        loader.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        tv_view_all.setOnClickListener(this);
        rg_tabs.setOnCheckedChangeListener(this);
        swipe_refresh_layout.setOnRefreshListener(this);
        tv_ch_million_donate_now.setOnClickListener(this);
    }

    void setEmptyAdapter() {
        // The column count here matches spanCount given to the spacing decoration, so the gaps
        // line up with the grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        rv_leader_board.setLayoutManager(gridLayoutManager);

        int spanCount = 3; // 3 columns
        int spacing = getResources().getDimensionPixelSize(R.dimen.padding_8dp);
        boolean includeEdge = true;
        RecyclerView.ItemDecoration itemDecoration = new GridSpacingItemDecoration(spanCount, spacing, includeEdge, 0);

        rv_leader_board.addItemDecoration(itemDecoration);
        leaderBoardAdapter = new LeaderBoardAdapter(mContext, leaderBoardList);
        leaderBoardAdapter.OnItemClickListener(this);
        rv_leader_board.setAdapter(leaderBoardAdapter);
    }

    @Override
    public void onRefresh() {
        // Type 2 leaves the full-screen loader hidden and drives the swipe spinner instead.
        checkInternet(2);
    }

    private void checkInternet(final int loaderType) {
        if (checkInternetConnection()) {
            getChallengeDetail(loaderType);
        } else {
            // The swipe spinner is stopped whatever the loader type, since a pull gesture may have
            // started it before this check.
            swipe_refresh_layout.setRefreshing(false);
            showSnackbar(loader, getString(R.string.NO_INTERNET));
        }
    }

    private void getChallengeDetail(final int loaderType) {
        // Every way out of the callback, whether error flag, parse exception, network failure or
        // setDataOnView, hides this same indicator again.
        showLoader(loaderType);

        call = api.challengeDetails(challenge_id, SharedPreference.getUserId(mContext));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // When Retrofit gets a non-2xx reply, body() is null, so this throws and ends
                    // in the catch with the generic message; a JSON body with error true shows the
                    // server's own message instead.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.getBoolean("error")) {
                        hideLoader(loaderType);
                        showSnackbar(loader, jsonObject.getString("message"));
                    } else {
                        // getString throws when a key is missing, which jumps to the catch; by
                        // then challengesModel may already hold the new, partly filled object.
                        JSONObject resultObject = jsonObject.getJSONObject("result");
                        totalAmountRaised = resultObject.getString("amount");
                        challengesModel = new ChallengesModel();
                        challengesModel.setAmount(totalAmountRaised);
                        challengesModel.setId(resultObject.getString("id"));
                        challengesModel.setName(resultObject.getString("name"));
                        challengesModel.setType(resultObject.getString("type"));
                        challengesModel.setImage(resultObject.getString("image"));
                        challengesModel.setAbout(resultObject.getString("about"));
                        challengesModel.setEnd_date(resultObject.getString("end_date"));
                        challengesModel.setTop_banner(resultObject.getString("top_banner"));
                        challengesModel.setStart_date(resultObject.getString("start_date"));
                        challengesModel.setDescription(resultObject.getString("description"));
                        // Set to "0" for every challenge loaded here rather than read from the
                        // response.
                        challengesModel.setChallenge_type("0");
                        challengesModel.setTerms_and_conditions(resultObject.getString("terms_and_conditions"));

                        // Cleared only after the model fields parsed, so a failure above keeps the
                        // old rows, while a failure inside the loop leaves the list partly filled.
                        leaderBoardList.clear();
                        JSONArray hbcuArray = resultObject.getJSONArray("hbcu");
                        for (int i = 0; i < hbcuArray.length(); i++) {
                            JSONObject hbcuObject = hbcuArray.getJSONObject(i);
                            HBCUModel hbcuModel = new HBCUModel();
                            hbcuModel.setId(hbcuObject.getString("id"));
                            hbcuModel.setAmount(hbcuObject.getString("amount"));
                            hbcuModel.setLogo(hbcuObject.getString("logo"));
                            hbcuModel.setTitle(hbcuObject.getString("title"));
                            // level alone goes through JsonUtils.checkJsonEmptyInteger instead of
                            // a plain getter.
                            hbcuModel.setLevel(JsonUtils.checkJsonEmptyInteger(hbcuObject, "level"));
                            leaderBoardList.add(hbcuModel);
                        }
                        // Runs inside the try, so an exception thrown while filling the views,
                        // such as from setAmount, still reaches the catch.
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
                // A network failure keeps whatever was shown before and only clears the indicator
                // for this loader type.
                showSnackbar(loader, getString(R.string.ERROR_MSG));
                hideLoader(loaderType);
            }
        });
    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share:
                // Shares whatever challengesModel holds now; before the first successful load that
                // is the empty initial model.
                DeepLinkUtils.createDeepLink(challengesModel, mContext, loader);
                break;

            case R.id.tv_view_all:
                startActivity(new Intent(mContext, FullLeaderboard.class).putExtra(KEY_CHALLENGE_ID, challenge_id));
                break;
            case R.id.tv_ch_million_donate_now:
                showDonationDialog();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        switch (group.getCheckedRadioButtonId()) {
            case R.id.rb_about:
                setTvCommon(challengesModel.getAbout());
                break;
            case R.id.rb_leaderboard:
                // The leaderboard tab refetches from the network instead of reshowing the list it
                // holds, and setDataOnView switches the views back.
                checkInternet(1);
                break;
            case R.id.rb_terms_conditions:
                setTvCommon(challengesModel.getTerms_and_conditions());
                break;
        }
    }

    /**
     * The about and terms tabs share tv_common, so the grid and its view-all link are hidden while
     * text is shown.
     */
    void setTvCommon(String message) {
        tv_common.setVisibility(View.VISIBLE);
        tv_view_all.setVisibility(View.GONE);
        rv_leader_board.setVisibility(View.GONE);

        // From Android N the two-argument fromHtml with compact mode is used; older versions only
        // offer the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_common.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tv_common.setText(Html.fromHtml(message));
        }
    }

    void setDataOnView(final int loaderType) {
        tv_common.setVisibility(View.GONE);
        tv_view_all.setVisibility(View.VISIBLE);
        rv_leader_board.setVisibility(View.VISIBLE);
        // Checks the leaderboard tab to match the views just shown; RadioGroup fires no change
        // event when that button is already checked.
        rg_tabs.check(R.id.rb_leaderboard);

        if (leaderBoardList.size() > 0) leaderBoardAdapter.notifyDataSetChanged();

        setAmount(challengesModel.getAmount());

        tv_ch_million_title.setText(challengesModel.getName());
        tv_ch_million_desc.setText(challengesModel.getDescription());

        ImageUtils.setImage(iv_ch_million_challenge, challengesModel.getImage(), mContext, R.color.border_color, 500, 500);

        scrollView.setVisibility(View.VISIBLE);
        // Returns to the top after each load, so a refresh or a return from donating starts at the
        // header.
        scrollView.smoothScrollTo(0, 0);
        hideLoader(loaderType);
    }

    /**
     * mainText takes the challenge_amount colour. suffix is white, enlarged by 1.375 and top-aligned
     * as a superscript. For "0 DOLLARS" and " RAISED", the spans cover 0–9 and 9–16.
     */
    void setSpannableText(TextView textView, String mainText, String suffix) {
        Spannable spannable = new SpannableString(mainText + suffix);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.challenge_amount)), 0, mainText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), mainText.length(), mainText.length() + suffix.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(new TopAlignSuperscriptSpan(0.375f), mainText.length(), mainText.length() + suffix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(1.375f), mainText.length(), mainText.length() + suffix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    public void showDonationDialog() {
        final Dialog dialog = DialogUtils.getCustomDialog(mContext, R.layout.dialog_edit, true);
        ImageView iv_cross = dialog.findViewById(R.id.iv_cross);
        final EditText et_amount = dialog.findViewById(R.id.et_amount);
        final Button btn_donate_amount = dialog.findViewById(R.id.btn_donate_amount);

        // Replaces whatever label the dialog_edit layout gives the button.
        btn_donate_amount.setText("Donate");

        iv_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) dialog.dismiss();
            }
        });
        btn_donate_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The amount must be non-empty and at least 1; text that is no number, such as
                // ".", counts as 0. The value is sent as a string from a double, so an input of 25
                // is passed on as "25.0".
                if (et_amount.getText().toString().trim().length() > 0) {
                    amount = Func.parseAmount(et_amount.getText().toString().trim());
                    if (String.valueOf(et_amount).length() > 0 && amount >= 1) {
                        if (dialog != null) dialog.dismiss();
                        // The dialog is dismissed before launching; request code 1004 ties this
                        // launch to onActivityResult, and screen_type 3 and the challenge id go
                        // along as extras.
                        startActivityForResult(new Intent(mContext, SelectHBCUForDonation.class).putExtra("amount", amount + "").putExtra("challenge_id", challenge_id).putExtra("screen_type", 3), 1004);
                    } else {
                        showToast("Minimum donation amount is $1.");
                    }
                } else {
                    showToast("Please enter some amount.");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the 1004 donation launch with result data reloads, using
        // the full-screen loader.
        if (resultCode == Activity.RESULT_OK && requestCode == 1004 && data != null) {
            checkInternet(1);
        }
    }

    /**
     * Strings with a dot go through ValidationUtils.round with 3 and Func.format, and whole
     * numbers go through Long.parseLong. "1250" gives Func.format(1250) + " DOLLARS", "1" gives "1
     * DOLLAR", and null or "" gives "0 DOLLARS", each followed by " RAISED".
     */
    void setAmount(String amountSTR) {

        if (amountSTR != null && amountSTR.length() > 0) {

            if (amountSTR.contains(".")) {
                Double amountD = ValidationUtils.round(Double.parseDouble(amountSTR), 3);
                // Any value that is neither above 1 nor 0 takes the singular and is printed by
                // Double's own toString instead of Func.format.
                if (amountD > 1 || amountD == 0)
                    amountSTR = Func.format(amountD.doubleValue()) + " DOLLARS";
                else amountSTR = amountD + " DOLLAR";
                setSpannableText(tv_ch_million_amount, amountSTR, " RAISED");
            } else {
                // A dot-free string that is not a plain integer, such as "1e3", throws
                // NumberFormatException here, which the catch in onResponse reports.
                long amountINT = Long.parseLong(amountSTR);
                if (amountINT > 1 || amountINT == 0) amountSTR = Func.format(amountINT) + " DOLLARS";
                else amountSTR = amountINT + " DOLLAR";
                setSpannableText(tv_ch_million_amount, amountSTR, " RAISED");
            }
        } else {
            amountSTR = "0 DOLLARS";
            setSpannableText(tv_ch_million_amount, amountSTR, " RAISED");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button reuses onBackPressed, so both exits return the same result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Screen types 1 and 2 pass the current raised amount back to the caller as "total_amount"
        // with RESULT_OK.
        if (screen_type == 1 || screen_type == 2) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("total_amount", challengesModel.getAmount()));
            finish();
        } else if (screen_type == 0) {
            // finishAffinity closes this task's activities before MainActivity is started with
            // position and flag 0.
            finishAffinity();
            startActivity(new Intent(mContext, MainActivity.class).putExtra("position", 0).putExtra("flag", 0));
        }
    }

    public void showLoader(int loderType) {
        // 1 shows the full-screen loader view and 2 the pull-to-refresh spinner; any other value
        // shows nothing.
        if (loderType == 1) loader.setVisibility(View.VISIBLE);
        else if (loderType == 2)
            swipe_refresh_layout.setRefreshing(true);
    }

    public void hideLoader(int loderType) {
        // Must receive the same type that showLoader got, or the visible indicator stays on.
        if (loderType == 1) loader.setVisibility(View.GONE);
        else if (loderType == 2)
            swipe_refresh_layout.setRefreshing(false);
    }
}
