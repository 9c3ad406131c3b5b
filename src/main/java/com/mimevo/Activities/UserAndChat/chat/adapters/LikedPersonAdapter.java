/*
 * Binds a list of PersonsModel entries to rows that each show a name and a profile image. The row
 * whose user id matches the id from SharedPreference.getUserId is labelled "You" instead of by
 * name. Tapping a row sends that person's user id to the listener set through
 * setOnChatLikedPersonClickListener. ChatUtils.setLikedPersonRecyclerView builds this adapter,
 * sets the listener and attaches it.
 */
package com.mimevo.Activities.UserAndChat.chat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.UserAndChat.chat.model.PersonsModel;
import com.mimevo.Interfaces.OnChatLikedPersonClickListener;
import com.mimevo.R;
import com.mimevo.Utils.ImageUtils;
import com.mimevo.Utils.SharedPreference;

import java.util.ArrayList;

public  class LikedPersonAdapter extends RecyclerView.Adapter<LikedPersonAdapter.MyViewHolder> {
    /**
     * The constructor replaces this with the caller's own list without copying it. Changes the
     * caller makes show up only after a RecyclerView notify call.
     */
    private ArrayList<PersonsModel> list = new ArrayList<>();
    private Context mContext;
    /**
     * Null until setOnChatLikedPersonClickListener runs, and the click handler checks for that, so
     * taps before then do nothing.
     */
    private OnChatLikedPersonClickListener onChatLikedPersonClickListener;

    public LikedPersonAdapter(Context mContext, ArrayList<PersonsModel> list) {
        this.list = list;
        this.mContext = mContext;

    }

    public void setOnChatLikedPersonClickListener(OnChatLikedPersonClickListener onChatLikedPersonClickListener){
        this.onChatLikedPersonClickListener = onChatLikedPersonClickListener;
    }



    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private ImageView iv_profile_pic;
        private ConstraintLayout cl_liked_persons_main;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.tv_name = itemView.findViewById(R.id.tv_name);
            this.iv_profile_pic = itemView.findViewById(R.id.iv_profile_pic);
            this.cl_liked_persons_main = itemView.findViewById(R.id.cl_liked_persons_main);

        }
    }

    /**
     * The row is inflated without attaching it to parent because RecyclerView attaches rows
     * itself. viewType is ignored because every row uses the same layout.
     */
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_liked_persons_list_item, parent, false);
        return new MyViewHolder(view);

    }

    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {

            PersonsModel item = list.get(position);

            // The match ignores case, so ids "AB12" and "ab12" count as the same user. If
            // getUserId returns null, this call throws and the catch below only prints it, so the
            // row keeps the text and image it had before.
            if (SharedPreference.getUserId(mContext).equalsIgnoreCase(list.get(position).getUser_id())) {
                holder.tv_name.setText("You");
            } else {
                holder.tv_name.setText(item.getName());
            }


            ImageUtils.setImage(holder.iv_profile_pic, item.getImage(),mContext, R.drawable.ic_dummy_profile,200,200);

            // The tag is rewritten on every bind, so a recycled row reports the position it was
            // last bound to, not the one it was first created for.
            holder.cl_liked_persons_main.setTag(position);
            holder.cl_liked_persons_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();

                    if(onChatLikedPersonClickListener != null){
                        onChatLikedPersonClickListener.onChatLikedPersonClick(list.get(position).getUser_id());
                    }

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the RecyclerView default, which is 0 for every position, so all rows share one view
     * type.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    // At most four liked persons are shown
    public int getItemCount() {
        // With 6 entries this returns 4, and with 3 it returns 3, so list indices past 3 are never
        // bound.
        return list.size() <= 4 ? list.size() : 4;

    }


}
