/*
 * Loads the user's favourite schools, lists those whose hbcuType is "0", and sends their
 * percentages once they total exactly 100. getFavList fills Datalist and builds MyFavAdapter over
 * it. The update button checks adapter.addSum(), and at 100 getIds joins the ids, types and
 * percentages into comma lists kept in fields. snackbar(2) then passes those fields to
 * UpdatePercentApi, which finishes with RESULT_OK on success. A server error shows its message in
 * a dialog; a failed request or bad response shows the generic error snackbar.
 */
package com.mimevo.Activities.FavHBCU;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Adapters.MyFavAdapter;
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

public class EditPercent extends BaseActivity implements View.OnClickListener {

    Button update;
    RecyclerView rv_1,rv_2;
    LinearLayoutManager mLayoutManager,manager;
    MyFavAdapter adapter;
    /**
     * The same list is given to the adapter and later read by getIds, so the percentages sent are
     * the ones held in these models.
     */
    ArrayList<MyFavModel> Datalist = new ArrayList<>();
    /**
     * Filled by getIds and read in snackbar's update branch, so RETRY resends the same values.
     */
    String id="", percent="",hbcu_type="";
    Dialog dialog;
    String overMsg= "Oops! Your total percentage may not exceed 100%";
    String underMsg= "Oops! Your total percentage may not be less than 100%";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editpercent);
        setScreenName("Edit HBCU percentage Screen");
        initialize();
        implementListener();

        Func.set_title_to_actionbar("Edit Percentages", "", "", mContext, findViewById(R.id.toolbar), true, View.GONE, View.GONE, EditPercent.this);


    }

    private void initialize() {
        update=findViewById(R.id.update);
        rv_1=findViewById(R.id.rv_1);
        loader = findViewById(R.id.loader);

        mLayoutManager = new LinearLayoutManager(mContext);
        rv_1.setLayoutManager(mLayoutManager);
        // The load starts once the list and loader are found, because its callback uses both.
        snackbar(1);

    }

    private void implementListener() {
        update.setOnClickListener(this);
        loader.setOnClickListener(this);
    }

    // 1: load favourites, otherwise: update percentages
    public void snackbar(final int type) {
        // Any type other than 1 sends the update with whatever id, percent and hbcu_type hold at
        // that moment.
        if (checkInternetConnection()) {
            if (type == 1)
                getFavList();
            else
                UpdatePercentApi(percent,id,hbcu_type);
        } else
            Snackbar.make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar(type);
                }
            }).setActionTextColor(Color.WHITE).show();
    }

    private void getFavList() {

        showLoader();
        call = api.getFavHBCU(SharedPreference.getUserId(mContext));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject ob = new JSONObject(response.body().string());
                    if (ob.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, ob.getString("message"), EditPercent.this);
                    } else {
                        // Cleared so that a repeat load does not append duplicates.
                        if (Datalist.size() > 0)
                            Datalist.clear();
                        JSONArray array = ob.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject favJson = array.getJSONObject(i);
                            MyFavModel model = new MyFavModel();
                            model.setId(favJson.getString("id"));
                            model.setTitle(favJson.getString("title"));
                            model.setLogo(favJson.getString("logo"));
                            model.setPercent(favJson.getString("donation_percent"));
                            model.setType(favJson.getString("hbcuType"));
                            model.setHbcu(favJson.getString("hbcu"));
                            // Only rows with hbcuType "0" are shown; a row typed "1" is parsed but
                            // dropped, so it is never totalled or sent.
                            if(favJson.getString("hbcuType").equalsIgnoreCase("0"))
                            Datalist.add(model);
                        }

                        adapter = new MyFavAdapter(mContext, Datalist,1);
                        rv_1.setAdapter(adapter);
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

    private void UpdatePercentApi(String percent, String ids, String type) {
        showLoader();
        Log.e("update",percent+"=="+ids);
        // Argument order here is ids, then percentages, then user id, then types.
        call = api.updatePercent(ids, percent, SharedPreference.getUserId(mContext),type);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject ob = new JSONObject(response.body().string());
                    if (ob.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, ob.getString("message"), EditPercent.this);
                    } else {
                        setResult(RESULT_OK,new Intent());
                        finish();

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

    /**
     * Example: favourites with ids 5 and 9, types 0 and 0, percentages 60 and 40 give id "5,9",
     * hbcu_type "0,0" and percent "60,40". All three fields are reset first, so an earlier attempt
     * leaves nothing behind.
     */
    private void getIds(ArrayList<MyFavModel> favourites) {
        id = "";
        percent = "";
        hbcu_type = "";
        for (int i = 0; i < favourites.size(); i++) {
            id = id + favourites.get(i).getId() + ",";
            hbcu_type = hbcu_type + favourites.get(i).getType() + ",";

            // Only the exact string "0" is refused; the dialog shows and the method returns before
            // any request is sent.
            if(favourites.get(i).getPercent().equalsIgnoreCase("0")){
                dialog = DialogUtils.oneButtonDialog(mContext, "You can not provide zero percent.", EditPercent.this);
                return;
            }
            percent = percent + favourites.get(i).getPercent() + ",";
        }
        // Each value was followed by a comma, so only the last character is dropped.
        if (id != null && id.length() > 0) {
            StringBuilder trimmed = new StringBuilder(id);
            trimmed.deleteCharAt(id.length() - 1);
            id = trimmed.toString();
        }

        if (percent != null && percent.length() > 0) {
            StringBuilder trimmed = new StringBuilder(percent);
            trimmed.deleteCharAt(percent.length() - 1);
            percent = trimmed.toString();
        }

        if (hbcu_type != null && hbcu_type.length() > 0) {
            StringBuilder trimmed = new StringBuilder(hbcu_type);
            trimmed.deleteCharAt(hbcu_type.length() - 1);
            hbcu_type = trimmed.toString();
        }


        // An empty list leaves all three strings empty, and nothing is sent.
        if (id.length() > 0 && percent.length() > 0 && hbcu_type.length() > 0) {
            snackbar(2);
        }
        Log.e("percentages", " " + percent);
        Log.e("ids", " " + id);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.update:
                // The total must be exactly 100 before anything is sent. Below or above 100 shows
                // the matching message and leaves the values unchanged. Before the list has
                // loaded there is nothing to send.
                if (adapter == null)
                    break;
                // Example: 60 and 40 sum to 100 and go on to getIds; 60 and 30 give 90 and show
                // underMsg.
                if (adapter.addSum() == 100.0) {
                    getIds(Datalist);
                } else if (adapter.addSum() < 100.0) {
                    dialog= DialogUtils.oneButtonDialog(mContext, underMsg, EditPercent.this);
                } else if (adapter.addSum() > 100.0) {
                    dialog= DialogUtils.oneButtonDialog(mContext, overMsg, EditPercent.this);
                }

                break;

            case R.id.btn_submit:
                if(dialog!=null)
                    dialog.dismiss();
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
