/*
 * Renders one flat list in which StatementHeaderModel entries appear as date headings and
 * StatementItemModel entries as title-and-amount rows. getItemViewType picks the layout from each
 * entry's runtime class, and onCreateViewHolder inflates the matching layout. onBindViewHolder
 * casts the entry back according to the holder type. Every entry must be one of those two classes,
 * because any other StatementParentModel subtype would get an item holder and fail the cast.
 */
package com.mimevo.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Models.StatementHeaderModel;
import com.mimevo.Models.StatementItemModel;
import com.mimevo.Models.StatementParentModel;
import com.mimevo.R;

import java.util.ArrayList;

public class StatementRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<StatementParentModel> list;
    /**
     * These view-type codes are returned by getItemViewType and compared in onCreateViewHolder;
     * their values only need to differ.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public StatementRecyclerAdapter(ArrayList<StatementParentModel> headerItems) {
        this.list = headerItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.statement_header_list_item, parent, false);
            return new VHHeader(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.statement_item_list_item, parent, false);
        return new VHItem(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof VHHeader) {
            StatementHeaderModel headerItem = (StatementHeaderModel) list.get(position);
            VHHeader VHheader = (VHHeader) holder;
            VHheader.txtTitle.setText(headerItem.getDate());
            // The header at position 0 hides its extra view; every later header shows it.
            if(position!=0){
                VHheader.view.setVisibility(View.VISIBLE);
            }else {
                VHheader.view.setVisibility(View.GONE);
            }

        } else if (holder instanceof VHItem) {
            StatementItemModel currentItem = (StatementItemModel) list.get(position);
            VHItem VHitem = (VHItem) holder;

            VHitem.hbcuTitle.setText(currentItem.getHbcutitle());
            // The amount gets a dollar prefix, so 25 is shown as "$25".
            VHitem.amount.setText("$"+currentItem.getAmount());

        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    /**
     * A header is detected by class alone, with no field check.
     */
    private boolean isPositionHeader(int position) {
        return list.get(position) instanceof  StatementHeaderModel;
    }
    @Override
    public int getItemCount() {
        return list.size();
    }

    class VHHeader extends RecyclerView.ViewHolder  {
        TextView txtTitle;
        View view;

        public VHHeader(View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.view);
            txtTitle = itemView.findViewById(R.id.date);
        }
    }

    class VHItem extends RecyclerView.ViewHolder {
        TextView hbcuTitle;
        TextView amount;
        public VHItem(View itemView) {
            super(itemView);
            // find all the views and assign them to view reference variable
            hbcuTitle=itemView.findViewById(R.id.hbcuTitle);
            amount=itemView.findViewById(R.id.et_amount);

        }
    }
}
