/*
 * Lists the user's linked cards and, once one is tapped and confirmed, sends a donation of the
 * type chosen by the "check" extra: one-time for 1 or 3, recurring for 2, and spare change for 4.
 * onCreate reads amount, hbcu_id, reoccur_id and check from the intent, and init starts loading
 * cards through snackbar(1). A row tap stores card_id and opens a confirm dialog. Its yes button
 * routes through snackbar to donate, addReoccurAmount or spareChangeDonation. Each request shows a
 * result dialog, and the OK button on that dialog restarts MainActivity with a position and flag
 * chosen by check.
 */
package com.mimevo.Activities.MakeDonations;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Adapters.LinkedCardAdapter;
import com.mimevo.Interfaces.OnDigitItemClickListener;
import com.mimevo.Interfaces.RemoveOrMakeDefaultListner;
import com.mimevo.Models.LinkedCard;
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

public class SelectCard extends BaseActivity implements View.OnClickListener, OnDigitItemClickListener, RemoveOrMakeDefaultListner {

    RecyclerView linkedCradRv;
    LinkedCardAdapter adapter;
    LinearLayoutManager manager;
    /**
     * This list is shared with LinkedCardAdapter: getList refills it in place and notifies the
     * adapter.
     */
    ArrayList<LinkedCard> list = new ArrayList<>();
    Dialog dialog;
    String hbcu_id = "";
    String amount = "";
    String check = "";
    /**
     * Empty until a row is tapped. Requests on the yes path are only sent once this is non-empty.
     */
    String card_id = "";
    String reoccur_id = "";
    /**
     * For example, an id of "7/12" gives reoccur_id "7" and hbcu_id "12". Without a slash,
     * reoccur_id stays "".
     */
    String[] idParts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linked_cards);
        setScreenName("Select Card screen");
        if (getIntent().getExtras() != null) {
            amount = getIntent().getStringExtra("amount");
            // "id" is either "reoccurId/hbcuId" or just the hbcu id
            if (getIntent().getStringExtra("id").contains("/")) {
                idParts = getIntent().getStringExtra("id").split("/");
                reoccur_id = idParts[0];
                hbcu_id = idParts[1];
            } else {
                hbcu_id = getIntent().getStringExtra("id");
            }
            check = getIntent().getStringExtra("check");
        }
        init();
        implementListeners();
        Func.set_title_to_actionbar("Select Card", "", "", mContext, findViewById(R.id.toolbar), true, View.GONE, View.GONE, this);
    }

    // initialize the views of the layout
    public void init() {
        loader = findViewById(R.id.loader);
        linkedCradRv = findViewById(R.id.linkedCradRv);
        manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        linkedCradRv.setLayoutManager(manager);
        // The adapter holds the same list instance, which is why getList fills it in place instead
        // of replacing it.
        adapter = new LinkedCardAdapter(mContext, list, 1, this);
        linkedCradRv.setAdapter(adapter);
        adapter.setItemClick(this);

        // Cards start loading as soon as the views exist, or the user is offered a retry snackbar
        // when offline.
        snackbar(1);
    }

    // implementing listener on views
    private void implementListeners() {
        loader.setOnClickListener(this);
    }


    /**
     * The type codes are 1 to load cards, 2 for a one-time donation, 3 for a recurring donation
     * and 4 for spare change. RETRY repeats the same type.
     */
    private void snackbar(final int type) {
        if (checkInternetConnection()) {
            if (type == 1) {
                getList();
            } else if (type == 2) {
                donate();

            } else if (type == 3) {
                addReoccurAmount();

            } else if (type == 4) {
                spareChangeDonation();
            }
        } else {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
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
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            if (dialog != null) {
                dialog.dismiss();
            }
        } else if (v.getId() == R.id.yes) {
            if (dialog != null) {
                dialog.dismiss();
                // The three checks are separate ifs, but the check values do not overlap, so at
                // most one request starts. If check is some other value, nothing is sent, yet the
                // event below is still logged.
                if (card_id.length() > 0 && (check.equalsIgnoreCase("1") || check.equalsIgnoreCase("3"))) {
                    snackbar(2);
                }
                if (card_id.length() > 0 && check.equalsIgnoreCase("2")) {
                    snackbar(3);
                }
                if (card_id.length() > 0 && check.equalsIgnoreCase("4")) {
                    snackbar(4);
                }

                setEventName("Clicked on donate button for donation");

            }

        } else if (v.getId() == R.id.OK) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // The check value maps to these MainActivity extras: 1 gives position 2 and flag 2, 2
            // gives position 2 and flag 1, 3 gives position 5 and flag 0, and 4 gives position 3
            // and flag 0.
            finishAffinity();
            if (check.equalsIgnoreCase("1")) {
                startActivity(new Intent(this, MainActivity.class).putExtra("position", 2).putExtra("flag", 2).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } else if (check.equalsIgnoreCase("2")) {
                startActivity(new Intent(this, MainActivity.class).putExtra("position", 2).putExtra("flag", 1).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } else if (check.equalsIgnoreCase("3")) {
                startActivity(new Intent(this, MainActivity.class).putExtra("position", 5).putExtra("flag", 0).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } else if (check.equalsIgnoreCase("4")) {
                startActivity(new Intent(this, MainActivity.class).putExtra("position", 3).putExtra("flag", 0).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }


        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow behaves the same as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }


    @Override
    public void onItemClick(int pos) {
        // pos indexes the same list the adapter displays, so the stored card_id matches the tapped
        // row.
        card_id = list.get(pos).getId();
        dialog = DialogUtils.twoButtonDialog(mContext, "Do you really want to donate this amount?", this);


    }

    @Override
    public void removeOrDefault(Boolean remove, Boolean defaultMake, String token, String id) {

    }


    private void donate() {
        showLoader();
        // Unlike DonateToHBCU, this sends the card the user chose rather than the card id stored
        // in SharedPreference.
        call = api.oneTimeDonation(SharedPreference.getUserId(mContext), card_id, hbcu_id, amount);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), SelectCard.this);
                    } else {
                        dialog = DialogUtils.showDialog(mContext, SelectCard.this);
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


    private void getList() {
        showLoader();
        call = api.getLinkedCard(SharedPreference.getUserId(mContext));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), SelectCard.this);
                    } else {
                        JSONArray jsonArray = object.getJSONArray("result");
                        // Clearing first means a retry or a reload does not add the cards twice.
                        if (list.size() > 0) {
                            list.clear();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            LinkedCard linkedCard = new LinkedCard();
                            // getString throws if any of these keys is missing. That ends the
                            // parse in the catch, and notifyDataSetChanged is skipped.
                            linkedCard.setId(jsonObject.getString("id"));
                            linkedCard.setCard_num(jsonObject.getString("card_num"));
                            linkedCard.setCard_token(jsonObject.getString("card_token"));
                            linkedCard.setCard_type(jsonObject.getString("card_type"));
                            linkedCard.setName_on_card(jsonObject.getString("name_on_card"));
                            list.add(linkedCard);

                        }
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

    private void addReoccurAmount() {
        showLoader();
        // The stored recurrence type is turned into a string by appending "". reoccur_id is ""
        // when the id extra had no slash.
        call = api.addReoccurringDonation(SharedPreference.getUserId(mContext), amount, reoccur_id, hbcu_id, SharedPreference.getReoccurType(mContext) + "", card_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), SelectCard.this);
                    } else {
                        dialog = DialogUtils.showDialog(mContext, SelectCard.this);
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


    private void spareChangeDonation() {
        showLoader();
        // This uses the same error and success handling as donate; a success dialog's OK goes to
        // MainActivity with position 3.
        call = api.spareChangeDonation(SharedPreference.getUserId(mContext), amount, card_id, hbcu_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), SelectCard.this);
                    } else {
                        dialog = DialogUtils.showDialog(mContext, SelectCard.this);
                    }


                } catch (Exception e) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                // The loader is hidden whether the response was parsed or an exception was caught.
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
