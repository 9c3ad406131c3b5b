/*
 * Shows the user's alumni clubs in a three-column grid with a search box that filters it. init
 * binds the views, starts the request, attaches the adapter over the shared list and then adds
 * listeners. The response fills the list in place, keeps the whole JSON text in data and sets the
 * empty-state text. Tapping a cell opens FundraiserDetailsActivity with that JSON text and the
 * tapped position. Swipe-to-refresh and the Snackbar retry both reload through checkInternet.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.mimevo.Activities.fundraiserDetails.FundraiserDetailsActivity;
import com.mimevo.Adapters.MyAlumniAdapter;
import com.mimevo.Interfaces.OnItemClickListener;
import com.mimevo.Models.MostLovedModel;
import com.mimevo.R;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.LinearLayoutManagerWithSmoothScroller;
import com.mimevo.Utils.SpaceItemDecoration;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyAlumniClubFragment extends BaseFragment implements View.OnClickListener , OnItemClickListener , SwipeRefreshLayout.OnRefreshListener, TextWatcher {
    EditText searchEt;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    GridLayoutManager manager;
    RecyclerView myAlumniRvc;
    private MyAlumniAdapter myAlumniAdapter;
    private ArrayList<MostLovedModel> list = new ArrayList<>();
    /**
     * Full text of the last successful response, sent unchanged to the details screen along with
     * the tapped position; it stays null until a load succeeds.
     */
    String data;
    TextView noClubsTv;
    private Dialog dialog;
    private LinearLayoutManagerWithSmoothScroller linearLayoutManager;

    public MyAlumniClubFragment() {
        // Required empty public constructor
    }

    public static MyAlumniClubFragment newInstance(String param1, String param2) {
        MyAlumniClubFragment fragment = new MyAlumniClubFragment();
        Bundle args = new Bundle();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Func.set_title_to_actionbar("Select HBCU", "", "Save", mContext, view.findViewById(R.id.toolbar), true, View.GONE, View.VISIBLE, this);
        init(view);

    }

    private void implementListeners(){
        searchEt.addTextChangedListener(this);
        loader.setOnClickListener(this);

    }

    private void init(View view) {
        searchEt = view.findViewById(R.id.searchEt);
        loader =  view.findViewById(R.id.loader);
        myAlumniRvc = view.findViewById(R.id.rv_alumni);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        noClubsTv = view.findViewById(R.id.noClubsTv);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The request is started before the adapter is created, but the callback is asynchronous
        // and runs only after init returns, when myAlumniAdapter already exists for it to notify.
        checkInternet();
        setMyAlumniAdapter();
        implementListeners();
    }

    private void setMyAlumniAdapter() {

        // The grid has three columns, and the same count is passed to SpaceItemDecoration, so the
        // two values must change together.
        manager = new GridLayoutManager(mContext, 3);
        manager.setOrientation(RecyclerView.VERTICAL);
        myAlumniRvc.setLayoutManager(manager);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.margin_10dp);
        myAlumniRvc.addItemDecoration(new SpaceItemDecoration(3, spacingInPixels, true, 0));
        myAlumniAdapter = new MyAlumniAdapter(mContext,list,0);

        myAlumniAdapter.OnItemClickListener(this);
        myAlumniRvc.setAdapter(myAlumniAdapter);
        // The list is normally still empty at this point, so the empty message shows until a
        // response with rows hides it.
        if(list.size()<=0){
            noClubsTv.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        // The btn_submit tap comes from the error dialog and dismisses it; a tap on titleRightTv
        // only shows a hint toast.
        if (v.getId() == R.id.btn_submit) {
            if (dialog != null){
                dialog.dismiss();
            }
        } else if (v.getId() == R.id.titleRightTv) {
            Toast.makeText(mContext, "Please select atleast 1 option.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(int position) {
        // The whole response text goes along with the position, so the receiving screen gets the
        // full result rather than one club.
        Intent intent = new Intent(requireActivity(), FundraiserDetailsActivity.class);
        intent.putExtra("data",data);
        intent.putExtra("position",position);
        startActivity(intent);
    }

    /**
     * When offline, the Snackbar's RETRY calls this method again, so retries repeat until a
     * connection is found.
     */
    public void checkInternet() {
        if (checkInternetConnection()) {
            getMyAlumniClubs();
        } else {
            Snackbar snackbar = Snackbar
                    .make(view.findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkInternet();
                        }
                    });

            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        }
    }


    private void getMyAlumniClubs() {
        // Stops the pull-to-refresh spinner at once; the loader shows progress instead.
        mSwipeRefreshLayout.setRefreshing(false);
        showLoader();
        call = api.getMyAlumniClubs(com.mimevo.Utils.SharedPreference.getUserId(mContext));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Cleared before the error check, so even a server error empties the backing
                    // list.
                    if (list.size() > 0)
                        list.clear();
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), MyAlumniClubFragment.this);
                        hideLoader();
                    } else {
                        if (list.size() > 0) {
                            list.clear();
                        }
                        // Each entry of the top-level result array becomes one grid cell; the
                        // club's organid is stored as its HBCU id.
                        JSONArray array = object.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject club = array.getJSONObject(i);
                            MostLovedModel model = new MostLovedModel();
                            model.setId(club.getString("id"));
                            model.setTitle(club.getString("title"));
                            model.setLogo(club.getString("logo"));
                            model.setHbcuId(club.getString("organid"));
                            model.setDonation_amount(Func.stringFormatter(club.getString("donation_amount")));
                            // Every club starts unselected on each load, whatever the user had
                            // picked before.
                            model.setChecked(false);
                            list.add(model);
                            myAlumniAdapter.notifyDataSetChanged();
                        }
                        // An empty result redraws the emptied grid too.
                        myAlumniAdapter.notifyDataSetChanged();
                        // Shows the empty-state text only when no clubs came back.
                        noClubsTv.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                        data=object.toString();
                        hideLoader();

                    }
                } catch (Exception e) {
                    // Bad JSON, a missing key or a null body ends here. The snackbar is shown only
                    // while the fragment is attached, because getString needs the fragment's
                    // context.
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
        // Refresh follows the same path as the first load, so the list is cleared and fully
        // rebuilt.
        checkInternet();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_my_alumni_club, container, false);
        return view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke sends the full current text to the adapter's filter. The null check
        // covers text changes that come before setMyAlumniAdapter has run.
        if (myAlumniAdapter != null) {
            myAlumniAdapter.getFilter().filter(s);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
