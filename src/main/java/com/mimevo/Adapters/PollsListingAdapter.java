/*
 * Draws one poll per entry of resultList, showing the asker's first name, the question, the
 * formatted closing time and the asker's profile image. Taps are reported by position to the
 * OnItemClickListener given to the constructor.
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
import com.mimevo.Models.polls.PollsListResponse;
import com.mimevo.R;
import com.mimevo.Utils.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PollsListingAdapter extends RecyclerView.Adapter<PollsListingAdapter.MyViewHolder> {


    private Context context;
    private OnItemClickListener onItemClickListener;
    private List<PollsListResponse.Result> resultList;

    public PollsListingAdapter(Context context, OnItemClickListener onItemClickListener, List<PollsListResponse.Result> result) {
        this.onItemClickListener = onItemClickListener;
        this.resultList = result;
        this.context = context;
    }

    @Override
    public PollsListingAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_polls, parent, false);
        return new PollsListingAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PollsListingAdapter.MyViewHolder holder, final int position) {
        holder.pollsCreatedTv.setText(context.getResources().getString(R.string.asked) + " " + resultList.get(position).getFirstName());
        holder.questionTv.setText(resultList.get(position).getQuestion());
        // Passes the stored expiration text to DateUtils.convertUTCtoLocalDate with the input
        // pattern yyyy-MM-dd HH:mm:ss and the display pattern EEE MMM, dd yyyy hh:mm:a, then
        // prefixes the polls_closes string.
        holder.dateTv.setText(context.getResources().getString(R.string.polls_closes) + " " + DateUtils.convertUTCtoLocalDate(resultList.get(position).getExpirationDate(),
                "yyyy-MM-dd HH:mm:ss", "EEE MMM, dd yyyy hh:mm:a"));

        // Picasso shows ic_dummy_profile while the image loads and also in its place if the load
        // fails.
        Picasso.with(context)
                .load("http://admin.campus-giving.example/" + resultList.get(position).getProfile())
                .placeholder(R.drawable.ic_dummy_profile).error(R.drawable.ic_dummy_profile)
                .into(holder.userImg);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so the constructor must receive a
                // non-null one; the position is the one captured at bind time.
                onItemClickListener.onItemClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so after the caller changes it the adapter must be
        // notified before the row count is read again.
        return resultList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView pollsCreatedTv;
        private TextView questionTv;
        private TextView dateTv;
        private ImageView userImg;

        public MyViewHolder(View itemView) {
            super(itemView);
            pollsCreatedTv = itemView.findViewById(R.id.pollsCreatedTv);
            questionTv = itemView.findViewById(R.id.questionTv);
            dateTv = itemView.findViewById(R.id.dateTv);
            userImg = itemView.findViewById(R.id.userImg);
        }
    }
}
