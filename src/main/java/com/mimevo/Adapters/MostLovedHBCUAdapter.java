/*
 * Shows a ranked list of "most loved" entries with a title, a dollar amount, and either a medal or
 * a rank number. A row tap reads the position stored in the view's tag and passes it to an
 * optional OnItemClickListener. The type given at construction decides what the amount does. With
 * type 0 and a usable id, tapping it adds a Donate fragment through Func. With type 1 it starts
 * DonateToHBCU with the entry's hbcu id. Any exception while binding is printed, and the row stays
 * partly bound.
 */
package com.mimevo.Adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.MakeDonations.DonateToHBCU;
import com.mimevo.Fragments.Donate;
import com.mimevo.Interfaces.OnItemClickListener;
import com.mimevo.Models.MostLovedModel;
import com.mimevo.R;
import com.mimevo.Utils.Func;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MostLovedHBCUAdapter extends RecyclerView.Adapter<MostLovedHBCUAdapter.MyViewHolder> {

    ArrayList<MostLovedModel> list = new ArrayList();
    String[] PASTEL_COLORS = {"#F8CF39", "#F4E122", "#F2B828", "#F19530", "#F8E45F"};
    Context context;
    /**
     * 0 and 1 select the two behaviours described for the amount. Any other value shows the add
     * icon, but tapping the amount then does nothing.
     */
    int type;
    private OnItemClickListener onItemClickListener;

    public MostLovedHBCUAdapter(Context context, ArrayList<MostLovedModel> list, int type) {
        this.list = list;
        this.type = type;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mostloved_adapter, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        try {
            holder.title.setText(list.get(position).getTitle());
            // The raw amount string gets a "$" prefix and no other formatting, so "25" shows as
            // "$25".
            holder.amount.setText("$" + list.get(position).getDonation_amount());
            // The position is stored in the tag so that the click handler reads the row's current
            // position from the view, not a copied value.
            holder.cl_main.setTag(position);
            holder.cl_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(pos);
                    }
                }
            });
            // Positions 0, 1 and 2 get gold, silver and bronze. Every later row shows position + 1
            // as text, e.g. position 3 shows "4". A load left from the row's earlier binding is
            // cancelled, so it cannot replace a medal.
            Picasso.with(context).cancelRequest(holder.logo);
            if (position == 0) {
                holder.logo.setImageResource(R.drawable.ic_gold_medal);
                holder.logo.setVisibility(View.VISIBLE);
                holder.logoTxt.setVisibility(View.GONE);

            } else if (position == 1) {
                holder.logo.setImageResource(R.drawable.ic_silver_medal);
                holder.logo.setVisibility(View.VISIBLE);
                holder.logoTxt.setVisibility(View.GONE);

            } else if (position == 2) {
                holder.logo.setImageResource(R.drawable.ic_bronze_medal);
                holder.logo.setVisibility(View.VISIBLE);
                holder.logoTxt.setVisibility(View.GONE);
            } else {
                holder.logo.setVisibility(View.GONE);
                holder.logoTxt.setVisibility(View.VISIBLE);
                holder.logoTxt.setText(String.valueOf(position + 1));
                // Rank rows load the image from the base URL plus the entry's logo name, with the
                // same drawable used as placeholder and error image.
                Picasso.with(context).load("http://images.example/" + list.get(position).getLogo()).placeholder(R.drawable.ic_dummy_profile).error(R.drawable.ic_dummy_profile).into(holder.logo);
            }
            // Type 1 also makes the logo and the title tappable, each reporting the same tagged
            // position as the row container.
            if (type == 1) {
                holder.cl_main.setTag(position);
                holder.cl_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(pos);
                        }
                    }
                });
                holder.logo.setTag(position);
                holder.logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(pos);
                        }
                    }
                });
                holder.title.setTag(position);
                holder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(pos);
                        }
                    }
                });
            }
            // An id counts as usable when it is non-null and not the text "null" in any case. Type
            // 0 with a usable id gets the add icon; type 0 without one gets no icon; every other
            // type always gets the icon.
            if (type == 0 && list.get(position).getId() != null && !list.get(position).getId().equals(null) && !list.get(position).getId().equalsIgnoreCase("null"))
                holder.amount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_add_big, 0);
            else
                holder.amount.setCompoundDrawablesWithIntrinsicBounds(0, 0, type == 0 ? 0 : R.drawable.ic_add_big, 0);


            // This listener runs after onBindViewHolder has returned, so the surrounding try block
            // does not catch exceptions thrown here.
            holder.amount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == 0 && (list.get(position).getId() != null && !list.get(position).getId().equals(null) && !list.get(position).getId().equalsIgnoreCase("null"))) {
                        Func.flag = 1;
                        Bundle bundle = new Bundle();
                        // These arguments are fixed values and carry nothing about the tapped row.
                        bundle.putInt("position", 2);
                        bundle.putInt("topDonors", 1);
                        Donate donate = new Donate();
                        donate.setArguments(bundle);
                        // The context must be an AppCompatActivity, or this cast throws when the
                        // amount is tapped.
                        Func.addFragment((AppCompatActivity) context, donate, 2, "");
                    } else if (type == 1) {
                        // Passes the tapped entry's hbcu id as the "hbcu_id" extra.
                        context.startActivity(new Intent(context, DonateToHBCU.class).putExtra("hbcu_id", list.get(position).getHbcuId()));

                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView logo;
        private TextView title;
        private TextView amount;
        private ConstraintLayout cl_main;
        private TextView logoTxt;


        public MyViewHolder(@NonNull View view) {
            super(view);
            logo = view.findViewById(R.id.logo);
            title = view.findViewById(R.id.title);
            amount = view.findViewById(R.id.et_amount);
            cl_main = view.findViewById(R.id.cl_main);
            logoTxt = view.findViewById(R.id.logoTxt);
        }
    }
}
