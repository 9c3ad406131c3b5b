/*
 * Shows a searchable list of HBCUModel rows, each marked as picked or not by its own isChecked
 * flag. The constructor points both the full list and the shown list at the caller's list.
 * getFilter narrows the full list by a case-insensitive match on the title and swaps in the shown
 * list when it publishes. Each tap sends the row's position and the current shown list to the
 * OnHbcuItemClickListener, so the position indexes the filtered list, not the full one.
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

import com.mimevo.Interfaces.OnHbcuItemClickListener;
import com.mimevo.Models.HBCUModel;
import com.mimevo.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SelectHBCUAdapter extends RecyclerView.Adapter<SelectHBCUAdapter.MyViewHolder> implements Filterable {
    /**
     * DataList is the unfiltered source that every filter pass searches; filteredList is what
     * getItemCount and onBindViewHolder read.
     */
    ArrayList<HBCUModel> DataList=new ArrayList<>();
    ArrayList<HBCUModel> filteredList=new ArrayList<>();
    Context context;
    OnHbcuItemClickListener itemClick;

    /**
     * Both fields hold the same list object until a non-empty query is published, so the full and
     * shown lists start out as one list.
     */
    public SelectHBCUAdapter(Context context, ArrayList<HBCUModel> myDataset) {
        this.DataList=myDataset;
        this.filteredList=myDataset;
        this.context=context;
    }
    /**
     * The listener may be set after the adapter is attached or never set; each click checks it for
     * null first.
     */
    public void setItemClick(OnHbcuItemClickListener itemClick){
        this.itemClick=itemClick;
    }
    // Create new views (invoked by the layout manager)
    @Override
    public SelectHBCUAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_hbcu_adapter, parent, false);
        return new SelectHBCUAdapter.MyViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            // A title of "N/A" in any letter case is shown in red with the logo hidden. Every
            // branch sets visibility, text and colour because holders are reused, so a recycled
            // "N/A" row would otherwise keep its hidden image and red text.
            if(filteredList.get(position).getTitle().equalsIgnoreCase("N/A")){
                holder.hbcu_txt.setText("N/A");
                holder.hbcu_txt.setTextColor(ContextCompat.getColor(context,R.color.redColor));
                holder.hbcu_img.setVisibility(View.GONE);
            }else {
                holder.hbcu_img.setVisibility(View.VISIBLE);
                holder.hbcu_txt.setText(filteredList.get(position).getTitle());
                // The logo path from getLogo() is appended to a fixed base address, and Picasso
                // loads the result into the row's image view.
                Picasso.with(context).load("http://images.school-portal.example/" + filteredList.get(position).getLogo()).into(holder.hbcu_img);
                holder.hbcu_txt.setTextColor(ContextCompat.getColor(context,R.color.textColorPrimary));

            }
            // Checked rows show selectedImg on trans_bg and unchecked rows hide it on
            // trans_grey_bg; both states are set for the same recycling reason.
            if(filteredList.get(position).isChecked()){
                holder.selectedImg.setVisibility(View.VISIBLE);
                holder.rel.setBackgroundResource(R.drawable.trans_bg);
            }else {
                holder.selectedImg.setVisibility(View.GONE);
                holder.rel.setBackgroundResource(R.drawable.trans_grey_bg);

            }

            // The position is stored as a tag and read back on click. The listener is replaced on
            // every bind, so the tag and filteredList match the latest binding.
            holder.rel.setTag(position);
            holder.rel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos=(int) v.getTag();
                    if (itemClick!=null){
                        itemClick.onItemClick(pos, filteredList);
                    }
                }
            });
        }catch (Exception e){
            // Any exception while binding, such as a null title, is printed and swallowed, leaving
            // the row with whatever it already had.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // performFiltering runs off the main thread. Both sides are lower-cased, so the
                // query "sta" matches the title "State University".
                String charString = charSequence.toString();
                // An empty query shows the full list again. The shown list is swapped only in
                // publishResults, on the main thread.
                FilterResults filterResults = new FilterResults();
                if (charString.isEmpty()) {
                    filterResults.values = DataList;
                } else {
                    ArrayList<HBCUModel> filteringList = new ArrayList<>();
                    for (HBCUModel row : DataList) {
                        if (row.getTitle().toLowerCase().contains(charString.toLowerCase())) {
                            filteringList.add(row);
                        }
                    }
                    filterResults.values = filteringList;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread. The cast holds because both branches above store an
                // ArrayList<HBCUModel>, and an empty query restores the DataList object itself.
                filteredList = (ArrayList<HBCUModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
    /**
     * Looks up the four row views once per inflated row so that binding only sets their values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView hbcu_txt;
        ImageView hbcu_img,selectedImg;
        LinearLayout rel;
        public MyViewHolder(View itemView) {
            super(itemView);
            // find all the views and assign them to view reference variable
            hbcu_txt=itemView.findViewById(R.id.hbcu_txt);
            hbcu_img=itemView.findViewById(R.id.hbcu_img);
            selectedImg=itemView.findViewById(R.id.selectedImg);
            rel=itemView.findViewById(R.id.rel);
        }
    }
}
