/*
 * Lists spare-change records under date headings. The constructor calls generateIndexing once to
 * record the first position of each distinct date as DateUtils.returnDate reports it, and
 * onBindViewHolder shows the heading only at those positions. Same-date rows therefore need to sit
 * next to each other; a later, separate run of the same date gets no heading. The index is not
 * rebuilt after construction, and rows with status "0" or "2" forward taps to the
 * OnSpareChangeClickListener.
 */
package com.mimevo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Interfaces.OnSpareChangeClickListener;
import com.mimevo.Models.SpareChangeModel;
import com.mimevo.R;
import com.mimevo.Utils.DateUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpareChangeAdapter extends RecyclerView.Adapter<SpareChangeAdapter.MyViewHolder> {
    ArrayList<SpareChangeModel> list;
    Context context;
    OnSpareChangeClickListener itemClick;
    /**
     * Holds the positions that start a new date group; onBindViewHolder checks it with contains,
     * which scans the whole list.
     */
    List<Integer> indexes = new ArrayList<Integer>();

    int type;
    public SpareChangeAdapter(Context context, ArrayList<SpareChangeModel> myDataset, int type) {
        this.list = myDataset;
        this.context = context;
        this.type = type;
        generateIndexing();
    }
    // Remembers the first position of each date so its header is shown only once
    private void generateIndexing() {
        // Worked example: rows dated A, A, B, A give indexes [0, 2], so position 3 shows no
        // heading even though its date is A.
        Set<String> set = new HashSet<String>();
        indexes.clear();
        for (int i = 0; i < list.size(); i++) {
            String date = DateUtils.returnDate(list.get(i).getDate());
            if (!set.contains(date)) {
                indexes.add(i);
                set.add(date);
            }
        }
    }

    public void setItemClick(OnSpareChangeClickListener itemClick){
        this.itemClick=itemClick;
    }
    // Create new views (invoked by the layout manager)
    @Override
    public SpareChangeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.spare_change_child, parent, false);
        return new SpareChangeAdapter.MyViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {

            // The heading is shown with the date converted for display, or hidden; both cases are
            // set because holders are reused.
            if(indexes.contains(position)){
                holder.date.setVisibility(View.VISIBLE);
                holder.date.setText(DateUtils.convertDatefromAPI(list.get(position).getDate()));
            }else {
                holder.date.setVisibility(View.GONE);
            }
            // Status "1" shows a tick and "0" a caution icon; any other value, including "2",
            // shows the add icon.
            if(list.get(position).getStatus().equalsIgnoreCase("1")){
                holder.check.setImageResource(R.drawable.ic_tick_big);
            }else if(list.get(position).getStatus().equalsIgnoreCase("0")){
                holder.check.setImageResource(R.drawable.ic_caution_big);
            }else {
                holder.check.setImageResource(R.drawable.ic_add_big);
            }
            // For a spare amount of 0.45, an amount of 12.55 and the name Coffee, the texts become
            // "+0.45" and "$12.55 Coffee".
            holder.spare.setText("+"+list.get(position).getSpareAmount());
            holder.amount.setText("$"+list.get(position).getAmount()+" "+list.get(position).getName());
            // Only statuses "2" and "0" can be tapped. Other rows clear the listener so a reused
            // holder does not keep the previous row's click.
            if(list.get(position).getStatus().equalsIgnoreCase("2")||list.get(position).getStatus().equalsIgnoreCase("0")){
                holder.check.setTag(position);
                holder.check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos=(int) v.getTag();
                        if(itemClick!=null){
                            itemClick.onItemClick(pos, list);
                        }
                    }
                });
            }else {
                holder.check.setOnClickListener(null);
            }

        }catch (Exception e){
            // A null status or date throws here, and the error is printed and swallowed.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView date,spare;
        TextView amount;
        ImageView check;
        public MyViewHolder(View itemView) {
            super(itemView);
            // find all the views and assign them to view reference variable
            date=itemView.findViewById(R.id.date);
            spare=itemView.findViewById(R.id.spare);
            amount=itemView.findViewById(R.id.et_amount);
            check=itemView.findViewById(R.id.check);
        }
    }
}
