/*
 * Shows a ranked list of HBCU donation entries for the current month or year, together with that
 * period's total donations. On view creation it binds the widgets, picks the period from the
 * shared Func.most_loved flag, attaches an adapter over the list field and wires listeners, then
 * requests data. The two toggles, swipe-to-refresh and the Snackbar retry all funnel into
 * checkInternet, which calls getMostLovedHBCUList. Its callback refills the shared list in place,
 * notifies the adapter and turns the server's UTC time into local month and year labels. Tapping a
 * row opens the detail screen with that row's fields and its position as the ranking.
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
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.mimevo.Activities.HBCUDetail.HBCUDetails;
import com.mimevo.Activities.OtherActivities.HelpScreen;
import com.mimevo.Activities.OtherActivities.MainActivity;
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

public class MostLoved extends BaseFragment implements OnItemClickListener,View.OnClickListener, CompoundButton.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView listRv;
    /**
     * Shared by reference with the adapter, so it is cleared and refilled in place and never
     * replaced; notifyDataSetChanged then shows the new rows.
     */
    private ArrayList<MostLovedModel> list = new ArrayList<>();
    private MostLovedHBCUAdapter adapter;
    private Dialog dialog;
    private ToggleButton yearly, monthly;
    private TextView totalDonationtv,totalTv,periodTv,nodata;
    /**
     * Period sent to the API, either "month" or "year"; the response callback also reads it to
     * pick the labels.
     */
    private String sort="";
    private NestedScrollView nested;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Input and output patterns are the same, so uTCToLocal changes only the time zone and not the
     * text layout.
     */
    private String dateFormatInPut = "yyyy-MM-dd HH:mm:ss";
    private String dateFomratOutPut = "yyyy-MM-dd HH:mm:ss"; // Date format you need

    public MostLoved() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_mostloved, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called and the help item never
        // appears.
        setHasOptionsMenu(true);
        init();
        // setViews runs before implementListener, so checking the toggles here fires no
        // onCheckedChanged and no extra request; the single load comes from checkInternet(1) at
        // the end, after the adapter exists.
        setViews();
        setEmptyAdapter();
        implementListener();
        checkInternet(1);
        ((MainActivity)getActivity()).setTitle("Most Loved HBCUs");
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

    void setEmptyAdapter(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listRv.setLayoutManager(layoutManager);
        listRv.setNestedScrollingEnabled(false);
        adapter = new MostLovedHBCUAdapter(mContext, list, 1);
        adapter.setOnItemClickListener(this);
        listRv.setAdapter(adapter);
    }

    /**
     * Maps Func.most_loved to the period: 1 gives "year" and the yearly toggle, while 0 or any
     * other value gives "month" and the monthly toggle.
     */
    void setViews(){
        if(Func.most_loved==1){
            sort="year";
            yearly.setChecked(true);
            monthly.setChecked(false);
        } else if(Func.most_loved==0){
            sort="month";
            yearly.setChecked(false);
            monthly.setChecked(true);
        }else{
            sort="month";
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
                // Last child of the scroll view; currently unused.
                View view = nested.getChildAt(nested.getChildCount() - 1);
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
        if (item.getItemId() == R.id.helpBtn) {
            startActivity(new Intent(getActivity(), HelpScreen.class).putExtra("position",3));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives the OK tap of the error dialog, which is built with this fragment as its listener;
     * it dismisses the dialog if one was shown.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            if (dialog != null){
                dialog.dismiss();
            }
        }
    }

    /**
     * A toggle acts only when it turns on: it unchecks the other toggle, stores the period in
     * Func.most_loved, reloads and logs an event. The other toggle's resulting unchecked callback
     * is ignored because isChecked is false, so one tap causes one request.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.getId() == R.id.yearly) {
            if (isChecked) {
                monthly.setChecked(false);
                Func.most_loved=1;
                checkInternet(1);
                setEventName("Clicked to view yearly Most Loved HBCUs");
            }
        } else if (compoundButton.getId() == R.id.monthly) {
            if (isChecked) {
                yearly.setChecked(false);
                Func.most_loved=0;
                checkInternet(1);
                setEventName("Clicked to view monthly Most Loved HBCUs");
            }
        }
    }

    /**
     * Only type 1 starts a load when online. When offline, the Snackbar's RETRY calls this method
     * again with the same type, so retries repeat until a connection is found.
     */
    public void checkInternet(final int type) {
        if (checkInternetConnection()) {
            if(type==1)
                getMostLovedHBCUList();
        } else {
            Snackbar snackbar = Snackbar
                    .make(view.findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG)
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

    private void getMostLovedHBCUList() {
        // Stops the pull-to-refresh spinner at once; progress is shown by the separate loader
        // instead.
        mSwipeRefreshLayout.setRefreshing(false);
        // Re-reads the period from the flag; here a value other than 0 or 1 keeps the previous
        // sort, unlike setViews.
        if(Func.most_loved==1){
            sort="year";
        } else if(Func.most_loved==0){
            sort="month";
        }
        showLoader();
        call = api.getMostLovedHBCU(SharedPreference.getUserId(mContext), sort);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit gives a null body for a non-2xx response; the exception that
                    // follows lands in the catch below, which shows the generic error.
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getBoolean("error")) {
                        // The server reported an error: its message goes into a one-button dialog
                        // whose button tap reaches onClick.
                        dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), MostLoved.this);
                        hideLoader();
                    } else {
                        JSONObject jsonObject = object.getJSONObject("result");
                        String total = jsonObject.getString("total");
                        // A total given as the text "null" shows as $0; any other value is passed
                        // through Func.stringFormatter and prefixed with a dollar sign.
                        if ((total.equals(null) || jsonObject.getString("total").equalsIgnoreCase("null") || jsonObject.getString("total") == null)) {
                             totalDonationtv.setText("$0");
                        } else {
                            totalDonationtv.setText("$"+Func.stringFormatter(jsonObject.getString("total")));
                        }
                        String utcTime = jsonObject.getString("utc_time");
                        // The label must follow the device's zone: a UTC time late on a month's
                        // last day can fall in the next month locally, and the month and year
                        // below are then taken from that local time.
                        String localDateTime = uTCToLocal(dateFormatInPut, dateFomratOutPut, utcTime);
                        Log.e("TAG", "onResponse:localDateTime "+localDateTime );
                        // Parsed in the device's default zone, the same zone uTCToLocal wrote it
                        // in, so the Date keeps the local wall-clock time.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = null;
                        try {
                            date = dateFormat.parse(localDateTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // "MMMM" gives the full month name and "yyyy" the four-digit year in the
                        // device's locale.
                        String monthName = (String) DateFormat.format("MMMM",  date);
                        String yearName = (String) DateFormat.format("yyyy",  date);
                        // Month view shows the month and the year, for example a month name
                        // followed by the year; year view shows the year alone.
                        if(sort.equalsIgnoreCase("month")){
                            totalTv.setText("Total Donations For the Month");
                            periodTv.setText(monthName+" "+yearName);
                        } else if(sort.equalsIgnoreCase("year")){
                            totalTv.setText("Total Donations For the Year");
                            periodTv.setText(yearName);
                        }

                        // Cleared only on the success path, so a server error leaves the earlier
                        // rows on screen.
                        if (list.size() > 0)
                            list.clear();
                        // Each donation becomes one row in server order, and that order is the
                        // ranking passed on click; amounts use the same formatter as the total.
                        JSONArray array = jsonObject.getJSONArray("donations");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject donation = array.getJSONObject(i);
                            MostLovedModel model = new MostLovedModel();
                            model.setId(donation.getString("id"));
                            model.setTitle(donation.getString("title"));
                            model.setLogo(donation.getString("logo"));
                            model.setDonation_amount(Func.stringFormatter(donation.getString("donation_amount")));
                            model.setHbcuId(donation.getString("hbcuId"));
                            list.add(model);
                        }
                        // Shows either the list or the empty-state text, never both, and hides the
                        // loader in both cases.
                        if(list.size()>0){
                            nodata.setVisibility(View.GONE);
                            listRv.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                            hideLoader();
                        }else{
                            nodata.setVisibility(View.VISIBLE);
                            listRv.setVisibility(View.GONE);
                            hideLoader();
                        }
                    }
                } catch (Exception e) {
                    hideLoader();
                    if(isAdded())
                        showSnackbar(loader,getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(isAdded())
                    showSnackbar(loader,getString(R.string.ERROR_MSG));
                hideLoader();
            }
        });
    }

    /**
     * Reads the text as UTC using dateFormatIn and writes it in the device's default zone using
     * dateFormatOut. Each call creates its own formatters, so the static method shares no
     * formatter state between calls.
     */
    public static String uTCToLocal(String dateFormatIn, String dateFormatOut, String datesToConvert) {
        String dateToReturn = datesToConvert;
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormatIn);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat outputFormat = new SimpleDateFormat(dateFormatOut);
        outputFormat.setTimeZone(TimeZone.getDefault());

        Date date = null;
        try {
            date = sdf.parse(datesToConvert);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dateToReturn = outputFormat.format(date);
        return dateToReturn;
    }

    @Override
    public void onItemClick(int position) {
        // position indexes list directly and is also sent as the ranking, so the top row is
        // ranking 0; list order must match the adapter's rows.
        startActivity(new Intent(mContext, HBCUDetails.class).putExtra("hbcu_id", list.get(position).getHbcuId()).
                putExtra("title", list.get(position).getTitle()).
                putExtra("id", list.get(position).getId()).
                putExtra("logo", list.get(position).getLogo()).
                putExtra("ranking", position));
    }

    @Override
    public void onRefresh() {
        // Reloads through the same path as the toggles; getMostLovedHBCUList stops the spinner.
        checkInternet(1);
    }
}
