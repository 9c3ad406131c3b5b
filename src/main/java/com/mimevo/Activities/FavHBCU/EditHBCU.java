/*
 * Lets the user pick one school from a searchable three-column grid and save it, either as the
 * replacement for an existing favourite or as a new one. onCreate reads the current choice from
 * the intent, then snackbar(1) loads the list, pre-checks that choice and installs the adapter.
 * Typing filters the adapter, and taps in the grid set hbcu_id and new_hbcu_name. Save routes
 * through snackbar with 2 (edit) when no type was passed, or 3 (add) when one was. A successful
 * edit also starts one read of the user's Firebase record to move the groups entry, the
 * organisation membership and the messaging topic, and the screen finishes without waiting for
 * that read.
 */
package com.mimevo.Activities.FavHBCU;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Adapters.SelectHBCUAdapter;
import com.mimevo.Interfaces.OnHbcuItemClickListener;
import com.mimevo.Models.FirebaseUserData;
import com.mimevo.Models.HBCUModel;
import com.mimevo.R;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.HbcuApplication;
import com.mimevo.Utils.SharedPreference;
import com.mimevo.Utils.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditHBCU extends BaseActivity implements View.OnClickListener, OnHbcuItemClickListener, TextWatcher {

    LinearLayout searchLayout;
    EditText searchEt;
    RecyclerView selectHBCUList;
    TextView text;
    SelectHBCUAdapter adapter;
    GridLayoutManager manager;
    /**
     * id is the favourite record sent with an edit. hbcu_id is the current pick, and hbcu_type,
     * when not empty, makes Save add instead of edit. alreadySelectedHbcuId keeps the id held on
     * entry. hbcu_name is the old title and new_hbcu_name is the title of the last tapped item;
     * only a tap sets it.
     */
    String id="", hbcu_id="",hbcu_type="",alreadySelectedHbcuId="",hbcu_name="",new_hbcu_name="";
    /**
     * The full, unfiltered list of schools; it is rebuilt on each load and is the list that
     * onItemClick unchecks.
     */
    ArrayList<HBCUModel> list = new ArrayList<>();
    /**
     * Holds the latest one-button dialog so that the btn_submit case in onClick can dismiss it.
     */
    Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_hbcu);
        setScreenName("Edit HBCU Screen");
        // Without extras every field stays "", so Save only shows the toast until a tap sets
        // hbcu_id.
        if (getIntent().getExtras() != null) {
            id = getIntent().getStringExtra("id");
            hbcu_id = getIntent().getStringExtra("hbcu_id");
            hbcu_name = getIntent().getStringExtra("hbcu_name");
            hbcu_type = getIntent().getStringExtra("hbcu_type");

            // Kept apart from hbcu_id, which taps overwrite, so the edit can still find the old id
            // in groups and leave the old organisation.
            alreadySelectedHbcuId = hbcu_id;
        }
        Func.set_title_to_actionbar("Select HBCU", "", "Save", mContext, findViewById(R.id.toolbar), true, View.GONE, View.VISIBLE, EditHBCU.this);
        init();
        implementListeners();
    }

    private void init() {
        loader = findViewById(R.id.loader);
        searchEt = findViewById(R.id.searchEt);
        selectHBCUList = findViewById(R.id.selectHBCUList);
        searchLayout = findViewById(R.id.searLayout);
        text = findViewById(R.id.text);
        // Three columns; the decoration below uses the same span count of 3 with 10dp spacing
        // between cells.
        manager = new GridLayoutManager(mContext, 3);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        selectHBCUList.setLayoutManager(manager);
        int spaceP = getResources().getDimensionPixelSize(R.dimen.margin_10dp);
        selectHBCUList.addItemDecoration(new SpaceItemDecoration(3,spaceP,true,0));
        // The load starts only after every view is found, because its callback touches
        // searchLayout, text and the list.
        snackbar(1);
    }

    private void implementListeners() {
        searchEt.addTextChangedListener(this);
        loader.setOnClickListener(this);
    }

    // 1: load list, 2: edit existing HBCU, 3: add HBCU
    public void snackbar(final int type) {
        // When offline, RETRY calls this again with the same type, so the same action is tried
        // again.
        if (checkInternetConnection()) {
            if (type == 1)
                getHBCUList();
            else if (type == 2)
                editHBCU();
            else if (type == 3)
                addHBCU();
        } else
            Snackbar.make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar(type);
                }
            }).setActionTextColor(Color.WHITE).show();
    }

    private void getHBCUList() {
        showLoader();
        // call is held in a field, and each request replaces the one before it.
        call = api.getHbcu(SharedPreference.getUserId(mContext));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit gives a null body for an unsuccessful HTTP status; the
                    // NullPointerException that follows lands in the catch and shows the generic
                    // error.
                    JSONObject ob = new JSONObject(response.body().string());
                    if (ob.getBoolean("error")) {
                        // The server's own message is shown, and the list stays as it was.
                        dialog = DialogUtils.oneButtonDialog(mContext, ob.getString("message"), EditHBCU.this);
                    } else {
                        // Cleared so that a repeat load does not append duplicates.
                        if (list.size() > 0)
                            list.clear();
                        JSONArray array = ob.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject hbcuJson = array.getJSONObject(i);
                            HBCUModel hbcu = new HBCUModel();
                            hbcu.setId(hbcuJson.getString("id"));
                            hbcu.setTitle(hbcuJson.getString("title"));
                            hbcu.setLogo(hbcuJson.getString("logo"));
                            // Every item starts unchecked; the loop below marks the current one.
                            hbcu.setChecked(false);
                            list.add(hbcu);
                        }

                        // Pre-check the entry that matches the current selection so the grid opens
                        // with it marked, and keep its title for leaving its topic. The id
                        // comparison ignores case.
                        for (int i = 0; i < list.size(); i++) {
                            if(list.get(i).getId().equalsIgnoreCase(hbcu_id)){
                                HBCUModel hbcuModel = list.get(i);
                                hbcuModel.setChecked(true);
                                list.set(i,hbcuModel);
                                hbcu_name = hbcuModel.getTitle();
                            }
                        }
                        adapter = new SelectHBCUAdapter(mContext, list);
                        adapter.setItemClick(EditHBCU.this);
                        selectHBCUList.setAdapter(adapter);
                        // Search and the label appear only after a successful load, so typing
                        // always has an adapter to filter.
                        searchLayout.setVisibility(View.VISIBLE);
                        text.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                // Runs after success, a server error or a parse failure alike.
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
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                if (dialog != null)
                    dialog.dismiss();
                break;
            case R.id.titleRightTv:
                // Save decision: hbcu_id "12" with type "" edits (2); hbcu_id "12" with type "1"
                // adds (3); an empty hbcu_id shows the toast.
                if (hbcu_id.length()>0 && hbcu_type.length()==0) {
                    snackbar(2);
                } else if (hbcu_id.length()>0 && hbcu_type.length()>0) {
                    snackbar(3);
                } else {
                    Toast.makeText(mContext, "Please select atleast 1 option.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onItemClick(int position, ArrayList<HBCUModel> list) {
        // position indexes the list the adapter passes in (the filtered view while searching),
        // which shadows the field of the same name. Every item of the full list is unchecked
        // first, so exactly one item stays selected.
        HBCUModel model = list.get(position);
        for (int i = 0; i < this.list.size(); i++) {
            HBCUModel row = this.list.get(i);
            row.setChecked(false);
            this.list.set(i, row);
        }
        HBCUModel picked = list.get(position);
        picked.setChecked(true);
        list.set(position, picked);
        // Save sends this id, so the last tap wins even when it came from a filtered view.
        hbcu_id = list.get(position).getId();
        new_hbcu_name = list.get(position).getTitle();
        Log.e("TAG", "new_hbcu_name_onItemClick: "+new_hbcu_name );
        // Redraws the grid so the check marks follow the new selection.
        if (adapter != null)
        adapter.notifyDataSetChanged();

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filtering is left to the adapter's Filter; before the list has loaded, typing does
        // nothing.
        if (adapter != null)
            adapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void editHBCU() {
        showLoader();
        // Sends the user id, the favourite record id and the newly picked school id.
        call = api.editHbcu(SharedPreference.getUserId(mContext), id, hbcu_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject ob = new JSONObject(response.body().string());
                    if (ob.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, ob.getString("message"), EditHBCU.this);
                    } else {
                        // Reads the user's node once; this listener is not kept after that read.
                        HbcuApplication.getUserRef().child(SharedPreference.getUserId(EditHBCU.this)).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                FirebaseUserData value = dataSnapshot.getValue(FirebaseUserData.class);

                                // The old id is replaced in place, so the new id takes the same
                                // position in groups. The whole list is then written back under
                                // "groups". A record without the old id (none, or a favourite
                                // that is not in groups) is left as it is.
                                int index = value == null || value.getGroups() == null ? -1 : value.getGroups().indexOf(alreadySelectedHbcuId);
                                if (index >= 0) {
                                    value.getGroups().set(index, hbcu_id);

                                    // Writes through the snapshot's own reference, so only the
                                    // "groups" child of this user is replaced.
                                    dataSnapshot.child("groups").getRef().setValue( value.getGroups());
                                    Log.e("groups---", value.getGroups().toString()+"=="+id+"=="+hbcu_id+"=="+alreadySelectedHbcuId);
                                }

                                // Saved without another pick: the membership and topic stay.
                                if (hbcu_id.equals(alreadySelectedHbcuId))
                                    return;

                                //add yourself to new hbcu organisation
                                HbcuApplication.getOrganisationRef().child(hbcu_id).child("members").child(SharedPreference.getUserId(EditHBCU.this)).setValue(SharedPreference.getUserId(EditHBCU.this));

                                //remove yourself from old hbcu organisation
                                HbcuApplication.getOrganisationRef().child(alreadySelectedHbcuId).child("members").child(SharedPreference.getUserId(EditHBCU.this)).removeValue();


                                Log.e("TAG", "new hbcu onDataChange: "+hbcu_name+"  ----  "+new_hbcu_name );

                                // The topic name is the title in lower case with all spaces
                                // removed, so "Some College" becomes "somecollege". The old
                                // school's topic is left and the new one's subscribed.
                                String title=  new_hbcu_name.toLowerCase(Locale.ROOT).replace(" ","");

                                Log.e("TAG", "onResponse: title: "+title );
                                // The old topic name is built with the same lower-case, no-space
                                // rule as the new one.
                                if (hbcu_name != null)
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic("/topics/" + hbcu_name.toLowerCase(Locale.ROOT).replace(" ",""));
                                //subscribe with new hbcu topic

                                FirebaseMessaging.getInstance().subscribeToTopic("/topics/" + (title));

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // Failed to read value
                            }
                        });

                        // Runs right after the Firebase read is started, so the result reaches the
                        // caller before the groups and topic changes are done.
                        setResult(RESULT_OK, new Intent());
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
    private void addHBCU() {
        showLoader();
        // Unlike an edit, an add makes no Firebase membership or topic changes and only finishes
        // on success.
        call = api.adduserhbcu(SharedPreference.getUserId(mContext), "0",hbcu_type, hbcu_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject ob = new JSONObject(response.body().string());
                    if (ob.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, ob.getString("message"), EditHBCU.this);
                    } else {
                        setResult(RESULT_OK, new Intent());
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
}
