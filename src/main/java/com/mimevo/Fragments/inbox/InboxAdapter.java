/*
 * Binds an InboxModel list to inflated inbox_item rows and passes row taps to an
 * OnItemClickListener. onCreateViewHolder inflates a row, MyViewHolder looks up its five views
 * once, and onBindViewHolder fills them for a position and attaches a fresh click handler. The
 * list belongs to the caller, so any add, remove or reorder must be followed by the matching
 * notify call.
 */
package com.mimevo.Fragments.inbox;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Interfaces.OnItemClickListener;
import com.mimevo.R;
import com.mimevo.Utils.ImageUtils;

import java.util.ArrayList;

/**
 * Inbox rows: picture, name (email when the name is blank), last message, date and unread count.
 * A tap reports the row position.
 */
public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.MyViewHolder> {
    private final Activity mContext;
    /**
     * Held by reference, not copied, so binding and getItemCount always see its current contents.
     */
    private final ArrayList<InboxModel> list;
    private OnItemClickListener onItemClickListener;

    public InboxAdapter(Activity mContext, ArrayList<InboxModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Can be called before or after rows are bound, because each click handler reads the field
     * only when the row is tapped.
     */
    public void OnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iv_inbox_image;
        private final TextView tv_inbox_name, tv_inbox_message, tv_inbox_date, tv_inbox_count;

        MyViewHolder(View itemView) {
            super(itemView);
            iv_inbox_image = itemView.findViewById(R.id.iv_inbox_image);
            tv_inbox_name = itemView.findViewById(R.id.tv_inbox_name);
            tv_inbox_message = itemView.findViewById(R.id.tv_inbox_message);
            tv_inbox_date = itemView.findViewById(R.id.tv_inbox_date);
            tv_inbox_count = itemView.findViewById(R.id.tv_inbox_count);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        InboxModel item = list.get(position);
        // The check is trimmed, so a name made only of spaces falls back to the email, just as
        // null or "" does.
        boolean noName = item.getName() == null || item.getName().trim().isEmpty();
        holder.tv_inbox_name.setText(noName ? item.getEmail() : item.getName());
        // This check is not trimmed: a title of spaces is shown as it is, and only null or ""
        // switches to the media type.
        boolean noTitle = item.getPost_title() == null || item.getPost_title().isEmpty();
        holder.tv_inbox_message.setText(noTitle ? item.getMedia_type() : item.getPost_title());
        holder.tv_inbox_date.setText(item.getDate_created());
        holder.tv_inbox_count.setText(String.valueOf(item.getCount()));
        holder.tv_inbox_count.setVisibility(item.getCount() > 0 ? View.VISIBLE : View.GONE);
        ImageUtils.setImage(holder.iv_inbox_image, item.getImage(), mContext, R.drawable.ic_dummy_profile, 200, 200);
        // The position is read when the row is tapped, not when it is bound, so it follows any
        // moves since binding. It is RecyclerView.NO_POSITION (-1) if the row has been removed and
        // not yet laid out again.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
