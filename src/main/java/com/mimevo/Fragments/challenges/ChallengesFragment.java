/*
 * Loads and shows the challenges screen: a top banner challenge and two horizontal lists, filled
 * from the "bonus" and "college" arrays. In onViewCreated, views are found, adapters are bound to
 * the two shared lists and listeners are wired. It then calls CheckInternet(1), which leads to
 * getChallenges. That callback parses the JSON into the lists and the banner model, and
 * setDataOnView refreshes the screen. The loader type passed in (1 for the full-screen loader, 2
 * for the pull-to-refresh spinner) travels through the request so the same indicator is hidden at
 * the end. Join-now opens a detail screen for a result, and the returned total updates the amount
 * text.
 */
package com.mimevo.Fragments.challenges;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.CustomViews.EqualSpacingItemDecoration;
import com.mimevo.Fragments.BaseFragment;
import com.mimevo.Interfaces.OnChallengeListItemClickListener;
import com.mimevo.R;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.ImageUtils;
import com.mimevo.Utils.TopAlignSuperscriptSpan;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment itself handles view clicks, list item clicks and pull-to-refresh, so every user
 * action on this screen ends up in one of its callbacks.
 */
public class ChallengesFragment extends BaseFragment implements View.OnClickListener, OnChallengeListItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView rv_bonus_challenge, rv_action_challenge;
    /**
     * Holds the top banner. It is null until a response with error false has been parsed, and it
     * is rebuilt on each such response. setDataOnView and the join-now click both read it.
     */
    private ChallengesModel millionDollerChallenge;
    /**
     * The extra key under which onActivityResult reads the new total from the intent returned for
     * request 1005.
     */
    public static final String KEY_TOTAL_AMOUNT = "total_amount";
    /**
     * These two list objects are handed to the adapters in setEmptyAdapters. They are only cleared
     * and refilled in place, never reassigned, and item clicks index into them by position.
     */
    private ArrayList<ChallengesModel> bonus_challenges_list = new ArrayList<>(), action_challenges_list = new ArrayList<>();
    private ImageView iv_ch_million_challenge;
    private ChallengesAdapter actionChallengesAdapter;
    private ChallengesAdapter bonusChallengesAdapter;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Totals taken from the response's "count" object. They can differ from the list sizes and
     * decide only whether the see-all links show.
     */
    private int bonusCount, actionCount;
    private TextView tv_bonus_title, tv_bonus_subtitle, tv_no_bonus_data, tv_see_all_ch_bonus, tv_action_title, tv_no_action_data, tv_action_subtitle, tv_see_all_ch_action, tv_ch_million_title, tv_ch_million_join_now, tv_ch_million_amount, tv_ch_million_desc;
    private ConstraintLayout cl_main;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_challenge, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run first, because the adapter setup and the listeners use the views it finds.
        init(view);
        // Adapters are attached before any request, so the callback's notifyDataSetChanged always
        // has an adapter to reach.
        setEmptyAdapters();
        implementListeners();
        // Type 1 makes the first load use the full-screen loader instead of the swipe spinner.
        CheckInternet(1);
        ((MainActivity) getActivity()).setTitle("Challenge");
    }

    void init(View view) {
        // Besides being the loading indicator, loader is the anchor view for every snackbar on
        // this screen.
        loader = view.findViewById(R.id.loader);
        cl_main = view.findViewById(R.id.cl_main);
        tv_bonus_title = view.findViewById(R.id.tv_bonus_title);
        tv_action_title = view.findViewById(R.id.tv_action_title);

        tv_no_bonus_data = view.findViewById(R.id.tv_no_bonus_data);
        tv_bonus_subtitle = view.findViewById(R.id.tv_bonus_subtitle);
        tv_no_action_data = view.findViewById(R.id.tv_no_action_data);
        tv_action_subtitle = view.findViewById(R.id.tv_action_subtitle);
        rv_bonus_challenge = view.findViewById(R.id.rv_bonus_challenge);

        tv_ch_million_desc = view.findViewById(R.id.tv_ch_million_desc);

        rv_action_challenge = view.findViewById(R.id.rv_action_challenge);
        tv_ch_million_title = view.findViewById(R.id.tv_ch_million_title);
        tv_see_all_ch_bonus = view.findViewById(R.id.tv_see_all_ch_bonus);

        tv_ch_million_amount = view.findViewById(R.id.tv_ch_million_amount);
        tv_see_all_ch_action = view.findViewById(R.id.tv_see_all_ch_action);
        swipe_refresh_layout = view.findViewById(R.id.swipe_refresh_layout);
        tv_ch_million_join_now = view.findViewById(R.id.tv_ch_million_join_now);
        iv_ch_million_challenge = view.findViewById(R.id.iv_ch_million_challenge);
    }

    void implementListeners() {
        loader.setOnClickListener(this);
        tv_see_all_ch_bonus.setOnClickListener(this);
        tv_see_all_ch_action.setOnClickListener(this);
        tv_ch_million_join_now.setOnClickListener(this);
        swipe_refresh_layout.setOnRefreshListener(this);
    }

    void setEmptyAdapters() {
        // Both lists scroll sideways, and each RecyclerView needs its own layout manager instance.
        LinearLayoutManager bonusLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager actionLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        // Leaving the screen recycles the rows, which stops their countdowns.
        bonusLayoutManager.setRecycleChildrenOnDetach(true);
        actionLayoutManager.setRecycleChildrenOnDetach(true);
        rv_bonus_challenge.setLayoutManager(bonusLayoutManager);
        rv_action_challenge.setLayoutManager(actionLayoutManager);

        int spacingBetween = getResources().getDimensionPixelSize(R.dimen.margin_10dp);
        // One decoration instance serves both recyclers. It uses the 10dp margin resource as
        // spacing, with 0 as its second argument.
        EqualSpacingItemDecoration itemDecoration = new EqualSpacingItemDecoration(spacingBetween, 0);
        rv_bonus_challenge.addItemDecoration(itemDecoration);
        rv_action_challenge.addItemDecoration(itemDecoration);

        // The "bonus" and "action" tags come back in OnChallengeItemClick, which uses them to pick
        // the list the tapped position belongs to.
        bonusChallengesAdapter = new ChallengesAdapter(mContext, bonus_challenges_list, "bonus");
        bonusChallengesAdapter.setOnChallengeListItemClickListener(this);
        rv_bonus_challenge.setAdapter(bonusChallengesAdapter);

        actionChallengesAdapter = new ChallengesAdapter(mContext, action_challenges_list, "action");
        actionChallengesAdapter.setOnChallengeListItemClickListener(this);
        rv_action_challenge.setAdapter(actionChallengesAdapter);

    }

    @Override
    public void OnChallengeItemClick(int position, String list_type) {
        // The position indexes the list named by list_type, and the row's id is passed as
        // challenge_id with screen_type 1. A tag other than these two opens nothing.
        if (list_type.equalsIgnoreCase("bonus"))
            startActivity(new Intent(mContext, BonusChallengeDetail.class).putExtra("challenge_id", bonus_challenges_list.get(position).getId()).putExtra("screen_type", 1));
        else if (list_type.equalsIgnoreCase("action"))
            startActivity(new Intent(mContext, ActionChallengeDetail.class).putExtra("challenge_id", action_challenges_list.get(position).getId()).putExtra("screen_type", 1));
    }

    @Override
    public void onClick(View v) {
        // loader is registered too but matches no case, so a tap on it does nothing. Being
        // clickable, it still takes touches from the views beneath it.
        switch (v.getId()) {
            case R.id.tv_ch_million_join_now:
                // The request code 1005 must match the check in onActivityResult, or the returned
                // total is ignored.
                startActivityForResult(new Intent(mContext, MillionDollarChallengeDetail.class).putExtra("challenge_id", millionDollerChallenge.getId()).putExtra("screen_type", 1), 1005);
                break;
            case R.id.tv_see_all_ch_action:
                startActivity(new Intent(mContext, SeeAllChallenges.class).putExtra("challenge_type", "action"));
                break;
            case R.id.tv_see_all_ch_bonus:
                startActivity(new Intent(mContext, SeeAllChallenges.class).putExtra("challenge_type", "bonus"));
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Type 2 ties this load to the swipe spinner, which the pull gesture has already started.
        CheckInternet(2);
    }

    /**
     * With no connection, no request is made and neither loader is shown; the spinner that a pull
     * starts by itself is stopped.
     */
    void CheckInternet(int loaderType) {
        if (checkInternetConnection())
            getChallenges(loaderType);
        else {
            swipe_refresh_layout.setRefreshing(false);
            showSnackbar(loader, getString(R.string.NO_INTERNET));
        }
    }

    private void getChallenges(final int loaderType) {
        // The indicator is shown before the call is queued. loaderType is final so the callback
        // can hide the same indicator it showed.
        showLoader(loaderType);

        call = api.getChallenges();

        // The call runs asynchronously. Retrofit on Android delivers these callbacks on the main
        // thread, so views are updated directly inside them.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // For a non-2xx response, body() is null, and the exception this raises is
                    // handled by the catch below.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // The section titles are read before the error flag is checked, so they are
                    // applied even when error is true. The "college" settings supply the action
                    // section's title and subtitle.
                    tv_bonus_title.setText(jsonObject.getJSONObject("settings").getJSONObject("bonus").getString("title"));
                    tv_bonus_subtitle.setText(jsonObject.getJSONObject("settings").getJSONObject("bonus").getString("sub_title"));

                    tv_action_title.setText(jsonObject.getJSONObject("settings").getJSONObject("college").getString("title"));
                    tv_action_subtitle.setText(jsonObject.getJSONObject("settings").getJSONObject("college").getString("sub_title"));

                    if (!jsonObject.getBoolean("error")) {
                        // The server's time string is copied into every model, the banner
                        // included.
                        String currentDate = jsonObject.getString("server");
                        JSONObject response_jsonObject = jsonObject.getJSONObject("result");

                        bonusCount = response_jsonObject.getJSONObject("count").getInt("bonus");
                        actionCount = response_jsonObject.getJSONObject("count").getInt("college");

                        // A missing top_banner object throws and ends up in the catch. A banner
                        // without "id" still yields a model, but it carries only the server date
                        // and challenge type, and join-now is hidden.
                        JSONObject top_banner = response_jsonObject.getJSONObject("top_banner");
                        millionDollerChallenge = new ChallengesModel();
                        millionDollerChallenge.setServerDate(currentDate);
                        if (top_banner.has("id")) {
                            millionDollerChallenge.setId(top_banner.getString("id"));
                            millionDollerChallenge.setName(top_banner.getString("name"));
                            millionDollerChallenge.setType(top_banner.getString("type"));
                            millionDollerChallenge.setImage(top_banner.getString("image"));
                            millionDollerChallenge.setAbout(top_banner.getString("about"));
                            millionDollerChallenge.setAmount(top_banner.getString("amount"));
                            millionDollerChallenge.setEnd_date(top_banner.getString("end_date"));
                            millionDollerChallenge.setTop_banner(top_banner.getString("top_banner"));
                            millionDollerChallenge.setStart_date(top_banner.getString("start_date"));
                            millionDollerChallenge.setDescription(top_banner.getString("description"));
                            millionDollerChallenge.setTerms_and_conditions(top_banner.getString("terms_and_conditions"));
                            tv_ch_million_join_now.setVisibility(View.VISIBLE);
                        } else
                            tv_ch_million_join_now.setVisibility(View.GONE);

                        // Challenge type codes used in this file: "0" for the banner, "1" for
                        // bonus rows, "2" for college/action rows.
                        millionDollerChallenge.setChallenge_type("0");

                        // The list is emptied before parsing. If an item fails halfway, the list
                        // is left with only the rows parsed so far.
                        bonus_challenges_list.clear();

                        JSONArray bonus_jsonArray = response_jsonObject.getJSONArray("bonus");
                        // Each field is read with getString, which throws when a key is absent, so
                        // one incomplete item stops the whole parse.
                        for (int i = 0; i < bonus_jsonArray.length(); i++) {
                            JSONObject challenge_detail = bonus_jsonArray.getJSONObject(i);
                            ChallengesModel challengesModel = new ChallengesModel();
                            challengesModel.setServerDate(currentDate);
                            challengesModel.setId(challenge_detail.getString("id"));
                            challengesModel.setName(challenge_detail.getString("name"));
                            challengesModel.setType(challenge_detail.getString("type"));
                            challengesModel.setImage(challenge_detail.getString("image"));
                            challengesModel.setAbout(challenge_detail.getString("about"));
                            challengesModel.setChallenge_type("1");
                            challengesModel.setAmount(challenge_detail.getString("amount"));
                            // Rows in both lists get adapter type 1.
                            challengesModel.setAdapterType(1);
                            challengesModel.setEnd_date(challenge_detail.getString("end_date"));
                            challengesModel.setTop_banner(challenge_detail.getString("top_banner"));
                            challengesModel.setStart_date(challenge_detail.getString("start_date"));
                            challengesModel.setDescription(challenge_detail.getString("description"));
                            challengesModel.setTerms_and_conditions(challenge_detail.getString("terms_and_conditions"));
                            bonus_challenges_list.add(challengesModel);
                        }

                        action_challenges_list.clear();

                        // The "college" array is what fills the action list and its adapter.
                        JSONArray action_jsonArray = response_jsonObject.getJSONArray("college");
                        for (int i = 0; i < action_jsonArray.length(); i++) {
                            JSONObject challenge_detail = action_jsonArray.getJSONObject(i);
                            ChallengesModel challengesModel = new ChallengesModel();
                            challengesModel.setServerDate(currentDate);
                            challengesModel.setId(challenge_detail.getString("id"));
                            challengesModel.setName(challenge_detail.getString("name"));
                            challengesModel.setType(challenge_detail.getString("type"));
                            challengesModel.setImage(challenge_detail.getString("image"));
                            challengesModel.setAbout(challenge_detail.getString("about"));
                            challengesModel.setChallenge_type("2");
                            challengesModel.setAmount(challenge_detail.getString("amount"));
                            challengesModel.setAdapterType(1);
                            challengesModel.setEnd_date(challenge_detail.getString("end_date"));
                            challengesModel.setTop_banner(challenge_detail.getString("top_banner"));
                            challengesModel.setStart_date(challenge_detail.getString("start_date"));
                            challengesModel.setDescription(challenge_detail.getString("description"));
                            challengesModel.setTerms_and_conditions(challenge_detail.getString("terms_and_conditions"));
                            action_challenges_list.add(challengesModel);
                        }

                        // setDataOnView also hides the indicator, so no separate hideLoader is
                        // needed on this path.
                        setDataOnView(loaderType);
                    } else {
                        // With error true, the lists and banner from the previous load are left as
                        // they were, and the server's message is shown instead.
                        hideLoader(loaderType);
                        showSnackbar(loader, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    // The lists may already be cleared or partly refilled, so the recyclers are
                    // brought in line with them.
                    setRecyclerViewVisibility();
                    hideLoader(loaderType);
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failure or cancellation leaves the lists, banner and visibility
                // unchanged; only the indicator is cleared.
                showSnackbar(loader, getString(R.string.ERROR_MSG));
                hideLoader(loaderType);
            }
        });
    }

    void setDataOnView(int loaderType) {
        // The list visibility is settled first, so an empty section shows its placeholder text.
        setRecyclerViewVisibility();
        // setAmount may hide join-now when the amount is zero, overriding the VISIBLE set during
        // parsing.
        setAmount(millionDollerChallenge.getAmount());
        tv_ch_million_title.setText(millionDollerChallenge.getName());
        tv_ch_million_desc.setText(millionDollerChallenge.getDescription());
        // The link shows only for a server count above five. For example, a count of 6 makes it
        // visible, while 5 makes it gone.
        tv_see_all_ch_bonus.setVisibility(bonusCount > 5 ? View.VISIBLE : View.GONE);
        tv_see_all_ch_action.setVisibility(actionCount > 5 ? View.VISIBLE : View.GONE);
        // Loaded at 500×500, with border_color as the placeholder colour.
        ImageUtils.setImage(iv_ch_million_challenge, millionDollerChallenge.getImage(), mContext, R.color.border_color, 500, 500);
        // The main content is revealed only after a successful load. The error paths never call
        // this.
        cl_main.setVisibility(View.VISIBLE);
        hideLoader(loaderType);
    }

    void setRecyclerViewVisibility() {
        // notifyDataSetChanged runs only for a non-empty list. An empty list instead hides its
        // recycler and shows the no-data text.
        if (bonus_challenges_list.size() > 0) {
            tv_no_bonus_data.setVisibility(View.GONE);
            rv_bonus_challenge.setVisibility(View.VISIBLE);
            bonusChallengesAdapter.notifyDataSetChanged();
        } else {
            rv_bonus_challenge.setVisibility(View.GONE);
            tv_no_bonus_data.setVisibility(View.VISIBLE);
        }

        if (action_challenges_list.size() > 0) {
            tv_no_action_data.setVisibility(View.GONE);
            rv_action_challenge.setVisibility(View.VISIBLE);
            actionChallengesAdapter.notifyDataSetChanged();
        } else {
            rv_action_challenge.setVisibility(View.GONE);
            tv_no_action_data.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The text is main_text followed by suffix. For "0 DOLLARS" + " RAISED", characters 0–9 take
     * the challenge_amount colour. Characters 9–16 are white, scaled 1.375 and top-aligned by the
     * superscript span.
     */
    void setSpannableText(TextView tv, String main_text, String suffix) {
        Spannable spannable = new SpannableString(main_text + suffix);
        // The amount part takes the challenge_amount colour and the suffix is white. The INCLUSIVE
        // flags let the colours spread over text inserted at their edges.
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.challenge_amount)), 0, main_text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), main_text.length(), main_text.length() + suffix.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The suffix is both enlarged and top-aligned through its own span. These two spans are
        // exclusive at both ends.
        spannable.setSpan(new TopAlignSuperscriptSpan(0.375f), main_text.length(), main_text.length() + suffix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(1.375f), main_text.length(), main_text.length() + suffix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three conditions must hold. If the extra is missing, getStringExtra gives null, and
        // setAmount then shows "0 DOLLARS RAISED".
        if (resultCode == Activity.RESULT_OK && requestCode == 1005 && data != null) {
            setAmount(data.getStringExtra(KEY_TOTAL_AMOUNT));
        }
    }

    public void showLoader(int loderType) {
        // Only types 1 and 2 are recognised; any other value shows no indicator.
        if (loderType == 1)
            loader.setVisibility(View.VISIBLE);
        else if (loderType == 2)
            swipe_refresh_layout.setRefreshing(true);
    }

    public void hideLoader(int loderType) {
        // Must receive the same type given to showLoader, or the visible indicator stays up.
        if (loderType == 1)
            loader.setVisibility(View.GONE);
        else if (loderType == 2)
            swipe_refresh_layout.setRefreshing(false);
    }

    /**
     * Turns the amount string into the banner's "… RAISED" text, or hides join-now when the amount
     * is zero.
     */
    void setAmount(String str_amount) {
        // Null or empty input shows "0 DOLLARS RAISED" and leaves join-now as it was.
        if (str_amount != null && str_amount.length() > 0) {
            // Non-numeric text makes parseDouble throw NumberFormatException. Inside the response
            // callback, that exception lands in its catch.
            double total_amount = Double.parseDouble(str_amount);
            // A zero amount hides join-now and keeps the previous amount text. Above 1, the value
            // goes through Func.format with "DOLLARS", as 2500 becomes Func.format(2500.0) + "
            // DOLLARS". Any other value is printed raw with "DOLLAR", so 1 gives "1.0 DOLLAR" and
            // 0.5 gives "0.5 DOLLAR".
            if (total_amount == 0)
                tv_ch_million_join_now.setVisibility(View.GONE);
            else
                setSpannableText(tv_ch_million_amount, (total_amount > 1.0 || total_amount == 0) ? Func.format(total_amount) + " DOLLARS" : total_amount + " DOLLAR", " RAISED");
        } else
            setSpannableText(tv_ch_million_amount, "0 DOLLARS", " RAISED");
    }
}
