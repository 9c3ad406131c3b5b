/*
 * Hosts one top-level fragment at a time in container_body, swapped by displayView from an index
 * that comes from the launching intent or from the drawer when it closes. The drawer fragment
 * reports selections through the FragmentDrawerListener callbacks, and Back closes the drawer
 * before leaving. When launched with link data, Branch resolves it asynchronously and openLink
 * starts the named detail screen over the current fragment. Activity results for the
 * recurring-donation requests are passed on to the fragment on screen.
 */
package com.mimevo.Activities.OtherActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.mimevo.Activities.HBCUDetail.HBCUDetails;
import com.mimevo.Fragments.AdoptAnHbcu;
import com.mimevo.Fragments.Donate;
import com.mimevo.Fragments.DonateSpareChange;
import com.mimevo.Fragments.FragmentDrawer;
import com.mimevo.Fragments.Home;
import com.mimevo.Fragments.InviteFriends;
import com.mimevo.Fragments.MostLoved;
import com.mimevo.Fragments.MyFav;
import com.mimevo.Fragments.Reccurring;
import com.mimevo.Fragments.Settings;
import com.mimevo.Fragments.TopDonors;
import com.mimevo.Fragments.challenges.ActionChallengeDetail;
import com.mimevo.Fragments.challenges.BonusChallengeDetail;
import com.mimevo.Fragments.challenges.ChallengesFragment;
import com.mimevo.Fragments.challenges.MillionDollarChallengeDetail;
import com.mimevo.Fragments.inbox.InboxFragment;
import com.mimevo.R;

import org.json.JSONObject;

import io.branch.referral.Branch;

/**
 * Drawer host of the top-level screens. Extras: "position" (the screen, in Func.DRAWER_TITLES
 * order), "flag" (Donate's tab) and "topDonors" (handed to Donate). A shared link it is opened
 * with opens the challenge or school it names on top.
 */
public class MainActivity extends BaseActivity implements FragmentDrawer.FragmentDrawerListener {
    Toolbar toolbar;
    TextView title_tv;
    DrawerLayout drawerLayout;
    FragmentDrawer drawerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        title_tv = findViewById(R.id.title_tv);
        drawerLayout = findViewById(R.id.drawer_layout);
        setSupportActionBar(toolbar);
        // The toolbar's own title is hidden; setTitle writes to title_tv instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, drawerLayout, toolbar);
        drawerFragment.setDrawerListener(this);
        // Only on a fresh start: after recreation the fragment manager restores the shown
        // fragment, and the link is not handled a second time.
        if (savedInstanceState == null) {
            displayView(getIntent().getIntExtra("position", 0));
            // opened from a shared link (DeepLinkUtils): Branch hands over the link's data
            if (getIntent().getData() != null)
                Branch.sessionBuilder(this).withCallback((params, error) -> openLink(params)).withData(getIntent().getData()).init();
        }
    }

    /** The challenge (challenge_id; its type in screen_type) or school (hbcu_id, ranking) a link names. */
    private void openLink(JSONObject params) {
        // Branch reports in "+clicked_branch_link" whether the session came from a clicked link;
        // without it, or with no params, nothing opens.
        if (params == null || !params.optBoolean("+clicked_branch_link")) return;
        if (params.has("challenge_id")) {
            String type = params.optString("screen_type");
            // screen_type "1" opens the bonus detail, "2" the action detail, and any other or
            // missing value the million-dollar detail.
            Class<?> detail = type.equals("1") ? BonusChallengeDetail.class : type.equals("2") ? ActionChallengeDetail.class : MillionDollarChallengeDetail.class;
            // screen_type 0: opened from outside, so Back comes home
            startActivity(new Intent(this, detail).putExtra("challenge_id", params.optString("challenge_id")).putExtra("screen_type", 0));
        } else if (params.has("hbcu_id")) {
            // The school id is sent under both "hbcu_id" and "id"; a missing ranking arrives as 0.
            startActivity(new Intent(this, HBCUDetails.class).putExtra("hbcu_id", params.optString("hbcu_id"))
                    .putExtra("id", params.optString("hbcu_id")).putExtra("ranking", params.optInt("ranking")));
        }
    }

    public void setTitle(String title) {
        title_tv.setText(title);
        // Pads the toolbar's top by the status bar height, with 10 pixels below.
        toolbar.setPadding(0, getStatusBarHeight(mContext), 0, 10);
    }

    private void displayView(int position) {
        Fragment fragment;
        // Indexes 1 to 10 pick a screen; 0 and any unknown index fall back to Home.
        switch (position) {
            case 1: fragment = new ChallengesFragment(); break;
            case 2:
                fragment = new Donate();
                Bundle args = new Bundle();
                // Donate reads the "flag" extra under the key "position".
                args.putInt("position", getIntent().getIntExtra("flag", 0));
                args.putInt("topDonors", getIntent().getIntExtra("topDonors", 0));
                fragment.setArguments(args);
                break;
            case 3: fragment = new DonateSpareChange(); break;
            case 4: fragment = new TopDonors(); break;
            case 5: fragment = new MostLoved(); break;
            case 6: fragment = new MyFav(); break;
            case 7: fragment = new InboxFragment(); break;
            case 8: fragment = new InviteFriends(); break;
            case 9: fragment = new AdoptAnHbcu(); break;
            case 10: fragment = new Settings(); break;
            default: fragment = new Home(); break;
        }
        // replace drops whatever fragment was shown before.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_body, fragment).commit();
    }

    @Override
    public void onDrawerClosed(View view, int position, String title) {
        // A negative position means the drawer closed without a selection, so the current screen
        // stays.
        if (position >= 0) {
            displayView(position);
        }
    }

    @Override
    public void onDrawerOpen() {
        // Refreshes the drawer's image each time it opens.
        drawerFragment.UpdateImage();
    }

    /** Results that fragments asked for through this activity (Reccurring's 100 and 1001). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Reccurring.SelectHBCU || requestCode == Reccurring.RecurringAmountIntent) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
            if (fragment != null) fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerFragment.isDrawerOpen()) {
            drawerFragment.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }
}
