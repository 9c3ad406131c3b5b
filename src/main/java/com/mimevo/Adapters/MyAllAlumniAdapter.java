/*
 * Lists alumni clubs from a MyAlumniClubsPojo, showing each result's business name and logo. The
 * row count follows the size of getResult(). Tapping a row starts FundraiserDetailsActivity with
 * the data string given to the constructor and the tapped row's position. The listeners set
 * through setItemClick and OnItemClickListener are stored, but after binding only the fundraiser
 * launch stays attached to the row.
 */
package com.mimevo.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.fundraiserDetails.FundraiserDetailsActivity;
import com.mimevo.Interfaces.OnItemClickListener;
import com.mimevo.Interfaces.OnMyAlmniItemClickListener;
import com.mimevo.Models.myAlumniClubs.MyAlumniClubsPojo;
import com.mimevo.R;
import com.squareup.picasso.Picasso;

public class MyAllAlumniAdapter extends RecyclerView.Adapter<MyAllAlumniAdapter.MyViewHolder> {
    private Context mContext;
    MyAlumniClubsPojo myAlumniClubsPojo;
    int alumni = 0;
    /**
     * Sent unchanged as the "data" extra of every row's details screen, so the receiving screen
     * tells rows apart only by position.
     */
    String data = "";
    OnMyAlmniItemClickListener itemClick;

    public MyAllAlumniAdapter(Activity activity, MyAlumniClubsPojo myAlumniClubsPojo, int alumni, String data) {
        this.mContext = activity;
        this.myAlumniClubsPojo = myAlumniClubsPojo;
        this.alumni = alumni;
        this.data = data;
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
        holder.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(position);
            }
        });
        // Every entry in getResult() must be a Result, or reading it throws. There is no try block
        // here.
        holder.businessNameTv.setText(myAlumniClubsPojo.getResult().get(position).getBusinessName());
        // The logo URL is a fixed base plus the result's logo name.
        Picasso.with(mContext).load("http://images.example/" + myAlumniClubsPojo.getResult().get(position).getLogo()).into(holder.hbcu_img);
        holder.rel.setTag(position);
        // replaces the listener above: opens the fundraiser details instead
        holder.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int pos = (Integer) v.getTag();

                // The position captured at bind time goes out as an int extra next to the shared
                // data string.
                mContext.startActivity(new Intent(mContext, FundraiserDetailsActivity.class)
                        .putExtra("data", data)
                        .putExtra("position", position)
                );
            }
        });


    }

    @Override
    public int getItemCount() {
        // A null getResult() throws here.
        return myAlumniClubsPojo.getResult().size();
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
