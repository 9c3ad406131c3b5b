/*
 * Shows one list of event attendees, chosen at construction: going is used whenever it is
 * non-null, and notGoing otherwise. Each row shows a name and an avatar loaded by Picasso from a
 * fixed host plus the user's profile path, with the default profile drawable as placeholder and
 * error image. Taps report the position through the given listener.
 */
package com.mimevo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Interfaces.OnItemClickListener;
import com.mimevo.Models.calendar.CalenderEventDetailResponse;
import com.mimevo.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The users going to an event, or those not going: the caller passes one list and null for the
 * other. A user is shown by first name, or by email when the name is empty.
 */
public class GoingNotGoingUsersAdapter extends RecyclerView.Adapter<GoingNotGoingUsersAdapter.MyViewHolder> {
    private final Context context;
    private final OnItemClickListener onItemClickListener;
    private final List<CalenderEventDetailResponse.NotGoingUser> notGoing;
    private final List<CalenderEventDetailResponse.GoingUser> going;

    public GoingNotGoingUsersAdapter(Context context, OnItemClickListener onItemClickListener, List<CalenderEventDetailResponse.NotGoingUser> notGoing, List<CalenderEventDetailResponse.GoingUser> going) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        this.notGoing = notGoing;
        this.going = going;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_going_user, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Uses the same going-first choice as getItemCount, so positions always index the list
        // that was counted.
        CalenderEventDetailResponse.GoingUser user = going != null ? going.get(position) : notGoing.get(position);
        String name = user.getFirstName();
        holder.nameTv.setText(name == null || name.isEmpty() ? user.getEmail() : name);
        Picasso.with(context).load("http://media.portal.example/" + user.getProfile()).placeholder(R.drawable.ic_dummy_profile).error(R.drawable.ic_dummy_profile).into(holder.userImg);
        // The listener is called without a null check, so one must be supplied whenever rows can
        // be tapped.
        holder.itemView.setOnClickListener(v -> onItemClickListener.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        if (going != null) return going.size();
        // With both lists null, the adapter shows no rows.
        return notGoing == null ? 0 : notGoing.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameTv;
        private final ImageView userImg;

        MyViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.nameTv);
            userImg = itemView.findViewById(R.id.userImg);
        }
    }
}
