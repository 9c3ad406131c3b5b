/*
 * Binds each entry of a MyAlumniClubsPojo result list to a tile, loading the logo with Picasso
 * from a fixed host prefixed to the logo path. Each tile stores its position as a tag, so the
 * click handler can report it through the listener registered with the OnItemClickListener method.
 */
package com.mimevo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Interfaces.OnItemClickListener;
import com.mimevo.Models.myAlumniClubs.MyAlumniClubsPojo;
import com.mimevo.Models.myAlumniClubs.Result;
import com.mimevo.R;
import com.squareup.picasso.Picasso;

/**
 * Grid of approved alumni clubs: business name and logo. A tap reports the position.
 */
public class AdoptAnHbcuAdapter extends RecyclerView.Adapter<AdoptAnHbcuAdapter.MyViewHolder> {

    private Context mContext;
    private MyAlumniClubsPojo data;
    private int type;
    private OnItemClickListener itemClickListener;

    public AdoptAnHbcuAdapter(Context context, MyAlumniClubsPojo data, int type) {
        this.mContext = context;
        this.data = data;
        this.type = type;
    }

    /**
     * Until this is called, taps on tiles are ignored rather than failing.
     */
    public void OnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_alumni, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // getResult() is read on every bind and in getItemCount, so the pojo's result list must be
        // non-null before the adapter is attached.
        Result item = data.getResult().get(position);
        holder.businessNameTv.setText(item.getBusinessName());
        Picasso.with(mContext).load("http://images.example/" + item.getLogo()).into(holder.hbcu_img);
        // Hidden on every bind so that a recycled tile never keeps a selection mark left over from
        // an earlier row.
        holder.selectedImg.setVisibility(View.GONE);
        // The tag is refreshed on each bind, so a recycled view reports the position it currently
        // shows, not the one it was first bound at.
        holder.rel.setTag(position);
        holder.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick((int) v.getTag());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.getResult().size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView businessNameTv;
        LinearLayout rel;
        ImageView hbcu_img, selectedImg;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            businessNameTv = itemView.findViewById(R.id.businessNameTv);
            rel = itemView.findViewById(R.id.rel);
            hbcu_img = itemView.findViewById(R.id.hbcu_img);
            selectedImg = itemView.findViewById(R.id.selectedImg);
        }
    }
}
