/*
 * Shows one circular icon per Reactions entry, choosing a drawable by the entry's name string. A
 * Java string switch compares names exactly and case-sensitively. A name with no matching case
 * leaves the image view untouched, so a recycled row keeps the icon from its previous bind. A null
 * name makes the switch throw a NullPointerException, which the catch prints, and the row again
 * keeps its old icon. ChatUtils.setReactionsRecyclerView creates the adapter and attaches it to a
 * RecyclerView.
 */
package com.mimevo.Activities.UserAndChat.chat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.UserAndChat.chat.model.Reactions;
import com.mimevo.CustomViews.CircleImageView;
import com.mimevo.R;

import java.util.ArrayList;

public class ReactionsAdapter extends RecyclerView.Adapter<ReactionsAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * This is the caller's list, held by reference, and each entry's name picks the drawable in
     * onBindViewHolder.
     */
    private ArrayList<Reactions> data;
    /**
     * This array and imagesReact are parallel by index. For example, index 4 pairs "wow" with
     * ic_fb_wow and index 6 pairs "heart" with ic_heart_.
     */
    String[] reactionsText = {"haha","like","love","angry","wow","sad","heart","neutral"};

    int[] imagesReact = {
            R.drawable.ic_fb_laugh,
            R.drawable.ic_fb_like,
            R.drawable.ic_fb_love,
            R.drawable.ic_fb_angry,
            R.drawable.ic_fb_wow,
            R.drawable.ic_fb_sad,
            R.drawable.ic_heart_,
            R.drawable.ic_neutral};

    public ReactionsAdapter(Context context, ArrayList<Reactions> data) {
        this.mContext = context;
        this.data = data;

    }

    /**
     * Holds only the CircleImageView, because a reaction row shows nothing but the icon.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView iv_profile_pic;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.iv_profile_pic = itemView.findViewById(R.id.iv_profile_pic);


        }
    }

    /**
     * Each row is inflated from reactions_item without attaching it to parent, since RecyclerView
     * adds the row itself.
     */
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reactions_item, parent, false);
        return new MyViewHolder(view);

    }

    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {

            // Pick the drawable matching the reaction name
            switch (data.get(position).getName()){
                // The labels must match exactly. "very angry" contains a space while "very_happy"
                // uses an underscore, so "very_angry" or "Very Angry" matches nothing and the icon
                // is not updated.
                case "neutral":
                    holder.iv_profile_pic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_neutral));
                    break;
                // "sad" maps to ic_fb_sad, while "unhappy" below maps to a different drawable,
                // ic_sad. These are two separate icons.
                case "sad":
                    holder.iv_profile_pic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_fb_sad));
                    break;
                // "smile", "unhappy", "very_happy", "cry", "fire", "sweat" and "very angry" have
                // cases here but no entry in reactionsText.
                case "smile":
                    holder.iv_profile_pic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_smile));
                    break;
                case "heart":
                    holder.iv_profile_pic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_heart_));
                    break;
                case "angry":
                    holder.iv_profile_pic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_fb_angry));
                    break;
                case "unhappy":
                    holder.iv_profile_pic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_sad));
                    break;
                case "very_happy":
                    holder.iv_profile_pic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_very_happy));
                    break;
                case "love":
                    holder.iv_profile_pic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_fb_love));
                    break;
                case "cry":
                    holder.iv_profile_pic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_cry));
                    break;
                case "fire":
                    holder.iv_profile_pic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_fire));
                    break;
                case "sweat":
                    holder.iv_profile_pic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_sweat));
                    break;
                case "very angry":
                    holder.iv_profile_pic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_very_angry));
                    break;
                case "like":
                    holder.iv_profile_pic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_fb_like));
                    break;
                case "haha":
                    holder.iv_profile_pic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_fb_laugh));
                    break;
                case "wow":
                    holder.iv_profile_pic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_fb_wow));
                    break;
            }


        } catch (Exception e) {
            // Any failure while binding, such as a null name or a missing drawable, is only
            // printed. Binding carries on for the other rows.
            e.printStackTrace();
        }
    }

    /**
     * Every reaction row shares the default view type 0.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public int getItemCount() {
        // The count is the full size of data with no cap, so every reaction gets a row.
        return data.size();

    }


}
