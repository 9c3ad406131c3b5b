/*
 * Lets the user pick one organization from a top-donors grid, with search filtering and
 * pull-to-refresh. The hosting activity's intent supplies the current selection as hbcu_id.
 * getTopDonors fetches the list sorted by year or month according to Func.top_donors, rebuilds
 * list in place and checks the row whose id matches hbcu_id. Typing filters the grid through the
 * adapter's Filter, and tapping a row moves the single check mark and updates hbcu_id. The
 * fragment is the click listener for the toolbar, the error dialogs and the adapter rows.
 */
package com.mimevo.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.mimevo.Activities.fundraiserDetails.FundraiserDetailsActivity;
import com.mimevo.Adapters.OrganizationAdapter;
import com.mimevo.Interfaces.OnItemClickListener;
import com.mimevo.Interfaces.OnOgganizationClickedListener;
import com.mimevo.Models.MostLovedModel;
import com.mimevo.R;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.LinearLayoutManagerWithSmoothScroller;
import com.mimevo.Utils.SharedPreference;
import com.mimevo.Utils.SpaceItemDecoration;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrganizationFragment extends BaseFragment implements View.OnClickListener, OnOgganizationClickedListener,
        OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, TextWatcher {

    private LinearLayoutManagerWithSmoothScroller linearLayoutManager;
    RecyclerView myAlumniRvc;
    /**
     * Shared by reference with OrganizationAdapter; each successful load clears and refills it, so
     * the adapter keeps showing this same list.
     */
    private ArrayList<MostLovedModel> list = new ArrayList<>();
    private OrganizationAdapter organizationAdapter;
    private Dialog dialog;
    GridLayoutManager manager;
    String data;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    TextView noClubsTv;
    EditText searchEt;


    String id = "";
    /**
     * Id of the currently checked row. It starts from the intent, is matched against fetched ids
     * to restore the check mark, and changes on each tap.
     */
    String hbcu_id = "";
    String hbcu_type = "";
    /**
     * Copy of the intent's hbcu_id, taken before any tap can change hbcu_id.
     */
    String alreadySelectedHbcuId = "";

    /**
     * Sort parameter for the top-donors request: "year" or "month".
     */
    private String sort = "";

    /**
     * Returns a fragment with an empty arguments bundle.
     */
    public static OrganizationFragment newInstance(String param1, String param2) {
        OrganizationFragment fragment = new OrganizationFragment();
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
        view = inflater.inflate(R.layout.fragment_organization, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These values come from the activity's intent, not from fragment arguments;
        // getStringExtra returns null for any key the extras lack.
        if (getActivity().getIntent().getExtras() != null) {
            id = getActivity().getIntent().getStringExtra("id");
            hbcu_id = getActivity().getIntent().getStringExtra("hbcu_id");
            hbcu_type = getActivity().getIntent().getStringExtra("hbcu_type");

            alreadySelectedHbcuId = hbcu_id;
        }

        // Builds the toolbar with a "Save" action on the right and passes this fragment as its
        // click listener, so taps on it reach onClick.
        Func.set_title_to_actionbar("Select HBCU", "", "Save", mContext
                , view.findViewById(R.id.toolbar), true, View.GONE, View.VISIBLE, this);

        init(view);
        implementListeners();

    }

    private void implementListeners() {

        searchEt.addTextChangedListener(this);
        loader.setOnClickListener(this);

    }


    private void init(View view) {
        searchEt = view.findViewById(R.id.searchEt);
        loader = view.findViewById(R.id.loader);
        myAlumniRvc = view.findViewById(R.id.rv_alumni);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        noClubsTv = view.findViewById(R.id.noClubsTv);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // setViews picks sort before checkInternet starts the fetch. The adapter is created after
        // the request is enqueued, but Retrofit on Android delivers the callback on the main
        // thread, so it runs only after init returns and organizationAdapter is set.
        setViews();
        checkInternet();
        setOrganizationAdapter();

    }

    private void setOrganizationAdapter() {

        manager = new GridLayoutManager(mContext, 3);
        manager.setOrientation(RecyclerView.VERTICAL);

        myAlumniRvc.setLayoutManager(manager);
        myAlumniRvc.setNestedScrollingEnabled(false);

        // The spacing decoration is sized for the grid's three columns, uses margin_10dp in
        // pixels, and includes spacing at the edges.
        int spanCount = 3; // 3 columns
        int spacing = getResources().getDimensionPixelSize(R.dimen.margin_10dp);
        boolean includeEdge = true;
        myAlumniRvc.addItemDecoration(new SpaceItemDecoration(spanCount, spacing, includeEdge, 0));

        organizationAdapter = new OrganizationAdapter(mContext, list, 0);

        myAlumniRvc.setAdapter(organizationAdapter);

    }


    @Override
    public void onClick(View v) {
        // btn_submit is the button of dialogs created with this fragment as listener; it dismisses
        // the last one stored.
        if (v.getId() == R.id.btn_submit) {
            if (dialog != null) {
                dialog.dismiss();
            }
        } else if (v.getId() == R.id.titleRightTv) {
            Toast.makeText(mContext, "Please select atleast 1 option.", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onItemClick(int position) {

        // The details screen receives the tapped position together with the data string.
        Intent intent = new Intent(requireActivity(), FundraiserDetailsActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("position", position);
        startActivity(intent);

    }


    public void checkInternet() {
        if (checkInternetConnection()) {
            getTopDonors();
        } else {
            Snackbar.make(view.findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkInternet();
                }
            }).setActionTextColor(Color.WHITE).show();
        }
    }


    void setViews() {
        // A Func.top_donors value of 1 sorts by year; 0 and every other value sort by month.
        if (Func.top_donors == 1) {
            sort = "year";
        } else if (Func.top_donors == 0) {
            sort = "month";
        } else {
            sort = "month";
        }
    }

    /**
     * Fetch the top donors list
     */
    private void getTopDonors() {
        // The swipe spinner stops at once, and the loader shown next indicates progress instead.
        mSwipeRefreshLayout.setRefreshing(false);

        // Here, values other than 0 or 1 leave sort as setViews set it.
        if (Func.top_donors == 1) {
            sort = "year";
        } else if (Func.top_donors == 0) {
            sort = "month";
        }

        showLoader();
        call = api.getTopDonors(SharedPreference.getUserId(mContext), sort);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    JSONObject object = new JSONObject(response.body().string());

                    // The server reports problems in the body's error flag. The message is shown
                    // in a dialog, and the current list is kept.
                    if (object.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), OrganizationFragment.this);

                        hideLoader();

                    } else {
                        JSONObject jsonObject = object.getJSONObject("result");
                        if (list.size() > 0) {
                            list.clear();
                        }

                        // Rows come from the donations array inside result, not from result
                        // itself.
                        JSONArray donations = jsonObject.getJSONArray("donations");
                        for (int j = 0; j < donations.length(); j++) {
                            JSONObject donation = donations.getJSONObject(j);

                            MostLovedModel mostLovedModel = new MostLovedModel();
                            mostLovedModel.setId(donation.getString("id"));
                            mostLovedModel.setTitle(donation.getString("title"));
                            mostLovedModel.setLogo(donation.getString("logo"));
                            mostLovedModel.setHbcuId(donation.getString("organid"));
                            mostLovedModel.setDonation_amount(Func.stringFormatter(donation.getString("donation_amount")));
                            // Every row starts unchecked; the pass below restores the check mark
                            // for the saved id.
                            mostLovedModel.setChecked(false);
                            list.add(mostLovedModel);

                            organizationAdapter.notifyDataSetChanged();

                        }

                        // Restores the selection after a load. For example, with hbcu_id "12", the
                        // row whose id is "12" is checked; ids compare case-insensitively, and a
                        // null or unmatched hbcu_id leaves every row unchecked.
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getId().equalsIgnoreCase(hbcu_id)) {
                                MostLovedModel model = list.get(i);
                                model.setChecked(true);
                                list.set(i, model);
                            }
                        }

                        organizationAdapter.setItemClick(OrganizationFragment.this);

                        hideLoader();
                    }


                } catch (Exception e) {
                    // The loader is hidden before the isAdded check, so it is cleared even when
                    // the fragment is detached; getString needs an attached context.
                    hideLoader();
                    if (isAdded())
                        showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }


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
    public void onRefresh() {
        // A pull reruns the connectivity check, and when online the fetch as well.
        checkInternet();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (organizationAdapter != null) {
            // Each keystroke filters on the full current text; Filter runs the work off the main
            // thread, and the adapter publishes the result.
            organizationAdapter.getFilter().filter(s);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }


    /**
     * Selection is single: every row of the full list is unchecked first, then the tapped row is
     * checked. dataList is whatever list the adapter passes in, which may be the filtered view.
     */
    @Override
    public void onItemClick(int position, ArrayList<MostLovedModel> dataList) {
        MostLovedModel model = dataList.get(position);
        for (int i = 0; i < list.size(); i++) {
            MostLovedModel item = list.get(i);
            item.setChecked(false);
            list.set(i, item);
        }

        MostLovedModel item = dataList.get(position);
        item.setChecked(true);
        dataList.set(position, item);

        // hbcu_id follows the tap, so a later refresh restores this selection.
        hbcu_id = dataList.get(position).getId();

        if (organizationAdapter != null) {
            organizationAdapter.notifyDataSetChanged();
        }
    }
}
