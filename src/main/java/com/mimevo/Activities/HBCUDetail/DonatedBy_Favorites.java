/*
 * Shows, for one school, either the people who favorited it or the people who donated to it, in a
 * single list screen. onCreate reads the school id and a mode flag from the intent extras, and
 * init binds a vertical RecyclerView to the shared list. init then starts the matching request
 * through snackbar(), which either calls the API or offers a retry when offline. Each request
 * callback parses the JSON into CommentModel rows, refills the list in place, notifies the adapter
 * and switches between the list and the empty-state text.
 */
package com.mimevo.Activities.HBCUDetail;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Adapters.DonatedBy_FavoritesAdapter;
import com.mimevo.Interfaces.OnItemClickListener;
import com.mimevo.Models.CommentModel;
import com.mimevo.Models.UsersModel;
import com.mimevo.R;
import com.mimevo.Utils.Func;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DonatedBy_Favorites extends BaseActivity implements View.OnClickListener, OnItemClickListener {

    RecyclerView commentList;
    TextView noData;
    LinearLayoutManager manager;
    /**
     * Backing rows for the adapter; the request callbacks clear and refill this same instance
     * before calling notifyDataSetChanged.
     */
    ArrayList<CommentModel> list = new ArrayList<>();
    ArrayList<UsersModel> userList = new ArrayList<>();


    DonatedBy_FavoritesAdapter adapter;
    Dialog dialog;
    String hbcu_id = "";
    /**
     * Screen mode: 0 selects favorites, and any other value selects donations, as checked in
     * onCreate and init.
     */
    int type;
//    type = 0 = Favus || type = 1 = Donated

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donated_by__favorites);


        // Without extras, hbcu_id keeps its initial value and type stays 0, so the screen falls
        // back to favorites; getInt also yields 0 when the key is absent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            hbcu_id = extras.getString("hbcu_id");
            type = extras.getInt("type");
        }

        // Must run after type is read, because init passes type to the adapter and uses it to
        // choose which request to start.
        init();

        implementListeners();

        if (type==0){
            Func.set_title_to_actionbar("Favorites", "", "", mContext, findViewById(R.id.toolbar), true, View.GONE, View.GONE,this);
        }else {
            Func.set_title_to_actionbar("Donated By", "", "", mContext, findViewById(R.id.toolbar), true, View.GONE, View.GONE,this);
        }

        setScreenName(type==0 ? "Favorites Screen" : "Donated By Screen");
    }

    private void init() {
        loader = findViewById(R.id.loader);

        commentList = findViewById(R.id.commentList);
        noData = findViewById(R.id.noData);


        manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        commentList.setLayoutManager(manager);

        adapter = new DonatedBy_FavoritesAdapter(mContext, list, type);
        commentList.setAdapter(adapter);


        // Converts the screen mode to snackbar's request code: mode 0 becomes 1 (favorites), and
        // any other mode becomes 2 (donations).
        if (type==0){
            snackbar(1);
        }else {
            snackbar(2);
        }
    }

    private void implementListeners() {
        loader.setOnClickListener(this);
    }

    /*
     * Toolbar home button
     * Moving To previous Activity
     * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Only a click whose id is btn_submit, with a dialog already assigned, has any effect;
        // every other click, including the loader's, is ignored.
        if (v.getId() == R.id.btn_submit){
            if (dialog!=null){
                dialog.dismiss();
            }
        }
    }

    /**
     * Toggles between the list and the message, e.g. (GONE, VISIBLE, msg) shows only the
     * empty-state text.
     */
    private void setViews(int listVisibility, int noDataVisibility, String msg) {
        noData.setVisibility(noDataVisibility);
        commentList.setVisibility(listVisibility);
        noData.setText(msg);
    }

    @Override
    public void onItemClick(int position) {
    }


    /**
     * The parameter shadows the type field and uses 1 for favorites and 2 for donations; any other
     * code does nothing when online. RETRY calls this method again with the same code, so
     * connectivity is checked again before loading.
     */
    private void snackbar(final int type) {
        if (checkInternetConnection()) {
            if (type==1){
                getFavList();

            }else if (type==2){
                getDonatedByList();

            }
        } else {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar(type);
                        }
                    });

            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    private void getDonatedByList() {
        showLoader();
        // The call is kept in the inherited call field, which each new request overwrites.
        call = api.getHbcuDonatedBy(hbcu_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // A true "error" flag is treated as having no donors: the empty-state prompt
                    // is shown and the existing rows are left untouched.
                    if (jsonObject.getBoolean("error")) {
                        setViews(View.GONE, View.VISIBLE, "Be the first to donate to this school!");

                    } else {

                        // Clearing before the refill keeps a repeated load from appending
                        // duplicate rows.
                        if (list.size() > 0) {
                            list.clear();
                        }

                        JSONArray array = jsonObject.getJSONArray("result");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);

                            CommentModel model = new CommentModel();
                            // Only an "anonymous" value equal to "1" (any case) hides the donor;
                            // the name becomes a fixed label, the profile is blanked and the id is
                            // kept. Otherwise first_name "Ada" and last_name "Lee" produce "Ada
                            // Lee".
                            if (object.getString("anonymous").equalsIgnoreCase("1")){
                                model.setFull_name("Anonymous Donor");
                                model.setProfile("");
                                model.setId(object.getString("id"));
                            }else{
                                model.setFull_name(object.getString("first_name") + " " + object.getString("last_name"));
                                model.setProfile(object.getString("profile"));
                                model.setId(object.getString("id"));
                            }
                            // Donation rows also carry the total amount after it passes through
                            // Func.stringFormatter; favorite rows never set it.
                            model.setTotal_amount(Func.stringFormatter(object.getString("total_amount")));
                            list.add(model);
                        }
                        adapter.notifyDataSetChanged();
                        setViews(View.VISIBLE, View.GONE, "");

                    }
                } catch (Exception e) {
                    // Any exception in parsing, such as a missing key or malformed JSON, shows the
                    // generic error and leaves the list as it was before the failure.
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                // Runs after the success, empty and exception paths alike, so the loader is always
                // hidden once a response arrives.
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure never reaches the parsing code; it shows the generic error
                // and hides the loader.
                showSnackbar(loader, getString(R.string.ERROR_MSG));
                hideLoader();

            }
        });
    }

    private void getFavList() {
        showLoader();
        call = api.getHbcuFavouriteBy(hbcu_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // Follows the same flow as the donations request, with its own empty-state
                    // prompt.
                    if (jsonObject.getBoolean("error")) {
                        setViews(View.GONE, View.VISIBLE, "Be the first to favorite this school!");

                    } else {

                        if (list.size() > 0) {
                            list.clear();
                        }

                        JSONArray array = jsonObject.getJSONArray("result");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);

                            CommentModel model = new CommentModel();
                            // Favorites never apply anonymity and store no amount; every row uses
                            // the real name and profile.
                            model.setFull_name(object.getString("first_name") + " " + object.getString("last_name"));
                            model.setProfile(object.getString("profile"));
                            model.setId(object.getString("id"));

                            list.add(model);
                        }
                        adapter.notifyDataSetChanged();
                        setViews(View.VISIBLE, View.GONE, "");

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
}
