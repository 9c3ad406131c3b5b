/*
 * Shows the signed-in user's favourite HBCUs in one list and sends taps to the donation,
 * percentage-editing and HBCU-editing screens. After the view is created, initialize binds the
 * list to Datalist and calls snackbar(1), which fetches the favourites through getFavList when the
 * device is online. The response rebuilds Datalist in place, so the adapter, which holds that same
 * list, picks up the change on notifyDataSetChanged. Edit and add actions start EditHBCU or
 * EditPercent for a result, and any RESULT_OK return runs snackbar(1) again to reload. The
 * fragment is also the click listener for its error dialogs, so their button arrives in onClick.
 */
package com.mimevo.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.mimevo.Activities.FavHBCU.EditHBCU;
import com.mimevo.Activities.FavHBCU.EditPercent;
import com.mimevo.Activities.OtherActivities.HelpScreen;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Adapters.MyFavAdapter;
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
 * Acts as the click handler for its own buttons and error dialogs, and as the adapter callback for
 * row actions.
 */
public class MyFav extends BaseFragment implements View.OnClickListener, OnHBCUClickListener {

    Button edit, donate;
    RecyclerView rv_1, rv_2;
    MyFavAdapter adapter;
    /**
     * Shared by reference with the adapter, so it has to be cleared and refilled rather than
     * replaced, or the adapter would keep showing the old rows.
     */
    ArrayList<MyFavModel> Datalist = new ArrayList<>();
    ArrayList<MyFavModel> Datalist1 = new ArrayList<>();
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Holds the most recent error dialog so the dialog's submit button can dismiss it in onClick.
     */
    Dialog dialog;
    GridLayoutManager manager;
    String hbcu_id = "";

    public MyFav() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in the inherited view field because initialize and snackbar look up child views
        // through it.
        view = inflater.inflate(R.layout.frag_myfav, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this call onCreateOptionsMenu never runs, and the help item would not appear.
        setHasOptionsMenu(true);
        // initialize has to run before implementListener, which sets listeners on the buttons and
        // loader that initialize assigns.
        initialize();
        implementListener();
        ((MainActivity) getActivity()).setTitle("My Favorite HBCUs");
    }


    private void initialize() {
        edit = view.findViewById(R.id.edit);
        donate = view.findViewById(R.id.btn_donate);
        rv_1 = view.findViewById(R.id.rv_1);
        loader = view.findViewById(R.id.loader);
        mLayoutManager = new LinearLayoutManager(mContext);
        rv_1.setLayoutManager(mLayoutManager);
        // The adapter receives Datalist itself, so later edits to Datalist are what the list
        // displays.
        adapter = new MyFavAdapter(mContext, Datalist, 0);
        adapter.setCallback(this);
        rv_1.setAdapter(adapter);
        // Starts the first load; when offline this shows the retry prompt instead.
        snackbar(1);
    }

    private void implementListener() {
        edit.setOnClickListener(this);
        donate.setOnClickListener(this);
        // onClick has no case for the loader's id, so a tap on it passes through the switch
        // without effect.
        loader.setOnClickListener(this);
    }

    /**
     * Loads the favourites when online, otherwise offers a retry.
     */
    public void snackbar(final int type) {
        // Only type == 1 starts a fetch; any other value does nothing when online. RETRY calls back
        // with the same type, so the prompt keeps coming back until the device is online or the user
        // ignores it.
        if (checkInternetConnection()) {
            if (type == 1) {
                getFavList();
            }
        } else {
            Snackbar.make(view.findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar(type);

                }
            }).setActionTextColor(Color.WHITE).show();
        }
    }

    /**
     * Fetch the user's favourite HBCUs
     */
    private void getFavList() {
        // The loader is hidden at the end of onResponse, after either branch or a caught
        // exception, and also in onFailure.
        showLoader();
        call = api.getFavHBCU(SharedPreference.getUserId(mContext));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    // response.body() is null for HTTP error codes; the resulting exception goes
                    // to the catch below, the same as a malformed payload.
                    JSONObject object = new JSONObject(response.body().string());

                    // The server reports problems through an "error" flag in the JSON body, not
                    // through the HTTP status.
                    if (object.getBoolean("error")) {

                        // An empty favourites list comes back as this exact message. It is treated
                        // as a valid empty result, so the list is cleared and no dialog is shown.
                        if (object.getString("message").equalsIgnoreCase("No hbcu found")) {
                            Datalist.clear();
                            adapter.notifyDataSetChanged();
                        } else {
                            // Passing this fragment as the listener sends the dialog's button to
                            // the btn_submit case in onClick.
                            dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), MyFav.this);
                        }
                    } else {
                        // Clearing before refilling makes a reload replace the rows instead of
                        // appending duplicates.
                        if (Datalist.size() > 0) {
                            Datalist.clear();
                        }
                        JSONArray jsonArray = object.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            MyFavModel model = new MyFavModel();
                            // Each getString throws if its key is missing, which sends the parse
                            // to the catch with Datalist only partly refilled.
                            model.setId(jsonObject.getString("id"));
                            model.setTitle(jsonObject.getString("title"));
                            model.setLogo(jsonObject.getString("logo"));
                            model.setPercent(jsonObject.getString("donation_percent"));
                            model.setType(jsonObject.getString("hbcuType"));
                            model.setHbcu(jsonObject.getString("hbcu"));
                            // Only entries whose hbcuType is "0" are listed; for example, a result
                            // with two type "0" items and one type "1" item yields two rows.
                            if (jsonObject.getString("hbcuType").equalsIgnoreCase("0"))
                                Datalist.add(model);
                        }
                        adapter.notifyDataSetChanged();

                    }
                } catch (Exception e) {
                    // getString needs an attached context, and the response can arrive after the
                    // fragment has been detached, hence the isAdded check.
                    if (isAdded())
                        showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (isAdded())
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                hideLoader();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case R.id.btn_donate:
                Bundle bundle = new Bundle();
                bundle.putInt("position", 2);
                Donate frag = new Donate();
                frag.setArguments(bundle);
                Func.addFragment((MainActivity) getActivity(), frag, 5, "");
                setEventName("Clicked on donate button for One-Time donation");
                break;
            case R.id.edit:
                setEventName("Clicked on edit percentages button to view & edit the HBCU's percentages");
                // EditPercent opens only when at least one favourite is listed; otherwise a toast
                // asks the user to add one first.
                if (Datalist.size() > 0) {
                    // Request code 100; onActivityResult ignores the code and reloads on any
                    // RESULT_OK.
                    startActivityForResult(new Intent(getActivity(), EditPercent.class), 100);
                } else {
                    Toast.makeText(mContext, "Please add HBCU first to edit the percentage.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void deleteHBCU(String id) {

    }

    @Override
    public void EditPercent(int position, ArrayList<MyFavModel> dataList) {
        // Type "0" rows open EditHBCU with code 300 and include the name; type "1" rows use code
        // 301 without the name. Any other type opens nothing, and both branches send an empty
        // hbcu_type.
        if (dataList.get(position).getType().equalsIgnoreCase("0")) {
            startActivityForResult(new Intent(mContext, EditHBCU.class)
                    .putExtra("id", dataList.get(position).getId())
                    .putExtra("hbcu_id", dataList.get(position).getHbcu())
                    .putExtra("hbcu_name", dataList.get(position).getTitle())
                    .putExtra("hbcu_type", ""), 300);
        } else if (dataList.get(position).getType().equalsIgnoreCase("1")) {
            startActivityForResult(new Intent(mContext, EditHBCU.class)
                    .putExtra("id", dataList.get(position).getId())
                    .putExtra("hbcu_id", dataList.get(position).getHbcu())
                    .putExtra("hbcu_type", ""), 301);
        }

    }


    @Override
    public void addHBCU(int position, String hbcuType) {

        setEventName("Clicked on edit to change the HBCU");
        // Adding sends an empty id and hbcu_id, so EditHBCU gets no existing entry, and passes the
        // type as hbcu_type. Code 400 is used for "0" and 401 for "1"; other types start nothing.
        if (hbcuType.equalsIgnoreCase("0")) {
            startActivityForResult(new Intent(mContext, EditHBCU.class)
                    .putExtra("id", "")
                    .putExtra("hbcu_id", "")
                    .putExtra("hbcu_type", hbcuType), 400);
        } else if (hbcuType.equalsIgnoreCase("1")) {
            startActivityForResult(new Intent(mContext, EditHBCU.class)
                    .putExtra("id", "")
                    .putExtra("hbcu_id", "")
                    .putExtra("hbcu_type", hbcuType), 401);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is handled the same way: a successful return from any screen
        // refetches the list, and a cancelled return leaves it unchanged.
        if (resultCode == Activity.RESULT_OK) {
            snackbar(1);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.help_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.helpBtn) {
            startActivity(new Intent(getActivity(), HelpScreen.class).putExtra("position", 1));
            return true;
        }

        // Other menu items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
