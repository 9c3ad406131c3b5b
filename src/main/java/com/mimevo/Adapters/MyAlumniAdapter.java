/*
 * Shows a searchable, selectable list of MostLovedModel entries. The full list stays in list,
 * while filteredList holds the rows on screen. getFilter narrows filteredList by title. A row tap
 * sends its position together with filteredList to the OnMyAlmniItemClickListener, so the position
 * is an index into the filtered rows. Each row's selected look comes from the model's isChecked;
 * the adapter never changes that flag itself.
 */
package com.mimevo.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Interfaces.OnItemClickListener;
import com.mimevo.Interfaces.OnMyAlmniItemClickListener;
import com.mimevo.Models.MostLovedModel;
import com.mimevo.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyAlumniAdapter extends RecyclerView.Adapter<MyAlumniAdapter.MyViewHolder> implements Filterable {
    private Context mContext;
    /**
     * The full, unfiltered entries. The constructor points filteredList at this same object, and
     * so does an empty search, so in that state a change to one list shows in the other.
     */
    ArrayList<MostLovedModel> list = new ArrayList<>();
    ArrayList<MostLovedModel> filteredList = new ArrayList<>();
    int alumni = 0;
    OnMyAlmniItemClickListener itemClick;

    public MyAlumniAdapter(Activity activity, ArrayList<MostLovedModel> list, int alumni) {
        this.mContext = activity;
        this.list = list;
        this.filteredList = list;
        this.alumni = alumni;
    }

    public void setItemClick(OnMyAlmniItemClickListener itemClick) {
        this.itemClick = itemClick;
    }


    private OnItemClickListener itemClickListener;


    public void OnItemClickListener(final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_alumni, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // A title of "N/A", in any case, shows "N/A" in red with no logo. Both branches set the
        // colour and the logo's visibility, so a recycled row never keeps the previous row's
        // style.
        if (filteredList.get(position).getTitle().toString().equalsIgnoreCase("N/A")) {
            holder.businessNameTv.setText("N/A");
            holder.businessNameTv.setTextColor(ContextCompat.getColor(mContext, R.color.redColor));
            holder.hbcu_img.setVisibility(View.GONE);

        } else {
            holder.hbcu_img.setVisibility(View.VISIBLE);
            holder.businessNameTv.setText(filteredList.get(position).getTitle().toString());
            Picasso.with(mContext).load("http://images.example/" + filteredList.get(position).getLogo()).into(holder.hbcu_img);
            holder.businessNameTv.setTextColor(ContextCompat.getColor(mContext, R.color.textColorPrimary));
        }


        // A checked entry shows the selected icon on trans_bg; an unchecked one hides the icon on
        // trans_grey_bg.
        if (filteredList.get(position).isChecked()) {
            holder.selectedImg.setVisibility(View.VISIBLE);
            holder.rel.setBackgroundResource(R.drawable.trans_bg);
        } else {
            holder.selectedImg.setVisibility(View.GONE);
            holder.rel.setBackgroundResource(R.drawable.trans_grey_bg);
        }

        // The position goes in the tag so that the tap handler reads the row's current index in
        // filteredList.
        holder.rel.setTag(position);
        holder.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                if (itemClick != null) {
                    // The listener gets the list on screen at tap time, so the position must be
                    // looked up in that list and not in the full one.
                    itemClick.onItemClick(pos, filteredList);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the filtered rows, so after a search only the matches are bound.
        return filteredList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matching is a case-insensitive substring test on the title, keeping list order.
                // For example, "ala" keeps "Alabama State". A null title throws here.
                // The shown list is swapped only in publishResults, on the UI thread.
                String charString = charSequence.toString();
                FilterResults filterResults = new FilterResults();
                // An empty query restores the full list itself, not a copy.
                if (charString.isEmpty()) {
                    filterResults.values = list;
                } else {
                    ArrayList<MostLovedModel> matches = new ArrayList<>();
                    for (MostLovedModel row : list) {
                        if (row.getTitle().toString().toLowerCase().contains(charString.toLowerCase())) {
                            matches.add(row);
                        }
                    }

                    filterResults.values = matches;
                }
                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the rows on screen with the filter result, and notifyDataSetChanged
                // then redraws every row, because no per-row changes are computed.
                filteredList = (ArrayList<MostLovedModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView businessNameTv;
        LinearLayout rel;
        ImageView hbcu_img, selectedImg;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            businessNameTv = itemView.findViewById(R.id.businessNameTv);
            rel = itemView.findViewById(R.id.rel);
            hbcu_img = itemView.findViewById(R.id.hbcu_img);
            selectedImg = itemView.findViewById(R.id.selectedImg);
        }
    }

}
