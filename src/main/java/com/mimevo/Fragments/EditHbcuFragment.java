/*
 * Lets the user pick one HBCU from a grid loaded from the server, then saves the pick either by
 * editing an existing link or by adding a new one. onViewCreated reads the intent extras. After
 * that, hbcu_id follows the current pick and alreadySelectedHbcuId keeps the starting value.
 * getHBCUList fills the list and checks the starting item, and onItemClick moves that single
 * check. The toolbar Save goes through snackbar, which runs editHBCU when hbcu_type is empty and
 * addHBCU otherwise. Each successful save sets RESULT_OK and finishes the activity; editHBCU also
 * rewrites the user's groups and moves the membership between organisation nodes.
 */
package com.mimevo.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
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

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A single instance serves as the toolbar and dialog click listener, the grid's item-click
 * callback and the search box's text watcher.
 */
public class EditHbcuFragment extends BaseFragment implements View.OnClickListener, OnHbcuItemClickListener, TextWatcher {

    Dialog dialog;
    SelectHBCUAdapter adapter;
    GridLayoutManager manager;
    RecyclerView selectHBCUList;
    EditText searchEt;
    LinearLayout searchLayout;

    public EditHbcuFragment() {
        // Required empty public constructor
    }


    /**
     * Neither parameter is stored and the bundle stays empty, because every input is read from the
     * host activity's intent in onViewCreated.
     */
    public static EditHbcuFragment newInstance(String param1, String param2) {
        EditHbcuFragment fragment = new EditHbcuFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_edit_hbcu, container, false);
    }

    TextView text;
    /**
     * These start as empty strings so that the length checks in onClick work when the activity was
     * started without extras.
     */
    String id = "", hbcu_id = "", hbcu_type = "", alreadySelectedHbcuId = "";

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity().getIntent().getExtras() != null) {
            id = getActivity().getIntent().getStringExtra("id");
            hbcu_id = getActivity().getIntent().getStringExtra("hbcu_id");
            hbcu_type = getActivity().getIntent().getStringExtra("hbcu_type");
            // Kept apart from hbcu_id, which changes on every tap, so editHBCU can still find the
            // old group entry and the old organisation membership.
            alreadySelectedHbcuId = hbcu_id;
        }
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // This fragment is passed as the listener, and onClick treats R.id.titleRightTv as the
        // Save action.
        Func.set_title_to_actionbar("Select HBCU", "", "Save", mContext, toolbar, true, View.GONE, View.VISIBLE, this);
        init(view);
        implementListeners();
    }

    ArrayList<HBCUModel> list = new ArrayList<>();

    private void init(View view) {
        loader = view.findViewById(R.id.loader);
        searchEt = view.findViewById(R.id.searchEt);
        selectHBCUList = view.findViewById(R.id.selectHBCUList);
        searchLayout = view.findViewById(R.id.searLayout);
        text = view.findViewById(R.id.text);
        // Three columns; SpaceItemDecoration gets the same count of 3, so the two values must
        // change together or the spacing will not line up.
        manager = new GridLayoutManager(mContext, 3);
        manager.setOrientation(RecyclerView.VERTICAL);
        selectHBCUList.setLayoutManager(manager);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.margin_10dp);
        selectHBCUList.addItemDecoration(new SpaceItemDecoration(3, spacingInPixels, true, 0));
        // Loads the list straight away, or shows the retry bar when offline.
        snackbar(1);
    }

    private void implementListeners() {
        searchEt.addTextChangedListener(this);
        loader.setOnClickListener(this);
    }

    /**
     * Online, type 1 loads the list, 2 edits and 3 adds, and any other value does nothing.
     * Offline, a RETRY action calls this again with the same type, so each tap checks the
     * connection again.
     */
    public void snackbar(final int type) {
        if (checkInternetConnection()) {
            if (type == 1)
                getHBCUList();
            else if (type == 2)
                editHBCU();
            else if (type == 3) {
                addHBCU();
            }
        } else {
            Snackbar snackbar = Snackbar.make(getView().findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar(type);
                }
            });

            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        }
    }


    private void getHBCUList() {
        showLoader();
        call = api.getHbcu(SharedPreference.getUserId(mContext));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // The dialog gets this fragment as its listener; its R.id.btn_submit button is
                    // handled in onClick, which dismisses it.
                    if (jsonObject.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, jsonObject.getString("message"), EditHbcuFragment.this);
                    } else {
                        // Cleared first so that a reload does not append a second copy of every
                        // item.
                        if (list.size() > 0)
                            list.clear();

                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject hbcu = jsonArray.getJSONObject(i);

                            HBCUModel model = new HBCUModel();
                            model.setId(hbcu.getString("id"));
                            model.setTitle(hbcu.getString("title"));
                            model.setLogo(hbcu.getString("logo"));
                            model.setChecked(false);
                            list.add(model);
                        }
                        // Checks each item whose id matches hbcu_id, ignoring case. For example,
                        // hbcu_id "7" with ids "3", "7", "9" checks only the middle item.
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getId().equalsIgnoreCase(hbcu_id)) {
                                HBCUModel model = list.get(i);
                                model.setChecked(true);
                                list.set(i, model);
                            }
                        }
                        // A new adapter is built on every load. The search box and label appear
                        // only after a successful load, so filtering always has data behind it.
                        adapter = new SelectHBCUAdapter(mContext, list);
                        adapter.setItemClick(EditHbcuFragment.this);
                        selectHBCUList.setAdapter(adapter);
                        searchLayout.setVisibility(View.VISIBLE);
                        text.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                    // Retrofit gives a null body for a non-2xx response, so those responses end up
                    // here as well, along with any JSON parse error.
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                // Runs after both the success and the error branch, so the loader never stays
                // visible after a response.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the home arrow, goes back.
        getActivity().onBackPressed();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titleRightTv:
                // A pick with no type edits, and a pick with a type adds. For example, hbcu_id "5"
                // with hbcu_type "" goes to snackbar(2), and "5" with "2" goes to snackbar(3). An
                // empty hbcu_id only shows the toast.
                if (hbcu_id.length() > 0 && hbcu_type.length() == 0)
                    snackbar(2);
                else if (hbcu_id.length() > 0 && hbcu_type.length() > 0)
                    snackbar(3);
                else
                    Toast.makeText(mContext, "Please select atleast 1 option.", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_submit:

                if (dialog != null)
                    dialog.dismiss();

                break;
        }
    }


    @Override
    public void onItemClick(int position, ArrayList<HBCUModel> list) {
        HBCUModel model = list.get(position);
        // Clears every check and then sets the one at position, so at most one item in this list
        // is checked. The list comes from the adapter, and hbcu_id is read from it at the same
        // position.
        for (int i = 0; i < list.size(); i++) {
            HBCUModel item = list.get(i);
            item.setChecked(false);
            list.set(i, item);
        }
        HBCUModel selected = list.get(position);
        selected.setChecked(true);
        list.set(position, selected);

        // Only the field changes; nothing is sent until Save.
        hbcu_id = list.get(position).getId();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (adapter != null) {
            // Filters on every keystroke. Before the first load the adapter is null, so typing has
            // no effect.
            adapter.getFilter().filter(charSequence);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    private void editHBCU() {
        showLoader();
        // Sends the user id, the record id from the intent and the newly picked hbcu_id.
        call = api.editHbcu(SharedPreference.getUserId(mContext), id, hbcu_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, jsonObject.getString("message"), EditHbcuFragment.this);
                    } else {
                        // One read of the user's record. Its callback runs later, independently of
                        // the finish below.
                        HbcuApplication.getUserRef()
                                .child(SharedPreference.getUserId(getContext()))
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapShot) {
                                        FirebaseUserData userData = dataSnapShot.getValue(FirebaseUserData.class);
                                        // -1 when the record, or its groups list, is missing, or
                                        // when the old id is not in the list. For example, groups
                                        // ["3","7"] with an old id of "7" gives 1.
                                        int indexOfChange = userData == null || userData.getGroups() == null ? -1 : userData.getGroups().indexOf(alreadySelectedHbcuId);
                                        // A record without the old id is left as it is.
                                        if (indexOfChange >= 0) {
                                            userData.getGroups().set(indexOfChange, hbcu_id);
                                            // Writes the whole updated list back over the record's
                                            // groups child.
                                            dataSnapShot.child("groups").getRef().setValue(userData.getGroups());
                                            Log.e("groups---", userData.getGroups().toString() + "==" + id + "==" + hbcu_id + "==" + alreadySelectedHbcuId);
                                        }
                                        // Saved without another pick: the membership stays.
                                        if (hbcu_id.equals(alreadySelectedHbcuId))
                                            return;
                                        // Members are keyed by user id, with the same id as the
                                        // value. The new membership is added before the old one is
                                        // removed. The screen has closed by now, so the user id is
                                        // read through the kept activity.
                                        HbcuApplication.getOrganisationRef().child(hbcu_id).child("members").child(SharedPreference.getUserId(mContext)).setValue(SharedPreference.getUserId(mContext));
                                        HbcuApplication.getOrganisationRef().child(alreadySelectedHbcuId).child("members").child(SharedPreference.getUserId(mContext)).removeValue();
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });

                        // setResult and finish run as soon as the read is registered, without
                        // waiting for it to complete.
                        Intent intent = new Intent();
                        mContext.setResult(Activity.RESULT_OK, intent);
                        mContext.finish();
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
        // Sends "0" in the second argument, along with the type and id passed in through the
        // intent.
        call = api.adduserhbcu(SharedPreference.getUserId(mContext), "0", hbcu_type, hbcu_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.getBoolean("error")) {
                        // Error messages use the same one-button dialog, dismissed through
                        // onClick.
                        dialog = DialogUtils.oneButtonDialog(mContext, jsonObject.getString("message"), EditHbcuFragment.this);
                    } else {
                        Intent intent = new Intent();
                        mContext.setResult(Activity.RESULT_OK, intent);
                        mContext.finish();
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
