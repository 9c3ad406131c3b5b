/*
 * Shows the signed-in user's inbox as a two-tab list of group chats and direct chats, both sharing
 * one list and one adapter. A tab selection, a pull-to-refresh, an end-of-list scroll or an
 * incoming chat broadcast each go through checkInternet, which records the active tab in
 * screenType, shows the matching progress indicator and starts a Firebase load. Each Firebase load
 * reads the user record, then fires one lookup per group or friend; every lookup callback appends
 * a row and resorts the list, and any callback whose tab is no longer current returns without
 * touching it. Loader types 1 and 2 clear the list first, while type 3 appends. Tapping a row
 * opens ChatWindow for a result that patches that row's preview, and getDataFromServer fills the
 * same list from a JSON inbox response instead.
 */
package com.mimevo.Fragments.inbox;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Activities.UserAndChat.chat.ChatWindow;
import com.mimevo.Fragments.BaseFragment;
import com.mimevo.Interfaces.EndlessRecyclerViewScrollListener;
import com.mimevo.Interfaces.OnItemClickListener;
import com.mimevo.Models.FirebaseFriendModel;
import com.mimevo.Models.FirebaseOrganizations;
import com.mimevo.Models.FirebaseUserData;
import com.mimevo.R;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.HbcuApplication;
import com.mimevo.Utils.JsonUtils;
import com.mimevo.Utils.LinearLayoutManagerWithSmoothScroller;
import com.mimevo.Utils.SharedPreference;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is itself the tab, row-click, view-click and refresh listener, so each registration
 * in implementListener and setEmptyAdapter passes this.
 */
public class InboxFragment extends BaseFragment implements TabLayout.OnTabSelectedListener, OnItemClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Sent with startActivityForResult in onItemClick and checked again in onActivityResult to
     * recognise ChatWindow's result.
     */
    public static final int REQUEST_CODE_CHAT_WINDOW = 1200;
    /**
     * These extra names are read back from ChatWindow's result intent; the position is also sent
     * out so the returned data can find its row.
     */
    public static final String KEY_POSITION = "position";
    public static final String KEY_UNREAD_COUNT = "unread_count";
    public static final String KEY_MEDIA_TYPE = "media_type";
    public static final String KEY_LAST_MESSAGE = "last_message";
    public static final String KEY_DATE_CREATED = "date_created";

    private SwipeRefreshLayout swipe_refresh_layout;
    private RecyclerView rv_inbox;
    private LinearLayout load_more_progress;
    private TextView no_data;
    private TabLayout tabs_layout;
    private FloatingActionButton fab_scroll;
    private BroadcastReceiver chat_receiver;
    private IntentFilter chat_filter;
    private LinearLayoutManager linearLayoutManager;
    private EndlessRecyclerViewScrollListener scrollListener;
    private InboxAdapter inboxAdapter;
    /**
     * Backing data for inboxAdapter, shared by both tabs; every change here is followed by
     * notifyDataSetChanged on that adapter.
     */
    private ArrayList<InboxModel> inbox_list = new ArrayList<>();
    /**
     * Number of rows in the last REST page, set only by getDataFromServer and reset to 0 by every
     * clearing load; onLoadMore requests more only when it is exactly 20.
     */
    private int totalItemCount = 0;
    /**
     * Active tab, 1 for groups and 2 for direct. checkInternet sets it before a load, and every
     * asynchronous callback compares against it to drop results for the other tab.
     */
    private int screenType = 1;

    public InboxFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_chat, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be found before anything else uses them. The tab listener is attached before
        // setupTabIcons adds the tabs, because adding the first tab selects it and fires
        // onTabSelected, which starts the initial groups load.
        initialize();
        setEmptyAdapter();
        implementListener();
        setupTabIcons();
        chatBroadcast();
        ((MainActivity) getActivity()).setTitle("Communities");
        Func.setSwipeRefreshLayoutGreen(swipe_refresh_layout, getActivity());
    }

    /**
     * Only builds the receiver and its filter; onResume registers it and onPause unregisters it,
     * so it receives only while the fragment is resumed.
     */
    public void chatBroadcast() {
        chat_filter = new IntentFilter();
        chat_filter.addAction("chat_notification_action");
        chat_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // A group-type notification while the direct tab is shown selects tab 0, and
                    // that selection fires onTabSelected to reload groups. On the groups tab it
                    // reloads in place with the full-screen loader. Any other type follows the
                    // same pattern for the direct tab.
                    if (extras.getString("type").equalsIgnoreCase("HBCU") || extras.getString("type").equalsIgnoreCase("ORGANISATION")) {
                        if (tabs_layout.getSelectedTabPosition() == 1) {
                            tabs_layout.getTabAt(0).select();
                        } else {
                            checkInternet(1, 0, 1);
                        }
                    } else {
                        if (tabs_layout.getSelectedTabPosition() == 0) {
                            tabs_layout.getTabAt(1).select();
                        } else {
                            checkInternet(1, 0, 2);
                        }
                    }
                }
            }
        };
    }

    /**
     * view is assigned in onCreateView, and loader is a field of BaseFragment that showLoader and
     * the snackbars also use.
     */
    private void initialize() {
        loader = view.findViewById(R.id.loader);
        rv_inbox = view.findViewById(R.id.rv_inbox);
        no_data = view.findViewById(R.id.no_data);
        fab_scroll = view.findViewById(R.id.fab_scroll);
        tabs_layout = view.findViewById(R.id.tabs_layout);
        load_more_progress = view.findViewById(R.id.load_more_progress);
        swipe_refresh_layout = view.findViewById(R.id.swipe_refresh_layout);
    }

    private void implementListener() {
        // Must run before addOnScrollListener below, because it creates scrollListener and the
        // layout manager it tracks.
        setCustomScrollListener();
        loader.setOnClickListener(this);
        fab_scroll.setOnClickListener(this);
        rv_inbox.addOnScrollListener(scrollListener);
        tabs_layout.addOnTabSelectedListener(this);
        swipe_refresh_layout.setOnRefreshListener(this);
    }

    void setCustomScrollListener() {
        // Created as the smooth-scrolling subclass because the scroll listener's constructor takes
        // that type; the field only holds it as a plain LinearLayoutManager.
        linearLayoutManager = new LinearLayoutManagerWithSmoothScroller(mContext, LinearLayoutManager.VERTICAL, false);
        rv_inbox.setLayoutManager(linearLayoutManager);
        scrollListener = new EndlessRecyclerViewScrollListener((LinearLayoutManagerWithSmoothScroller) linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // only a full page of 20 suggests more data to load
                if (totalItemCount == 20) {
                    // Loader type 3 shows the footer bar and appends instead of clearing the list.
                    checkInternet(3, page, screenType);
                }
            }

            @Override
            public void showArrowButton(int offset) {
                // The scroll-to-top button appears while the listener reports an offset of 1 or
                // more and hides at 0.
                if (offset >= 1) {
                    fab_scroll.show();
                } else {
                    fab_scroll.hide();
                }
            }
        };
    }

    void setEmptyAdapter() {
        // The adapter is built once here; later loads change inbox_list rather than replacing the
        // adapter.
        inboxAdapter = new InboxAdapter(mContext, inbox_list);
        inboxAdapter.OnItemClickListener(this);
        rv_inbox.setAdapter(inboxAdapter);
    }

    @Override
    public void onItemClick(int pos) {
        // A name that is blank after trimming falls back to the email for the chat title.
        String title = (!inbox_list.get(pos).getName().trim().equalsIgnoreCase("")) ? inbox_list.get(pos).getName() : inbox_list.get(pos).getEmail();
        Intent intent = new Intent(mContext, ChatWindow.class)
                .putExtra(KEY_POSITION, pos)
                .putExtra("back", 2)
                .putExtra("type", inbox_list.get(pos).getType())
                .putExtra("image", inbox_list.get(pos).getImage())
                .putExtra("title", title)
                .putExtra("to_id", inbox_list.get(pos).getTo_id());
        // The row index travels as KEY_POSITION and comes back in the result, where
        // onActivityResult uses it to update that row.
        startActivityForResult(intent, REQUEST_CODE_CHAT_WINDOW);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab 0 loads groups and tab 1 loads direct chats, both as fresh loads with the
        // full-screen loader. Reselecting the shown tab does nothing.
        switch (tab.getPosition()) {
            case 0:
                checkInternet(1, 0, 1);
                break;
            case 1:
                checkInternet(1, 0, 2);
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Insertion order fixes the positions, 0 for groups and 1 for direct, that onTabSelected and
     * the chat receiver rely on.
     */
    private void setupTabIcons() {
        tabs_layout.addTab(tabs_layout.newTab().setText(getString(R.string.tab_groups)));
        tabs_layout.addTab(tabs_layout.newTab().setText(getString(R.string.tab_direct)));
    }

    @Override
    public void onClick(View view) {
        // Only the scroll-to-top button is handled; clicks on the loader match no case and do
        // nothing.
        switch (view.getId()) {
            case R.id.fab_scroll:
                rv_inbox.smoothScrollToPosition(0);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Type 2 clears the list and uses the swipe spinner itself as the indicator, reloading
        // whichever tab is current.
        checkInternet(2, 0, screenType);
    }

    /**
     * type is both the loader kind (1 full-screen, 2 swipe spinner, 3 load-more footer) and the
     * clearing rule (1 and 2 clear, 3 appends). screenType changes only when online. For example,
     * tapping the direct tab while offline leaves it at 1, so pending group callbacks are still
     * accepted.
     */
    private void checkInternet(int type, int page, int screenType_) {
        if (checkInternetConnection()) {
            screenType = screenType_;
            showLoader(type);
            if (screenType == 1) {
                getGroupsFromFirebaseServer(type);
            } else {
                getPersonalFromFirebaseServer(type);
            }
        } else {
            // No request will finish the refresh, so the spinner is stopped here.
            swipe_refresh_layout.setRefreshing(false);
            showSnackbar(loader, getString(R.string.NO_INTERNET));
        }
    }

    void getGroupsFromFirebaseServer(final int type) {
        showLoader(type);
        // A single-value read fetches the user's record once; later changes in the database do not
        // trigger it again.
        HbcuApplication.getUserRef().child(SharedPreference.getUserId(requireActivity())).
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // A load for the groups tab that comes after the direct tab was chosen
                        // is dropped.
                        if (screenType != 1) return;
                        try {
                            FirebaseUserData userData = snapshot.getValue(FirebaseUserData.class);
                            // The list is cleared once, before the per-group requests. Each group
                            // then arrives in its own callback in any order and is appended. A
                            // missing user record or no groups shows the empty view.
                            boolean cleaning = (type == 1 || type == 2) ? true : false;
                            // The reset also rewinds the endless-scroll listener so its paging
                            // starts again from the top.
                            if (cleaning && inbox_list.size() > 0) {
                                inbox_list.clear();
                                totalItemCount = 0;
                                scrollListener.resetState();
                                inboxAdapter.notifyDataSetChanged();
                            }
                            if (userData != null && userData.getGroups() != null && !userData.getGroups().isEmpty()) {

                                for (int i = 0; i < userData.getGroups().size(); i++) {
                                    // Each group id gets its own lookup, and all of them run at
                                    // once; the rows appear as the responses come back.
                                    HbcuApplication.getOrganisationRef().child(userData.getGroups().get(i)).
                                            addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                    if (screenType != 1) return;
                                                    FirebaseOrganizations group = snapshot.getValue(FirebaseOrganizations.class);
                                                    // A group without its Organisations entry has no row.
                                                    if (group == null) {
                                                        hideLoader(type);
                                                        return;
                                                    }
                                                    Log.e("organizations", group.getTitle());
                                                    InboxModel data = new InboxModel();
                                                    String formattedTime = Func.toDateStr(group.getMessage_date(), "yyyy-MM-dd HH:mm:ss");
                                                    data.setType("HBCU");
                                                    data.setName(group.getTitle());
                                                    data.setImage(group.getImage());
                                                    data.setTo_id(group.getId());
                                                    data.setPost_title(group.getPost_title());
                                                    data.setPost_media(group.getPost_media());
                                                    data.setMedia_type(group.getMedia_type());
                                                    data.setDate_created(formattedTime);
                                                    inbox_list.add(data);
                                                    // The list is resorted after every append, using
                                                    // InboxModel's natural ordering reversed. InboxModel
                                                    // must therefore be Comparable, or the sort throws
                                                    // ClassCastException.
                                                    Collections.sort(inbox_list, Collections.reverseOrder());
                                                    if (inbox_list.size() > 0) {
                                                        setViewVisibility(View.GONE, View.VISIBLE);
                                                        inboxAdapter.notifyDataSetChanged();
                                                    } else {
                                                        setViewVisibility(View.VISIBLE, View.GONE);
                                                    }
                                                    // The loader is hidden by whichever group arrives
                                                    // first.
                                                    hideLoader(type);
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError error) {

                                                }
                                            });

                                }
                            } else {
                                // Reached when the user record is absent or lists no groups, so
                                // the empty view replaces the list.
                                setViewVisibility(View.VISIBLE, View.GONE);
                                hideLoader(type);
                            }
                        } catch (Exception e) {
                            // Failures while mapping the user record are only logged.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }


                });
    }

    void getPersonalFromFirebaseServer(final int type) {
        showLoader(type);
        // Here the list is cleared at once, before the request, while the groups load clears it
        // inside its first callback.
        boolean cleaning = (type == 1 || type == 2) ? true : false;
        if (cleaning && inbox_list.size() > 0) {
            inbox_list.clear();
            totalItemCount = 0;
            scrollListener.resetState();
            inboxAdapter.notifyDataSetChanged();
        }
        hideLoader(type);
        HbcuApplication.getUserRef().child(SharedPreference.getUserId(requireActivity())).child("Friends").
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // A load for the direct tab that comes after the groups tab was chosen
                        // is dropped.
                        if (screenType != 2) return;
                        Log.e("user_date--", "" + snapshot);
                        // A null value means the user has no Friends node. The loop below then has
                        // no children, so the empty view stays.
                        if (snapshot.getValue() == null) {
                            setViewVisibility(View.VISIBLE, View.GONE);
                        }
                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                            // Each child is keyed by the friend's user id. Its value holds the
                            // last-message preview, and the same key is used below to fetch the
                            // friend's profile.
                            FirebaseFriendModel friend = snapshot.child(dataSnapshot.getKey()).getValue(FirebaseFriendModel.class);


                            // A separate single-value read per friend fetches the profile that
                            // supplies the name and image.
                            HbcuApplication.getUserRef().child(dataSnapshot.getKey()).
                                    addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            if (screenType != 2) return;
                                            FirebaseUserData userData = snapshot.getValue(FirebaseUserData.class);
                                            // A friend without a user record has no row.
                                            if (userData == null || userData.getUser_id() == null) return;
                                            InboxModel data = new InboxModel();
                                            data.setType("Personal");
                                            // A missing or empty first name falls back to the
                                            // email as the display name.
                                            if (userData.getFirst_name() == null || userData.getFirst_name().equalsIgnoreCase(""))
                                                data.setName(userData.getEmail());
                                            else
                                                data.setName(userData.getFirst_name());
                                            data.setImage(userData.getProfile());
                                            // The user id is not stored as a String, so it is
                                            // converted for to_id, which ChatWindow receives.
                                            data.setTo_id(userData.getUser_id().toString());
                                            // Without a Friends entry the row still appears, but
                                            // with no preview, media or date.
                                            if (friend != null) {
                                                String formattedTime = Func.toDateStr(friend.getMessage_date(), "yyyy-MM-dd HH:mm:ss");
                                                data.setPost_title(friend.getPost_title());
                                                data.setPost_media(friend.getPost_media());
                                                data.setMedia_type(friend.getMedia_type());
                                                data.setDate_created(formattedTime);
                                            }
                                            inbox_list.add(data);
                                            Collections.sort(inbox_list, Collections.reverseOrder());
                                            if (inbox_list.size() > 0) {
                                                setViewVisibility(View.GONE, View.VISIBLE);
                                                inboxAdapter.notifyDataSetChanged();
                                            } else {
                                                setViewVisibility(View.VISIBLE, View.GONE);
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {

                                        }
                                    });

                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }


                });


    }

    /**
     * REST variant of the inbox load; call and api come from BaseFragment. The groups endpoint
     * takes only the user id, and the direct endpoint also takes offset for paging.
     */
    void getDataFromServer(final int type, int offset, int screenType) {
        showLoader(type);

        if (screenType == 1) {
            call = api.org_inbox_list(SharedPreference.getUserId(mContext));
        } else {
            call = api.users_inbox_list(SharedPreference.getUserId(mContext), offset);
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit returns a null body for unsuccessful HTTP responses. The resulting
                    // exception lands in the catch below and shows the generic error snackbar.
                    JSONObject res = new JSONObject(response.body().string());
                    Log.e("ChatList", "" + res);
                    // The server reports failure with "error" set to true, and that case shows the
                    // empty view.
                    if (!res.getBoolean("error")) {
                        boolean cleaning = (type == 1 || type == 2) ? true : false;
                        if (cleaning && inbox_list.size() > 0) {
                            inbox_list.clear();
                            totalItemCount = 0;
                            scrollListener.resetState();
                        }
                        JSONArray result = res.getJSONArray("result");
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject jsonInbox = result.getJSONObject(i);
                            InboxModel data = new InboxModel();
                            // getString throws when a key is missing, so one malformed entry sends
                            // the whole page to the catch. Only email is optional.
                            data.setType(jsonInbox.getString("type"));
                            data.setName(jsonInbox.getString("name"));
                            data.setImage(jsonInbox.getString("image"));
                            data.setTo_id(jsonInbox.getString("to_id"));
                            data.setPost_title(jsonInbox.getString("post_title"));
                            data.setPost_media(jsonInbox.getString("post_media"));
                            data.setMedia_type(jsonInbox.getString("media_type"));
                            data.setDate_created(jsonInbox.getString("date_created"));
                            data.setCount(JsonUtils.checkJsonEmptyInteger(jsonInbox, "counting"));
                            if (jsonInbox.has("email"))
                                data.setEmail(jsonInbox.getString("email"));
                            inbox_list.add(data);
                        }
                        // The page size is recorded so that onLoadMore asks for another page only
                        // after a full page of 20.
                        totalItemCount = result.length();
                        Collections.sort(inbox_list, Collections.reverseOrder());
                        if (inbox_list.size() > 0) {
                            setViewVisibility(View.GONE, View.VISIBLE);
                            inboxAdapter.notifyDataSetChanged();
                        } else {
                            setViewVisibility(View.VISIBLE, View.GONE);
                        }
                        hideLoader(type);
                    } else {
                        hideLoader(type);
                        setViewVisibility(View.VISIBLE, View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoader(type);
                    // getString needs the fragment attached to its activity, so the snackbar is
                    // skipped once it has been removed.
                    if (isAdded())
                        showSnackbar(loader, getString(R.string.ERROR_MSG));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideLoader(type);
                if (isAdded())
                    showSnackbar(loader, getString(R.string.NO_RESPONSE_MSG));
            }
        });
    }

    /**
     * The first argument sets the no-data label and the second the list. Callers pass (GONE,
     * VISIBLE) to show rows and (VISIBLE, GONE) to show the empty state.
     */
    public void setViewVisibility(int data, int recycler) {
        rv_inbox.setVisibility(recycler);
        no_data.setVisibility(data);
    }

    /**
     * Values other than 1, 2 and 3 change nothing; hideLoader uses the same numbering.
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
            // The footer stays for 2000 ms after the load ends. The Handler posts to the looper of
            // the calling thread, and the Firebase and Retrofit callbacks on Android run on the
            // main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    load_more_progress.setVisibility(View.GONE);
                }
            }, 2000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // All three checks must pass, so a cancelled chat or another request code leaves the list
        // untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CHAT_WINDOW && data != null) {
            String date_created = data.getStringExtra(KEY_DATE_CREATED);
            String last_message = data.getStringExtra(KEY_LAST_MESSAGE);
            String media_type = data.getStringExtra(KEY_MEDIA_TYPE);
            // The row index is the one sent when the chat was opened, defaulting to 0 if the extra
            // is missing.
            int position = data.getIntExtra(KEY_POSITION, 0);
            int unread_count = data.getIntExtra(KEY_UNREAD_COUNT, 0);

            // The row object is updated in place with the unread count, time, last message and
            // media type returned by ChatWindow.
            InboxModel tempModel = inbox_list.get(position);
            tempModel.setCount(unread_count);
            tempModel.setDate_created(date_created);
            tempModel.setPost_title(last_message);
            tempModel.setMedia_type(media_type);

            inbox_list.set(position, tempModel);

            // The new date can change the row's place, so the list is resorted before the adapter
            // is told to redraw.
            Collections.sort(inbox_list, Collections.reverseOrder());
            if (inboxAdapter != null) inboxAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (chat_receiver != null) {
            // This pairs with the registration in onResume. Unregistering a receiver that is not
            // registered throws IllegalArgumentException, so the two calls must stay matched.
            mContext.unregisterReceiver(chat_receiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // chat_receiver is built in onViewCreated, which runs before the first onResume, so
        // registration happens on every resume.
        if (chat_receiver != null) {
            // from Android 14 (the target) a receiver must say who may reach it: here the app alone
            if (Build.VERSION.SDK_INT >= 33) mContext.registerReceiver(chat_receiver, chat_filter, Context.RECEIVER_NOT_EXPORTED);
            else mContext.registerReceiver(chat_receiver, chat_filter);
        }
    }
}
