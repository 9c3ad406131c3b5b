/*
 * Shows the signed-in user's favourite HBCUs as a vertical list fetched from the server, and
 * fetches the list again whenever a screen it launched returns RESULT_OK. onCreate reads the back
 * mode from the intent, wires the views and starts the first fetch through snackbar(1), which runs
 * getFavList when online or shows a RETRY snackbar when offline. getFavList refills Datalist and
 * otherTypes in place from the JSON reply and redraws the adapter, which holds the same Datalist
 * object. The adapter calls back into EditPercent and addHBCU, which open EditHBCU with a request
 * code, and the back mode decides what leaving the screen does.
 */
package com.mimevo.Activities.Settings;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.mimevo.Activities.FavHBCU.EditHBCU;
import com.mimevo.Activities.FavHBCU.EditPercent;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Activities.OtherActivities.HelpScreen;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Adapters.MyFavAdapter;
import com.mimevo.Fragments.Donate;
import com.mimevo.Interfaces.OnHBCUClickListener;
import com.mimevo.Models.MyFavModel;
import com.mimevo.R;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.SharedPreference;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the user's favourite HBCUs. Only entries with hbcuType "0" reach the adapter; all other
 * types are collected in otherTypes.
 */
public class MyFavouriteHbcus extends BaseActivity implements View.OnClickListener, OnHBCUClickListener {

    private Button donate, edit;
    private MyFavAdapter adapter;
    private RecyclerView rv_1;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Datalist is given to the adapter by reference in initialize, so it is cleared and refilled
     * rather than replaced, and notifyDataSetChanged then shows the new rows.
     */
    private ArrayList<MyFavModel> Datalist = new ArrayList<>(), otherTypes = new ArrayList<>();
    /**
     * Holds the last one-button dialog so the btn_submit case in onClick can dismiss it; it stays
     * null until a server error shows one.
     */
    private Dialog dialog;
    private Toolbar toolbar;
    private TextView title_tv;
    public static final String KEY_BACK_TYPE = "back";
    /**
     * Set from the "back" extra: 1 does a normal back, 2 restarts MainActivity, and 3 returns
     * RESULT_OK. Any other value, including 0 when the extra is missing, makes onBackPressed do
     * nothing.
     */
    private int back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_myfav);
        // Runs first so that back is set before any navigation can read it.
        getData();
        initialize();
        implementListener();
        Func.set_title_to_actionbar("My Favorite HBCUs", "", "", mContext, findViewById(R.id.toolbar), true, View.GONE, View.VISIBLE, this);
    }

    void getData() {
        Bundle extras = getIntent().getExtras();
        // Without extras, back keeps its default of 0.
        if (extras != null) back = extras.getInt(KEY_BACK_TYPE, 0);
    }

    /**
     * Overloads the framework setTitle with a String. It needs initialize to have run, because
     * title_tv and toolbar are null until then. It pads the toolbar top by the status bar height
     * and the bottom by 10 px.
     */
    public void setTitle(String title) {
        title_tv.setText(title);
        toolbar.setPadding(0, getStatusBarHeight(mContext), 0, 10);
    }

    private void initialize() {
        edit = findViewById(R.id.edit);
        rv_1 = findViewById(R.id.rv_1);
        loader = findViewById(R.id.loader);
        toolbar = findViewById(R.id.toolbar);
        donate = findViewById(R.id.btn_donate);
        title_tv = toolbar.findViewById(R.id.title_tv);
        mLayoutManager = new LinearLayoutManager(mContext);
        rv_1.setLayoutManager(mLayoutManager);
        adapter = new MyFavAdapter(mContext, Datalist, 0);
        adapter.setCallback(this);
        rv_1.setAdapter(adapter);
        // The first fetch starts only after the adapter is attached, because the response handler
        // calls adapter.notifyDataSetChanged.
        snackbar(1);
    }

    private void implementListener() {
        edit.setOnClickListener(this);
        donate.setOnClickListener(this);
        // A click listener makes the loader clickable, so touches on it stop there. onClick has no
        // case for it.
        loader.setOnClickListener(this);
    }

    /**
     * Only type 1 starts a request. When offline, RETRY calls back with the same type, so the fetch
     * is retried until a connection is found.
     */
    public void snackbar(final int type) {
        if (checkInternetConnection()) {
            if (type == 1) {
                getFavList();
            }
        } else {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar(type);
                }
            });
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    private void getFavList() {
        // hideLoader runs at the end of both onResponse and onFailure, so the loader is hidden
        // whether the request succeeds or fails.
        showLoader();
        call = api.getFavHBCU(SharedPreference.getUserId(mContext));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit gives a null body for non-2xx replies, so those replies raise an
                    // exception here and end in the catch's error snackbar.
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getBoolean("error") == true) {
                        // This message is compared ignoring case and is treated as an empty list,
                        // not an error, so the rows are cleared instead of a dialog being shown.
                        if (object.getString("message").equalsIgnoreCase("No hbcu found")) {
                            Datalist.clear();
                            adapter.notifyDataSetChanged();
                        } else {
                            dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), MyFavouriteHbcus.this);
                        }
                    } else {
                        // Both lists are emptied before parsing, so fetching again after an edit
                        // does not duplicate rows.
                        if (Datalist.size() > 0) {
                            Datalist.clear();
                        }
                        if (otherTypes.size() > 0) {
                            otherTypes.clear();
                        }
                        JSONArray jsonArray = object.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            MyFavModel model = new MyFavModel();
                            // A missing key makes getString throw. That skips the remaining items
                            // and the notify below and goes to the catch.
                            model.setId(jsonObject.getString("id"));
                            model.setTitle(jsonObject.getString("title"));
                            model.setLogo(jsonObject.getString("logo"));
                            model.setPercent(jsonObject.getString("donation_percent"));
                            model.setType(jsonObject.getString("hbcuType"));
                            model.setHbcu(jsonObject.getString("hbcu"));
                            // The type is compared as text. Only "0" counts as the displayed
                            // group, and any other value, including "1", goes to otherTypes.
                            if (jsonObject.getString("hbcuType").equalsIgnoreCase("0")) Datalist.add(model);
                            else otherTypes.add(model);
                        }
                        // Example: three results typed "0", "1", "0" leave two rows in Datalist
                        // and one entry in otherTypes before this redraw.
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showSnackbar(loader, getString(R.string.ERROR_MSG));
                hideLoader();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit:
                setEventName("Clicked on edit percentages button to view & edit the HBCU's percentages");
                // Request code 100. onActivityResult does not check the code, so any RESULT_OK
                // reply triggers a fresh fetch.
                if (Datalist.size() > 0)
                    startActivityForResult(new Intent(MyFavouriteHbcus.this, EditPercent.class), 100);
                else
                    Toast.makeText(mContext, "Please add HBCU first to edit the percentage.", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_donate:
                Bundle bundle = new Bundle();
                bundle.putInt("position", 2);
                bundle.putInt("topDonors", 0);
                Donate donation = new Donate();
                donation.setArguments(bundle);
                // Opens MainActivity with position 2 and topDonors 0 as extras and with
                // FLAG_ACTIVITY_NEW_TASK.
                startActivity(new Intent(mContext, MainActivity.class).putExtra("position", 2).putExtra("topDonors", 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                setEventName("Clicked on donate button for One-Time donation");
                break;
            case R.id.btn_submit:
                // Closes the dialog stored by getFavList. The null check covers the case where no
                // dialog was shown.
                if (dialog != null) dialog.dismiss();
                break;
        }
    }

    @Override
    public void deleteHBCU(String id) {
    }

    @Override
    public void EditPercent(int pos, ArrayList<MyFavModel> data) {
        // Type "0" uses request 300 and type "1" uses 301, each passing the record id and hbcu id
        // with an empty hbcu_type. Any other type starts nothing.
        if (data.get(pos).getType().equalsIgnoreCase("0"))
            startActivityForResult(new Intent(mContext, EditHBCU.class).putExtra("id", data.get(pos).getId())
                    .putExtra("hbcu_id", data.get(pos).getHbcu())
                    .putExtra("hbcu_type", ""), 300);
        else if (data.get(pos).getType().equalsIgnoreCase("1"))
            startActivityForResult(new Intent(mContext, EditHBCU.class).putExtra("id", data.get(pos).getId())
                    .putExtra("hbcu_id", data.get(pos).getHbcu())
                    .putExtra("hbcu_type", ""), 301);
    }

    @Override
    public void addHBCU(int pos, String type) {
        setEventName("Clicked on edit to change the HBCU");
        // Starts EditHBCU with empty ids and the given type, using request 400 for "0" and 401 for
        // "1". Other types are ignored.
        if (type.equalsIgnoreCase("0")) {
            startActivityForResult(new Intent(mContext, EditHBCU.class)
                    .putExtra("id", "")
                    .putExtra("hbcu_id", "")
                    .putExtra("hbcu_type", type), 400);
        } else if (type.equalsIgnoreCase("1")) {
            startActivityForResult(new Intent(mContext, EditHBCU.class)
                    .putExtra("id", "")
                    .putExtra("hbcu_id", "")
                    .putExtra("hbcu_type", type), 401);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the list as it is. Only RESULT_OK fetches the list
        // again, whatever the request code.
        if (resultCode == RESULT_OK) {
            snackbar(1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.help_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.helpBtn:
                // Opens the help screen with position 1.
                startActivity(new Intent(this, HelpScreen.class).putExtra("position", 1));
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        if (back == 1) super.onBackPressed();
        else if (back == 2) {
            // finishAffinity closes this activity and those below it in the task, then
            // MainActivity starts at position 0 with flag 0.
            finishAffinity();
            startActivity(new Intent(mContext, MainActivity.class).putExtra("position", 0).putExtra("flag", 0));
        } else if (back == 3) {
            // Mode 3 ends with RESULT_OK, so a caller that used startActivityForResult can react
            // to it.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }
}
