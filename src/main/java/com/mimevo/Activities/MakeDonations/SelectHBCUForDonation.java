/*
 * Lets the user pick one HBCU from a server-loaded grid, narrow the grid with a search box, and
 * then either donate the amount from the intent (screen types 1 and 3) or hand the chosen HBCU
 * back to the calling screen. onCreate reads the extras, builds the grid, and starts the list
 * fetch through snackbar(1). onItemClick records the pick in hbcu_id and hbcu_name. The donate
 * button opens a confirm dialog, and its yes button leads through snackbar(2) to donateAmount.
 * Each dialog gets this activity as its listener, so its buttons come back to onClick by view id,
 * and the single dialog field always holds the latest one.
 */
package com.mimevo.Activities.MakeDonations;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Adapters.SelectHBCUAdapter;
import com.mimevo.Interfaces.OnHbcuItemClickListener;
import com.mimevo.Models.HBCUModel;
import com.mimevo.R;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.SharedPreference;
import com.mimevo.Utils.SpaceItemDecoration;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener, grid item listener and search-box text watcher, so one instance
 * receives every event this screen handles.
 */
public class SelectHBCUForDonation extends BaseActivity implements View.OnClickListener, OnHbcuItemClickListener, TextWatcher {
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_SCREEN_TYPE = "screen_type";
    public static final String KEY_CHALLENGE_ID = "challenge_id";
    /**
     * Read from KEY_SCREEN_TYPE. A value of 1 means a one-time donation, 3 means a challenge
     * donation, and any other value, including the default 0, only returns the selection.
     */
    int screen_type = 0;
    TextView text;
    Button donateBtn;
    ArrayList<HBCUModel> list = new ArrayList<>();
    Dialog dialog;
    /**
     * hbcu_id and hbcu_name stay empty until an item is tapped. totalAmount is filled only after a
     * successful challenge donation.
     */
    String totalAmount = "", hbcu_id = "", amount = "", hbcu_name = "", challenge_id;
    EditText searchEt;
    SelectHBCUAdapter adapter;
    RecyclerView selectHBCUList;
    GridLayoutManager manager;
    /**
     * Stays 0 unless the intent carries it, and is passed on to MainActivity after a one-time
     * donation succeeds.
     */
    private int topDonors;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_hbcufor_donation);
        setScreenName("Select HBCU for donation screen");

        // Must run before init, because init builds the prompt text and the button label from
        // amount and screen_type.
        getData();

        init();

        implementListeners();

        Func.set_title_to_actionbar("Select HBCU", "", "", mContext, findViewById(R.id.toolbar), true, View.GONE, View.GONE, this);
    }

    void getData() {
        if (getIntent().getExtras() != null) {
            amount = getIntent().getStringExtra(KEY_AMOUNT);
            screen_type = getIntent().getIntExtra(KEY_SCREEN_TYPE, 0);
            Log.e("TAG", "getData: "+screen_type );
            if (getIntent().hasExtra("topDonors")) {
                topDonors = getIntent().getIntExtra("topDonors", 0);
            }
            // screen type 3: donation for a challenge
            if (screen_type == 3) {
                // The challenge id is read only for screen type 3, so it stays null for the other
                // types.
                challenge_id = getIntent().getStringExtra(KEY_CHALLENGE_ID);

            }
        }
    }

    private void init() {
        text = findViewById(R.id.text);
        loader = findViewById(R.id.loader);
        searchEt = findViewById(R.id.searchEt);
        donateBtn = findViewById(R.id.donateBtn);
        selectHBCUList = findViewById(R.id.selectHBCUList);
        // Lays the HBCUs out three per row, top to bottom. The decoration below must use the same
        // span count of 3 so its spacing lines up with the columns.
        manager = new GridLayoutManager(mContext, 3);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        selectHBCUList.setLayoutManager(manager);
        int spanCount = 3; // 3 columns
        int spacing = getResources()
                .getDimensionPixelSize(R.dimen.margin_10dp);
        boolean includeEdge = true;
        selectHBCUList.addItemDecoration(new SpaceItemDecoration(spanCount, spacing, includeEdge, 0));
        text.setText("Select the HBCU, to whom you want to \ndonate $" + amount + ".");

        // screen types 1 (one-time) and 3 (challenge) donate here; others only return the selection
        if (screen_type == 1 || screen_type == 3) {
            donateBtn.setText("Donate");
        } else {
            donateBtn.setText("Submit");
        }

        // Starts loading the list as soon as the views exist, or shows the offline snackbar
        // instead.
        snackbar(1);
    }

    private void implementListeners() {
        searchEt.addTextChangedListener(this);
        loader.setOnClickListener(this);
        donateBtn.setOnClickListener(this);
    }

    /**
     * Runs network work only when online. Type 1 fetches the HBCU list and any other type submits
     * the donation. When offline, RETRY calls this method again with the same type, so the user
     * can keep retrying until a connection exists.
     */
    public void snackbar(final int type) {
        if (checkInternetConnection()) {
            if (type == 1) {
                getHBCUList();
            } else {
                donateAmount();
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

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.donateBtn) {
            if (screen_type == 1 || screen_type == 3) {
                // The "0" prefix keeps parseInt from failing on an empty count: "" becomes "0" and
                // gives 0, while "2" becomes "02" and gives 2. Only one-time donations with two or
                // more cards go to card selection. A single card, or any challenge donation, goes
                // straight to confirmation.
                if (amount.length() > 0 && screen_type == 1 && Integer.parseInt("0" + SharedPreference.getCardCount(mContext)) > 1) {
                    // With several linked cards the user picks the card (SelectCard check "1").
                    startActivity(new Intent(mContext, SelectCard.class).putExtra("amount", amount).putExtra("id", hbcu_id).putExtra("check", "1"));
                } else if (amount.length() > 0) {
                    dialog = DialogUtils.twoButtonDialog(mContext, "Do you really want to donate this amount?", this);
                    setEventName("Clicked on donate button for One-Time donation");
                }
            } else {
                // For screen types other than 1 and 3, no donation is made here; the caller
                // receives the picked name and id in the result intent.
                setResult(RESULT_OK, new Intent().putExtra("hbcu_name", hbcu_name).putExtra("hbcu_id", hbcu_id));
                finish();
                setEventName("Clicked on donate button for One-Time donation");
            }
        } else if (view.getId() == R.id.yes) {
            if (dialog != null) {
                dialog.dismiss();
                snackbar(2);
            }
        } else if (view.getId() == R.id.OK) {
            if (dialog != null) {
                dialog.dismiss();
                if (screen_type == 3) {
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else {
                    finishAffinity();
                    startActivity(new Intent(mContext, MainActivity.class)
                            .putExtra("position", 2)
                            .putExtra("flag", 2)
                            .putExtra("topDonors", topDonors)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
            }
        } else if (view.getId() == R.id.btn_submit) {
            if (dialog != null) {
                dialog.dismiss();
                snackbar(1);
            }
        }
    }

    @Override
    public void onItemClick(int position, ArrayList<HBCUModel> arrayList) {
        // Indexes into the list the adapter passes in, which may be a filtered one. Every entry is
        // unchecked first, so at most one item stays checked.
        HBCUModel model = arrayList.get(position);
        for (int i = 0; i < arrayList.size(); i++) {
            model = arrayList.get(i);
            model.setChecked(false);
            arrayList.set(i, model);
            hbcu_id = "";
        }
        model = arrayList.get(position);
        model.setChecked(true);
        arrayList.set(position, model);
        hbcu_id = arrayList.get(position).getId();
        hbcu_name = arrayList.get(position).getTitle();


        // Redraws the grid so the old check mark disappears and the new one shows.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Once an HBCU with a non-empty id is picked, the button is enabled and recolored. Nothing
        // on this screen turns it off again.
        if (hbcu_id.length() > 0) {
            donateBtn.setEnabled(true);
            donateBtn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The adapter is null until the list has loaded, so typing before then filters nothing.
        if (adapter != null) {
            adapter.getFilter().filter(s);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void getHBCUList() {
        showLoader();
        // Stores the request in the shared call field, which donateAmount later overwrites.
        call = api.getHbcu(SharedPreference.getUserId(mContext));

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), SelectHBCUForDonation.this);
                    } else {
                        // Clears the list before refilling it, so a retried fetch does not add
                        // duplicate entries.
                        if (list.size() > 0) {
                            list.clear();
                        }
                        JSONArray jsonArray = object.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            HBCUModel model = new HBCUModel();
                            model.setId(jsonObject.getString("id"));
                            model.setTitle(jsonObject.getString("title"));
                            model.setLogo(jsonObject.getString("logo"));
                            model.setChecked(false);

                            list.add(model);
                        }

                        // A new adapter is built on every load, which drops any earlier filter and
                        // check state.
                        adapter = new SelectHBCUAdapter(mContext, list);
                        adapter.setItemClick(SelectHBCUForDonation.this);
                        selectHBCUList.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                // Runs on every path through onResponse, so the loader never stays visible after a
                // reply.
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showSnackbar(loader, getString(R.string.ERROR_MSG));
                hideLoader();
            }
        });
    }

    private void donateAmount() {
        showLoader();
        // Only types 1 and 3 build a request. This method is reached only from the confirm dialog,
        // and that dialog opens only for those two types.
        if (screen_type == 1) {
            call = api.oneTimeDonation(SharedPreference.getUserId(mContext),
                    SharedPreference.getCardId(mContext),
                    hbcu_id,
                    amount);
        } else if (screen_type == 3) {
            call = api.challengeDonation(
                    SharedPreference.getUserId(mContext),
                    SharedPreference.getCardId(mContext),
                    hbcu_id,
                    amount, "",
                    challenge_id
            );
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getBoolean("error")) {
                        showSnackbar(loader, object.getString("message"));
                    } else {
                        // Shows the success dialog; its OK button is handled in onClick.
                        dialog = DialogUtils.showDialog(mContext, SelectHBCUForDonation.this);
                        if (screen_type == 3) {
                            JSONObject jsonObject = object.getJSONObject("result");
                            // For a challenge donation, the running total is read from
                            // result.total.amount.
                            totalAmount = jsonObject.getJSONObject("total").getString("amount");
                        }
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
