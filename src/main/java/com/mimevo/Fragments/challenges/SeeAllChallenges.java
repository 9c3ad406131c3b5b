/*
 * Shows a two-column, paged grid of challenges of the kind named by the launching intent, "bonus"
 * or "action", loaded from the server one page at a time. onCreate wires the views, reads the
 * type, builds the adapter over challenges_list, attaches the scroll listener and requests page 0.
 * Every request goes through checkInternet and then getDataFromServer with a loader type: 1 for
 * the first load, 2 for pull-to-refresh, 3 for load-more. The type picks the progress indicator
 * and whether results replace or extend the list. The adapter and the click handler share
 * challenges_list, and totalItemCount holds the last page's size to decide whether more pages are
 * requested.
 */
package com.mimevo.Fragments.challenges;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Interfaces.EndlessRecyclerViewScrollListener;
import com.mimevo.Interfaces.OnChallengeListItemClickListener;
import com.mimevo.R;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.GridSpacingItemDecoration;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeeAllChallenges extends BaseActivity implements View.OnClickListener, OnChallengeListItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    public static final String KEY_CHALLENGE_TYPE = "challenge_type";
    /**
     * Size of the most recently received page, not of the whole list; pagination only continues
     * while it is 20.
     */
    private int totalItemCount = 0;
    /**
     * The adapter is built over this same list, so rows are changed here and then announced with
     * notifyDataSetChanged.
     */
    private ArrayList<ChallengesModel> challenges_list = new ArrayList<>();
    private RecyclerView rv_challenges;
    private FloatingActionButton fab_scroll;
    private EndlessRecyclerViewScrollListener scrollListener;
    private GridLayoutManager gridLayoutManager;
    private ChallengesAdapter challengesAdapter;
    private SwipeRefreshLayout swipe_refresh_layout;
    private LinearLayout load_more_progress;
    private TextView tv_title, tv_description;
    /**
     * Filled from the intent extra; it chooses the endpoint, the toolbar title, the header texts
     * and the detail screen opened on click.
     */
    private String challenge_type = "";
    private TextView no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_all_challenges);
        init();
        // Must run before setToolbar, setEmptyAdapter and the first request, since all of them
        // read challenge_type.
        getData();
        setToolbar();
        setEmptyAdapter();
        implementListener();
        // Loader type 1 with page 0 uses the full-screen loader; the scroll listener is already
        // attached because a later refresh calls its resetState.
        checkInternet(1, 0);
    }

    void getData() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            challenge_type = bundle.getString(KEY_CHALLENGE_TYPE);
        }
    }

    void setToolbar() {
        // The comparison ignores case, and any value other than "bonus" gets the general
        // challenges title.
        String title = challenge_type.equalsIgnoreCase("bonus") ? getString(R.string.title_bonus_challenge) : getString(R.string.action_challenges);
        Toolbar toolbar = findViewById(R.id.toolbar1);
        Func.set_title_to_actionbar(title, "", "", mContext, toolbar, true, View.GONE, View.GONE, this);
    }

    private void init() {
        loader = findViewById(R.id.loader);

        no_data = findViewById(R.id.no_data);
        tv_title = findViewById(R.id.tv_title);
        fab_scroll = findViewById(R.id.fab_scroll);
        tv_description = findViewById(R.id.tv_description);
        rv_challenges = findViewById(R.id.rv_all_challenges);
        load_more_progress = findViewById(R.id.load_more_progress);
        swipe_refresh_layout = findViewById(R.id.swipe_refresh_layout);
    }

    private void implementListener() {
        setCustomScrollListener();
        // The loader has no case in onClick, but giving it a listener makes it clickable, so taps
        // on it stop at the overlay instead of reaching the grid beneath.
        loader.setOnClickListener(this);
        fab_scroll.setOnClickListener(this);
        swipe_refresh_layout.setOnRefreshListener(this);
        rv_challenges.addOnScrollListener(scrollListener);
    }

    /**
     * This function is used for Pagination.
     */
    void setCustomScrollListener() {
        gridLayoutManager = new GridLayoutManager(mContext, 2);
        // Leaving the screen recycles the rows, which stops their countdowns.
        gridLayoutManager.setRecycleChildrenOnDetach(true);
        rv_challenges.setLayoutManager(gridLayoutManager);

        // Must equal the layout manager's column count of 2 so the decoration spaces the columns
        // that are actually laid out.
        int spanCount = 2;
        int spacing = getResources().getDimensionPixelSize(R.dimen.margin_10dp);
        rv_challenges.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, true, 0));

        scrollListener = new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            // The page number comes from the listener and is passed straight to the API. Example:
            // a first page of 20 sets totalItemCount to 20, so reaching the end requests the next
            // page; if that one returns 7, totalItemCount becomes 7 and further scrolling requests
            // nothing until a refresh.
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // a full page (20 items) means more may follow
                if (SeeAllChallenges.this.totalItemCount == 20)
                    checkInternet(3, page);
            }

            @Override
            public void showArrowButton(int firstVisibleItem) {
                // The scroll-to-top button shows as soon as the listener reports a first visible
                // item of one or more.
                if (firstVisibleItem >= 1) {
                    fab_scroll.show();
                } else {
                    fab_scroll.hide();
                }
            }
        };
    }

    void setEmptyAdapter() {
        challengesAdapter = new ChallengesAdapter(mContext, challenges_list, challenge_type);
        challengesAdapter.setOnChallengeListItemClickListener(this);
        rv_challenges.setAdapter(challengesAdapter);
    }

    @Override
    public void onClick(View view) {
        // Only the scroll button has a case; clicks from the other registered view fall through
        // with no effect.
        switch (view.getId()) {
            case R.id.fab_scroll:
                rv_challenges.smoothScrollToPosition(0);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Loader type 2 uses the swipe spinner and page 0, so the response replaces the rows
        // already shown.
        checkInternet(2, 0);
    }

    void checkInternet(int loaderType, int page) {
        if (checkInternetConnection())
            getDataFromServer(loaderType, page);
        else {
            // The swipe gesture has already started the spinner, so it is stopped here; when
            // nothing is refreshing this has no visible effect.
            swipe_refresh_layout.setRefreshing(false);
            showSnackbar(loader, getString(R.string.NO_INTERNET));
        }
    }

    void getDataFromServer(final int loader_type, int page) {
        // Shown before the request; each path through the callback hides the same loader type.
        showLoader(loader_type);
        if (challenge_type.equalsIgnoreCase("bonus"))
            call = api.getBonusChallenges(page);
        else if (challenge_type.equalsIgnoreCase("action"))
            call = api.getCollegeChallenges(page);
        // On Android, Retrofit runs this callback on the main thread, so the views are updated
        // directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // response.body() is null for a non-2xx response; the resulting exception,
                    // like any missing JSON key, lands in the catch block below.
                    JSONObject mainRes = new JSONObject(response.body().string());

                    // Both the bonus and college texts are read whatever the type, so a response
                    // missing either block fails as a whole.
                    String bonus_title = mainRes.getJSONObject("settings").getJSONObject("bonus").getString("title");
                    String bonus_sub_title = mainRes.getJSONObject("settings").getJSONObject("bonus").getString("sub_title");

                    String college_title = mainRes.getJSONObject("settings").getJSONObject("college").getString("title");
                    String college_sub_title = mainRes.getJSONObject("settings").getJSONObject("college").getString("sub_title");

                    String title = challenge_type.equalsIgnoreCase("bonus") ? bonus_title : college_title;
                    String description = challenge_type.equalsIgnoreCase("bonus") ? bonus_sub_title : college_sub_title;

                    // The header is updated before the error flag is checked, so it changes even
                    // when the response reports an error.
                    tv_title.setText(title);
                    tv_description.setText(description);

                    if (!mainRes.getBoolean("error")) {

                        // Only the first load and refresh replace the list; load-more (type 3)
                        // appends. Example: with 40 rows shown, a refresh clears them, zeroes
                        // totalItemCount and resets the listener's page count, then adds the new
                        // first page. Clearing is skipped when the list is already empty.
                        boolean isList_clear = ((loader_type == 1 || loader_type == 2) && challenges_list.size() > 0);

                        if (isList_clear) {
                            challenges_list.clear();
                            totalItemCount = 0;
                            scrollListener.resetState();
                        }

                        // One server timestamp is stored on every challenge of this page,
                        // alongside each one's own start and end dates.
                        String server = mainRes.getString("server");
                        JSONArray result = mainRes.getJSONArray("result");
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject challengeObject = result.getJSONObject(i);
                            ChallengesModel challengesModel = new ChallengesModel();
                            challengesModel.setServerDate(server);
                            // Tagged "1" for bonus and "2" for any other type.
                            challengesModel.setChallenge_type(challenge_type.equalsIgnoreCase("bonus") ? "1" : "2");
                            challengesModel.setId(challengeObject.getString("id"));
                            challengesModel.setName(challengeObject.getString("name"));
                            challengesModel.setType(challengeObject.getString("type"));
                            challengesModel.setImage(challengeObject.getString("image"));
                            challengesModel.setAbout(challengeObject.getString("about"));
                            challengesModel.setEnd_date(challengeObject.getString("end_date"));
                            challengesModel.setStart_date(challengeObject.getString("start_date"));
                            challengesModel.setTop_banner(challengeObject.getString("top_banner"));
                            challengesModel.setDescription(challengeObject.getString("description"));
                            challengesModel.setTerms_and_conditions(challengeObject.getString("terms_and_conditions"));
                            challengesModel.setAdapterType(0);

                            challenges_list.add(challengesModel);
                        }

                        totalItemCount = result.length();

                        // An empty result on the first load shows the no-data view;
                        // notifyDataSetChanged runs only when there are rows.
                        if (challenges_list.size() > 0) {
                            setViewVisibility(View.GONE, View.VISIBLE);
                            challengesAdapter.notifyDataSetChanged();
                        } else
                            setViewVisibility(View.VISIBLE, View.GONE);
                        hideLoader(loader_type);
                    } else {
                        // A load-more error keeps the pages already shown.
                        hideLoader(loader_type);
                        if (loader_type != 3)
                            setViewVisibility(View.VISIBLE, View.GONE);
                    }

                } catch (Exception e) {
                    // Parse failures, a null body and read errors all end here; the loader is
                    // hidden so the screen does not stay busy, and the list is left unchanged.
                    e.printStackTrace();
                    hideLoader(loader_type);
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Reached on network failure; the list is left as it was.
                hideLoader(loader_type);
                showSnackbar(loader, getString(R.string.NO_RESPONSE_MSG));
            }
        });
    }

    /**
     * First argument is for the empty-state text, second for the grid; every caller passes one
     * VISIBLE and the other GONE.
     */
    public void setViewVisibility(int noDataVisibility, int listVisibility) {
        rv_challenges.setVisibility(listVisibility);
        no_data.setVisibility(noDataVisibility);
    }

    public void showLoader(int loderType) {
        // Any other value shows no indicator.
        if (loderType == 1) {
            loader.setVisibility(View.VISIBLE);
        } else if (loderType == 2) {
            swipe_refresh_layout.setRefreshing(true);
        } else if (loderType == 3) {
            load_more_progress.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoader(int loderType) {
        if (loderType == 1) {
            loader.setVisibility(View.GONE);
        } else if (loderType == 2) {
            swipe_refresh_layout.setRefreshing(false);
        } else if (loderType == 3) {
            // The load-more bar stays visible for 2000 ms after the response before it is hidden.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    load_more_progress.setVisibility(View.GONE);
                }
            }, 2000);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void OnChallengeItemClick(int position, String list_type) {
        // list_type comes from the adapter; values other than "bonus" or "action" open nothing.
        // position indexes challenges_list, the same list the adapter shows, and screen_type 2 is
        // passed to the detail screen.
        if (list_type.equalsIgnoreCase("bonus"))
            startActivity(new Intent(mContext, BonusChallengeDetail.class).putExtra("challenge_id", challenges_list.get(position).getId()).putExtra("screen_type", 2));
        else if (list_type.equalsIgnoreCase("action"))
            startActivity(new Intent(mContext, ActionChallengeDetail.class).putExtra("challenge_id", challenges_list.get(position).getId()).putExtra("screen_type", 2));
    }
}
