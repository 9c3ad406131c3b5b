/*
 * Feeds a RecyclerView with MyFavModel rows in one of two layouts, chosen by type at construction.
 * With type 0 it always shows five slots. The first entries of DataList are drawn as cards with a
 * styled donation percentage, and every remaining slot shows an add panel; taps go to the
 * OnHBCUClickListener set through setCallback. With type 1 it shows one editable percent row per
 * entry, writes each edit back into DataList and recomputes the public sum through addSum. The
 * list is held by reference, so edits change the caller's model objects.
 */
package com.mimevo.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Interfaces.OnHBCUClickListener;
import com.mimevo.Models.MyFavModel;
import com.mimevo.R;
import com.mimevo.Utils.ImageUtils;

import java.util.ArrayList;

public class MyFavAdapter extends RecyclerView.Adapter<MyFavAdapter.MyViewHolder> {
    Context context;
    /**
     * The constructor replaces this with the caller's list, so the adapter reads and edits that
     * list itself and not a copy.
     */
    ArrayList<MyFavModel> DataList = new ArrayList<>();
    OnHBCUClickListener callback;
    /**
     * 0 selects the five-slot card layout and 1 the editable percent rows; any other value
     * inflates no view in onCreateViewHolder.
     */
    int type;
    /**
     * Total of all percents, rebuilt from zero by addSum on each type 1 bind and each edit;
     * callers read it after the user changes the split.
     */
    public double sum = 0d;

    public MyFavAdapter(Context context, ArrayList<MyFavModel> DataList, int type) {
        this.DataList = DataList;
        this.context = context;
        this.type = type;
    }

    public void setCallback(OnHBCUClickListener callback) {
        this.callback = callback;
    }

    @Override
    public MyFavAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null unless type is 0 or 1, and a ViewHolder cannot be built around a null view.
        View view = null;
        if (type == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myfav_adapter, parent, false);
        } else if (type == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.editpercent_adapter, parent, false);
        }
        return new MyFavAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyFavAdapter.MyViewHolder holder, final int position) {
        // An exception while binding, such as a percent that is not numeric, is printed and leaves
        // the row as far as it was drawn.
        try {
            if (type == 0) {
                // With no entries every slot shows the add panel, and no pencil listener is
                // attached.
                if (DataList.size() == 0) {
                    setVisibility(holder.layoutschool, holder.addschool, View.GONE, View.VISIBLE);
                }
                if (DataList.size() > 0) {
                    // The chain amounts to one rule: a slot whose position is below
                    // DataList.size() shows the entry at that position, and any later slot shows
                    // the add panel. For example, with three entries, positions 0 to 2 show cards
                    // and positions 3 and 4 show add panels.
                    if (DataList.size() == 1 && position == 0) {
                        setVisibility(holder.layoutschool, holder.addschool, View.VISIBLE, View.GONE);
                        setDataOnView(holder.title, holder.percent, holder.img, position);
                    } else if (DataList.size() == 1 && position == 1) {
                        setVisibility(holder.layoutschool, holder.addschool, View.GONE, View.VISIBLE);
                    } else if (DataList.size() == 1 && position >= 2) {
                        setVisibility(holder.layoutschool, holder.addschool, View.GONE, View.VISIBLE);
                    } else if (DataList.size() == 2 && position == 0) {
                        setVisibility(holder.layoutschool, holder.addschool, View.VISIBLE, View.GONE);
                        setDataOnView(holder.title, holder.percent, holder.img, position);
                    } else if (DataList.size() == 2 && position == 1) {
                        setVisibility(holder.layoutschool, holder.addschool, View.VISIBLE, View.GONE);
                        setDataOnView(holder.title, holder.percent, holder.img, position);
                    } else if (DataList.size() == 2 && position == 2) {
                        setVisibility(holder.layoutschool, holder.addschool, View.GONE, View.VISIBLE);
                    } else if (DataList.size() == 2 && position == 3) {
                        setVisibility(holder.layoutschool, holder.addschool, View.GONE, View.VISIBLE);
                    } else if (DataList.size() == 2 && position == 4) {
                        setVisibility(holder.layoutschool, holder.addschool, View.GONE, View.VISIBLE);
                    } else if (DataList.size() == 3 && position == 0) {
                        setVisibility(holder.layoutschool, holder.addschool, View.VISIBLE, View.GONE);
                        setDataOnView(holder.title, holder.percent, holder.img, position);
                    } else if (DataList.size() == 3 && position == 1) {
                        setVisibility(holder.layoutschool, holder.addschool, View.VISIBLE, View.GONE);
                        setDataOnView(holder.title, holder.percent, holder.img, position);
                    } else if (DataList.size() == 3 && position == 2) {
                        setVisibility(holder.layoutschool, holder.addschool, View.VISIBLE, View.GONE);
                        setDataOnView(holder.title, holder.percent, holder.img, position);
                    } else if (DataList.size() == 3 && position == 3) {
                        setVisibility(holder.layoutschool, holder.addschool, View.GONE, View.VISIBLE);
                    } else if (DataList.size() == 3 && position == 4) {
                        setVisibility(holder.layoutschool, holder.addschool, View.GONE, View.VISIBLE);
                    } else if (DataList.size() == 4 && position == 0) {
                        setVisibility(holder.layoutschool, holder.addschool, View.VISIBLE, View.GONE);
                        setDataOnView(holder.title, holder.percent, holder.img, position);
                    } else if (DataList.size() == 4 && position == 1) {
                        setVisibility(holder.layoutschool, holder.addschool, View.VISIBLE, View.GONE);
                        setDataOnView(holder.title, holder.percent, holder.img, position);
                    } else if (DataList.size() == 4 && position == 2) {
                        setVisibility(holder.layoutschool, holder.addschool, View.VISIBLE, View.GONE);
                        setDataOnView(holder.title, holder.percent, holder.img, position);
                    } else if (DataList.size() == 4 && position == 3) {
                        setVisibility(holder.layoutschool, holder.addschool, View.VISIBLE, View.GONE);
                        setDataOnView(holder.title, holder.percent, holder.img, position);
                    } else if (DataList.size() == 4 && position == 4) {
                        setVisibility(holder.layoutschool, holder.addschool, View.GONE, View.VISIBLE);
                    } else {
                        setVisibility(holder.layoutschool, holder.addschool, View.VISIBLE, View.GONE);
                        setDataOnView(holder.title, holder.percent, holder.img, position);
                    }

                    // Also attached on add-panel slots; the callback gets the slot position and
                    // the whole list to edit.
                    holder.edit_pencil.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) {
                                callback.EditPercent(position, DataList);
                            }
                        }
                    });
                }
                // The position tells the callback which slot was tapped; the second argument is
                // always "0" here.
                holder.addschool.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.addHBCU(position, "0");
                        }

                    }
                });

            } else {
                // Refreshes sum from the list while the row is drawn, so it is current even if the
                // user never types.
                addSum();
                // A recycled row drops the watcher of its earlier position before its text is set.
                holder.percentage.removeTextChangedListener(holder.watcher);
                holder.title.setText(DataList.get(position).getTitle());
                // Only a positive value is written into the field. A zero or negative percent
                // leaves the field empty, also in a recycled row. getPercent must hold numeric
                // text here, or the parse throws into the catch below.
                if (Double.parseDouble(DataList.get(position).getPercent()) > 0) {
                    holder.percentage.setText(DataList.get(position).getPercent());
                } else {
                    holder.percentage.setText("");
                }
                holder.percentage.setTag(position);
                // Attached only after setText, so that filling the field during bind neither
                // writes back to the model nor recomputes sum. The stored reference lets the next
                // bind of this holder detach it.
                holder.percentage.addTextChangedListener(holder.watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                        // Uses the position captured at bind time. Clearing the field stores "0",
                        // so addSum can still parse every entry; typing 4 then 0 stores "4" and
                        // then "40".
                        if (s.length() > 0) {
                            MyFavModel changePercent = DataList.get(position);
                            changePercent.setPercent(s.toString());
                            DataList.set(position, changePercent);
                        } else {
                            MyFavModel changePercent = DataList.get(position);
                            changePercent.setPercent("0");
                            DataList.set(position, changePercent);
                        }

                        // This runs later, outside the try in onBindViewHolder, so every percent
                        // in the list must parse as a double.
                        addSum();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each call in this adapter passes one VISIBLE and one GONE, so a recycled slot never keeps
     * both panels from an earlier bind.
     */
    void setVisibility(LinearLayout entry, LinearLayout add, int entryVisibility, int addVisibility) {
        entry.setVisibility(entryVisibility);
        add.setVisibility(addVisibility);
    }

    /**
     * Fills a card from the entry at position; the logo goes to ImageUtils.setImage together with
     * the ic_dummy_profile resource and a size of 200 by 200.
     */
    void setDataOnView(TextView title, TextView percent, ImageView img, int position) {
        title.setText(DataList.get(position).getTitle());
        changeTextColor(percent, position);
        ImageUtils.setImage(img, DataList.get(position).getLogo(), context, R.drawable.ic_dummy_profile, 200, 200);
    }

    /**
     * Builds one text from two separately colored spans: a fixed label, then the percent followed
     * by %. For example, a percent of "25" shows as "Donation percentage : 25%", and an empty
     * percent shows as "0%".
     */
    public void changeTextColor(TextView textView, int position) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        SpannableString label = new SpannableString("Donation percentage : ");
        label.setSpan(new ForegroundColorSpan(Color.parseColor("#9da3a6")), 0, label.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        String percent = (DataList.get(position).getPercent().length() > 0) ? DataList.get(position).getPercent() : "0";
        SpannableString value = new SpannableString(percent + "%");
        value.setSpan(new ForegroundColorSpan(Color.parseColor("#E01E26")), 0, value.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.append(label);
        builder.append(value);
        textView.setText(builder);
    }

    @Override
    public int getItemCount() {
        // Type 0 shows five slots whatever DataList holds; the bind code decides which slots are
        // cards and which are add panels.
        if (type == 0) {
            return 5;
        } else {
            return DataList.size();
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img, edit_pencil;
        LinearLayout layoutschool, addschool;
        TextView title, percent;
        EditText percentage;
        /**
         * The watcher last attached to percentage, kept so that a rebind can remove it before
         * reusing the field.
         */
        TextWatcher watcher;

        public MyViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            title = itemView.findViewById(R.id.title);
            percent = itemView.findViewById(R.id.percent);
            addschool = itemView.findViewById(R.id.addschool);
            edit_pencil = itemView.findViewById(R.id.edit_pencil);
            layoutschool = itemView.findViewById(R.id.layoutschool);
            // percentage exists only in the type 1 layout, so in type 0 it stays null, and the
            // type 0 bind code never touches it.
            if (type == 1) {
                percentage = itemView.findViewById(R.id.percentage);
            }
        }
    }

    /**
     * Starts from zero and adds each parsed percent, so nothing carries over from an earlier call.
     * For example, "40", "35" and "25" give 100.0, and an empty list gives 0.0.
     */
    public double addSum() {
        sum = 0d;
        for (int i = 0; i < DataList.size(); i++) {
            sum = sum + Double.parseDouble(DataList.get(i).getPercent());
        }
        return sum;
    }
}
