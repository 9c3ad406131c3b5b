/*
 * Binds challenge cards in a RecyclerView: each model's adapter type picks one of two layouts, and
 * each bind sets the title, description and image and starts a per-holder countdown to the
 * challenge's end if it has started, otherwise to its start. Taps report the bound position
 * together with the list type given at construction to an optional listener. Timers live on the
 * holders and are cancelled on rebind and on recycle, so a reused card never shows another item's
 * countdown.
 */
package com.mimevo.Fragments.challenges;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Interfaces.OnChallengeListItemClickListener;
import com.mimevo.R;
import com.mimevo.Utils.DateUtils;
import com.mimevo.Utils.ImageUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChallengesAdapter extends RecyclerView.Adapter<ChallengesAdapter.MyViewHolder> {

    /**
     * Shared by reference with the caller, who must notify the adapter after changing it.
     */
    private ArrayList<ChallengesModel> challenges_list;
    private OnChallengeListItemClickListener onChallengeListItemClickListener;
    /**
     * Not used for display; it is only handed back with each click so the listener can tell lists
     * apart.
     */
    private String list_type;
    private Context mContext;

    /**
     * Optional: with no listener set, taps are ignored.
     */
    public void setOnChallengeListItemClickListener(OnChallengeListItemClickListener onChallengeListItemClickListener) {
        this.onChallengeListItemClickListener = onChallengeListItemClickListener;
    }

    public ChallengesAdapter(Activity mContext, ArrayList<ChallengesModel> challenges_list, String list_type) {
        this.mContext = mContext;
        this.challenges_list = challenges_list;
        this.list_type = list_type;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        // getAdapterType must return 0 or 1; for any other value itemView stays null and
        // RecyclerView's ViewHolder constructor rejects it.
        switch (viewType) {
            case 0:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.see_all_challenge_item, parent, false);
                break;
            case 1:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_challenge_list_item, parent, false);
                break;
        }
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        return challenges_list.get(position).getAdapterType();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            ChallengesModel challengesModel = challenges_list.get(position);
            holder.tv_ch_title.setText(challengesModel.getName());
            holder.tv_ch_desc.setText(challengesModel.getDescription());

            // Same rule as the detail screen: count to the end once started, else to the start.
            if (DateUtils.isStarted(DateUtils.deviceTime(challengesModel.getServerDate()), challengesModel.getStart_date())) {
                startTimings(0, holder, challengesModel.getEnd_date(), DateUtils.deviceTime(challengesModel.getServerDate()));
            } else {
                startTimings(1, holder, challengesModel.getStart_date(), DateUtils.deviceTime(challengesModel.getServerDate()));
            }
            ImageUtils.setImage(holder.iv_ch_image, challengesModel.getImage(), mContext, R.color.border_color, 200, 200);
            // The position is stored at bind time, so a click reports the position from the card's
            // last bind.
            holder.cl_main.setTag(position);
            holder.cl_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int) view.getTag();
                    if (onChallengeListItemClickListener != null) {
                        onChallengeListItemClickListener.OnChallengeItemClick(pos, list_type);
                    }
                }
            });
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return challenges_list.size();
    }

    @Override
    public void onViewRecycled(MyViewHolder holder) {
        // Stops ticks while the holder waits for reuse; the field keeps the cancelled timer, and
        // startTimings cancels it again on the next bind.
        CancelTimer(holder.counter);
    }

    /**
     * counter belongs to the holder, not the item, so it has to be cancelled whenever the holder
     * is rebound or recycled.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_ch_title, tv_ch_desc, tv_ch_end_time;
        private ConstraintLayout cl_main;
        private ImageView iv_ch_image;
        private CountDownTimer counter;

        public MyViewHolder(View itemView) {
            super(itemView);
            cl_main = itemView.findViewById(R.id.cl_main);
            tv_ch_desc = itemView.findViewById(R.id.tv_ch_desc);
            tv_ch_title = itemView.findViewById(R.id.tv_ch_title);
            iv_ch_image = itemView.findViewById(R.id.iv_ch_image);
            tv_ch_end_time = itemView.findViewById(R.id.tv_ch_end_time);
        }
    }

    /**
     * Mirrors the detail screen's startTimings, but the timer is stored on the holder, so each
     * visible card runs its own.
     */
    void startTimings(int type, final MyViewHolder viewHolder, String endTimings, String currentTimings) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date endDate = dateFormat.parse(endTimings);
        Date currentDate = dateFormat.parse(currentTimings);
        long difference = endDate.getTime() - currentDate.getTime();
        long seconds = difference / 1000;
        if (seconds > 0) {
            if (viewHolder.counter != null) {
                viewHolder.counter.cancel();
            }
            // The timer captures the holder, not the item, so its ticks write into whatever item
            // the holder shows now.
            viewHolder.counter = new CountDownTimer(difference, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    DateUtils.getChallengeTime(viewHolder.tv_ch_end_time, type, millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // Cancelling after the timer has finished has no further effect.
                    CancelTimer(viewHolder.counter);
                    viewHolder.tv_ch_end_time.setText("Finished");
                }
            };
            viewHolder.counter.start();
        } else {
            // a recycled holder may still run the timer of its previous item
            if (viewHolder.counter != null) {
                viewHolder.counter.cancel();
                viewHolder.counter = null;
            }
            viewHolder.tv_ch_end_time.setText("Finished");
        }
    }

    public void CancelTimer(CountDownTimer countDownTimer) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
