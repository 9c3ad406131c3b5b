/*
 * Binds each CommentModel in the list to a row showing the name and a profile picture, loaded
 * through ImageUtils at 200 by 200 with a default profile drawable as the fallback. The type
 * passed at construction stays fixed for the adapter's life and decides, for every row, whether
 * the amount column appears.
 */
package com.mimevo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Models.CommentModel;
import com.mimevo.R;
import com.mimevo.Utils.ImageUtils;

import java.util.ArrayList;

/**
 * Users who favourited (type 0) or donated to (type 1) one HBCU. Only type 1 shows the amount.
 */
public class DonatedBy_FavoritesAdapter extends RecyclerView.Adapter<DonatedBy_FavoritesAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<CommentModel> list;
    private int type;

    public DonatedBy_FavoritesAdapter(Context context, ArrayList<CommentModel> list, int type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.donated_by_favorites_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        CommentModel model = list.get(position);
        holder.tv_name.setText(model.getFull_name());
        ImageUtils.setImage(holder.iv_profile_pic, model.getProfile(), context, R.drawable.ic_dummy_profile, 200, 200);
        // Visibility is set on every bind whatever the type, so recycled rows never keep a stale
        // amount view.
        holder.tv_amount.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        // The amount string is shown exactly as returned, after a dollar sign; for example "25.00"
        // appears as $25.00.
        if (type == 1)
            holder.tv_amount.setText("$" + model.getTotal_amount());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_profile_pic;
        TextView tv_name, tv_amount;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_profile_pic = itemView.findViewById(R.id.iv_profile_pic);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_amount = itemView.findViewById(R.id.tv_amount);
        }
    }
}
