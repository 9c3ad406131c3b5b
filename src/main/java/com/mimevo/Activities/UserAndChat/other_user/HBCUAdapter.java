/*
 * Binds a list of HBCU models into rows that show each title and logo, and reports row taps by
 * position to an optional listener. The adapter keeps the caller's list reference, so the caller
 * changes that list and notifies the adapter. Each row's position is stored as a tag on its
 * container and read back when that row is tapped.
 */
package com.mimevo.Activities.UserAndChat.other_user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Interfaces.OnItemClickListener;
import com.mimevo.Models.HBCUModel;
import com.mimevo.R;
import com.mimevo.Utils.ImageUtils;

import java.util.ArrayList;

public class HBCUAdapter extends RecyclerView.Adapter<HBCUAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<HBCUModel> hbcuList;
    private OnItemClickListener itemClickListener;

    /**
     * Sets the tap listener, which may be added after construction; while it is null, taps are
     * ignored.
     */
    public void OnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public HBCUAdapter(Context mContext, ArrayList<HBCUModel> hbcuList) {
        this.mContext = mContext;
        this.hbcuList = hbcuList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.hbcu_list_adapter_item, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        HBCUModel current = hbcuList.get(position);
        holder.tv_name.setText(current.getTitle());

        ImageUtils.setImage(holder.iv_image, current.getLogo(), mContext,R.drawable.ic_home,200,200);

        // The tag holds the position from the latest bind, and the click handler reads it instead
        // of the bound position parameter.
        holder.cl_main.setTag(position);

        holder.cl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final int position = (int) v.getTag();

                if (itemClickListener != null) {
                    // The listener receives the adapter position and must look the item up in its
                    // own list.
                    itemClickListener.onItemClick(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Follows the shared list's current size, so rows added by the caller appear after a
        // notify call.
        return hbcuList.size();
    }

    /**
     * Looks up the row's views once per inflated layout so each bind reuses them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout cl_main;
        public ImageView iv_image;
        public TextView tv_name;

        public ViewHolder(View itemView) {
            super(itemView);

            cl_main = itemView.findViewById(R.id.cl_main);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_image = itemView.findViewById(R.id.iv_image);
        }
    }
}
