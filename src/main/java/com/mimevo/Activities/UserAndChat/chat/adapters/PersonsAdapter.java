/*
 * Binds every PersonsModel in the supplied list to a row with a display name, a profile image and
 * a divider view. The name falls back to the email when it is missing or blank. The divider is
 * hidden only on the last row. Tapping a row passes that person's user id to the
 * OnChatLikedPersonClickListener, if one has been set. Unlike LikedPersonAdapter, it binds the
 * whole list and gives the current user no special label.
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

import java.util.ArrayList;

public  class PersonsAdapter extends RecyclerView.Adapter<PersonsAdapter.MyViewHolder> {
    /**
     * Replaced in the constructor by the caller's list reference, so the caller and the adapter
     * share the same list.
     */
    private ArrayList<PersonsModel> list = new ArrayList<>();
    private Context mContext;
    private OnChatLikedPersonClickListener onChatLikedPersonClickListener;

    public PersonsAdapter(Context mContext, ArrayList<PersonsModel> list) {
        this.list = list;
        this.mContext = mContext;

    }

    public void setOnChatLikedPersonClickListener(OnChatLikedPersonClickListener onChatLikedPersonClickListener){
        this.onChatLikedPersonClickListener = onChatLikedPersonClickListener;
    }



    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private ImageView iv_profile_pic;
        private View view;
        private ConstraintLayout cl_liked_persons_main;

        public MyViewHolder(View itemView) {
            super(itemView);

            // The row layout must contain ids view, tv_name, iv_profile_pic and
            // cl_liked_persons_main. If any is missing, its field is null and binding throws into
            // the catch in onBindViewHolder.
            this.view = itemView.findViewById(R.id.view);
            this.tv_name = itemView.findViewById(R.id.tv_name);
            this.iv_profile_pic = itemView.findViewById(R.id.iv_profile_pic);
            this.cl_liked_persons_main = itemView.findViewById(R.id.cl_liked_persons_main);

        }
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_person_list_item, parent, false);
        return new MyViewHolder(view);

    }

    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {

            PersonsModel item = list.get(position);

            // A null, blank or whitespace-only name falls back to the email.
            if(item.getName()==null || item.getName().trim().equalsIgnoreCase("")){
                // Example: a name of three spaces trims to "", so the email is shown instead. A
                // null email sets empty text, because TextView treats null as an empty string.
                holder.tv_name.setText(item.getEmail());
            }else{
                holder.tv_name.setText(item.getName());
            }


            // Hide the divider after the last item
            holder.view.setVisibility(list.size()-1 == position ? View.GONE : View.VISIBLE);

            // The image is set on every bind, so a recycled row never keeps the previous person's
            // picture unless this call fails.
            ImageUtils.setImage(holder.iv_profile_pic, item.getImage(),mContext, R.drawable.ic_dummy_profile,200,200);

            // The position is stored as the view's tag and read back when the row is tapped.
            // Rebinding overwrites it, so a recycled row reports its latest position.
            holder.cl_liked_persons_main.setTag(position);
            holder.cl_liked_persons_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();

                    if(onChatLikedPersonClickListener != null){
                        // The list is read at tap time, so the id comes from whatever entry sits
                        // at that index when the user taps.
                        onChatLikedPersonClickListener.onChatLikedPersonClick(list.get(position).getUser_id());
                    }

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the default view type 0, so one holder layout serves all rows.
        return super.getItemViewType(position);
    }

    public int getItemCount() {
        // No cap here, so every entry is bound. An empty list shows no rows.
        return list.size();

    }


}
