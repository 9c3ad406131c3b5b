/*
 * Runs the navigation drawer panel, showing the menu rows from Func.drawer_items, the user's photo
 * and name, and a logout action. The host must call setUp, and set a FragmentDrawerListener,
 * before the drawer opens or any row is tapped, because mDrawerLayout and containerView are set
 * only there and the listener is called without a null check. A row tap records chosenPosition and
 * highlights that row; navigation itself is left to the listener, which receives the position and
 * title when the drawer closes. Logout asks for confirmation, calls the server, clears local state
 * and restarts at the welcome screen.
 */
package com.mimevo.Fragments;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.mimevo.Activities.Login.WelcomeScreen;
import com.mimevo.Activities.Settings.ContactInfo;
import com.mimevo.Adapters.NavigationDrawerAdapter;
import com.mimevo.Models.NavDrawerItem;
import com.mimevo.R;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.ImageUtils;
import com.mimevo.Utils.SharedPreference;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentDrawer extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private NavigationDrawerAdapter adapter;
    private View containerView;
    Dialog dialog;
    private FragmentDrawerListener drawerListener;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView drawerlistview;
    private View layout;
    private TextView tv_Name, tv_logout;
    private ImageView img_ProfilePic;
    /**
     * Set by row taps and reset to -2 whenever the drawer opens, so closing without a tap reports
     * -2 and an empty title.
     */
    private int chosenPosition;
    private ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<>();
    ConstraintLayout profileView;

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    public FragmentDrawer() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        setAdapter();
        implementListeners();
    }

    void init() {
        drawerlistview = layout.findViewById(R.id.drawerList);
        tv_Name = layout.findViewById(R.id.tv_name);
        img_ProfilePic = layout.findViewById(R.id.profile_pic);
        tv_logout = layout.findViewById(R.id.tv_logout);
        profileView = layout.findViewById(R.id.profileView);
    }

    void implementListeners() {
        tv_logout.setOnClickListener(this);
        drawerlistview.setOnItemClickListener(this);
        profileView.setOnClickListener(this);
        img_ProfilePic.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // The Yes button of the confirmation dialog. When offline nothing happens and the
            // dialog stays open.
            case R.id.yes:
                if (checkInternetConnection()) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    logout();
                }
                break;
            case R.id.tv_logout:
                mDrawerLayout.closeDrawer(containerView);
                // The drawer closes before the confirmation dialog appears.
                dialog = DialogUtils.twoButtonDialog(mContext, "Do you really want to logout?", FragmentDrawer.this);

                break;
            case R.id.btn_submit:
                if (dialog != null)
                    dialog.dismiss();

                break;
            case R.id.profileView:
            // The profile area and the picture both open ContactInfo.
            case R.id.profile_pic:
                mDrawerLayout.closeDrawer(containerView);
                startActivity(new Intent(getActivity(), ContactInfo.class));

        }
    }

    private void logout() {
        // Sends the user id and the device id.
        call = api.logout(SharedPreference.getUserId(mContext), Func.DeviceId(mContext));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, jsonObject.getString("message"), FragmentDrawer.this);
                    } else {
                        NotificationManager notificationManager = (NotificationManager)
                                mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Runs in this order because the topic name is built from the stored user
                        // id, which must still be read before SharedPreference.clear wipes it.
                        notificationManager.cancelAll();
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("/topics/" + SharedPreference.getUserId(mContext));
                        SharedPreference.clear(mContext);
                        // NEW_TASK together with CLEAR_TASK drops the existing activities, so Back
                        // cannot return into the signed-in screens.
                        startActivity(new Intent(mContext, WelcomeScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                } catch (Exception e) {
                    // getString needs an attached fragment and throws otherwise, so the snackbar
                    // is skipped if the response arrives after the fragment is detached.
                    if (isAdded()) {
                        showSnackbar(tv_Name, getString(R.string.ERROR_MSG));
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (isAdded()) {
                    showSnackbar(tv_Name, getString(R.string.ERROR_MSG));
                }
                t.printStackTrace();
            }
        });
    }

    public void setAdapter() {
        navDrawerItems.clear();
        // The field is replaced by a new list, and the adapter is built on that new list, so later
        // highlight changes reach the adapter.
        navDrawerItems = Func.drawer_items(mContext);
        adapter = new NavigationDrawerAdapter(mContext, navDrawerItems);
        drawerlistview.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        mDrawerLayout.closeDrawer(containerView);
        chosenPosition = position;
        // Rows at position 8 and rows titled "Login" only close the drawer and record the
        // position, leaving the current highlight as it is.
        if ((position != 8 && !navDrawerItems.get(position).getTitle().equalsIgnoreCase("Login")) ||
                (position == -1 && !navDrawerItems.get(position).getTitle().equalsIgnoreCase("Login"))) {

            // Sets showNotify on the tapped row and clears it on every other row, so only one row
            // is highlighted.
            for (int i = 0; i < navDrawerItems.size(); i++) {
                NavDrawerItem navDrawerItem = navDrawerItems.get(i);
                if (i == position) {
                    navDrawerItem.setShowNotify(true);
                } else {
                    navDrawerItem.setShowNotify(false);
                }
                navDrawerItems.set(i, navDrawerItem);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp has run.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(containerView);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(containerView);
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        // Looked up in the activity by id; this is the view that every closeDrawer call acts on.
        containerView = mContext.findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(mContext, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // -2 marks "no row picked" until a tap replaces it.
                chosenPosition = -2;
                drawerListener.onDrawerOpen();

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                String name = "";
                // The title is read only for a real row. Tapping row 2 closes the drawer and the
                // listener receives 2 and that row's title.
                if (navDrawerItems != null && chosenPosition >= 0)
                    name = navDrawerItems.get(chosenPosition).getTitle();
                drawerListener.onDrawerClosed(drawerView, chosenPosition, name);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Fades the toolbar to half opacity when the drawer is fully open: an offset of 1
                // gives 0.5, and 0 gives 1.
                toolbar.setAlpha(1 - slideOffset / 2);

            }
        };
        // With the default indicator off, the custom icon's click listener is what opens the START
        // drawer.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        toolbar.setNavigationIcon(R.drawable.drawer_img);
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        });
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Posted so the sync runs after the drawer layout has settled and the toggle matches the
        // drawer's real state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void UpdateImage() {

        ImageUtils.setImage(img_ProfilePic, SharedPreference.getProfilePic(mContext), mContext, R.drawable.ic_pp, 200, 200);
        // The stored email is used when the name is empty, and both are trimmed.
        String name = SharedPreference.getName(mContext).equalsIgnoreCase("") ? SharedPreference.getEmail(mContext).trim() : SharedPreference.getName(mContext).trim();
        Log.e("Image", name);
        if (name.trim().length() > 0) {
            // Capitalise the first letter of every word
            StringBuffer nameStr = new StringBuffer();
            // Capitalises each word split on runs of whitespace and adds a space after each word.
            // For example, "jane  doe" becomes "Jane Doe " with a trailing space.
            String[] splitNames = name.split("\\s+");
            for (String s : splitNames) {
                char[] arr = s.trim().toCharArray();
                arr[0] = Character.toUpperCase(arr[0]);
                nameStr.append(new String(arr)).append(" ");
            }
            tv_Name.setText(nameStr);
        } else {
            // Asterisks stand in when both the name and the email are blank.
            tv_Name.setText("*******");
        }
    }

    /**
     * Implemented by the host. onDrawerClosed receives the position and title recorded from the
     * last row tap, or -2 and "" if no row was tapped.
     */
    public interface FragmentDrawerListener {

        void onDrawerClosed(View view, int position, String title);

        void onDrawerOpen();
    }

}
