/*
 * Renders a list of TrophyModel entries, picking each row's layout from its adapter type and its
 * icon from its type and prize strings. The list is held by reference, so the owning screen
 * appends entries and then calls notifyDataSetChanged.
 */
package com.mimevo.Activities.UserAndChat.other_user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.R;

import java.util.ArrayList;

public class TrophyAdapter extends RecyclerView.Adapter<TrophyAdapter.ViewHolder> {

    /**
     * Same list object as the caller's, not a copy.
     */
    private ArrayList<TrophyModel> trophyList;

    /**
     * The context parameter is not stored; inflation uses the parent's context.
     */
    public TrophyAdapter(Context mContext, ArrayList<TrophyModel> arrayList) {
        this.trophyList = arrayList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = null;
        // View type 0 inflates see_all_trophy_item and view type 1 inflates
        // trophy_list_adapter_item.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.see_all_trophy_item, parent, false);
                break;
            case 1:
                view = inflater.inflate(R.layout.trophy_list_adapter_item, parent, false);
                break;
        }
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the model's adapter type, so each entry picks its own layout.
        return trophyList.get(position).getAdapterType();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TrophyModel trophy = trophyList.get(position);

        Integer res = 0;
        // Matching ignores case. For medals, gold and silver get their own icons and any other
        // prize gets bronze, e.g. prize "GOLD" gives the gold medal.
        if (trophy.getType().equalsIgnoreCase("medal")) {
            if (trophy.getPrize().equalsIgnoreCase("gold")) {
                res = R.drawable.ic_medal_gold;
            } else if (trophy.getPrize().equalsIgnoreCase("silver")) {
                res = R.drawable.ic_medal_silver;
            } else {
                res = R.drawable.ic_medal_bronze;
            }
        } else if (trophy.getType().equalsIgnoreCase("ribbon")) {
            // For ribbons, "ribbonyellow" gives the yellow icon and any other prize gives blue.
            if (trophy.getPrize().equalsIgnoreCase("ribbonyellow")) {
                res = R.drawable.ic_ribbon_yellow;
            } else {
                res = R.drawable.ic_ribbon_blue;
            }
        } else if (trophy.getType().equalsIgnoreCase("trophy")) {
            // For trophies, gold maps to ic_trophy_three, silver to ic_trophy_two, and any other
            // prize to ic_trophy_one.
            if (trophy.getPrize().equalsIgnoreCase("gold")) {
                res = R.drawable.ic_trophy_three;
            } else if (trophy.getPrize().equalsIgnoreCase("silver")) {
                res = R.drawable.ic_trophy_two;
            } else {
                res = R.drawable.ic_trophy_one;
            }
        }
        holder.iv_image.setImageResource(res);
        holder.tv_name.setText(trophy.getTitle());
    }

    @Override
    public int getItemCount() {
        return trophyList.size();
    }

    /**
     * Both layouts must contain views with ids tv_name and iv_image, because binding writes to
     * both.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        ImageView iv_image;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_image = itemView.findViewById(R.id.iv_image);
        }
    }
}
