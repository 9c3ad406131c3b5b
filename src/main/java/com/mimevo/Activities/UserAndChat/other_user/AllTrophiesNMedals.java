/*
 * Shows one user's awards in a three-column grid, fetched page by page from the server for the
 * user id passed in the launching intent. onCreate finds the views, reads the id, attaches an
 * adapter over the shared trophies_list and then asks for page 0 behind the full-screen loader.
 * Every request goes through checkInternet and then getDataFromServer, and a loader type of 1, 2
 * or 3 picks which progress indicator shows and whether the list is cleared before new rows are
 * appended. totalItemCount holds the size of the last page received and decides whether scrolling
 * near the end requests another page.
 */
package com.mimevo.Activities.UserAndChat.other_user;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Interfaces.EndlessRecyclerViewScrollListener;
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

public class AllTrophiesNMedals extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private TextView no_data;
    private LinearLayout load_more_progress;
    private SwipeRefreshLayout swipe_refresh_layout;
    private RecyclerView rv_trophies_medals;
    private GridLayoutManager gridLayoutManager;
    private EndlessRecyclerViewScrollListener scrollListener;
    private TrophyAdapter trophyAdapter;
    /**
     * Size of the most recent page only, not of the whole list; the scroll listener compares it
     * with 20.
     */
    private int totalItemCount = 0;
    private FloatingActionButton fab_scroll;
    /**
     * Intent extra key under which callers pass the id of the user whose awards are shown.
     */
    public static final String KEY_USER_ID="user_id";
    private ArrayList<TrophyModel> trophies_list = new ArrayList<>();
    /**
     * Stays empty when the intent carries no extras.
     */
    private String user_id ="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_trophies_nmedals);

        // Views must be found before the adapter and listeners use them, and getData must run
        // before checkInternet so the request carries the user id.
        init();
        getData();
        setToolbar();
        setEmptyAdapter();
        implementListener();
        checkInternet(1,0);
    }

    void getData(){
        Bundle extras = getIntent().getExtras();
        if (extras!=null){
            user_id = extras.getString(KEY_USER_ID);
        }
    }

    void setToolbar(){
        Func.set_title_to_actionbar("Trophies or Medals", "", "", mContext, findViewById(R.id.toolbar1), true, View.GONE, View.GONE, this);
    }


    private void init() {
        loader = findViewById(R.id.loader);
        no_data = findViewById(R.id.no_data);
        fab_scroll = findViewById(R.id.fab_scroll);
        load_more_progress = findViewById(R.id.load_more_progress);
        rv_trophies_medals = findViewById(R.id.rv_trophies_medals);
        swipe_refresh_layout = findViewById(R.id.swipe_refresh_layout);

    }

    private void implementListener() {
        // Builds the scroll listener first so the addOnScrollListener call below never receives
        // null.
        setCustomScrollListener();
        loader.setOnClickListener(this);
        fab_scroll.setOnClickListener(this);
        swipe_refresh_layout.setOnRefreshListener(this);
        rv_trophies_medals.addOnScrollListener(scrollListener);
    }

    void setCustomScrollListener(){

        gridLayoutManager = new GridLayoutManager(mContext, 3);
        rv_trophies_medals.setLayoutManager(gridLayoutManager);

        // Must match the grid's three spans so the spacing is worked out per column correctly.
        int spanCount = 3; // 3 columns
        int spacing = getResources().getDimensionPixelSize(R.dimen.margin_5dp);
        boolean includeEdge = true;
        rv_trophies_medals.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge, 0));
        // Drives paging and the scroll-to-top button from the grid's scroll position.
        scrollListener = new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // only a full page of 20 items means more may follow
                if (totalItemCount == 20) {
                    // Type 3 shows the bottom progress bar and appends. A page of 20 asks for the
                    // next page; a page of, say, 13 leaves totalItemCount at 13, so no more loads
                    // happen until a refresh resets it.
                    checkInternet(3, page);
                }
            }
            @Override
            public void showArrowButton(int firstVisibleItem) {
                // The button appears once the first visible item is past index 0 and hides again
                // at the top.
                if (firstVisibleItem >= 1) {
                    fab_scroll.show();
                } else {
                    fab_scroll.hide();
                }
            }
        };
    }

    void setEmptyAdapter(){
        trophyAdapter = new TrophyAdapter(mContext, trophies_list);
        rv_trophies_medals.setAdapter(trophyAdapter);
    }

    @Override
    public void onClick(View v) {
        // The loader is registered too, but its clicks match no branch and do nothing.
        if (v.getId() == R.id.fab_scroll) {
            rv_trophies_medals.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onRefresh() {
        // Reloads page 0 with type 2, which clears the existing rows once the response succeeds.
        checkInternet(2, 0);
    }

    void checkInternet(final int loader_type, int page) {

        // When offline no request is made: the refresh spinner is stopped and a snackbar is shown,
        // and no other loader was shown yet.
        if (checkInternetConnection()) {

            getDataFromServer(loader_type, page);

        } else {
            swipe_refresh_layout.setRefreshing(false);
            showSnackbar(loader,getString(R.string.NO_INTERNET));
        }
    }

    void getDataFromServer(final int loader_type, int page) {
        showLoader(loader_type);
        // The call is kept in the shared call field before being enqueued.
        call = api.awardedhbcu(user_id, page);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // An unsuccessful HTTP response has a null body in Retrofit, so this throws
                    // and ends in the catch block below.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (!jsonObject.getBoolean("error")) {

                        // Only a first load or a refresh replaces the rows; resetState makes the
                        // scroll listener start counting pages again from zero.
                        if (loader_type == 1 || loader_type == 2) {
                            if (trophies_list.size() > 0) {
                                trophies_list.clear();
                                totalItemCount = 0;
                                scrollListener.resetState();
                            }
                        }
                        // A missing result array or missing field throws and is handled by the
                        // catch block.
                        JSONArray  jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonTrophy = jsonArray.getJSONObject(i);
                            TrophyModel model = new TrophyModel();
                            model.setId(jsonTrophy.getString("id"));
                            model.setImage(jsonTrophy.getString("logo"));
                            model.setTitle(jsonTrophy.getString("title"));
                            model.setPrize(jsonTrophy.getString("medal"));
                            model.setType(jsonTrophy.getString("type"));
                            model.setAdapterType(0);
                            trophies_list.add(model);
                        }
                        // Records this page's count, for example 20 for a full page, for the next
                        // onLoadMore check.
                        totalItemCount = jsonArray.length();
                        // With no rows at all the list is hidden and the empty text shown instead
                        // of refreshing the adapter.
                        if (trophies_list.size() > 0) {
                            setViewVisibility(View.GONE, View.VISIBLE);
                            trophyAdapter.notifyDataSetChanged();
                        } else {
                            setViewVisibility(View.VISIBLE, View.GONE);
                        }
                        hideLoader(loader_type);
                    } else {
                        // The server set error to true; the loader is dropped without a snackbar.
                        hideLoader(loader_type);
                        // Awards loaded by earlier pages stay shown.
                        if (trophies_list.size() == 0)
                            setViewVisibility(View.VISIBLE, View.GONE);
                    }

                }catch (Exception e)
                {
                    // Covers unreadable bodies, bad JSON and missing keys, all reported with the
                    // same generic message.
                    e.printStackTrace();
                    hideLoader(loader_type);
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                // Runs on network errors and when the call is cancelled.
                hideLoader(loader_type);

                showSnackbar(loader, getString(R.string.NO_RESPONSE_MSG));
            }
        });
    }

    /**
     * First argument is for the empty text, second for the list; callers always pass opposite
     * values.
     */
    public void setViewVisibility(int textVISI, int rvVISI) {

        rv_trophies_medals.setVisibility(rvVISI);
        no_data.setVisibility(textVISI);


    }

    // loader types: 1 full-screen loader, 2 pull to refresh, 3 load more
    public void showLoader(int loderType) {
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
            // The load-more bar stays visible for two more seconds before it is hidden.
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

        int id = item.getItemId();

        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
