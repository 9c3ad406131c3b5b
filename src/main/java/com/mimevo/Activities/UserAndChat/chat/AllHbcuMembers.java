/*
 * Shows a paged, pull-to-refresh list of people for one HBCU and member type, both read from the
 * launching Intent, and opens a person's profile when a row is tapped. onCreate looks up the
 * views, reads the extras, attaches an adapter over the shared persons_list, installs the scroll
 * listener and then requests page 0 with the full-screen loader. Every request goes through
 * checkInternet and then getDataFromServer. Each carries a loader type (1 initial, 2 refresh, 3
 * next page) that picks which progress view shows and whether the list is replaced or appended to.
 * totalItemCount holds the size of the last page and gates further paging.
 */
package com.mimevo.Activities.UserAndChat.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Activities.UserAndChat.chat.adapters.PersonsAdapter;
import com.mimevo.Activities.UserAndChat.chat.model.PersonsModel;
import com.mimevo.Activities.UserAndChat.other_user.OtherUsersProfile;
import com.mimevo.Interfaces.EndlessRecyclerViewScrollListener;
import com.mimevo.Interfaces.OnChatLikedPersonClickListener;
import com.mimevo.R;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.LinearLayoutManagerWithSmoothScroller;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllHbcuMembers extends BaseActivity implements OnChatLikedPersonClickListener , View.OnClickListener , SwipeRefreshLayout.OnRefreshListener{

    private RecyclerView rv_all_members;
    private TextView no_data;
    private FloatingActionButton fab_scroll;
    private EndlessRecyclerViewScrollListener scrollListener;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayout load_more_progress;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Backing list shared with personsAdapter; responses change it in place and then notify the
     * adapter, so the field must keep pointing at the same list.
     */
    private ArrayList<PersonsModel> persons_list=new ArrayList<>();
    private PersonsAdapter personsAdapter;
    /**
     * Row count of the most recent successful page, not of the whole list; onLoadMore compares it
     * with 20, and a reload resets it to 0 before refilling.
     */
    private int totalItemCount=0;
    /**
     * Both stay null when the Intent has no extras, and are then passed as they are to the members
     * request.
     */
    private String type,hbcu_id;
    /**
     * Extra keys a caller sets on the launching Intent; getData reads them once, during onCreate.
     */
    public static final String KEY_HBCU_ID="hbcu_id";
    public static final String KEY_TYPE="type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_hbcu_members);
        // init must run first because setEmptyAdapter and implementListener use the views it looks
        // up, and the adapter is attached before the first response so notifyDataSetChanged has a
        // target.
        init();
        getData();
        setEmptyAdapter();
        implementListener();
        // Initial load: page 0 with the full-screen loader (type 1).
        checkInternet(1,0);
        Func.set_title_to_actionbar("Members","","",mContext,
                findViewById(R.id.toolbar1),true,View.GONE,View.GONE,this);
    }

    void getData(){
        Bundle bundle=getIntent().getExtras();
        if (bundle!=null){
            type=bundle.getString(KEY_TYPE);
            hbcu_id=bundle.getString(KEY_HBCU_ID);
        }
    }

    private void init() {
        loader=findViewById(R.id.loader);
        no_data=findViewById(R.id.no_data);
        fab_scroll=findViewById(R.id.fab_scroll);
        rv_all_members=findViewById(R.id.rv_all_members);
        load_more_progress=findViewById(R.id.load_more_progress);
        swipe_refresh_layout=findViewById(R.id.swipe_refresh_layout);
    }

    private void implementListener() {
        setCustomScrollListener();
        loader.setOnClickListener(this);
        fab_scroll.setOnClickListener(this);
        rv_all_members.addOnScrollListener(scrollListener);
        swipe_refresh_layout.setOnRefreshListener(this);
    }

    void setCustomScrollListener(){
        // The layout manager is created here because the scroll listener below is built around it.
        linearLayoutManager=new LinearLayoutManagerWithSmoothScroller(mContext,RecyclerView.VERTICAL,false);
        rv_all_members.setLayoutManager(linearLayoutManager);
        scrollListener=new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // only ask for another page when the last one came back full
                if (totalItemCount==20){
                    // Example: a page of 20 rows leaves totalItemCount at 20, so reaching the end
                    // requests the listener's page with the bottom progress bar; a page of 13
                    // leaves 13, and paging stops until a refresh.
                    checkInternet(3,page) ;
                }
            }

            @Override
            public void showArrowButton(int count) {
                // Any reported count of 1 or more shows the scroll-to-top button; 0 hides it.
                if (count>=1){
                    fab_scroll.show();
                }else {
                    fab_scroll.hide();
                }
            }
        };
    }

    void setEmptyAdapter(){
        personsAdapter=new PersonsAdapter(mContext,persons_list);
        personsAdapter.setOnChatLikedPersonClickListener(this);
        rv_all_members.setAdapter(personsAdapter);
    }

    @Override
    public void onChatLikedPersonClick(String user_id) {
        // Opens the tapped person's profile, passing the id under the extra name user_id.
        startActivityForResult(new Intent(mContext,OtherUsersProfile.class)
                .putExtra("user_id",user_id), 1001);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.fab_scroll:
                rv_all_members.smoothScrollToPosition(0);
                break;

        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 0 with the swipe spinner; on success the rows replace the
        // current list.
        checkInternet(2,0);
    }

    private void checkInternet(int loderType,int page) {
        if (checkInternetConnection()){
            showLoader(loderType);
            getDataFromServer(loderType,page);
        }else {
            // Offline, no request is made; the spinner the swipe gesture started is cleared and a
            // snackbar reports the missing connection.
            swipe_refresh_layout.setRefreshing(false);
            showSnackbar(loader,getString(R.string.NO_INTERNET));
        }

    }

    void getDataFromServer(int loader_type,int page){
        showLoader(loader_type);
        // The callback captures loader_type, so each response clears the same indicator that its
        // request showed.
        call=api.allMembers(hbcu_id,page,type);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A null body or malformed JSON throws here and lands in the catch block,
                    // which hides the loader and shows the generic error snackbar.
                    JSONObject jsonObject=new JSONObject(response.body().string());
                    Log.e("members",""+jsonObject);
                    if (!jsonObject.getBoolean("error")){
                        // Types 1 and 2 load page 0, so old rows are dropped and the listener's
                        // paging state is reset before new ones are added; type 3 appends to the
                        // existing rows.
                        if (loader_type==1 || loader_type==2){
                            if (persons_list.size()>0){
                                persons_list.clear();
                                totalItemCount=0;
                                scrollListener.resetState();
                            }
                        }
                        JSONArray result=jsonObject.getJSONArray("result");
                        for (int i=0;i<result.length();i++){
                            JSONObject object=result.getJSONObject(i);
                            PersonsModel model=new PersonsModel();
                            // A missing image, user_id or name throws and sends the response to
                            // the catch block; email alone is optional.
                            model.setImage(object.getString("image"));
                            model.setUser_id(object.getString("user_id"));
                            model.setName(object.getString("name"));
                            if (object.has("email")){
                                model.setEmail(object.getString("email"));
                            }
                            persons_list.add(model);
                        }
                        totalItemCount=result.length();
                        // Visibility follows the whole list, so an empty page appended to existing
                        // rows keeps the list shown.
                        if (persons_list.size()>0){
                            setViewVisibility(View.GONE,View.VISIBLE);
                            personsAdapter.notifyDataSetChanged();
                        }else {
                            setViewVisibility(View.VISIBLE,View.GONE);
                        }
                        hideLoader(loader_type);
                    }else {
                        hideLoader(loader_type);
                        // On a server-side error the no-data text shows only when no rows are
                        // loaded; loaded rows stay shown.
                        if (persons_list.size()==0){
                            setViewVisibility(View.VISIBLE,View.GONE);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoader(loader_type);
                    showSnackbar(loader,getString(R.string.ERROR_MSG));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure hides the indicator but leaves the list and the no-data text
                // as they were.
                hideLoader(loader_type);
                showSnackbar(loader,getString(R.string.NO_RESPONSE_MSG));
            }
        });
    }

    /**
     * Takes the no-data text visibility first and the list visibility second; for example, (GONE,
     * VISIBLE) shows the rows.
     */
    public void setViewVisibility(int textVISI, int rvVISI) {
        rv_all_members.setVisibility(rvVISI);
        no_data.setVisibility(textVISI);
    }

    // 1: full screen loader, 2: swipe refresh, 3: load more progress
    public void showLoader(int loderType) {
        if (loderType==1){
            loader.setVisibility(View.VISIBLE);
        }else if (loderType==2){
            swipe_refresh_layout.setRefreshing(true);
        }else if (loderType==3){
            load_more_progress.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoader(int loderType) {
        if (loderType==1){
            loader.setVisibility(View.GONE);
        }else if (loderType==2){
            swipe_refresh_layout.setRefreshing(false);
        }else if (loderType==3){
            // The bottom progress bar stays visible for 2000 ms after the response before it is
            // hidden, while types 1 and 2 hide at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    load_more_progress.setVisibility(View.GONE);
                }
            },2000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the profile screen started with code 1001 get no handling here beyond the
        // superclass.
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
