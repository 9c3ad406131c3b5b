/*
 * Shows the signed-in user's donation statement for a chosen date range and lets them download it
 * as a PDF. The period spinner picks a mode: Monthly opens a month and year dialog that sets a
 * one-month range, and Weekly opens a date picker whose end date comes from DateUtils. The
 * getTransactions button turns the display dates in date1 and date2 into yyyy-MM-dd strings,
 * checks the connection and requests the statement. The reply becomes header rows per payment
 * date, each followed by its donations. Only a reply with rows sets the shared Constants.pdfURL,
 * which the download menu item needs before it asks for storage permission and starts
 * DownloadService.
 */
package com.mimevo.Activities.Settings;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Adapters.StatementRecyclerAdapter;
import com.mimevo.Models.StatementHeaderModel;
import com.mimevo.Models.StatementItemModel;
import com.mimevo.Models.StatementParentModel;
import com.mimevo.R;
import com.mimevo.Utils.Constants;
import com.mimevo.Utils.DateUtils;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.DownloadService;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.SharedPreference;
import com.vdurmont.emoji.EmojiParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One activity listens to all three spinners and every clickable view, including those inside the
 * month dialog, so the handlers below switch on the view id.
 */
public class Statements extends BaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    private Toolbar toolbar;
    private Spinner selectPeriod;
    private Spinner selectMonth;
    private Spinner selectYear;
    private TextView date, endDateTv, startDateTv, userName, totalAmnt,title_tv;
    private ConstraintLayout donationData;
    private ArrayList<String> selectionPeriod = new ArrayList<>();
    private ArrayList<String> yearSelection = new ArrayList<>();
    private ArrayList<String> monthSelection = new ArrayList<>();
    private RecyclerView donationList;
    private StatementRecyclerAdapter mAdapter;
    private LinearLayoutManager manager;
    private ArrayList<StatementParentModel> list = new ArrayList<>();
    private Calendar mCalendar;
    /**
     * dateCheck is "" until a period is chosen, then "0" for Monthly or "1" for Weekly. date1 and
     * date2 hold display dates such as "March 01, 2020". utc_date1 and utc_date2 hold the same
     * dates as "2020-03-01" for the request.
     */
    private String start_date = "", dateCheck = "", date1 = "", date2 = "", utc_date1 = "", utc_date2 = "";
    private Dialog dialog;
    private ArrayAdapter<String> yearAdapter, monthAdapter, periodAdapter;
    private Button getTransactions;
    private ImageView iv_cal_two, iv_cal_one;
    /**
     * Index 0 is a placeholder, so each other index equals the calendar month number, for example
     * March at 3.
     */
    private String[] month_arr = {"Month", "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    /**
     * Index 0 is a placeholder as well; the month dialog reads a year by its position in this
     * array.
     */
    private String[] year_arr = {"Year", "2016", "2017", "2018", "2019", "2020", "2021", "2022", "2023", "2024", "2025", "2026", "2027"};
    /**
     * These stay -1 until the dialog spinners report a selection; the done handler accepts only
     * values above 0.
     */
    int monthSelected = -1, yearSelected = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_statement);
        // A newly opened screen has fetched no statement, so it has no link to download.
        Constants.pdfURL = "";

        initialize();
        implementListener();
        changeTextColor(findViewById(R.id.textView));
        Func.set_title_to_actionbar("Statements", "", "", mContext, findViewById(R.id.toolbar), true, View.GONE, View.VISIBLE, this);
        setSpinner();
    }

    public void setTitle(String title) {
        title_tv.setText(title);
        // Pads the toolbar's top by getStatusBarHeight's value.
        toolbar.setPadding(0,getStatusBarHeight(mContext),0,10);
    }

    private void initialize() {
        date = findViewById(R.id.date);
        loader = findViewById(R.id.loader);
        toolbar = findViewById(R.id.toolbar);
        userName = findViewById(R.id.tv_name);
        endDateTv = findViewById(R.id.endDateTv);
        totalAmnt = findViewById(R.id.totalAmnt);
        iv_cal_two = findViewById(R.id.iv_cal_two);
        iv_cal_one = findViewById(R.id.iv_cal_one);
        startDateTv = findViewById(R.id.startDateTv);
        // The title view is looked up inside the toolbar rather than the whole layout.
        title_tv = toolbar.findViewById(R.id.title_tv);
        selectPeriod = findViewById(R.id.selectPeriod);
        donationData = findViewById(R.id.donationData);
        donationList = findViewById(R.id.donationList);
        getTransactions = findViewById(R.id.getTransactions);

        manager = new LinearLayoutManager(mContext);
        manager.setOrientation(RecyclerView.VERTICAL);
        donationList.setLayoutManager(manager);
    }

    private void implementListener() {
        loader.setOnClickListener(this);
        endDateTv.setOnClickListener(this);
        iv_cal_two.setOnClickListener(this);
        iv_cal_one.setOnClickListener(this);
        startDateTv.setOnClickListener(this);
        getTransactions.setOnClickListener(this);

        selectPeriod.setOnItemSelectedListener(this);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    public void changeTextColor(TextView tv) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableString text = new SpannableString("Donated to I");
        // Builds black text, then a red heart, then more black text, all in one styled string set
        // on the given TextView.
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // EmojiParser replaces the :hearts: alias with its Unicode character; the spaces around it
        // stay in the text.
        String emoji = EmojiParser.parseToUnicode(" :hearts: ");
        SpannableString emojiHearts = new SpannableString(emoji);
        emojiHearts.setSpan(new ForegroundColorSpan(Color.parseColor("#ED1E24")), 0, emojiHearts.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString more = new SpannableString("My HBCU");
        more.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, more.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        spannableStringBuilder.append(text);
        spannableStringBuilder.append(emojiHearts);
        spannableStringBuilder.append(more);
        tv.setText(spannableStringBuilder);
    }

    private void setSpinner() {
        // Clearing first keeps the two entries from being added twice if this method runs again.
        if (selectionPeriod.size() > 0)
            selectionPeriod.clear();

        selectionPeriod.add("Monthly");
        selectionPeriod.add("Weekly");

        // Position 0 is Monthly and position 1 is Weekly; onItemSelected relies on this order.
        periodAdapter = new ArrayAdapter<String>(mContext, R.layout.my_spinner_style, selectionPeriod) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // ArrayAdapter with only a layout resource requires that layout's root to be a
                // TextView, which makes these casts hold.
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(14);
                ((TextView) v).setTextColor(Color.parseColor("#050608"));
                ((TextView) v).setGravity(Gravity.LEFT);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTextColor(Color.parseColor("#050608"));
                ((TextView) v).setTextSize(14);
                ((TextView) v).setGravity(Gravity.LEFT);
                return v;
            }
        };

        selectPeriod.setAdapter(periodAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.download_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Downloading depends on a statement having already been fetched; downloadList checks
        // this.
        if (id == R.id.download) {
            downloadList();
            return true;
        }
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // The same listener serves the period spinner and both spinners in the month dialog.
        switch (adapterView.getId()) {
            case R.id.selectPeriod:
                setEventName("Clicked on select time period to view statements");
                // Monthly sets dateCheck to "0", and any other position sets it to "1"; onClick
                // uses this value to choose between the month dialog and the date picker.
                if (position == 0) {
                    startDateTv.setText("Select start Month");
                    endDateTv.setText("Select end Month");
                    dateCheck = "0";
                } else {
                    startDateTv.setText("Select start Date");
                    endDateTv.setText("Select end Date");
                    dateCheck = "1";
                }

                // Switching mode drops the old range and download link, so a range picked in the
                // other mode is never sent or downloaded.
                date1 = "";
                date2 = "";
                Constants.pdfURL = "";

                // The shown statement is cleared and hidden too; the adapter built from this list
                // is told that the data changed.
                list.clear();
                donationData.setVisibility(View.GONE);
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();

                break;

            case R.id.selectMonth:
                setEventName("Clicked to select month");
                monthSelected = position;
                break;

            case R.id.selectYear:
                setEventName("Clicked to select year");
                yearSelected = position;
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.startDateTv:
            case R.id.iv_cal_one:
                // Anything other than "1", including the empty value before any period is chosen,
                // opens the month dialog.
                if (dateCheck.equalsIgnoreCase("1"))
                    setDate();
                else
                    showDialog();
                break;

            case R.id.btn_submit:
                // Closes whichever dialog the dialog field currently holds.
                if (dialog != null)
                    dialog.dismiss();
                break;

            case R.id.done:
                setEventName("Clicked to view statements");
                try {
                    // Position 0 in either spinner is the "Month" or "Year" placeholder, so both
                    // must be above 0.
                    if (monthSelected > 0 && yearSelected > 0) {
                        // DateUtils.isValidDate gets a string such as "March-2020"; when it
                        // returns false, a toast refusing future dates is shown.
                        if (DateUtils.isValidDate(month_arr[monthSelected] + "-" + year_arr[yearSelected])) {
                            // The range starts on the first of the chosen month, for example
                            // "March 01, 2020".
                            date1 = month_arr[monthSelected] + " 01, " + year_arr[yearSelected];
                            // The statement fetched for the old range no longer matches.
                            Constants.pdfURL = "";
                            // December has no following month in the array, so the end wraps to
                            // January of the next year entry, for example December 2020 gives
                            // "January 01, 2021".
                            if (monthSelected == 12)
                                date2 = month_arr[1] + " 01, " + year_arr[yearSelected + 1];
                            else
                                date2 = month_arr[monthSelected + 1] + " 01, " + year_arr[yearSelected];

                            startDateTv.setText(date1);
                            endDateTv.setText(date2);
                            // The dialog closes only when a valid month was applied; on an error
                            // toast it stays open for another choice.
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();
                        } else {
                            showToast("You cannot select future dates");
                        }
                    } else
                        showToast("Please select both month and year");
                } catch (Exception e) {
                    // Any exception here is only printed, so the range stays as it was.
                    e.printStackTrace();
                }
                break;

            case R.id.getTransactions:
                setEventName("Clicked to download statements");
                // A request needs both ends of the range; either picker sets both at once.
                if (date1.trim().length() > 0 && date2.trim().length() > 0)
                    getUTCDate();
                else
                    Toast.makeText(mContext, "Please select start and end date", Toast.LENGTH_SHORT).show();
                break;

            case R.id.iv_cross:
                if (dialog != null)
                    dialog.dismiss();
                break;
        }
    }

    private void getUTCDate() {
        try {
            // date1 and date2 hold either "Month 01, yyyy" from the month dialog or DateUtils
            // output from the date picker. Both must parse with this pattern. SimpleDateFormat
            // accepts full month names for MMM when parsing, so "March 01, 2020" becomes
            // "2020-03-01". The month names are English whatever the device's language.
            SimpleDateFormat inputFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

            // The same parser handles month-dialog dates and date-picker dates, so
            // DateUtils.convertDatefromAPI output must fit the "MMM dd, yyyy" pattern.
            Date date = inputFormat.parse(date1);
            utc_date1 = outputFormat.format(date);

            date = inputFormat.parse(date2);
            utc_date2 = outputFormat.format(date);

            Log.e("date in utc", "is " + utc_date1 + "\n" + utc_date2);

            // snackbar(1) goes straight to the request once the connection check passes.
            if (utc_date1.trim().length() > 0 && utc_date2.trim().length() > 0)
                snackbar(1);
            else
                getUTCDate();

        } catch (ParseException pe) {
            // A date that fails to parse stops here, so no request is sent and no message is
            // shown.
            pe.printStackTrace();
        }
    }

    private void setDate() {
        // mCalendar is created here and reused by the startdate listener, so that listener runs
        // only after this method has set it.
        mCalendar = Calendar.getInstance();
        DatePickerDialog mDatePicker;
        // The picker opens on today's date.
        mDatePicker = new DatePickerDialog(mContext, startdate, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        mDatePicker.setCancelable(true);
        mDatePicker.setCanceledOnTouchOutside(true);
        mDatePicker.show();
    }

    /**
     * Builds the Weekly range: the picked day becomes the start, and DateUtils derives the end
     * from it.
     */
    DatePickerDialog.OnDateSetListener startdate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // Months from Calendar start at 0, hence the +1; no zero padding is added, so 5 March
            // 2020 gives "2020-3-5".
            start_date = (mCalendar.get(Calendar.YEAR) + "-" + (mCalendar.get(Calendar.MONTH) + 1) + "-" + mCalendar.get(Calendar.DAY_OF_MONTH));
            // The display form of the start date is what getUTCDate later parses back.
            date1 = DateUtils.convertDatefromAPI(start_date);
            startDateTv.setText(date1);
            // The statement fetched for the old range no longer matches.
            Constants.pdfURL = "";

            // date2 is computed from the same unpadded start_date and also shown as display text.
            date2 = DateUtils.addDaysToDAte(start_date);
            endDateTv.setText(date2);
        }
    };

    public void showDialog() {
        // A new Dialog is built on every open and stored in the dialog field, where the done,
        // cross and btn_submit handlers can dismiss it.
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_month);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // The spinners are looked up in the dialog's own views, because they belong to
        // dialog_month, not to the activity layout.
        selectMonth = dialog.findViewById(R.id.selectMonth);
        selectYear = dialog.findViewById(R.id.selectYear);

        // Done and the cross both go through this activity's onClick, matched by their ids.
        dialog.findViewById(R.id.done).setOnClickListener(this);
        dialog.findViewById(R.id.iv_cross).setOnClickListener(this);

        selectMonth.setOnItemSelectedListener(this);
        selectYear.setOnItemSelectedListener(this);

        // Adapters are attached after the listeners, so the spinners' selections reach
        // onItemSelected.
        setMonthSpinner();
    }

    private void setMonthSpinner() {
        if (monthSelection.size() > 0)
            monthSelection.clear();

        if (yearSelection.size() > 0)
            yearSelection.clear();

        // The spinner lists copy the arrays in order, which keeps each spinner position equal to
        // its index in month_arr or year_arr.
        monthSelection.addAll(Arrays.asList(month_arr));
        yearSelection.addAll(Arrays.asList(year_arr));

        monthAdapter = new ArrayAdapter<String>(mContext, R.layout.my_spinner_style, monthSelection) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(14);
                ((TextView) v).setTextColor(Color.parseColor("#050608"));
                ((TextView) v).setGravity(Gravity.LEFT);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTextColor(Color.parseColor("#050608"));
                ((TextView) v).setTextSize(14);
                ((TextView) v).setGravity(Gravity.LEFT);
                return v;
            }
        };

        yearAdapter = new ArrayAdapter<String>(mContext, R.layout.my_spinner_style, yearSelection) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(14);
                ((TextView) v).setTextColor(Color.parseColor("#050608"));
                ((TextView) v).setGravity(Gravity.LEFT);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTextColor(Color.parseColor("#050608"));
                ((TextView) v).setTextSize(14);
                ((TextView) v).setGravity(Gravity.LEFT);
                return v;
            }
        };

        selectMonth.setAdapter(monthAdapter);
        selectYear.setAdapter(yearAdapter);
    }

    /**
     * pdfURL is filled only by a statement response with rows in this class. Storage permission
     * is checked before the download service is started.
     */
    private void downloadList() {
        // An empty link means no statement with rows has been fetched for the current range.
        if (Constants.pdfURL.length() > 0) {
            if (checkReadWrite()) {
                Intent intent = new Intent(mContext, DownloadService.class);
                // The intent carries only the file name, built from the range, for example "March
                // 01, 2020 to April 01, 2020"; the link itself stays in Constants.pdfURL.
                intent.putExtra("fileName", date1 + " to " + date2);
                mContext.startService(intent);
            } else
                requestReadWrite();
        } else
            Toast.makeText(mContext, "Oops, no records found.", Toast.LENGTH_SHORT).show();
    }

    public void snackbar(final int param) {
        // When checkInternetConnection returns false, this method does nothing more itself.
        if (checkInternetConnection()) {
            if (param == 1)
                getDonationStatement();
            else {
                // Any param other than 1 shows a no-internet snackbar whose RETRY action calls
                // this method again with the same param.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar(param);
                    }
                });
                snackbar.setActionTextColor(Color.WHITE);
                snackbar.show();
            }
        }
    }

    private void getDonationStatement() {
        // The loader is hidden on every path of both callbacks, after parsing or after a failure.
        showLoader();
        // The request sends the stored user id and the yyyy-MM-dd range strings built by
        // getUTCDate.
        call = api.getDonationStatement(SharedPreference.getUserId(mContext), utc_date1, utc_date2);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit gives a null body for a non-success HTTP response, so that case
                    // throws here and ends in the error snackbar below.
                    JSONObject obj = new JSONObject(response.body().string());
                    // pdfURL lives in Constants, not in this activity, and downloadList
                    // decides from it whether anything can be downloaded. Only a statement
                    // with rows gives a link.
                    Constants.pdfURL = "";
                    // A true error flag shows the server's message in a one-button dialog and
                    // hides the statement area.
                    if (obj.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, obj.getString("message"), Statements.this);
                        donationData.setVisibility(View.GONE);
                    } else {
                        if (list.size() > 0)
                            list.clear();

                        JSONObject result = obj.getJSONObject("result");
                        JSONObject object = result.getJSONObject("statement");
                        JSONArray jsonArray = object.getJSONArray("donations");

                        // The set keeps one entry per payment date, however many donations share
                        // that date.
                        Set<String> dateList = new HashSet<>();
                        ArrayList<StatementItemModel> childList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject donation = jsonArray.getJSONObject(i);

                            // Each donation's paymentdate is used twice: once as a header key and
                            // once in the item, so the grouping below can match them by equality.
                            dateList.add(donation.getString("paymentdate"));

                            StatementItemModel item = new StatementItemModel();
                            item.setId(donation.getString("id"));
                            item.setUser_id(donation.getString("user_id"));
                            item.setAmount(Func.stringFormatter(donation.getString("amount")));
                            item.setDate(donation.getString("paymentdate"));
                            item.setDateTime(donation.getString("dateTime"));
                            item.setHbcutitle(donation.getString("hbcutitle"));
                            childList.add(item);
                        }

                        // Newest payment dates first, each header followed by its donations
                        ArrayList<String> paymentDates = new ArrayList<>(dateList);
                        // Dates are compared as strings, so "2020-03-10" sorts before "2020-03-09"
                        // in this reverse order.
                        Collections.sort(paymentDates, Collections.reverseOrder());

                        for (int i = 0; i < paymentDates.size(); i++) {
                            StatementHeaderModel header = new StatementHeaderModel();
                            header.setOriginalDate(paymentDates.get(i));
                            header.setDate(DateUtils.convertDatefromAPI(paymentDates.get(i)));
                            list.add(header);

                            // Every header scans the whole child list, so donations keep their
                            // response order within each date.
                            for (int j = 0; j < childList.size(); j++)
                                if (paymentDates.get(i).equals(childList.get(j).getDate()))
                                    list.add(childList.get(j));
                        }

                        // The list has rows only when the reply held at least one donation, since
                        // each header comes from a donation.
                        if (list.size() > 0) {
                            // The download link is the prefix from Constants followed by the
                            // reply's pdflink.
                            Constants.pdfURL = Constants.pdfPrefix() + result.getString("pdflink");
                            Log.e("TAG", "onResponse: " + Constants.pdfURL);
                            donationData.setVisibility(View.VISIBLE);
                            date.setText("From " + date1 + " to " + date2);

                            // The greeting falls back to the stored email when no name is saved.
                            if (SharedPreference.getName(mContext).equalsIgnoreCase(""))
                                userName.setText("Dear " + SharedPreference.getEmail(mContext));
                            else
                                userName.setText("Dear " + SharedPreference.getName(mContext));

                            totalAmnt.setText("$" + object.getString("total_donations"));

                            // A fresh adapter is built on every successful fetch from the refilled
                            // list.
                            mAdapter = new StatementRecyclerAdapter(list);
                            donationList.setAdapter(mAdapter);
                        } else {
                            // An empty donations array hides the area and leaves pdfURL empty, so
                            // the download item shows its no-records toast.
                            donationData.setVisibility(View.GONE);
                            dialog = DialogUtils.oneButtonDialog(mContext, "Oops, no record found", Statements.this);
                        }
                    }
                } catch (Exception e) {
                    // A missing JSON key or any parsing error lands here, and anything built
                    // before the error is not undone.
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure leaves the previous list and download link as they were.
                showSnackbar(loader, getString(R.string.ERROR_MSG));
                hideLoader();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // Only request code 3 is handled here; other codes are ignored.
        if (requestCode == 3) {
            // A grant retries downloadList. If both storage permissions may still show a
            // rationale, alertDialog("1") is shown; otherwise, as after "don't ask again", the
            // user is sent to settings with alertDialogDeny.
            if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED)
                downloadList();
            else if (ActivityCompat.shouldShowRequestPermissionRationale(mContext, android.Manifest.permission.READ_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                alertDialog("1");
            else
                alertDialogDeny("For downloading, you need to enable storage permission in your settings.");
        }
    }
}
