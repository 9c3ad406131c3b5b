/*
 * Shows a user's round-up transactions in three tabs (all, approved, unapproved) and lets the user
 * donate the pending total. Picking a tab resets paging, sets apiType, requests page 0 through
 * snackbar and swaps in the matching child fragment. getSpareChange parses the response: it adds
 * up the pending entries into sum and approved_ids, builds SpareChangeModel rows sorted newest
 * first, and hands the list to whichever child fragment is in the container. Scrolling to the
 * bottom appends further pages, and a sum of 5 or more starts spareChangeDonation, which sends sum
 * and approved_ids.
 */
package com.mimevo.Fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.mimevo.Activities.OtherActivities.HelpScreen;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Activities.SignUp.SelectBank;
import com.mimevo.Interfaces.CheckBankInterface;
import com.mimevo.Models.SpareChangeModel;
import com.mimevo.R;
import com.mimevo.Utils.Constants;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.SharedPreference;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DonateSpareChange extends BaseFragment implements View.OnClickListener , TabLayout.OnTabSelectedListener, CheckBankInterface {

    private TabLayout tabLayout;
    private Dialog dialog;
    private ImageView donateNow;
    private AppBarLayout appbar;
    private TextView totalDonationtv, collectedAmount, remainingAmount;
    private NestedScrollView nested;
    private ArrayList<SpareChangeModel> spareChanges = new ArrayList<>();
    /**
     * Server list code for the current tab: "1" all, "3" approved, "2" unapproved. It also picks
     * the JSON array read in getSpareChange, and scroll paging and the OK button reuse it.
     */
    private String apiType = "1";
    /**
     * approved_ids is a comma-joined list of the pending entry ids, rebuilt on each response and
     * sent with a donation; the other two are scratch values for the per-row spare amount.
     */
    private String approved_ids = "", rounded_off = "", spare;
    /**
     * page is the next page requested while scrolling. totalItemCount is the server's transaction
     * count and bounds paging against spareChanges.size().
     */
    private int page = 0, index, totalItemCount;
    private double sum = 0;
    private Handler handler = new Handler();
    /**
     * Set true when the view is created and false on pause or destroy; onResume leaves it
     * unchanged.
     */
    public static boolean screen;
    /**
     * Kept so checkBankOrEmail can dismiss the bank prompt after opening bank selection.
     */
    Dialog bankDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_donatespare, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("TAG", "SpareChange getInsID: "+SharedPreference.getInsID(mContext));
        screen = true;
        // Lets onCreateOptionsMenu add the help item.
        setHasOptionsMenu(true);
        initialize();
        implementListener();
        // Runs after implementListener: adding the first tab to an empty TabLayout selects it and
        // notifies the listener that is already registered, which loads the "All" list.
        setupTabText();
        ((MainActivity) getActivity()).setTitle("Spare Change");
    }
    private void initialize() {
        loader = view.findViewById(R.id.loader);
        appbar = view.findViewById(R.id.appbar);
        nested = view.findViewById(R.id.nested);
        donateNow = view.findViewById(R.id.donateNow);
        tabLayout = view.findViewById(R.id.tabs_layout);
        totalDonationtv = view.findViewById(R.id.totalDonationtv);
        collectedAmount = view.findViewById(R.id.collectedAmount);
        remainingAmount = view.findViewById(R.id.remainingAmount);
        appbar.setExpanded(true);


    }
    private void implementListener(){
        // The loader gets this click listener, but onClick has no case for its id.
        loader.setOnClickListener(this);
        tabLayout.addOnTabSelectedListener(this);
        donateNow.setOnClickListener(this);
        // Load the next page once the list is scrolled to the bottom
        nested.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                    // The last child of the scroll view holds the content, so its bottom edge
                    // marks the end of the list.
                    View view = nested.getChildAt(nested.getChildCount() - 1);

                    // Zero only when the visible bottom (height plus scroll offset) lines up
                    // exactly with the content's bottom.
                    int diff = (view.getBottom() - (nested.getHeight() + nested.getScrollY()));

                    if (diff == 0) {
                        // With 10 or fewer transactions in total, no further page is ever
                        // requested.
                        if (totalItemCount > 10) {

                            // While a request is out (loader showing) the next page waits for it.
                            if (!(spareChanges.size() >= totalItemCount) && loader.getVisibility() != View.VISIBLE) {
                                page++;
                                snackbar(1, page, apiType);
                            }
                        }

                    }

            }
        });
    }
    private void setupTabText() {
        // Adding the tabs at fixed positions 0 to 2 matches the position checks in
        // replaceFragment.
        tabLayout.addTab(tabLayout.newTab(), 0);
        tabLayout.addTab(tabLayout.newTab(), 1);
        tabLayout.addTab(tabLayout.newTab(), 2);
            TextView allTab = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.custom_tabs, null);
        allTab.setText("All");
        tabLayout.getTabAt(0).setCustomView(allTab);
        TextView approvedTab = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.custom_tabs, null);
        approvedTab.setText("Approved");
            tabLayout.getTabAt(1).setCustomView(approvedTab);
        TextView unapprovedTab = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.custom_tabs, null);
        unapprovedTab.setText("Unapproved");
        tabLayout.getTabAt(2).setCustomView(unapprovedTab);
    }


    /**
     * Each case hands its position straight to replaceFragment; any position outside 0 to 2 does
     * nothing.
     */
    public void setCurrentTabFragment(int position) {
        switch (position) {
            case 0: {

                replaceFragment(position);

                break;
            }
            case 1: {

                replaceFragment(position);

                break;
            }

            case 2: {

                replaceFragment(position);

                break;
            }

        }
    }
    public void replaceFragment(int position)
    {

        BaseFragment fragment = null;
        // A new tab always starts from page 0, so getSpareChange clears the old rows instead of
        // appending.
        if(page > 0){
            page = 0;
        }
        // The request goes out before the child fragment is committed. The response is applied
        // later to whatever fragment is in R.id.container by then.
        if(position == 0)
        {
            apiType = "1";
            snackbar(1,page,"1");
            fragment = new AllSpare();

        }
        if(position == 1)
        {
            apiType = "3";
            snackbar(1,page,"3");
            fragment = new ApprovedSpare();


        }
        if(position == 2)
        {
            apiType = "2";
            snackbar(1,page,"2");
            fragment = new UnApprovedSpare();


        }
        // Child fragments live in this fragment's own container, so they are removed together with
        // it.
        FragmentTransaction fragmentTransaction =  getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container,fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();


    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // OK on a one-button dialog reloads page 0 of the current tab, with the same code
            // mapping as replaceFragment.
            case R.id.OK:
                if (dialog != null)
                    dialog.dismiss();
                if(apiType.equalsIgnoreCase("1")) {
                    snackbar(1, 0, "1");
                }else
                    if(apiType.equalsIgnoreCase("3")){
                        snackbar(1, 0, "3");
                    }else {
                        if(apiType.equalsIgnoreCase("2")) {
                            snackbar(1, 0, "2");
                        }
                    }
                break;

            case R.id.btn_submit:
                if (dialog != null)
                    dialog.dismiss();
                break;

            // Yes on the confirm dialog is the only button in this class that starts a donation.
            case R.id.yes:
                if (dialog != null)
                    dialog.dismiss();
                snackbar(2,0,"1");
                break;

            case R.id.donateNow:
                setEventName("Clicked on Donate Now button to donate Spare Change");
                // Example: sum 3.20 asks for confirmation; sum 6.00 only reports that donation is
                // automatic, since getSpareChange already started it; sum 1.00 asks the user to
                // approve more transactions.
                if(sum >= 1.50 && sum < 5){
                    dialog = DialogUtils.twoButtonDialog(mContext,"Do you really want to donate this amount?", this);
                }else if(sum >= 5){
                    dialog = DialogUtils.oneButtonDialog(mContext,"Your Spare Change will be donated automatically.", this);
                }else{
                    dialog = DialogUtils.oneButtonDialog(mContext,"Please approve some of the transactions to donate your Spare Change.", this);

                }

                break;

        }
    }
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        setCurrentTabFragment(tab.getPosition());
    }
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.help_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The position extra 5 is passed unchanged to HelpScreen.
        if (item.getItemId() == R.id.helpBtn) {
            startActivity(new Intent(getActivity(), HelpScreen.class).putExtra("position", 5));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Every request goes through here. type 1 loads a page of the given list and type 2 donates. A
     * stored institution id that is empty, or the literal text "null", shows the bank prompt
     * instead and sends nothing.
     */
    public void snackbar(final int type, final int page, final String api_type) {

        if (SharedPreference.getInsID(mContext).isEmpty()) {
            bankDialog = DialogUtils.checkBankDialog(mContext,"3",this);
        }else {
            if (SharedPreference.getInsID(mContext).equalsIgnoreCase("null")) {
                bankDialog = DialogUtils.checkBankDialog(mContext,"3",this);
            } else {
                // When checkInternetConnection returns false, none of the branches below run and
                // nothing is shown.
                if (checkInternetConnection()) {
                    if (type == 1) {
                        getSpareChange(page, api_type);
                    } else if (type == 2) {
                        spareChangeDonation();
                    } else {
                        Snackbar snackbar = Snackbar.make(view.findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG)
                                .setAction("RETRY", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        snackbar(type, page, api_type);
                                    }
                                });
                        snackbar.setActionTextColor(Color.WHITE);
                        snackbar.show();
                    }
                }
            }
        }
}
/**
 * Fetches one page of one list and rebuilds the collected totals from the same response. page 0
 * replaces spareChanges; a higher page appends to it.
 */
public void getSpareChange(final int page, final String type)
{



            // While the loader is visible, the scroll listener holds back further page requests;
            // hideLoader at the end of both callbacks frees it.
            showLoader();

       call =  api.getTransactions(SharedPreference.getUserId(mContext),String.valueOf(page),type);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A null body throws here and ends in the catch below, which shows the generic
                    // error snackbar.
                    JSONObject object = new JSONObject(response.body().string());
                    Log.e("TAG", "onResponse: "+page );

                    // An error flag from the server shows its message with this fragment as the
                    // button listener, so OK reloads the current tab.
                    if (object.getBoolean("error")) {

                        dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), DonateSpareChange.this);
                    }else {

                     JSONObject jsonObject = object.getJSONObject("result");
                     JSONArray array = null;
                     // Parsed from a string field, so a value that is not a number also goes to
                     // the catch below.
                     totalItemCount  = Integer.parseInt(jsonObject.getString("no_of_transaction"));
                     totalDonationtv.setText("$"+Func.stringFormatter(jsonObject.getString("totaldonated")));
                        // Cleared so ids from an earlier response are not carried into this one.
                        if(approved_ids.length() >0){
                            approved_ids = "";
                     }
                        JSONArray jsonArray = jsonObject.getJSONArray("tilldonate");
                     if(jsonArray.length() >0){
                     if(jsonArray.length() > 0){
                         JSONObject pending;
                         // The pending entries' amounts add up to what is collected.
                         sum = 0.0;
                      for (int i = 0; i<jsonArray.length(); i++ ){
                          pending = jsonArray.getJSONObject(i);
                          sum += Double.parseDouble(pending.getString("todonateamount"));
                          // Every id but the last is followed by a comma, e.g. ids 4, 7 and 9 give
                          // "4,7,9".
                          if(i < jsonArray.length()-1) {
                              approved_ids = approved_ids + pending.getString("id") + ",";
                          }else{
                              approved_ids = approved_ids + pending.getString("id");
                          }
                      }
                     }

                       collectedAmount.setText("$"+Func.stringFormatter(""+sum)+"");

                         // Example: pending amounts 0.65 and 0.40 make sum 1.05, so the label
                         // shows the remaining 3.95 "until $5".
                         if(sum < 5){
                             remainingAmount.setVisibility(View.VISIBLE);
                             remainingAmount.setText("$"+Func.stringFormatter(""+(5.0 - sum))+" until $5");
                         }else{
                             remainingAmount.setVisibility(View.INVISIBLE);
                             // Reaching 5 donates straight away, with no confirmation, using the
                             // sum and ids set just above.
                             snackbar(2,0,"1");
                         }
                     }else{
                         approved_ids = "";
                         sum = 0.0;
                         collectedAmount.setText("$0");
                         remainingAmount.setVisibility(View.VISIBLE);
                         remainingAmount.setText("$5 until $5");
                     }



                        // A reload of page 0 drops the rows of the earlier list; later pages
                        // append.
                        if(spareChanges.size()>0 && page == 0){
                            spareChanges.clear();
                        }
                        // Any other code leaves array null, and the loop below then throws into
                        // the catch.
                        if (type.equalsIgnoreCase("1")) {

                            array = jsonObject.getJSONArray("all");
                        }else  if (type.equalsIgnoreCase("2")) {

                            array = jsonObject.getJSONArray("unapproved");
                        }else  if (type.equalsIgnoreCase("3")) {

                            array = jsonObject.getJSONArray("approved");
                        }
                        for (int i = 0; i < array.length(); i++) {

                            JSONObject transaction = array.getJSONObject(i);
                            SpareChangeModel spareChange = new SpareChangeModel();
                        // Spare change is the gap up to the next whole dollar, e.g. "12.35" gives
                        // ".35" and 1 - 0.35 = 0.65. A formatted "0.00" is shown as "1.00".
                        if(transaction.getString("amount").contains(".") && !transaction.getString("amount").contains("-")){
                            index = transaction.getString("amount").indexOf(".");
                           spare = ""+(transaction.getString("amount").substring(index));
                            rounded_off = Func.stringFormatter(""+(1-Double.parseDouble(spare)));
                            spareChange.setSpareAmount(rounded_off.equalsIgnoreCase("0.00")?"1.00":rounded_off);
                        }else{

                            // Negative amounts and amounts without a decimal point get no spare
                            // change.
                            spare = transaction.getString("amount");
                            spare = "0.00";
                           spareChange.setSpareAmount(spare);

                       }

                            // The minus sign is removed for display only; the spare amount was
                            // decided above from the unchanged value.
                            spareChange.setAmount(Func.stringFormatter(transaction.getString("amount")).replaceAll("-",""));
                            spareChange.setName(transaction.getString("name"));
                            spareChange.setTransaction_id(transaction.getString("transaction_id"));
                            spareChange.setStatus(transaction.getString("status"));
                            spareChange.setDate(transaction.getString("date"));
                            spareChange.setAccount_id(transaction.getString("account_id"));
                            spareChange.setId(transaction.getString("id"));
                            spareChanges.add(spareChange);
                        }

                        if(spareChanges.size() > 0){
                            // Sorts newest first by comparing the second date against the first. A
                            // date that is not in yyyy-MM-dd form throws here, and the outer catch
                            // then shows the error snackbar.
                            Collections.sort(spareChanges, new Comparator<SpareChangeModel>() {
                                @SuppressLint("SimpleDateFormat")
                                @Override
                                public int compare(SpareChangeModel o1, SpareChangeModel o2) {
                                    try {

                                        DateFormat f = new SimpleDateFormat("yyyy-MM-dd");

                                       Date date1 = f.parse(o1.getDate());
                                       Date date2 = f.parse(o2.getDate());
                                        return date2.compareTo(date1);
                                    } catch (Exception e) {
                                        throw new IllegalArgumentException(e);
                                    }

                                }
                            });
                        }




                       // The list goes to whichever of the three child types is showing, matched
                       // by simple class name.
                       Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container);

                       if(fragment.getClass().getSimpleName().equalsIgnoreCase(AllSpare.class.getSimpleName())){
                           ((AllSpare) fragment).updateList(spareChanges);
                       }else if(fragment.getClass().getSimpleName().equalsIgnoreCase(ApprovedSpare.class.getSimpleName())){

                           ((ApprovedSpare) fragment).updateList(spareChanges);
                       }else if(fragment.getClass().getSimpleName().equalsIgnoreCase(UnApprovedSpare.class.getSimpleName())){

                           ((UnApprovedSpare) fragment).updateList(spareChanges);
                       }

                   }


                }catch (Exception e) {
                    // Skipped once the fragment is detached, because getString and the snackbar
                    // need an attached fragment.
                    if (isAdded()) {
                        showSnackbar(loader, getString(R.string.ERROR_MSG));
                    }
                    e.printStackTrace();
                }

                // Runs after both success and error, so the scroll paging guard is released either
                // way.
                hideLoader();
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
     * Sends the current sum as text, the stored card id and approved_ids as they were set by the
     * last getSpareChange response.
     */
    private void spareChangeDonation() {


        showLoader();

        Log.e("approved ids","are"+approved_ids );
        call = api.spareChangeDonation(SharedPreference.getUserId(mContext),""+sum,SharedPreference.getCardId(mContext), approved_ids );
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {


                try {
                    Log.e("values---","ff--"+String.valueOf(response.body()));
                    // A missing body shows nothing, but the loader is still hidden below.
                    if(response.body() != null) {
                        JSONObject object = new JSONObject(response.body().string());

                        if (object.getBoolean("error")) {

                            dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), DonateSpareChange.this);
                        } else {
                            // On success a dialog is shown with this fragment as its listener.
                            dialog = DialogUtils.showDialog(mContext, DonateSpareChange.this);

                        }
                    }

                }
                catch (Exception e) {
                    if (isAdded()) {
                        showSnackbar(loader, getString(R.string.ERROR_MSG));
                    }
                    e.printStackTrace();
                }
                hideLoader();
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



    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause and on destroy; nothing in this class sets it back on resume.
        screen = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        screen = false;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void checkBankOrEmail(String msg) {
        // Opens bank selection in the profile mode. The two flags clear the current task, so the
        // user cannot go back to this screen.
        startActivity(new Intent(getContext(), SelectBank.class)
                .putExtra(Constants.ScreenOpenType,Constants.ProfileScreenType)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // The prompt is dismissed only after the bank screen has been started.
        if(bankDialog!=null){
            bankDialog.dismiss();
        }
    }
}
