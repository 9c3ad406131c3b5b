/*
 * Shows another user's profile and lets the viewer chat with or block them. onCreate reads the
 * target user id from the launching intent and attaches empty horizontal lists, then fetches the
 * profile over the network. The response fills the name, picture, HBCU list and medal list. The
 * shared field blocked_status is set from that response, flipped by the block/unblock success
 * callback, and handed back to the caller on back press. Blocking runs through a confirmation
 * dialog whose submit click returns to onClick, then checkInternet, then the block API, which
 * reports back through the listener methods below.
 */
package com.mimevo.Activities.UserAndChat.other_user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Activities.UserAndChat.chat.ChatWindow;
import com.mimevo.CustomViews.EqualSpacingItemDecoration;
import com.mimevo.Interfaces.OnItemClickListener;
import com.mimevo.Models.HBCUModel;
import com.mimevo.R;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.ImageUtils;
import com.mimevo.Utils.SharedPreference;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtherUsersProfile extends BaseActivity implements View.OnClickListener, OnItemClickListener, BlockUnBlockInterface.OnBlockUnBlockApiListener {

    /**
     * Intent extra key for the target user's id, read in getData and forwarded to
     * AllTrophiesNMedals.
     */
    public static final String KEY_USER_ID = "user_id";
    /**
     * Request codes accepted by checkInternet to choose which network call to make.
     */
    public static final int GET_PROFILE = 1;
    public static final int BLOCK_UN_BLOCK_USER = 2;

    private RecyclerView rv_hbcu, rv_trophies;
    private HBCUAdapter hbcuAdapter;
    private TrophyAdapter trophyAdapter;
    private ImageView iv_chat, iv_profile_pic;

    private TextView tv_name, tv_block_user, tv_see_all_trophies;
    private ArrayList<HBCUModel> hbcu_list = new ArrayList<>();
    private ArrayList<TrophyModel> trophy_list = new ArrayList<>();
    private String user_id, name, image;
    /**
     * 0 means not blocked and 1 means blocked, as parsed from the profile response; other values
     * leave the label and chat button untouched.
     */
    private int blocked_status;
    private BlockUnBlockInterface blockUnBlockApi;
    /**
     * Confirmation dialog built in onClick; its submit button only acts while this dialog is
     * showing.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_others_profile);
        // init must run before getData, because getData hides views that init looks up; the
        // adapters must be attached before the fetch so its notifyDataSetChanged calls reach them.
        init();
        getData();
        setEmptyAdapters();
        implementListeners();
        checkInternet(GET_PROFILE);
        Func.set_title_to_trans_actionbar("",mContext,findViewById(R.id.trans_toolbar),true);
    }

    void getData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            user_id = bundle.getString(KEY_USER_ID);
            // The id is compared, ignoring case, with the logged-in user's id.
            if(user_id.equalsIgnoreCase(SharedPreference.getUserId(mContext)))
            {
                // Viewing own profile: no chat or block options
                iv_chat.setVisibility(View.GONE);
                tv_block_user.setVisibility(View.GONE);
            }
        }
    }


    private void init() {
        blockUnBlockApi = new BlockUnBlockApi();
        loader = findViewById(R.id.loader);
        iv_chat = findViewById(R.id.iv_chat);
        tv_name = findViewById(R.id.tv_name);
        rv_hbcu = findViewById(R.id.rv_hbcu);
        rv_trophies = findViewById(R.id.rv_trophies);
        tv_block_user = findViewById(R.id.tv_block_user);
        iv_profile_pic = findViewById(R.id.iv_profile_pic);
        tv_see_all_trophies = findViewById(R.id.tv_see_all_trophies);


    }

    private void implementListeners() {
        loader.setOnClickListener(this);
        iv_chat.setOnClickListener(this);
        tv_block_user.setOnClickListener(this);
        tv_see_all_trophies.setOnClickListener(this);
    }

    void setEmptyAdapters() {
        rv_hbcu.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        rv_trophies.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

        // One decoration instance is added to both lists, so both get the same horizontal spacing.
        int spacing = getResources().getDimensionPixelSize(R.dimen.padding_5dp);
        EqualSpacingItemDecoration decoration = new EqualSpacingItemDecoration(spacing, 0);
        rv_hbcu.addItemDecoration(decoration);
        rv_trophies.addItemDecoration(decoration);

        // The adapters keep references to hbcu_list and trophy_list, so the response handler only
        // appends to those lists and notifies; it never swaps adapters.
        hbcuAdapter = new HBCUAdapter(mContext, hbcu_list);
        hbcuAdapter.OnItemClickListener(this);
        rv_hbcu.setAdapter(hbcuAdapter);

        trophyAdapter = new TrophyAdapter(mContext, trophy_list);
        rv_trophies.setAdapter(trophyAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // btn_submit is the dialog's button, since the dialog was built with this activity as
            // its click listener; the dialog is dismissed and then the block/unblock request is
            // sent.
            case R.id.btn_submit:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    checkInternet(BLOCK_UN_BLOCK_USER);
                }
                break;

            case R.id.tv_block_user:
                // The message is chosen by comparing the label's text with these literal strings,
                // ignoring case, so the block_user and unblock_user string resources must read
                // this way or no dialog opens.
                if (tv_block_user.getText().toString().equalsIgnoreCase("Block User")) {
                    dialog = DialogUtils.oneButtonDialog(mContext, getString(R.string.block_message), this);
                } else if (tv_block_user.getText().toString().equalsIgnoreCase("Unblock User")) {
                    dialog = DialogUtils.oneButtonDialog(mContext, getString(R.string.unblock_message), this);
                }
                break;
            case R.id.iv_chat:
                // name and image come from the profile response, so they are null if chat is
                // opened before it arrives.
                startActivity(new Intent(mContext, ChatWindow.class).putExtra("position", 0).putExtra("back", 2)
                        .putExtra("type", "Personal").putExtra("image", image).putExtra("title", name)
                        .putExtra("to_id", user_id));
                break;

            case R.id.tv_see_all_trophies:
                startActivity(new Intent(mContext, AllTrophiesNMedals.class).putExtra(KEY_USER_ID,user_id));
                break;

            default:
                break;
        }
    }

    //----------------  API Calling ----------------------

    void checkInternet(int apiType) {
        // When offline, only a snackbar is shown and no request is made.
        if (checkInternetConnection()) {
            if (apiType == GET_PROFILE) {
                getUserProfileData();
            } else if (apiType == BLOCK_UN_BLOCK_USER) {
                if (blockUnBlockApi != null) {
                    showLoader();
                    // Sends the viewer's id and the target id, with this activity as the listener;
                    // call and api are fields inherited from BaseActivity.
                    blockUnBlockApi.block_unblock_user(SharedPreference.getUserId(mContext), user_id, mContext, this, call, api);
                }
            }
        } else {
            showSnackbar(loader, getString(R.string.NO_INTERNET));
        }
    }

    void getUserProfileData() {
        showLoader();
        // Stored in the inherited call field, the same field later passed to the block API.
        call = api.otherUserProfile(SharedPreference.getUserId(mContext), user_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A null body, bad JSON or a missing key throws, and the catch below hides the
                    // loader and shows the generic error.
                    JSONObject object = new JSONObject(response.body().string());
                    Log.e("userProfile", object + "");
                    if (!object.getBoolean("error")) {
                        JSONObject jo_result = object.getJSONObject("result");
                        // The server sends the status as a string; a non-numeric value throws into
                        // the catch.
                        blocked_status = Integer.parseInt(jo_result.getString("blocked_status"));
                        if (blocked_status == 0) {
                            blocked_status = 0;
                            tv_block_user.setText(R.string.block_user);
                        } else if (blocked_status == 1) {
                            blocked_status = 1;
                            tv_block_user.setText(R.string.unblock_user);
                        }

                        if (blocked_status == 1) {
                            iv_chat.setVisibility(View.GONE);
                        }

                        // If both name parts are empty, e.g. "" + " " + "" gives " " which trims
                        // to "", the email is shown instead when present; otherwise tv_name keeps
                        // its layout text.
                        name = jo_result.getString("first_name") + " " + jo_result.getString("last_name");
                        if (name.trim().equalsIgnoreCase("")) {
                            if (jo_result.has("email")) {
                                tv_name.setText(jo_result.getString("email"));
                                name = jo_result.getString("email");
                            }
                        } else {
                            tv_name.setText(name);
                        }

                        image = jo_result.getString("profile");
                        // Loads the picture at 500 by 500, with the dummy profile drawable as the
                        // placeholder.
                        ImageUtils.setImage(iv_profile_pic, image, mContext, R.drawable.ic_dummy_profile, 500, 500);

                        JSONArray ja_hbcu = jo_result.getJSONArray("hbcu");
                        for (int i = 0; i < ja_hbcu.length(); i++) {
                            JSONObject jo_hbcu = ja_hbcu.getJSONObject(i);
                            HBCUModel hbcu = new HBCUModel();
                            hbcu.setId(jo_hbcu.getString("id"));
                            hbcu.setTitle(jo_hbcu.getString("title"));
                            hbcu.setLogo(jo_hbcu.getString("logo"));
                            hbcu_list.add(hbcu);
                        }
                        if (hbcu_list.size() > 0) {
                            hbcuAdapter.notifyDataSetChanged();
                        }

                        JSONArray ja_trophies = jo_result.getJSONArray("medal");
                        for (int i = 0; i < ja_trophies.length(); i++) {
                            JSONObject jo_trophy = ja_trophies.getJSONObject(i);
                            TrophyModel trophy = new TrophyModel();
                            trophy.setId(jo_trophy.getString("id"));
                            trophy.setImage(jo_trophy.getString("logo"));
                            trophy.setTitle(jo_trophy.getString("title"));
                            trophy.setPrize(jo_trophy.getString("medal"));
                            trophy.setType(jo_trophy.getString("type"));
                            // Adapter type 1 makes TrophyAdapter inflate trophy_list_adapter_item
                            // for this entry.
                            trophy.setAdapterType(1);
                            trophy_list.add(trophy);
                        }
                        if (trophy_list.size() > 0) {
                            trophyAdapter.notifyDataSetChanged();
                        }
                        // The "see all" link appears only with five or more entries: 4 hides it, 5
                        // shows it.
                        tv_see_all_trophies.setVisibility(trophy_list.size()>=5?View.VISIBLE:View.GONE);
                        // The loader is hidden only after every view has been filled.
                        hideLoader();
                    } else {
                        hideLoader();
                        showSnackbar(loader, object.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoader();
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network-level failure, as opposed to a server reply with error set to true.
                hideLoader();
                showSnackbar(loader, getString(R.string.NO_RESPONSE_MSG));
            }
        });

    }

    @Override
    public void onItemClick(int index) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow goes through onBackPressed so the blocked status result is still
        // returned.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBlockUnBlockApiSuccess() {
        hideLoader();
        if (blocked_status == 0) {
            blocked_status = 1;
            tv_block_user.setText(R.string.unblock_user);
            iv_chat.setVisibility(View.GONE);
        } else if (blocked_status == 1) {
            blocked_status = 0;
            tv_block_user.setText(R.string.block_user);
            iv_chat.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onBlockUnBlockApiFailure(String message) {
        hideLoader();
        showSnackbar(loader, message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending block/unblock request so its callback does not reach a destroyed
        // activity.
        if (blockUnBlockApi != null) {
            blockUnBlockApi.cancelRequest();
        }
    }


    @Override
    public void onBackPressed() {
        // The status is returned as a string extra, e.g. "1" after blocking.
        setResult(RESULT_OK,new Intent().putExtra("blocked_status",blocked_status+""));
        finish();
    }
}
