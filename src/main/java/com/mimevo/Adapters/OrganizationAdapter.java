/*
 * Shows MostLovedModel rows with a name, a remote logo and a checked state, and narrows them by
 * title through getFilter. list keeps every row, while filteredList is what binding and counting
 * read. Both start as the same list, and the filter swaps filteredList for a list of matches or
 * back to list. Taps report a position within filteredList, together with filteredList, to the
 * listener set through setItemClick.
 */
package com.mimevo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Interfaces.OnItemClickListener;
import com.mimevo.Interfaces.OnOgganizationClickedListener;
import com.mimevo.Models.MostLovedModel;
import com.mimevo.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OrganizationAdapter extends RecyclerView.Adapter<OrganizationAdapter.MyViewHolder> implements Filterable {

    ArrayList<MostLovedModel> list = new ArrayList<>();
    ArrayList<MostLovedModel> filteredList = new ArrayList<>();
    int type;
    OnItemClickListener onItemClickListener;
    String PASTEL_COLORS[] = {"#F8CF39", "#F4E122", "#F2B828", "#F19530", "#F8E45F"};
    OnOgganizationClickedListener itemClick;
    Context context;

    public OrganizationAdapter(Context context, ArrayList<MostLovedModel> list, int type) {
        this.list = list;
        this.type = type;
        // Refers to the same list object as list until a filter publishes results, so rows shown
        // without a filter are the caller's own objects.
        this.filteredList = list;
        this.context = context;
    }

    public void setItemClick(OnOgganizationClickedListener itemClick) {
        this.itemClick = itemClick;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_alumni, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            // A title of "N/A", in any letter case, is drawn as that literal text in the red color
            // with the logo hidden. Both branches set visibility and color, so a recycled row
            // never keeps the other state.
            if (filteredList.get(position).getTitle().equalsIgnoreCase("N/A")) {
                holder.businessNameTv.setText("N/A");
                holder.businessNameTv.setTextColor(ContextCompat.getColor(context, R.color.redColor));
                holder.logo.setVisibility(View.GONE);
            } else {
                holder.logo.setVisibility(View.VISIBLE);
                holder.businessNameTv.setText(filteredList.get(position).getTitle());
                // The logo value is appended to a fixed base address and loaded by Picasso into
                // the row image.
                Picasso.with(context)
                        .load("http://admin.campus-giving.example/" + filteredList.get(position).getLogo())
                        .into(holder.logo);
                holder.businessNameTv.setTextColor(ContextCompat.getColor(context, R.color.textColorPrimary));
            }

            // The check mark and background come only from isChecked, so a change to that flag
            // shows once the row is rebound.
            if (filteredList.get(position).isChecked()) {
                holder.selectedImg.setVisibility(View.VISIBLE);
                holder.rel.setBackgroundResource(R.drawable.trans_bg);
            } else {
                holder.selectedImg.setVisibility(View.GONE);
                holder.rel.setBackgroundResource(R.drawable.trans_grey_bg);
            }

            // The tag holds the bind position and is read back at click time. It indexes
            // filteredList, so while a filter is active it can differ from the row's index in
            // list.
            holder.rel.setTag(position);

            holder.rel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int) view.getTag();
                    if (itemClick != null) {
                        // The listener receives the current filteredList, which is the list the
                        // tag position belongs to.
                        itemClick.onItemClick(pos, filteredList);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView logo;
        private TextView businessNameTv;
        private ImageView selectedImg;
        LinearLayout rel;

        public MyViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.hbcu_img);
            businessNameTv = itemView.findViewById(R.id.businessNameTv);
            selectedImg = itemView.findViewById(R.id.selectedImg);
            rel = itemView.findViewById(R.id.rel);
        }
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // An empty query restores the full list. Otherwise the matches go into a new list,
                // so list itself is never reduced. For example, "state" matches "Delta State".
                // The shown list is swapped only in publishResults, on the main thread.
                String charString = charSequence.toString();
                FilterResults results = new FilterResults();
                if (charString.isEmpty()) {
                    results.values = list;
                } else {
                    ArrayList<MostLovedModel> matches = new ArrayList<>();
                    for (MostLovedModel row : list) {
                        if (row.getTitle().toLowerCase().contains(charString.toLowerCase())) {
                            matches.add(row);
                        }
                    }
                    results.values = matches;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread after performFiltering. The values are either list
                // itself or a new list of matches, so the cast holds.
                filteredList = (ArrayList<MostLovedModel>) filterResults.values;
                // Redraws every row, because the shown list may have changed in length and
                // content.
                notifyDataSetChanged();
            }
        };
    }
}
