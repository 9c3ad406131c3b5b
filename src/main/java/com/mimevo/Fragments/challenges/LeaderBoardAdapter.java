/*
 * Binds each HBCUModel in a list into a leaderboard card showing its title, its amount after a
 * dollar sign, a medal for levels 1 to 3, and its logo. The adapter keeps the caller's list by
 * reference, so the owner changes that list and then notifies the adapter. A tap reports the bound
 * position to the listener set through OnItemClickListener, if one is set.
 */
package com.mimevo.Fragments.challenges;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Interfaces.OnItemClickListener;
import com.mimevo.Models.HBCUModel;
import com.mimevo.R;
import com.mimevo.Utils.ImageUtils;

import java.util.ArrayList;

public class LeaderBoardAdapter extends RecyclerView.Adapter<LeaderBoardAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<HBCUModel> hbcuList;
    private OnItemClickListener itemClickListener;

    /**
     * Setter despite its type-like name; while no listener is set, or it is set to null, taps are
     * ignored.
     */
    public void OnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public LeaderBoardAdapter(Context c, ArrayList<HBCUModel> list) {
        mContext = c;
        hbcuList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_leaderboard_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        try {
            // The whole bind is wrapped in the try block, so an exception is only logged and the
            // card keeps whatever views were already set.
            HBCUModel item = hbcuList.get(position);


            viewHolder.tv_hbcu_title.setText(item.getTitle());
            viewHolder.tv_amount.setText("$" + item.getAmount());

            // Levels 1, 2 and 3 map to gold, silver and bronze. Any other level sets resource 0,
            // which clears the image so a recycled card does not keep an earlier row's medal.
            if (item.getLevel() == 1) {
                viewHolder.iv_medal.setImageResource(R.drawable.ic_medal_gold_small);
            } else if (item.getLevel() == 2) {
                viewHolder.iv_medal.setImageResource(R.drawable.ic_medal_silver_small);
            } else if (item.getLevel() == 3) {
                viewHolder.iv_medal.setImageResource(R.drawable.ic_medal_bronze_small);
            }  else {
                viewHolder.iv_medal.setImageResource(0);
            }

            ImageUtils.setImage(viewHolder.iv_hbcu_logo, item.getLogo(), mContext,
                    R.drawable.ic_home, 200, 200);

            // The position is stored as a tag when the row is bound and read back on click, so the
            // click reports the position from the last bind.
            viewHolder.cl_main.setTag(position);
            viewHolder.cl_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so the count changes as soon as the owner changes the
        // list.
        return hbcuList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout cl_main;
        private ImageView iv_medal, iv_hbcu_logo;
        private TextView tv_amount, tv_hbcu_title;

        public ViewHolder(View itemView) {
            super(itemView);

            cl_main = itemView.findViewById(R.id.cl_main);
            iv_medal = itemView.findViewById(R.id.iv_medal);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            iv_hbcu_logo = itemView.findViewById(R.id.iv_hbcu_logo);
            tv_hbcu_title = itemView.findViewById(R.id.tv_hbcu_title);
        }
    }
}
