/*
 * Lists the current user's blocked people page by page from the server and lets the user unblock
 * them. onCreate wires the views, attaches an adapter over persons_list and loads page 0 with the
 * full-screen loader. A swipe reloads page 0, and the endless scroll listener requests later
 * pages. Tapping unblock saves the row position and opens a confirm dialog; its submit button
 * sends the unblock request for that row's user, and on success that row is removed. The list,
 * totalItemCount and position fields are shared by all of these paths.
 */
package com.mimevo.Activities.Settings.blocked_user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Activities.UserAndChat.chat.model.PersonsModel;
import com.mimevo.Activities.UserAndChat.other_user.BlockUnBlockApi;
import com.mimevo.Activities.UserAndChat.other_user.BlockUnBlockInterface;
import com.mimevo.Activities.UserAndChat.other_user.OtherUsersProfile;
import com.mimevo.Interfaces.BlockListListeners;
import com.mimevo.Interfaces.EndlessRecyclerViewScrollListener;
import com.mimevo.R;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.LinearLayoutManagerWithSmoothScroller;
import com.mimevo.Utils.SharedPreference;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Blocked_Users extends BaseActivity implements BlockListListeners, View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, BlockUnBlockInterface.OnBlockUnBlockApiListener {

  private BlockUnBlockInterface onBlockUnBlockInterface;
  private RecyclerView rv_blocked_users;
  private BlockedUsersAdapter blockedUsersAdapter;
  private LinearLayoutManager linearLayoutManager;
  private FloatingActionButton fab_scroll;
  private EndlessRecyclerViewScrollListener scrollListener;
  /**
   * This holds the size of the last page received, not the size of the whole list; onLoadMore
   * reads it to decide whether another page may exist.
   */
  private int totalItemCount = 0;

  /**
   * The adapter holds this same instance, so changes made here appear after a notify.
   */
  private ArrayList< PersonsModel > persons_list = new ArrayList<>();
  private LinearLayout load_more_progress;
  private TextView no_data;
  private SwipeRefreshLayout swipe_refresh_layout;

  /**
   * These are request codes for checkInternet: 1 loads the list and 2 unblocks the row at
   * position.
   */
  public final static int BLOCKED_USER_LIST = 1;
  public final static int BLOCK_UN_BLOCK_USER = 2;
  /**
   * This is set by unBlockUser and then read by the unblock request and by the success handler
   * that removes the row.
   */
  private int position;
  private Dialog dialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_blocked_users);
    init();
    setEmptyAdapter();
    // Listeners are attached before the first request because a response can call
    // scrollListener.resetState.
    implementListener();
    checkInternet(BLOCKED_USER_LIST, 1, 0);
    Func.set_title_to_actionbar(getString(R.string.title_blocked_users), "", "", mContext, findViewById(R.id.toolbar1), true, View.GONE, View.GONE, this);
  }

  private void init() {
    onBlockUnBlockInterface = new BlockUnBlockApi();
    loader = findViewById(R.id.loader);
    no_data = findViewById(R.id.no_data);
    fab_scroll = findViewById(R.id.fab_scroll);
    rv_blocked_users = findViewById(R.id.rv_blocked_users);
    load_more_progress = findViewById(R.id.load_more_progress);
    swipe_refresh_layout = findViewById(R.id.swipe_refresh_layout);
  }

  private void implementListener() {
    setCustomScrollListener();
    loader.setOnClickListener(this);
    fab_scroll.setOnClickListener(this);
    swipe_refresh_layout.setOnRefreshListener(this);
    rv_blocked_users.addOnScrollListener(scrollListener);
  }

  void setCustomScrollListener() {
    // The layout is vertical and not reversed; the same manager is passed to the scroll listener
    // so it can read scroll positions.
    linearLayoutManager = new LinearLayoutManagerWithSmoothScroller(mContext, LinearLayoutManagerWithSmoothScroller.VERTICAL, false);
    rv_blocked_users.setLayoutManager(linearLayoutManager);
    scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
      @Override
      public void showArrowButton(int visibility) {
        // Any value of 1 or more shows the scroll-to-top button, and any other value hides it.
        if (visibility >= 1) {
          fab_scroll.show();
        } else {
          fab_scroll.hide();
        }
      }

      @Override
      public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
        // A full page (20 items) means there may be more to load
        if (totalItemCount == 20) {
          // Loader type 3 shows the bottom progress bar, and the page number comes from the scroll
          // listener.
          checkInternet(BLOCKED_USER_LIST, 3, page);
        }
      }
    };
  }

  void setEmptyAdapter() {
    blockedUsersAdapter = new BlockedUsersAdapter(mContext, persons_list);
    blockedUsersAdapter.setBlockListListeners(this);
    rv_blocked_users.setAdapter(blockedUsersAdapter);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.fab_scroll:
        rv_blocked_users.smoothScrollToPosition(0);
        break;

      case R.id.btn_submit:
        // This acts only while the dialog is showing. Dismissing it first means a second tap finds
        // it closed and sends no second request.
        if (dialog != null && dialog.isShowing()) {
          dialog.dismiss();
          checkInternet(BLOCK_UN_BLOCK_USER, 1, 0);
        }
        break;
    }
  }

  @Override
  public void onRefresh() {
    checkInternet(BLOCKED_USER_LIST, 2, 0);
  }

  // LoaderType: 1 = full screen loader, 2 = swipe refresh, 3 = pagination
  void checkInternet(int apiType, int LoaderType, int page) {
    // With no connection, the refresh spinner is stopped so a pull-to-refresh does not keep
    // spinning.
    if (checkInternetConnection()) {
      if (apiType == BLOCKED_USER_LIST) {
        getDataFromServer(LoaderType, page);
      } else if (apiType == BLOCK_UN_BLOCK_USER) {
        if (onBlockUnBlockInterface != null) {
          showLoader();
          // The target user comes from the position saved in unBlockUser, and the result arrives
          // in onBlockUnBlockApiSuccess or onBlockUnBlockApiFailure.
          onBlockUnBlockInterface.block_unblock_user(SharedPreference.getUserId(mContext), persons_list.get(position).getUser_id(), mContext, this, call, api);
        }
      }
    } else {
      swipe_refresh_layout.setRefreshing(false);
      showSnackbar(loader, getString(R.string.NO_INTERNET));
    }
  }

  void getDataFromServer(final int loder_type, int page) {
    showLoader(loder_type);
    // The call is stored in the call field and is sent asynchronously, so the list changes only
    // inside the callback.
    call = api.blocked_users(SharedPreference.getUserId(mContext), page);

    call.enqueue(new Callback< ResponseBody >() {
      @Override
      public void onResponse(Call< ResponseBody > call, Response< ResponseBody > response) {
        try {
          // The response must carry a boolean "error" and a "result" array; a null body or a
          // missing key throws and ends in the catch block's error snackbar.
          JSONObject main_object = new JSONObject(response.body().string());
          if (!main_object.getBoolean("error")) {

            // Loader types 1 and 2 replace the list with the new page and restart the scroll
            // listener's paging, while type 3 appends to it.
            boolean is_fresh = loder_type == 1 || loder_type == 2;
            if (is_fresh && persons_list.size() > 0) {
              persons_list.clear();
              totalItemCount = 0;
              scrollListener.resetState();
            }

            JSONArray result_array = main_object.getJSONArray("result");
            for (int i = 0; i < result_array.length(); i++) {
              JSONObject jsonObject = result_array.getJSONObject(i);

              PersonsModel model = new PersonsModel();
              model.setImage(jsonObject.getString("profile"));
              // The "to_id" value becomes the user id used for both the profile screen and the
              // unblock request.
              model.setUser_id(jsonObject.getString("to_id"));
              model.setName(jsonObject.getString("first_name") + " " + jsonObject.getString("last_name"));

              persons_list.add(model);
            }

            // For example, a page of 20 rows lets the next scroll to the end request another page,
            // while a page of 7 stops further requests.
            totalItemCount = result_array.length();
            if (persons_list.size() > 0) {
              // The first argument sets the empty-state text and the second sets the list.
              setViewVisibility(View.GONE, View.VISIBLE);
              blockedUsersAdapter.notifyDataSetChanged();
            } else {
              setViewVisibility(View.VISIBLE, View.GONE);
            }
            hideLoader(loder_type);

          } else {
            hideLoader(loder_type);
            // Rows loaded by earlier pages stay shown.
            if (persons_list.size() == 0)
              setViewVisibility(View.VISIBLE, View.GONE);
          }
        } catch (Exception e) {
          e.printStackTrace();
          hideLoader(loder_type);
          showSnackbar(loader, getString(R.string.ERROR_MSG));
        }
      }

      @Override
      public void onFailure(Call< ResponseBody > call, Throwable t) {
        hideLoader(loder_type);
        showSnackbar(loader, getString(R.string.NO_RESPONSE_MSG));
      }
    });
  }

  /**
   * The empty-state view and the list are switched together so only one of them is meant to show.
   */
  public void setViewVisibility(int noDataVisibility, int listVisibility) {
    rv_blocked_users.setVisibility(listVisibility);
    no_data.setVisibility(noDataVisibility);
  }

  /**
   * The indicator shown matches the loader type: 1 is the full-screen loader, 2 is the refresh
   * spinner and 3 is the bottom bar; any other value shows nothing.
   */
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
      // The bottom progress bar stays visible for 2000 ms after the response before it hides.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          load_more_progress.setVisibility(View.GONE);
        }
      }, 2000);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onItemClick(int position) {
    // Opens the tapped person's profile, passing their user id as the "user_id" extra with request
    // code 1001.
    startActivityForResult(new Intent(mContext, OtherUsersProfile.class).putExtra("user_id", persons_list.get(position).getUser_id()), 1001);
  }

  @Override
  public void unBlockUser(int position) {
    // The row index is saved because the request is sent only later, after the dialog is
    // confirmed.
    this.position = position;
    // The activity is passed as the dialog's click listener, which sends the submit tap to
    // onClick.
    dialog = DialogUtils.oneButtonDialog(mContext, getString(R.string.unblock_message), this);
  }

  @Override
  public void onBlockUnBlockApiSuccess() {
    hideLoader();
    // The row at the saved position is removed; when that leaves the list empty, the empty-state
    // view is shown in place of refreshing the adapter.
    persons_list.remove(position);
    if (persons_list.size() == 0) {
      setViewVisibility(View.VISIBLE, View.GONE);
    } else {
      blockedUsersAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onBlockUnBlockApiFailure(String message) {
    hideLoader();
    showSnackbar(loader, message);
  }
}
