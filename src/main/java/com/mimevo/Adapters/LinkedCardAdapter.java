/*
 * Shows a list of linked payment cards, one row each with the card type, a masked number, a
 * background that repeats every three rows and a "selected" label on the default card. Each row's
 * overflow icon opens a popup menu. Its delete and make-default items report the row's card id and
 * token to the RemoveOrMakeDefaultListner, with a pair of flags saying which action was picked.
 * Tapping the row itself sends its position to an optional OnDigitItemClickListener.
 * updatedAdapter replaces the whole list and redraws every row.
 */
package com.mimevo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Interfaces.OnDigitItemClickListener;
import com.mimevo.Interfaces.RemoveOrMakeDefaultListner;
import com.mimevo.Models.LinkedCard;
import com.mimevo.R;

import java.util.ArrayList;

public class LinkedCardAdapter extends RecyclerView.Adapter<LinkedCardAdapter.MyViewHolder> implements PopupMenu.OnMenuItemClickListener {

    ArrayList<LinkedCard> list;
    Context context;
    /**
     * Background for each row, picked by position % 3, so position 4 uses the second entry and
     * position 5 the third.
     */
    int[] drawable = {R.drawable.rounded_bg_orange, R.drawable.rounder_bg_yellow, R.drawable.rounded_bg_blue};
    /**
     * Read only by the guard in onBindViewHolder.
     */
    int type;
    RemoveOrMakeDefaultListner listner;
    /**
     * Optional; while it is null, tapping a row does nothing.
     */
    OnDigitItemClickListener itemClick;

    public LinkedCardAdapter(Context context, ArrayList<LinkedCard> list, int type, RemoveOrMakeDefaultListner listner) {
        this.list = list;
        this.context = context;
        this.type = type;
        this.listner = listner;
    }

    public void setItemClick(OnDigitItemClickListener onDigitItemClickListener) {
        this.itemClick = onDigitItemClickListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.linked_card_adapter, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // A null card type throws inside this block. The exception is only printed, and the row
        // keeps whatever was set before the failure. A null default flag (SelectCard reads none)
        // counts as not default.
        try {
            // Rows are bound only for positions below list.size(), so the list is never empty when
            // this runs and the block runs whatever type is.
            if (list.size() != 0 || type != 0) {
                holder.cardType.setText(list.get(position).getCard_type().toUpperCase());
                // The stored number goes after three masked groups, so "4242" shows as "**** ****
                // **** 4242".
                String last4 = "**** **** **** " + list.get(position).getCard_num();
                holder.cardNumber.setText(last4);
                // cycle through the card background colours
                holder.cardBg.setBackgroundResource(drawable[position % 3]);
                // Only the text "1", in any case, counts as default. GONE rather than INVISIBLE,
                // so non-default rows leave no gap where the label would be.
                if ("1".equalsIgnoreCase(list.get(position).getIs_default())) {
                    holder.selectedTv.setVisibility(View.VISIBLE);
                    holder.selectedTv.setText(context.getResources().getString(R.string.selected_card));
                } else {
                    holder.selectedTv.setVisibility(View.GONE);
                }
            }
            holder.cardBg.setTag(position);
            // The listener is replaced on every bind, so a recycled row always opens the menu for
            // the card it now shows, using the position it was bound at.
            holder.moreOptionsImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionMenus(context, holder.moreOptionsImg, list.get(position).getCard_id(), list.get(position).getIs_default(), listner, list.get(position).getCard_token());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void updatedAdapter(ArrayList<LinkedCard> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView cardType, selectedTv, cardNumber;
        LinearLayout cardLL;
        RelativeLayout cardBg;
        ImageView moreOptionsImg;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            cardType = itemView.findViewById(R.id.cardType);
            cardNumber = itemView.findViewById(R.id.cardNumber);
            cardBg = itemView.findViewById(R.id.cardBg);
            moreOptionsImg = itemView.findViewById(R.id.moreOptionsImg);
            selectedTv = itemView.findViewById(R.id.selectedTv);
            cardLL = itemView.findViewById(R.id.cardLL);
            // getAdapterPosition is read at tap time and may be RecyclerView.NO_POSITION (-1)
            // while the row is being removed; the value is passed on unchecked.
            itemView.setOnClickListener(v -> { if (itemClick != null) itemClick.onItemClick(getAdapterPosition()); });
        }
    }

    /**
     * Set as the popup's listener in optionMenus. Delete and make-default have their own item
     * listeners that return true, so this fallback only matters for any other item in the menu.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    /**
     * Builds a fresh popup anchored to the tapped icon on each call. The card's default flag
     * decides whether make-default is offered. Each item hands the listener the card token and id.
     */
    void optionMenus(Context context, View view, String id, String is_default, RemoveOrMakeDefaultListner listner, String cardToken) {
        PopupMenu popup = new PopupMenu(context, view);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.card_menu);
        MenuItem deleteItem = popup.getMenu().findItem(R.id.delete);
        MenuItem makeCardDefault = popup.getMenu().findItem(R.id.defaultCard);
        // A card that is already default cannot be made default again, so that item is hidden and
        // only delete remains.
        if ("1".equalsIgnoreCase(is_default)) {
            makeCardDefault.setVisible(false);
        } else {
            makeCardDefault.setVisible(true);
        }
        deleteItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The flag order is (remove, makeDefault), so delete sends (true, false) and
                // make-default sends (false, true).
                listner.removeOrDefault(true, false, cardToken, id);
                return true;
            }
        });
        makeCardDefault.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                listner.removeOrDefault(false, true, cardToken, id);
                return true;
            }
        });
        popup.show();
    }
}
