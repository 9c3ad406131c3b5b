/*
 * Renders calendar events and passes user actions to two callbacks: OnItemClickListener for a row
 * tap and GoingNotGoingInterface for the choice buttons. The buttons only report the event id, the
 * chosen status and the row position; they do not change the model. A row's look changes only when
 * setGoingStatus writes the status into the event and redraws that position.
 */
package com.mimevo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Interfaces.GoingNotGoingInterface;
import com.mimevo.Interfaces.OnItemClickListener;
import com.mimevo.Models.calendar.CalenderEventResponse;
import com.mimevo.R;
import com.mimevo.Utils.DateUtils;

import java.util.List;

/**
 * Event rows with the user's going / not going choice ("1" / "0"). A row tap opens the event; the
 * buttons report the choice, which the row shows once setGoingStatus confirms it.
 */
public class CalenderEventsAdapter extends RecyclerView.Adapter<CalenderEventsAdapter.MyViewHolder> {
    private final Context context;
    private final OnItemClickListener onItemClickListener;
    private final List<CalenderEventResponse.EventList> events;
    private final GoingNotGoingInterface goingNotGoingInterface;

    public CalenderEventsAdapter(Context context, OnItemClickListener onItemClickListener, List<CalenderEventResponse.EventList> events, GoingNotGoingInterface goingNotGoingInterface) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        this.events = events;
        this.goingNotGoingInterface = goingNotGoingInterface;
    }

    /**
     * pos must index the same list this adapter holds; that list is shared with the caller, so the
     * caller's event object also carries the new status.
     */
    public void setGoingStatus(String status, int pos) {
        events.get(pos).setGoingStatus(status);
        notifyItemChanged(pos);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_calender_event, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CalenderEventResponse.EventList event = events.get(position);
        holder.eventNameTv.setText(event.getTitle());
        holder.createdByTv.setText(context.getString(R.string.created_by) + event.getFirstName());
        // The date and time fields are joined with a space to match the "yyyy-MM-dd HH:mm:ss"
        // input pattern, converted from UTC, and shown in local time in the long weekday form.
        holder.dateTv.setText(DateUtils.convertUTCtoLocalDate(event.getFromDate() + " " + event.getFromTime(), "yyyy-MM-dd HH:mm:ss", "EEE MMM, dd yyyy hh:mm a"));
        holder.locationTv.setText(context.getString(R.string.at) + event.getLocation());
        // Any status other than "1" or "0", including null, leaves both buttons unselected; equals
        // is called on the literal, so a null status cannot throw.
        setButton(holder.goingBt, "1".equals(event.getGoingStatus()));
        setButton(holder.notGoingBt, "0".equals(event.getGoingStatus()));
        // getAdapterPosition is read at tap time, so the reported index follows the row even after
        // earlier rows are inserted or removed.
        holder.itemView.setOnClickListener(v -> onItemClickListener.onItemClick(holder.getAdapterPosition()));
        holder.goingBt.setOnClickListener(v -> goingNotGoingInterface.goingNotGoing(event.getEventId(), "1", holder.getAdapterPosition()));
        holder.notGoingBt.setOnClickListener(v -> goingNotGoingInterface.goingNotGoing(event.getEventId(), "0", holder.getAdapterPosition()));
    }

    /**
     * The background and text colour are both set each time, so a recycled button never keeps the
     * selected look of another row.
     */
    private void setButton(Button button, boolean selected) {
        button.setBackground(ContextCompat.getDrawable(context, selected ? R.drawable.button_rectangle_red : R.drawable.button_rectangle_white));
        button.setTextColor(ContextCompat.getColor(context, selected ? R.color.white : R.color.black));
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty adapter here instead of a crash.
        return events == null ? 0 : events.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView eventNameTv, createdByTv, dateTv, locationTv;
        private final Button goingBt, notGoingBt;

        MyViewHolder(View itemView) {
            super(itemView);
            eventNameTv = itemView.findViewById(R.id.eventNameTv);
            createdByTv = itemView.findViewById(R.id.createdByTv);
            dateTv = itemView.findViewById(R.id.dateTv);
            locationTv = itemView.findViewById(R.id.locationTv);
            goingBt = itemView.findViewById(R.id.goingBt);
            notGoingBt = itemView.findViewById(R.id.notGoingBt);
        }
    }
}
