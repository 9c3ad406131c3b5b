/*
 * Hosts the three donation tabs and swaps the matching page into the activity's container_body1
 * whenever a tab is selected. The starting tab comes from the "position" argument and is selected
 * 100 ms after the tabs are built. An optional "topDonors" value is forwarded to whichever page is
 * shown. Only the Recurring tab turns on the help menu, and results for the Recurring page's
 * request codes are passed on to that page while its tab is selected.
 */
package com.mimevo.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.mimevo.Activities.OtherActivities.HelpScreen;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.R;

public class Donate extends BaseFragment implements View.OnClickListener, TabLayout.OnTabSelectedListener {

    TabLayout tabLayout;
    int pos = 0;
    String tag = "";
    private int topDonors = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_donate, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            pos = bundle.getInt("position");

            if(bundle.containsKey("topDonors")){
                topDonors = bundle.getInt("topDonors");
            }
        }
        initialize();
        // The listener is added before the tabs, so TabLayout's default selection of the first
        // added tab already triggers onTabSelected and loads the Spare Change page.
        implementListener();
        setupTabText();
        // pos is 0 unless the "position" argument gives another value, and it must lie between 0
        // and 2 because only three tabs exist.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        tabLayout.getTabAt(pos).select();
                    }
                },
                100);

        ((MainActivity) getActivity()).setTitle("Donate");
    }

    private void initialize() {

        tabLayout = view.findViewById(R.id.tabs_layout);
    }

    private void implementListener() {

        tabLayout.addOnTabSelectedListener(this);
    }

    private void setupTabText() {
        // Tab indices 0, 1 and 2 must match the cases in replaceFragment and the tab-1 check in
        // onActivityResult.
        tabLayout.addTab(tabLayout.newTab().setText("Spare Change"), 0);
        tabLayout.addTab(tabLayout.newTab().setText("Recurring"), 1);
        tabLayout.addTab(tabLayout.newTab().setText("One-Time"), 2);
    }

    /**
     * Positions outside 0 to 2 are ignored; each listed case passes the same value to
     * replaceFragment.
     */
    public void setCurrentTabFragment(int pos) {
        switch (pos) {
            case 0:
                replaceFragment(pos);
                break;

            case 1:
                replaceFragment(pos);
                break;

            case 2:
                replaceFragment(pos);
                break;
        }
    }

    /**
     * Each position picks a page, a fragment tag and whether the help menu is shown; the tag
     * "Recurr" is what onActivityResult looks up later.
     */
    public void replaceFragment(int position) {
        Fragment fragment = null;
        if (position == 0) {
            tag = "Spare";
            setHasOptionsMenu(false);
            fragment = new SpareChange();
        } else if (position == 1) {
            tag = "Recurr";
            setHasOptionsMenu(true);
            fragment = new Reccurring();
        } else if (position == 2) {
            tag = "One-Time";
            setHasOptionsMenu(false);
            fragment = new OneTime();
        }

        // topDonors is forwarded only when positive, so with 0 the page gets no arguments at all.
        // Example: topDonors 5 with position 1 gives Reccurring a bundle holding topDonors=5.
        if(topDonors > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("topDonors", topDonors);
            fragment.setArguments(bundle);
        }

        FragmentTransaction transaction;
        // The transaction goes through the activity's fragment manager, so the page replaces
        // whatever sits in container_body1 of the activity layout.
        transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_body1, fragment, tag);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }
    @Override
    public void onClick(View v) {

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
        int id = item.getItemId();


        // The help button opens HelpScreen with position 0.
        if (id == R.id.helpBtn) {
            Intent intent = new Intent(getActivity(), HelpScreen.class);
            intent.putExtra("position",0);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forward results to the recurring tab when it is showing
        if (requestCode == Reccurring.RecurringAmountIntent || requestCode == Reccurring.SelectHBCU) {
            // The lookup relies on the tag set in replaceFragment; results with other request
            // codes are not passed on, not even to super.
            if (tabLayout.getSelectedTabPosition() == 1) {
                Reccurring frag = (Reccurring) getFragmentManager().findFragmentByTag("Recurr");
                if (frag != null)
                    frag.onActivityResult(requestCode,resultCode,data);
            }


        }
    }


}
