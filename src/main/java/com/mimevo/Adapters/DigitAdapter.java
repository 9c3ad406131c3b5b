/*
 * Fills a keypad grid from an int array in which entries serve two purposes: ordinary cells hold
 * the number to print, while the last cell holds a drawable resource id for the delete icon. Taps
 * are passed on as positions, so the listener maps them back to keys.
 */
package com.mimevo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Interfaces.OnDigitItemClickListener;
import com.mimevo.R;

/**
 * Keypad cells: each value shows as its digit, -1 as the decimal point, and the last cell holds
 * the delete key's drawable. Taps report the cell's position.
 */
public class DigitAdapter extends RecyclerView.Adapter<DigitAdapter.MyViewHolder> {
    private final Context context;
    private final int[] digitData;
    private OnDigitItemClickListener itemClick;

    public DigitAdapter(Context context, int[] digitData) {
        this.context = context;
        this.digitData = digitData;
    }

    public void setItemClick(OnDigitItemClickListener itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.digit_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Only the final index is the delete key, whatever value it holds; with 12 entries,
        // position 11 shows an image and positions 0 to 10 show text.
        boolean delete = position == digitData.length - 1;
        // Both views are set on every bind because holders are recycled, and a cell that was once
        // the delete key may be reused for a digit.
        holder.iv_digit.setVisibility(delete ? View.VISIBLE : View.GONE);
        holder.tv_digit.setVisibility(delete ? View.GONE : View.VISIBLE);
        if (delete) {
            holder.iv_digit.setImageResource(digitData[position]);
        } else {
            // -1 marks the decimal point; any other value is printed as its decimal digits.
            holder.tv_digit.setText(digitData[position] == -1 ? "." : String.valueOf(digitData[position]));
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, and taps made before setItemClick is called are
            // ignored.
            if (itemClick != null) itemClick.onItemClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return digitData.length;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_digit;
        ImageView iv_digit;

        MyViewHolder(View itemView) {
            super(itemView);
            tv_digit = itemView.findViewById(R.id.tv_digit);
            iv_digit = itemView.findViewById(R.id.iv_digit);
        }
    }
}
