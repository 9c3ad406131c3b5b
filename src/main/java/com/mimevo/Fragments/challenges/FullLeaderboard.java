/*
 * Shows a two-column, paged leaderboard for one challenge, fetched from the server by a challenge
 * id taken from the launching intent. onCreate looks up views, reads the id, attaches an adapter
 * over the shared leaderboard_list and then requests page 0. Pulling to refresh requests page 0
 * again, and scrolling near the end requests later pages. getDataFromServer parses each response
 * into HBCUModel rows and appends them to the list the adapter reads; refresh and initial loads
 * clear earlier rows first. A loader type number (1, 2 or 3) is passed through checkInternet,
 * showLoader and hideLoader so each request hides the same indicator it showed.
 */
package com.mimevo.Fragments.challenges;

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
import com.mimevo.Interfaces.OnItemClickListener;
import com.mimevo.Models.HBCUModel;
import com.mimevo.R;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.GridSpacingItemDecoration;
import com.mimevo.Utils.JsonUtils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FullLeaderboard extends BaseActivity implements View.OnClickListener, OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Row count of the most recent page response, not of the whole list. onLoadMore fetches the
     * next page only while this equals 20, and a refresh resets it before the new page sets it
     * again.
     */
    private int totalItemCount = 0;
    private LeaderBoardAdapter leaderBoardAdapter;
    /**
     * The adapter holds this same list object, so rows added or cleared here are what it binds
     * after notifyDataSetChanged.
     */
    private ArrayList<HBCUModel> leaderboard_list = new ArrayList<>();
    private EndlessRecyclerViewScrollListener scrollListener;
    private SwipeRefreshLayout swipe_refresh_layout;
    private LinearLayout load_more_progress;
    private FloatingActionButton fab_scroll;
    private GridLayoutManager gridLayoutManager;


    private TextView no_data;
    private RecyclerView rv_full_leaderboard;

    public static final String KEY_CHALLENGE_ID = "challenge_id";
    /**
     * Set in getData from the intent extras; with no extras it keeps this initial value, and
     * Bundle.getString returns null if the extras lack the key.
     */
    private String challenge_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_leaderboard);
        // init must run before setCustomScrollListener and implementListener, which use the views
        // it looks up; getData must run before checkInternet so the first request carries the
        // challenge id.
        init();
        getData();
        setToolbar();
        setEmptyAdapter();
        implementListener();
        checkInternet(1, 0);
    }

    void getData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            challenge_id = bundle.getString(KEY_CHALLENGE_ID);
        }
    }

    void setToolbar() {
        Toolbar toolbar1 = findViewById(R.id.toolbar1);
        Func.set_title_to_actionbar("Leaderboard", "", "", mContext, toolbar1, true, View.GONE, View.GONE, FullLeaderboard.this);
    }

    private void init() {
        loader = findViewById(R.id.loader);
        no_data = findViewById(R.id.no_data);
        fab_scroll = findViewById(R.id.fab_scroll);
        load_more_progress = findViewById(R.id.load_more_progress);
        rv_full_leaderboard = findViewById(R.id.rv_full_leaderboard);
        swipe_refresh_layout = findViewById(R.id.swipe_refresh_layout);
    }

    private void implementListener() {

        setCustomScrollListener();
        loader.setOnClickListener(this);
        fab_scroll.setOnClickListener(this);
        swipe_refresh_layout.setOnRefreshListener(this);
        rv_full_leaderboard.addOnScrollListener(scrollListener);
    }

    void setCustomScrollListener() {

        int spanCount = 2;
        // The same spanCount is passed to the spacing decoration so its gaps match the number of
        // columns.
        gridLayoutManager = new GridLayoutManager(mContext, spanCount);

        rv_full_leaderboard.setLayoutManager(gridLayoutManager);
        int spacing = getResources().getDimensionPixelSize(R.dimen.margin_5dp);
        boolean includeEdge = true;
        rv_full_leaderboard.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge, 0));


        // Built around gridLayoutManager, so it must be created after the layout manager is set;
        // implementListener attaches it to the RecyclerView.
        scrollListener = new EndlessRecyclerViewScrollListener(gridLayoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // only a full page of 20 items means more may follow
                if (FullLeaderboard.this.totalItemCount == 20) {
                    checkInternet(3, page);
                }
            }

            @Override
            public void showArrowButton(int firstVisibleItem) {
                // The scroll-to-top button appears once the first visible item is past position 0
                // and hides again at the top.
                if (firstVisibleItem >= 1) {
                    fab_scroll.show();
                } else {
                    fab_scroll.hide();
                }
            }
        };
    }


    void setEmptyAdapter() {
        leaderBoardAdapter = new LeaderBoardAdapter(mContext, leaderboard_list);
        leaderBoardAdapter.OnItemClickListener(this);
        rv_full_leaderboard.setAdapter(leaderBoardAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab_scroll) {
            rv_full_leaderboard.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onItemClick(int position) {


    }

    @Override
    public void onRefresh() {
        // Type 2 reloads page 0, and a successful response replaces the current rows.
        checkInternet(2, 0);
    }

    void checkInternet(int loaderType, int page) {
        // With no connection, no request is made. The swipe spinner is stopped because a pull may
        // have started it; the other indicators have not been shown yet.
        if (checkInternetConnection()) {
            getDataFromServer(loaderType, page);
        } else {
            swipe_refresh_layout.setRefreshing(false);
            this.showSnackbar(loader, getString(R.string.NO_INTERNET));
        }
    }

    void getDataFromServer(final int loader_type, int page) {

        // The indicator is shown before the request is enqueued, and each callback path below
        // hides it again with the same loader_type.
        showLoader(loader_type);
        call = api.allchallengeDetails(challenge_id, page);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // For an unsuccessful HTTP status, Retrofit's body() is null, so this throws
                    // and the catch block shows the error snackbar.
                    JSONObject jobj = new JSONObject(response.body().string());
                    boolean error = jobj.getBoolean("error");

                    if (!error) {

                        boolean isRefresh = false;

                        // Types 1 and 2 always request page 0 and replace the list; type 3 appends
                        // the next page.
                        if (loader_type == 1 || loader_type == 2) {
                            isRefresh = true;
                        }

                        // Clearing happens only after the server reports no error, so a failed
                        // refresh keeps the old rows. The page counter and the scroll listener are
                        // reset together so the old page size does not decide the next load.
                        if (isRefresh && leaderboard_list.size() > 0) {
                            leaderboard_list.clear();
                            totalItemCount = 0;
                            scrollListener.resetState();
                        }

                        JSONArray jarr = jobj.getJSONArray("result");

                        for (int k = 0; k < jarr.length(); k++) {

                            JSONObject hbcuObject = jarr.getJSONObject(k);

                            HBCUModel item = new HBCUModel();
                            // getString throws if a key is missing, which sends the whole response
                            // to the catch block.
                            item.setId(hbcuObject.getString("id"));
                            item.setAmount(hbcuObject.getString("amount"));
                            item.setLogo(hbcuObject.getString("logo"));
                            item.setTitle(hbcuObject.getString("title"));
                            item.setLevel(JsonUtils.checkJsonEmptyInteger(hbcuObject,"level"));

                            leaderboard_list.add(item);
                        }

                        // For example, a page of 20 rows lets the next scroll fetch again, while a
                        // page of 13 stops further loads until a refresh.
                        totalItemCount = jarr.length();

                        // The total list size, not the page size, decides the empty view, so an
                        // empty load-more page leaves earlier rows showing.
                        if (leaderboard_list.size() > 0) {
                            setViewVisibility(View.GONE, View.VISIBLE);
                            leaderBoardAdapter.notifyDataSetChanged();
                        } else {
                            setViewVisibility(View.VISIBLE, View.GONE);
                        }

                        hideLoader(loader_type);

                    } else {
                        hideLoader(loader_type);
                        // When the server reports an error, rows loaded earlier stay shown.
                        if (leaderboard_list.size() == 0)
                            setViewVisibility(View.VISIBLE, View.GONE);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Hides the indicator here too, so a parse failure does not leave a spinner
                    // running.
                    hideLoader(loader_type);
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideLoader(loader_type);
                showSnackbar(loader, getString(R.string.NO_RESPONSE_MSG));
            }
        });
    }


    /**
     * The no-data argument comes first and the list argument second; callers always pass opposite
     * values.
     */
    public void setViewVisibility(int noDataVisibility, int listVisibility) {

        rv_full_leaderboard.setVisibility(listVisibility);
        no_data.setVisibility(noDataVisibility);

    }

    // 1 = full-screen loader, 2 = swipe refresh, 3 = load-more progress
    public void showLoader(int loaderType) {

        if (loaderType == 1) {
            loader.setVisibility(View.VISIBLE);
        } else if (loaderType == 2) {
            swipe_refresh_layout.setRefreshing(true);
        } else if (loaderType == 3) {
            load_more_progress.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoader(int loaderType) {

        if (loaderType == 1) {
            loader.setVisibility(View.GONE);
        } else if (loaderType == 2) {
            swipe_refresh_layout.setRefreshing(false);
        } else if (loaderType == 3) {
            // The load-more bar is hidden 2000 ms after the response instead of at once.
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

            case android.R.id.home:
                // The toolbar's home arrow behaves like the back button.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

}
