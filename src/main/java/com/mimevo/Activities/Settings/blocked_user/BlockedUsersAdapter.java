/*
 * Displays a list of blocked people as rows showing a name, a profile image and an unblock
 * control, with the divider hidden under the last row. Taps on a row or on its unblock control
 * reach the listener passed to setBlockListListeners as the row's position at bind time. Taps are
 * ignored while no listener is set. The adapter keeps the caller's own list instance rather than a
 * copy, so the caller changes that list and then notifies the adapter.
 */
package com.mimevo.Activities.Settings.blocked_user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.UserAndChat.chat.model.PersonsModel;
import com.mimevo.Interfaces.BlockListListeners;
import com.mimevo.R;
import com.mimevo.Utils.ImageUtils;

import java.util.ArrayList;

public class BlockedUsersAdapter extends RecyclerView.Adapter< BlockedUsersAdapter.MyViewHolder > {

  private Context mContext;
  /**
   * The empty list here is replaced by the constructor's argument, which is the instance that
   * callers later change.
   */
  private ArrayList< PersonsModel > list = new ArrayList<>();
  private BlockListListeners blockListListeners;

  public BlockedUsersAdapter(Context mContext, ArrayList< PersonsModel > list) {
    this.list = list;
    this.mContext = mContext;
  }

  /**
   * This can be called after construction, and rows bound before that call still read the field
   * when tapped.
   */
  public void setBlockListListeners(BlockListListeners blockListListeners) {
    this.blockListListeners = blockListListeners;
  }

  @NonNull
  @Override
  public BlockedUsersAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // The attachToRoot argument is false because RecyclerView attaches the row itself.
    View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.blocked_user_list_item, parent, false);
    return new MyViewHolder(mView);
  }

  @Override
  public void onBindViewHolder(@NonNull BlockedUsersAdapter.MyViewHolder holder, int position) {
    try {
      PersonsModel personsModel = list.get(position);
      holder.tv_name.setText(personsModel.getName());
      // The divider is shown on every row except the last: with 3 items, position 2 hides it and
      // positions 0 and 1 show it.
      holder.view.setVisibility(list.size() - 1 == position ? View.GONE : View.VISIBLE);
      // ImageUtils receives the target view, the model's image string, a fallback drawable and a
      // 200 by 200 size.
      ImageUtils.setImage(holder.iv_profile_pic, personsModel.getImage(), mContext, R.drawable.ic_dummy_profile, 200, 200);

      // The position is stored as a tag so the click handler can tell which row was tapped; the
      // tag is the position from the most recent bind.
      holder.tv_unblock.setTag(position);
      holder.tv_unblock.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The cast unboxes the Integer tag set during binding.
          int pos = (int) view.getTag();
          if (blockListListeners != null) {
            blockListListeners.unBlockUser(pos);
          }
        }
      });

      holder.cl_main.setTag(position);
      holder.cl_main.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          int pos = (int) view.getTag();
          if (blockListListeners != null) {
            blockListListeners.onItemClick(pos);
          }
        }
      });

    } catch (Exception e) {
      // A failure here is only printed, so the row can stay partly filled.
      e.printStackTrace();
    }
  }

  @Override
  public int getItemViewType(int position) {
    // Every row uses the default view type, so a single layout serves the whole list.
    return super.getItemViewType(position);
  }

  @Override
  public int getItemCount() {
    return list.size();
  }

  /**
   * Looks up each child view once when a row is inflated, so binding does not repeat findViewById.
   */
  class MyViewHolder extends RecyclerView.ViewHolder {
    private View view;
    private ConstraintLayout cl_main;
    private TextView tv_name, tv_unblock;
    private ImageView iv_profile_pic;

    public MyViewHolder(@NonNull View itemView) {
      super(itemView);
      view = itemView.findViewById(R.id.view);
      cl_main = itemView.findViewById(R.id.cl_main);
      tv_name = itemView.findViewById(R.id.tv_name);
      tv_unblock = itemView.findViewById(R.id.tv_unblock);
      iv_profile_pic = itemView.findViewById(R.id.iv_profile_pic);
    }
  }
}
