/*
 * Shows a three-column grid of HBCUs or organizations fetched from the server, lets the user tick
 * entries, and returns the chosen titles and ids to the caller. The intent extra "key" picks the
 * mode in onCreate. init copies the saved selections from Constants into the working lists and
 * starts the load through snackbar, which offers a retry when offline. The fetch callbacks build
 * the model list, tick entries whose ids are saved and attach an adapter that reports taps to
 * onItemClick. onItemClick applies the selection rules to the shared Constants lists, and the Save
 * case in onClick stores them and finishes with RESULT_OK.
 */
package com.mimevo.Activities.SignUp;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Adapters.SelectHBCUAdapter;
import com.mimevo.Interfaces.OnHbcuItemClickListener;
import com.mimevo.Models.HBCUModel;
import com.mimevo.R;
import com.mimevo.Utils.Constants;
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
 * Lets the user pick HBCUs (keytype 0) or organizations (keytype 1). Taps change only the working
 * lists Constants.ids / orgIds. Those are copied into idsSave / orgIdsSave only when Save is pressed,
 * so leaving by back discards the taps.
 */
public class SelectHBCU extends BaseActivity implements View.OnClickListener, TextWatcher, OnHbcuItemClickListener {

    RecyclerView selectHBCUList;
    GridLayoutManager manager;
    LinearLayout searchLayout;
    Dialog dialog;
    /**
     * Raw value of the "key" extra; stays "" when the intent carries no extras.
     */
    String key = "";
    /**
     * 0 means HBCU mode and 1 means organization mode; every mode-dependent branch below tests
     * this value.
     */
    int keytype = 0;
    EditText searchEt;
    TextView text;
    SelectHBCUAdapter adapter;

    /**
     * Models currently shown in the grid; the HBCU fetch replaces the object, while the
     * organization fetch clears and refills it in place.
     */
    ArrayList<HBCUModel> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_hbcu);

        Bundle extras = getIntent().getExtras();
        // Without extras keytype keeps its default of 0, so the screen opens in HBCU mode.
        if (extras != null) {
            key = getIntent().getStringExtra("key");

            // Matching ignores case ("hbcu" also works); any other value selects organization
            // mode.
            if (key.equalsIgnoreCase("HBCU")) {
                keytype = 0;
            } else {
                keytype = 1;
            }
        }

        if (keytype == 0) {
            // The activity is passed as the click listener, and onClick treats R.id.titleRightTv
            // as the Save action.
            Func.set_title_to_actionbar("Select HBCU", "", "Save", mContext, findViewById(R.id.toolbar), true, View.GONE, View.VISIBLE, this);
        } else {
            Func.set_title_to_actionbar("Select Organization", "", "Save", mContext, findViewById(R.id.toolbar), true, View.GONE, View.VISIBLE, this);
        }

        // init must run first because implementListeners uses searchEt and loader, which init
        // assigns.
        init();
        implementListeners();

        if (keytype == 0) {
            setScreenName("Select HBCU");
        } else {
            setScreenName("Select Organization");
        }

    }

    private void init() {
        loader = findViewById(R.id.loader);
        searchEt = findViewById(R.id.searchEt);
        selectHBCUList = findViewById(R.id.selectHBCUList);
        searchLayout = findViewById(R.id.searLayout);
        text = findViewById(R.id.text);
        // The span of 3 must match spanCount below, or the decoration would space the columns for
        // a different grid.
        manager = new GridLayoutManager(mContext, 3);
        manager.setOrientation(RecyclerView.VERTICAL);
        selectHBCUList.setLayoutManager(manager);
        int spanCount = 3; // 3 columns
        int spacing = getResources().getDimensionPixelSize(R.dimen.margin_10dp);
        boolean includeEdge = true;

        selectHBCUList.addItemDecoration(new SpaceItemDecoration(spanCount, spacing, includeEdge, 0));

        // Clearing before addAll keeps repeated opens from piling up ids: working [a,b,c] with
        // saved [a,b] becomes [a,b].
        Constants.ids.clear();
        Constants.orgIds.clear();

        // Reset the current selection to the saved selection
        Constants.ids.addAll(Constants.idsSave);
        Constants.orgIds.addAll(Constants.orgIdsSave);

        // The type argument matters only because snackbar passes it back to itself on RETRY.
        snackbar(1);

    }

    private void implementListeners() {
        searchEt.addTextChangedListener(this);
        loader.setOnClickListener(this);
    }

    public void snackbar(final int type) {
        // When offline, RETRY calls snackbar again with the same type, so the user can keep
        // retrying until a connection exists; online, the mode picks the endpoint.
        if (checkInternetConnection()) {
            if (keytype == 0) {
                getHBCUList();
            } else {
                getOrgList();
            }

        } else {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackbar(type);
                        }
                    });

            // Changing action button text color
            snackbar.setActionTextColor(Color.WHITE);

            snackbar.show();
        }
    }

    /**
     * Shows the loader, requests the HBCU list for the stored user id, and fills the grid in the
     * callback; every path through the callback hides the loader again.
     */
    private void getHBCUList() {
        showLoader();
        call = api.getHbcu(SharedPreference.getUserId(mContext));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    // A non-success HTTP response gives a null body, so this throws and the catch
                    // shows the generic error instead of a dialog.
                    JSONObject object = new JSONObject(response.body().string());
                    if (!object.getBoolean("error")) {
                        JSONObject obj;
                        // A fresh list each time, so the new adapter never shares rows with a
                        // previous load.
                        list = new ArrayList<>();
                        JSONArray array = object.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            obj = array.getJSONObject(i);
                            HBCUModel model = new HBCUModel();
                            model.setId(obj.getString("id"));
                            model.setTitle(obj.getString("title"));
                            model.setLogo(obj.getString("logo"));
                            list.add(model);
                        }

                        // Mark previously saved selections as checked
                        // (their names replace the working names, so taps left by back go too)
                        Constants.names.clear();
                        // Ids are compared ignoring case, and each matched row is ticked on the
                        // model object itself, so the adapter shows it as selected.
                        for (int i = 0; i < list.size(); i++) {
                            for (int j = 0; j < Constants.idsSave.size(); j++) {
                                if (list.get(i).getId().equalsIgnoreCase(Constants.idsSave.get(j))) {
                                    HBCUModel model = list.get(i);
                                    model.setChecked(true);
                                    Constants.names.add(model.getTitle());
                                    list.set(i, model);
                                }
                            }
                        }

                        // The adapter reports taps back to onItemClick on this activity.
                        adapter = new SelectHBCUAdapter(mContext, list);
                        adapter.setItemClick(SelectHBCU.this);
                        selectHBCUList.setAdapter(adapter);
                        // The search box and its label appear only in HBCU mode; organization mode
                        // hides them.
                        searchLayout.setVisibility(View.VISIBLE);
                        text.setVisibility(View.VISIBLE);

                    } else {
                        // With "error" true, the server's message is shown in a one-button dialog;
                        // its btn_submit case in onClick dismisses it.
                        dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), SelectHBCU.this);
                    }
                } catch (Exception e) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                // Runs after both a successful parse and a caught exception.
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
     * Same flow as getHBCUList, except that it fills the organization lists, clears the existing
     * list in place, uses stable ids and hides the search UI.
     */
    private void getOrgList() {
        showLoader();
        call = api.getOrg(SharedPreference.getUserId(mContext));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    JSONObject object = new JSONObject(response.body().string());
                    if (!object.getBoolean("error")) {
                        JSONObject obj;
                        if (list.size() > 0) {
                            list.clear();
                        }
                        JSONArray array = object.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            obj = array.getJSONObject(i);
                            HBCUModel model = new HBCUModel();
                            model.setId(obj.getString("id"));
                            model.setTitle(obj.getString("title"));
                            model.setLogo(obj.getString("logo"));
                            list.add(model);
                        }

                        // Mark previously saved selections as checked
                        // (their names replace the working names, so taps left by back go too)
                        Constants.orgNames.clear();
                        for (int i = 0; i < list.size(); i++) {
                            for (int j = 0; j < Constants.orgIdsSave.size(); j++) {
                                if (list.get(i).getId().equalsIgnoreCase(Constants.orgIdsSave.get(j))) {
                                    HBCUModel model = list.get(i);
                                    model.setChecked(true);
                                    Constants.orgNames.add(model.getTitle());
                                    list.set(i, model);
                                }
                            }
                        }

                        adapter = new SelectHBCUAdapter(mContext, list);
                        adapter.setItemClick(SelectHBCU.this);
                        // Must be set before setAdapter: RecyclerView refuses to change stable-id
                        // mode once the adapter has registered observers.
                        adapter.setHasStableIds(true);
                        selectHBCUList.setAdapter(adapter);
                        searchLayout.setVisibility(View.GONE);
                        text.setVisibility(View.GONE);
                    } else {
                        dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), SelectHBCU.this);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow behaves like back, so the working lists are not copied into the
        // saved lists.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // titleRightTv is the Save action. HBCU mode requires exactly five ids, or N/A alone,
            // so four or six are both refused. Organization mode needs at least one.
            case R.id.titleRightTv:
                if (keytype == 0) {
                    // && binds tighter than ||, so names.get(0) is read only when exactly one id
                    // is selected: ids [x] with names ["N/A"] saves, while four ids show the
                    // toast.
                    if (Constants.ids.size() > 0 && (Constants.ids.size() == 5 || Constants.ids.size() == 1 && Constants.names.get(0).equalsIgnoreCase("N/A"))) {
                        // Clear then addAll replaces the saved selection instead of appending to
                        // it.
                        Constants.idsSave.clear();
                        Constants.idsSave.addAll(Constants.ids);
                        Intent intent = new Intent();
                        // "name" and "ids" are comma-joined strings built by join; "ids_list" also
                        // sends the id list itself.
                        intent.putExtra("name", join(Constants.names));
                        intent.putExtra("ids", join(Constants.idsSave));
                        intent.putExtra("ids_list", Constants.idsSave);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(mContext, "Please select your 5 HBCUs.", Toast.LENGTH_SHORT).show();
                    }

                } else if (keytype == 1) {

                    // Organization taps always leave exactly one row ticked, so this fails only
                    // when nothing has been tapped or saved yet.
                    if (Constants.orgIds.size() > 0) {
                        Constants.orgIdsSave.clear();
                        Constants.orgIdsSave.addAll(Constants.orgIds);
                        Intent intent = new Intent();
                        // Organization mode returns only the joined strings, without an "ids_list"
                        // extra.
                        intent.putExtra("name", join(Constants.orgNames));
                        intent.putExtra("ids", join(Constants.orgIdsSave));
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(mContext, "Please select atleast 1 option.", Toast.LENGTH_SHORT).show();
                    }
                }


                break;
            case R.id.btn_submit:
                // dialog is null until a server error dialog has been created.
                if (dialog != null){
                    dialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onItemClick(int pos, ArrayList<HBCUModel> hbcuModelArrayList) {
        // The row at pos in the list the adapter passes in is changed on the object itself, so the
        // adapter sees the new checked state without receiving a copy.
        HBCUModel model = hbcuModelArrayList.get(pos);

        if (keytype == 0) {

            if (!model.isChecked()) {
                // Ticking any row while N/A (row 0) is ticked first unticks N/A: ids [na], tap
                // school s, and the result is [s], so N/A and schools never mix.
                if (hbcuModelArrayList.get(0).isChecked() && hbcuModelArrayList.get(0).getTitle().equalsIgnoreCase("N/A")) {
                    HBCUModel notApplicable = hbcuModelArrayList.get(0);
                    notApplicable.setChecked(false);
                    hbcuModelArrayList.set(0, notApplicable);
                    Constants.ids.remove(hbcuModelArrayList.get(0).getId());
                    Constants.names.remove(hbcuModelArrayList.get(0).getTitle());
                }

                // Enforces the cap of five: with four ids the tap adds a fifth, and with five it
                // falls through to the N/A case or the toast.
                if (Constants.ids.size() < 5) {

                    model.setChecked(true);

                    hbcuModelArrayList.set(pos, model);

                    Constants.ids.add(hbcuModelArrayList.get(pos).getId());
                    Constants.names.add(hbcuModelArrayList.get(pos).getTitle());


                    // Ticking N/A while fewer than five schools are ticked clears the schools
                    // through checkItems: ids [a,b,na] become [na].
                    if (pos == 0 && hbcuModelArrayList.get(0).getTitle().equalsIgnoreCase("N/A")) {
                        checkItems(pos,hbcuModelArrayList);
                    }

                } else if (pos == 0 && hbcuModelArrayList.get(0).getTitle().equalsIgnoreCase("N/A")){
                    // N/A is checked first, so checkItems keeps it and clears the five schools.
                    model.setChecked(true);
                    Constants.ids.add(model.getId());
                    Constants.names.add(model.getTitle());
                    checkItems(pos,hbcuModelArrayList);
                } else {
                    // Five schools are ticked and the tapped row is not N/A, so nothing changes.
                    Toast.makeText(mContext, "Oops! You can only select five schools.", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Unticking removes the first list entry equal to the id and to the title.
                model.setChecked(false);
                hbcuModelArrayList.set(pos, model);

                Constants.ids.remove(hbcuModelArrayList.get(pos).getId());
                Constants.names.remove(hbcuModelArrayList.get(pos).getTitle());
            }
        } else if (keytype == 1) {


            // Organization mode is single choice: every row is unticked and its id and name
            // removed, then the tapped row is ticked, so tapping a ticked row leaves it ticked.
            for (int i = 0; i < hbcuModelArrayList.size(); i++) {
                HBCUModel row = hbcuModelArrayList.get(i);
                row.setChecked(false);
                hbcuModelArrayList.set(i, row);

                Constants.orgIds.remove(hbcuModelArrayList.get(i).getId());
                Constants.orgNames.remove(hbcuModelArrayList.get(i).getTitle());
            }


            model.setChecked(true);
            hbcuModelArrayList.set(pos, model);

            Constants.orgIds.add(hbcuModelArrayList.get(pos).getId());
            Constants.orgNames.add(hbcuModelArrayList.get(pos).getTitle());

        }

        // adapter is null until a fetch succeeds; every row is redrawn because a tap can change
        // several rows.
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }

    }


    /**
     * Acts only when the tapped position is 0 and something is selected. It keeps row 0 if it is
     * ticked (otherwise removes it) and unticks every other row, removing their ids and names from
     * the working lists.
     */
    private void checkItems(int pos, ArrayList<HBCUModel> hbcuModelArrayList)
    {

        if (Constants.ids.size() > 0 && pos == 0) {
            for (int i = 0; i < hbcuModelArrayList.size(); i++) {
                HBCUModel model = hbcuModelArrayList.get(i);
                if (i == 0) {

                    if (!model.isChecked()) {
                        model.setChecked(false);
                        hbcuModelArrayList.set(pos, model);

                        Constants.ids.remove(hbcuModelArrayList.get(i).getId());
                        Constants.names.remove(hbcuModelArrayList.get(i).getTitle());
                    }


                } else {
                    model.setChecked(false);
                    hbcuModelArrayList.set(i, model);

                    Constants.ids.remove(hbcuModelArrayList.get(i).getId());
                    Constants.names.remove(hbcuModelArrayList.get(i).getTitle());
                }
            }
        }

    }


    /**
     * Joins the values with commas by adding one after each value and cutting the last: ["a","b"]
     * gives "a,b,", then "a,b"; an empty list gives "".
     */
    private String join(ArrayList<String> values) {
        String joined = "";
        for (int i = 0; i < values.size(); i++) {
            joined += values.get(i) + ",";
        }
        if (joined != null && joined.length() > 0) {
            joined = joined.substring(0, joined.length() - 1);
        }
        return joined;
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Typing before the list loads is ignored because no adapter exists yet; afterwards each
        // change filters the adapter by the current text.
        if (adapter != null)
            adapter.getFilter().filter(s);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
