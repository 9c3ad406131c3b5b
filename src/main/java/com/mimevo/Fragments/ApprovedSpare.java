/*
 * Shows approved spare-change transactions as a vertical list, using the same layout and setup as
 * AllSpare. Its rows change only when updateList is called with new data, and this fragment
 * attaches no item click listener to the adapter.
 */
package com.mimevo.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Adapters.SpareChangeAdapter;
import com.mimevo.Models.SpareChangeModel;
import com.mimevo.R;

import java.util.ArrayList;

public class ApprovedSpare extends BaseFragment {

    TextView nodata;
    RecyclerView spareChangeList;
    SpareChangeAdapter adapter;
    LinearLayoutManager manager;
    ArrayList<SpareChangeModel> list = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.spare_change, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setScreenName("Approved Spare Screen");
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The "list" argument is kept in the field, but updateList draws its rows from its own
            // parameter.
            list = (ArrayList<SpareChangeModel>) bundle.getSerializable("list");
        }
        initialize();
    }

    /**
     * Looks up the list views and gives the RecyclerView a vertical layout; updateList depends on
     * these views, so it must only be called after onViewCreated.
     */
    private void initialize() {
        nodata = view.findViewById(R.id.nodata);
        spareChangeList = view.findViewById(R.id.spareChangeList);
        manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        spareChangeList.setLayoutManager(manager);
        spareChangeList.setNestedScrollingEnabled(false);
    }

    /**
     * An empty list shows the nodata text and hides the list; otherwise a new adapter replaces the
     * previous one with all rows.
     */
    public void updateList(ArrayList<SpareChangeModel> list)
    {
        if (list.size() > 0)
        {
            nodata.setVisibility(View.GONE);
            spareChangeList.setVisibility(View.VISIBLE);
            adapter = new SpareChangeAdapter(getActivity(), list,0);
            spareChangeList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        else
            {
                nodata.setVisibility(View.VISIBLE);
                spareChangeList.setVisibility(View.GONE);
            }
    }
}
