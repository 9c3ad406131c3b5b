/*
 * Shows the user's saved payment cards and lets them add a card, remove one after confirming, or
 * make one the default. getList fetches the cards from the server and refills the shared list in
 * place for the adapter. It also stores the card count and the default card's id in
 * SharedPreference. Adapter callbacks arrive in removeOrDefault, which saves the chosen card and
 * action in fields. removeOrMakeCardDefault then reads those fields, so they must be set before it
 * runs. Each successful change, and each card added through AddCard, reloads the list.
 */
package com.mimevo.Activities.Settings;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Activities.SignUp.AddCard;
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

public class LinkedCards extends BaseActivity implements View.OnClickListener, OnDigitItemClickListener,RemoveOrMakeDefaultListner {
    private RecyclerView linkedCradRv;
    /**
     * The adapter is built on this same instance, so clearing and refilling it before
     * notifyDataSetChanged is what updates the visible rows.
     */
    private ArrayList<LinkedCard> list = new ArrayList<>();
    private LinkedCardAdapter adapter;
    private TextView no_data;
    private FloatingActionButton addCard;
    Dialog dialog;
    Dialog confirmDialog;
    /**
     * card_id, cardToken, remove and defaultMake hold the pending action. The Snackbar retry in
     * removeOrMakeCardDefault re-reads them, so a retry acts on the most recently chosen card.
     */
    private String card_id;
    private String cardToken;
    Boolean remove = false;
    Boolean defaultMake=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linked_cards);
        setScreenName("Linked Cards Screen");
        // init must run first: emptyAdapters and implementListeners use the views it looks up, and
        // checkInternet(1) then starts the first load.
        init();
        emptyAdapters();
        implementListeners();
        checkInternet(1);
        Func.set_title_to_actionbar("Linked Cards","","",mContext, findViewById(R.id.toolbar),true,View.GONE,View.GONE, LinkedCards.this);
    }

    public void init() {
        loader=findViewById(R.id.loader);
        no_data = findViewById(R.id.no_data);
        linkedCradRv = findViewById(R.id.linkedCradRv);
        addCard = findViewById(R.id.addCard);
    }

     void emptyAdapters() {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        linkedCradRv.setLayoutManager(manager);
        // Passes the activity as the remove/make-default listener; setItemClick below registers it
        // a second time, for taps on items.
        adapter = new LinkedCardAdapter(mContext, list, 0,LinkedCards.this);
        linkedCradRv.setAdapter(adapter);
        adapter.setItemClick(LinkedCards.this);
    }

    private void implementListeners() {
        loader.setOnClickListener(LinkedCards.this);
        addCard.setOnClickListener(LinkedCards.this);
    }
    /**
     * type chooses what to do once online, and only 1 does anything (it loads the list). RETRY
     * calls this method again with the same type, so it keeps offering to retry while there is no
     * connection.
     */
    private void checkInternet(final int type) {
        if (checkInternetConnection()) {
            if(type==1){
                getList();
            }
        } else {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkInternet(type);
                }
            });
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        }
    }
    private void removeOrMakeCardDefault() {
        if (checkInternetConnection()) {
            removeOrMakeDefault(remove,card_id,cardToken,defaultMake);
        } else {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeOrMakeCardDefault();
                }
            });
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    /**
     * Shows the loader and requests the cards for the stored user id. If the "error" flag is
     * false, the "result" array is parsed into LinkedCard objects.
     */
    private void getList() {
    showLoader();
        call = api.getLinkedCard(SharedPreference.getUserId(mContext));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    Log.e("response_cards---", object + "");
                    if (object.getBoolean("error")) {
                        hideLoader();
                        showSnackbar(loader, object.getString("message"));
                    } else {
                        JSONArray jsonArray = object.getJSONArray("result");
                        // Clearing first makes a reload replace the old cards instead of adding
                        // duplicates after them.
                        if (list.size() > 0) {
                            list.clear();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            LinkedCard card = new LinkedCard();
                            card.setId(jsonObject.getString("id"));
                            card.setCard_num(jsonObject.getString("card_num"));
                            card.setCard_token(jsonObject.getString("card_token"));
                            card.setCard_type(jsonObject.getString("card_type"));
                            card.setName_on_card(jsonObject.getString("name_on_card"));
                            card.setIs_default(jsonObject.getString("is_default"));
                            card.setCard_id(jsonObject.getString("card_id"));
                            list.add(card);
                        }
                        if (list.size() > 0) {
                            adapter.updatedAdapter(list);
                            adapter.notifyDataSetChanged();
                            no_data.setVisibility(View.GONE);
                            linkedCradRv.setVisibility(View.VISIBLE);
                        } else {
                            adapter.notifyDataSetChanged();
                            no_data.setVisibility(View.VISIBLE);
                        }

                        // The count is stored as text, so three cards store "3".
                        SharedPreference.setCardCount("" + list.size(), mContext);
                        // Donations use the list's default card.
                        String defaultCardId = "";
                        // Every card whose is_default equals "1" overwrites the id, so if several
                        // are flagged the last one wins. If cards A ("0") and B ("1") arrive, B's
                        // getId is stored; the value stays empty when none is flagged.
                        for (LinkedCard card : list) {
                            if (card.getIs_default().equals("1")) {
                                defaultCardId = card.getId();
                            }
                        }
                        SharedPreference.setCardId(defaultCardId, mContext);
hideLoader();

                    }
                } catch (Exception e) {
                    // Any JSON problem lands here, such as a missing key or a non-boolean "error",
                    // and so does a body that cannot be read. The loader is still hidden.
                    hideLoader();
                    showSnackbar(loader,getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("Error", t.getMessage());
                showSnackbar(loader,getString(R.string.ERROR_MSG));
                hideLoader();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addCard:
                setEventName("Clicked to add a new card");
                // Request code 200 is the value onActivityResult checks before it reloads the
                // list.
                startActivityForResult(new Intent(LinkedCards.this, AddCard.class).putExtra("check", 2), 200);
                break;
            // btn_submit belongs to the one-button error dialog that removeOrMakeDefault opens, so
            // this case only closes it.
            case R.id.btn_submit:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;

            // The confirmed action starts before the dialog closes; the request runs
            // asynchronously either way.
            case R.id.yes:
                removeOrMakeCardDefault();
                if (confirmDialog!=null){
                    confirmDialog.dismiss();
                }

                break;
            case R.id.no:
                if (confirmDialog!=null){
                    confirmDialog.dismiss();
                }
                break;

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onItemClick(int position) {
        // Every item click opens the add-card screen, whatever the position.
        setEventName("Clicked to add a new card");
        startActivityForResult(new Intent(LinkedCards.this, AddCard.class).putExtra("check", 2), 200);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 200 triggers a reload; cancelling AddCard changes
        // nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 200) {
             checkInternet(1);
            }
        }
    }
    /**
     * Turns each boolean into the API's flag text: "1" when true, otherwise an empty string.
     */
    private void removeOrMakeDefault(Boolean remove, String source_Id, String cardToken, Boolean defaultMake) {
        String remove_value="";
        String make_default="";
        if (remove){
            remove_value="1";
        }
        if (defaultMake){
            make_default="1";
        }
        showLoader();
        call = api.removeOrDefault(SharedPreference.getUserId(mContext),remove_value,source_Id,cardToken,make_default);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getBoolean("error")) {
                        // The server's message is shown in a dialog whose button is handled by
                        // onClick's btn_submit case. On success the whole list is fetched again,
                        // which shows the loader once more.
                        dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), LinkedCards.this::onClick);
                    } else {
                        checkInternet(1);
                    }
                }catch (Exception e) {
                    showSnackbar(loader,getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                // Runs after the success, error and exception paths alike.
                hideLoader();
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showSnackbar(loader,getString(R.string.ERROR_MSG));
                hideLoader();
            }
        });
    }

    @Override
    public void removeOrDefault(Boolean remove, Boolean defaultMake,  String token, String id) {
        this.remove = remove;
        this.defaultMake = defaultMake;
        this.cardToken = token;
        this.card_id = id;
        if (remove){
            confirmDialog = DialogUtils.twoButtonDialog(mContext, "Do you really want to remove card?",  LinkedCards.this);
        }else if (defaultMake){
            removeOrMakeCardDefault();
        }
    }
}
