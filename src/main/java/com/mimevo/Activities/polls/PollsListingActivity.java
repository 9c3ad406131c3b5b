/*
 * Lists polls fetched from the server in a RecyclerView and opens PollDetailActivity for the
 * tapped row. The intent's type and id are kept only to pass on to CreatePollActivity from the
 * menu's create item. onCreate and each swipe-to-refresh go through snackbar(), which fetches the
 * list when connected or offers a retry when not. Each successful fetch stores the response and
 * builds a new adapter, and onItemClick looks up the poll id by position in that stored response.
 */
package com.mimevo.Activities.polls;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Adapters.PollsListingAdapter;
import com.mimevo.Interfaces.OnItemClickListener;
import com.mimevo.Models.polls.PollsListResponse;
import com.mimevo.R;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PollsListingActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnItemClickListener, View.OnClickListener {
    private RecyclerView pollsRv;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Dialog dialog;
    /**
     * The last successful list response. It stays null until the first fetch succeeds.
     */
    private PollsListResponse pollsListResponse;
    private PollsListingAdapter pollsListingAdapter;
    private String type,id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polls_listing);
        getIntentData();
        initView();
        snackbar(0, "", "", -1);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // getExtras() must be non-null here even though the intent was checked. A missing key
            // just leaves type or id null.
            type = intent.getExtras().getString("type");
            id = intent.getExtras().getString("id");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        getMenuInflater().inflate(R.menu.calendar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId=item.getItemId();
        if(itemId == android.R.id.home)
            onBackPressed();
        else if(itemId== R.id.createEventBt)
        {
            startActivity(new Intent(this,CreatePollActivity.class).putExtra("type",type).putExtra("id",id));
        }


        // The superclass result is returned for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        Func.set_title_to_actionbar("Polls", "", "", mContext, findViewById(R.id.toolbar), true, View.GONE, View.GONE, this);
        loader = findViewById(R.id.loader);
        pollsRv = findViewById(R.id.pollsRv);
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLy);
        // A swipe calls onRefresh, which refetches through snackbar().
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        // A swipe reloads the whole list with type 0, the only type that snackbar acts on.
        snackbar(0, "", "", -1);
    }

    @Override
    public void onItemClick(int position) {
        // position indexes the stored response's result list, which is the same list the adapter
        // was built from.
        startActivity(new Intent(this,PollDetailActivity.class).putExtra("id",pollsListResponse.getResult().get(position).getPollId()));
    }

    /**
     * Only type 0 sends a request; other types do nothing when connected. With no connection the
     * refresh spinner is stopped, and a RETRY snackbar repeats the call with the same four
     * arguments. status, pollsId and position are only carried into that retry.
     */
    public void snackbar(int type, String status, String pollsId, int position) {
        if (checkInternetConnection()) {
            if (type == 0)
                getPollsList();
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            Snackbar snackbar = Snackbar.make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar(type, status, pollsId, position);
                }
            });
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    private void getPollsList() {
        showLoader();
        call = api.getPolls();

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // The spinner is stopped before parsing, so a swipe refresh ends whether the parse
                // succeeds, fails or reports an error.
                mSwipeRefreshLayout.setRefreshing(false);

                try {
                    PollsListResponse listResponse = new Gson().fromJson(response.body().string(), PollsListResponse.class);
                    // The response is stored only when it replaces the list, so onItemClick reads
                    // positions from the list that is shown.
                    if (listResponse.getError()) {
                        dialog = DialogUtils.oneButtonDialog(mContext, listResponse.getMessage(), PollsListingActivity.this);
                    } else {
                        pollsListResponse = listResponse;
                        pollsListingAdapter = new PollsListingAdapter(PollsListingActivity.this,PollsListingActivity.this, listResponse.getResult());
                        // A new layout manager and adapter are set on every successful load,
                        // replacing the previous list completely.
                        pollsRv.setLayoutManager(new LinearLayoutManager(PollsListingActivity.this));
                        pollsRv.setAdapter(pollsListingAdapter);

                    }


                } catch (Exception e) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                hideLoader();
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A network failure leaves the previous list and stored response in place, so row
                // taps keep matching what is shown.
                mSwipeRefreshLayout.setRefreshing(false);
                showSnackbar(loader, getString(R.string.ERROR_MSG));
                hideLoader();
            }
        });
    }
}
