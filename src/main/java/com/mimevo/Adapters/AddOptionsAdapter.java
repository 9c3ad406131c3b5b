/*
 * Edits a caller-owned list of poll option strings in place. Each row's text field writes back
 * into the list as the user types, and the add and remove buttons grow or shrink that same list
 * and then redraw every row. getOptionList returns that very list, so the caller reads the final
 * options from it, not from the views.
 */
package com.mimevo.Adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The options of a new poll, one text field each. The last row offers "+" while there are fewer
 * than 4 options, and every row offers "-" while there is more than one.
 */
public class AddOptionsAdapter extends RecyclerView.Adapter<AddOptionsAdapter.MyViewHolder> {
    private static final int MAX_OPTIONS = 4;
    /**
     * Shared with the caller and mutated directly, with no copy; its size alone decides the row
     * count and which buttons appear.
     */
    private final ArrayList<String> list;
    private final Context context;

    public AddOptionsAdapter(ArrayList<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public List<String> getOptionList() {
        return list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_add_option, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.optionEt.setText(list.get(position));
        holder.optionEt.setHint("Option " + (position + 1));
        // Example: with 3 options only row 2 shows the add button; after a fourth is added, size 4
        // reaches MAX_OPTIONS and no row shows it.
        holder.addOptionBt.setVisibility(position == list.size() - 1 && list.size() < MAX_OPTIONS ? View.VISIBLE : View.GONE);
        // With a single option the remove button is hidden, so the list can never be emptied from
        // the UI.
        holder.removeOptionBt.setVisibility(list.size() > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private final EditText optionEt;
        private final Button addOptionBt, removeOptionBt;

        MyViewHolder(View itemView) {
            super(itemView);
            optionEt = itemView.findViewById(R.id.optionEt);
            addOptionBt = itemView.findViewById(R.id.addOptionBt);
            removeOptionBt = itemView.findViewById(R.id.removeOptionBt);
            optionEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int pos = getAdapterPosition();
                    // NO_POSITION occurs while the holder is detached or its position is pending
                    // after a data change; writing then would hit a wrong or invalid index.
                    if (pos != RecyclerView.NO_POSITION) list.set(pos, s.toString());
                }
            });
            addOptionBt.setOnClickListener(v -> {
                list.add("");
                // A full refresh is needed because the former last row must hide its add button
                // and remove buttons may need to appear, not just the new row drawn.
                notifyDataSetChanged();
            });
            removeOptionBt.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    list.remove(pos);
                    // Also a full refresh: every row after pos shifts up by one and needs a new
                    // hint, and the add button may reappear on the new last row.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
