/*
 * Shows a ranking of organisations by donations, with the total raised, for either the current
 * month or the current year. The period choice lives in the shared Func.top_donors flag (1 for
 * year, 0 for month). setViews reads that flag to set the sort string and the toggles, and
 * onCheckedChanged writes it before fetching again. Start-up, toggle switches, pull-to-refresh and
 * RETRY all go through checkInternet(1) to getTopDonors. getTopDonors sends the user id and sort,
 * then fills the total, a period label built from the server's UTC time in local time, and the
 * list behind the adapter.
 */
package com.mimevo.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.mimevo.Activities.OtherActivities.HelpScreen;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Activities.UserAndChat.chat.PostHbcuDetails;
import com.mimevo.Adapters.MostLovedHBCUAdapter;
import com.mimevo.Interfaces.OnItemClickListener;
import com.mimevo.Models.MostLovedModel;
import com.mimevo.R;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.SharedPreference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopDonors extends BaseFragment implements View.OnClickListener, OnItemClickListener, CompoundButton.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener {

    private TextView totalTv, periodTv, totalDonationtv, nodata;
    private ToggleButton yearly, monthly;
    private RecyclerView listRv;
    private NestedScrollView nested;
    /**
     * Holds "month" or "year" once setViews has run. It is sent as the sort parameter and also
     * picks the header texts in onResponse.
     */
    private String sort = "";
    private Dialog dialog;
    private MostLovedHBCUAdapter topDonorsAdapter;
    /**
     * The same list object is handed to the adapter and is only ever cleared and refilled in
     * place, never reassigned.
     */
    private ArrayList<MostLovedModel> topDonorslist = new ArrayList<>();
    /**
     * Both patterns are identical, so uTCToLocal keeps the text layout and only shifts the clock
     * from UTC to the device's time zone.
     */
    private String dateFormatInPut = "yyyy-MM-dd HH:mm:ss";
    private String dateFomratOutPut = "yyyy-MM-dd HH:mm:ss";
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public TopDonors() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the inherited view field so init and checkInternet can look up children later.
        view = inflater.inflate(R.layout.top_donors, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Required for onCreateOptionsMenu to be called, which adds the help item.
        setHasOptionsMenu(true);
        init();
        // setViews runs before implementListener, so setting the toggles here fires no listener.
        // The single start-up fetch then comes from checkInternet(1).
        setViews();
        setEmptyAdapter();
        implementListener();
        checkInternet(1);
        ((MainActivity) getActivity()).setTitle("D9 Rankings");
    }

    private void init() {
        loader = view.findViewById(R.id.loader);
        nodata = view.findViewById(R.id.nodata);
        yearly = view.findViewById(R.id.yearly);
        listRv = view.findViewById(R.id.listRv);
        nested = view.findViewById(R.id.nested);
        totalTv = view.findViewById(R.id.totalTv);
        monthly = view.findViewById(R.id.monthly);
        periodTv = view.findViewById(R.id.periodTv);
        totalDonationtv = view.findViewById(R.id.totalDonationtv);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLy);
        mSwipeRefreshLayout.setOnRefreshListener(this);

    }

    void setEmptyAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        listRv.setLayoutManager(layoutManager);
        listRv.setNestedScrollingEnabled(false);
        topDonorsAdapter = new MostLovedHBCUAdapter(mContext, topDonorslist, 0);
        listRv.setAdapter(topDonorsAdapter);
        topDonorsAdapter.setOnItemClickListener(this);
    }

    void setViews() {
        // Any value besides 1 and 0 also selects month, so monthly is the fallback view.
        if (Func.top_donors == 1) {
            sort = "year";
            yearly.setChecked(true);
            monthly.setChecked(false);
        } else if (Func.top_donors == 0) {
            sort = "month";
            yearly.setChecked(false);
            monthly.setChecked(true);
        } else {
            sort = "month";
            yearly.setChecked(false);
            monthly.setChecked(true);
        }
    }

    private void implementListener() {
        loader.setOnClickListener(this);
        yearly.setOnCheckedChangeListener(this);
        monthly.setOnCheckedChangeListener(this);

        nested.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                nested.getChildAt(nested.getChildCount() - 1);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.help_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.helpBtn) {
            startActivity(new Intent(getActivity(), HelpScreen.class).putExtra("position", 4));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        // Loader clicks also arrive here and change nothing; only the dialog's submit button
        // dismisses the dialog.
        if (v.getId() == R.id.btn_submit) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The two toggles act as a radio pair. Checking one unchecks the other, which re-enters
        // here with isChecked false and is ignored, so each switch triggers a single fetch. Tapping a
        // checked toggle again leaves both off and fetches nothing.
        if (compoundButton.getId() == R.id.yearly) {
            if (isChecked) {
                monthly.setChecked(false);
                // The flag is written before the fetch because getTopDonors reads it to choose
                // sort.
                Func.top_donors = 1;
                /// add top donors
                checkInternet(1);
                setEventName("Clicked to view yearly Divine 9");
            }
        } else if (compoundButton.getId() == R.id.monthly) {
            if (isChecked) {
                yearly.setChecked(false);
                Func.top_donors = 0;
                // add top donors
                checkInternet(1);
                setEventName("Clicked to view monthly Divine 9");
            }
        }
    }

    /**
     * Show Snackbar as per type
     */
    public void checkInternet(final int type) {
        // Only type 1 starts a fetch; any other type does nothing while online.
        if (checkInternetConnection()) {
            if (type == 1) {
                getTopDonors();
            }
        } else {
                // Offline, a pull-to-refresh spinner stops here; RETRY fetches again.
                mSwipeRefreshLayout.setRefreshing(false);
                // The snackbar is anchored to R.id.line1 inside this fragment's own view.
                final Snackbar snackbar = Snackbar
                        .make(view.findViewById(R.id.line1), getString(R.string.NO_INTERNET),
                                Snackbar.LENGTH_LONG)
                        .setAction("RETRY", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                checkInternet(type);
                            }
                        });

                snackbar.setActionTextColor(Color.WHITE);
                snackbar.show();
        }
    }

    /**
     * top donors data...
     */
    private void getTopDonors() {
        // A pull-to-refresh spinner is stopped as soon as the request starts, leaving the loader
        // as the only progress sign.
        if (mSwipeRefreshLayout != null) {
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
        // sort is derived from the flag again on each fetch. For a flag other than 1 or 0 it keeps
        // the value setViews gave it.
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
                    Log.e("TAG","onResponse: "+object);
                    if (object.getBoolean("error")) {
                        // The loader hides before the dialog opens; the totals and list keep
                        // whatever the previous successful fetch showed.
                        hideLoader();
                        dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), TopDonors.this);
                    } else {
                        JSONObject jsonObject = object.getJSONObject("result");

                        // A total sent as JSON null is read back by getString as the text "null"
                        // and shows as $0. Any other value goes through Func.stringFormatter and
                        // gets a dollar sign.
                        if (!jsonObject.getString("total").equals(null) && !jsonObject.getString("total").equalsIgnoreCase("null") && jsonObject.getString("total") != null) {
                            totalDonationtv.setText("$" + Func.stringFormatter(jsonObject.getString("total")));
                        } else {
                            totalDonationtv.setText("$0");
                        }



                        /// Convert Utc Date time To LocalTime
                        String timeLocal = uTCToLocal(dateFormatInPut,dateFomratOutPut,jsonObject.getString("utc_time"));
                        Log.e("TAG","onResponse:localDateTime "+timeLocal);
                        // The local string is parsed back into a Date because DateFormat.format
                        // needs a Date to give the full month name and the four-digit year. A UTC
                        // time late on a month's last day can therefore fall in the next month on
                        // the device.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = null;
                        try {
                             date = simpleDateFormat.parse(timeLocal);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        String month = (String) DateFormat.format("MMMM",date);   //June
                        String year = (String) DateFormat.format("yyyy",date);   //2019

                        // Month mode shows the month name and year, for example "June 2019"; year
                        // mode shows the year alone.
                        if (sort.equalsIgnoreCase("month")) {
                            totalTv.setText("Total Raised for HBCUs");
                            periodTv.setText(month+" "+year);
                        } else if (sort.equalsIgnoreCase("year")) {
                            totalTv.setText("Total Raised For the Year");
                            periodTv.setText(year);
                        }

                        // Clearing before the loop makes each reply replace the rows instead of
                        // adding to the earlier ones.
                        if (topDonorslist.size() > 0) {
                            topDonorslist.clear();
                        }
                        JSONArray array = jsonObject.getJSONArray("donations");
                        // Each donation needs id, title, logo, organid and donation_amount. A
                        // missing key throws, and the catch shows the error snackbar.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject data = array.getJSONObject(i);
                            MostLovedModel model = new MostLovedModel();
                            model.setId(data.getString("id"));
                            model.setTitle(data.getString("title"));
                            model.setLogo(data.getString("logo"));
                            model.setHbcuId(data.getString("organid"));
                            model.setDonation_amount(Func.stringFormatter(data.getString("donation_amount")));
                            topDonorslist.add(model);
                        }

                        // An empty donations array shows the nodata text in place of the list, and
                        // the adapter is notified only when there are rows.
                        if (topDonorslist.size() > 0) {
                            nodata.setVisibility(View.GONE);
                            listRv.setVisibility(View.VISIBLE);
                            topDonorsAdapter.notifyDataSetChanged();
                        } else {
                            nodata.setVisibility(View.VISIBLE);
                            listRv.setVisibility(View.GONE);
                        }
                        hideLoader();
                    }
                } catch (Exception e) {
                    hideLoader();
                    // isAdded guards getString, which needs an attached fragment; hideLoader above
                    // runs either way.
                    if (isAdded()) {
                        showSnackbar(loader, getString(R.string.ERROR_MSG));
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (isAdded()) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                }
                hideLoader();
            }
        });
    }


    /**
     * Most loved item click
     */
    @Override
    public void onItemClick(int position) {
        // position is used directly as an index into topDonorslist.
        Log.e("TAG", "onItemClick: " + topDonorslist.get(position).getHbcuId());
        // organid was stored as hbcuId, so the detail screen receives the organisation's id along
        // with a marker that it was opened from this ranking.
        startActivity(new Intent(mContext, PostHbcuDetails.class)
                .putExtra("hbcu_id", topDonorslist.get(position).getHbcuId())
                .putExtra("type", "organisation")
                .putExtra("chat", false)
                .putExtra("open","top_donors"));
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh reruns the same fetch. getTopDonors stops the spinner when online, and
        // checkInternet stops it when offline.
        checkInternet(1);
    }

    /**
     * Convert UTC to Local
     */

    public static String uTCToLocal(String dateFormatInPut, String dateFomratOutPut, String datesToConvert) {

        // The input is read as UTC and written in the device's default zone. For example, 10:00:00
        // UTC becomes 15:30:00 on a device set to UTC+5:30, with the same pattern on both sides.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormatInPut);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat outputFormat = new SimpleDateFormat(dateFomratOutPut);
        outputFormat.setTimeZone(TimeZone.getDefault());

        Date date;
        try {
            date = sdf.parse(datesToConvert);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }

        return outputFormat.format(date);
    }
}
