/*
 * ListView adapter over NavDrawerItem entries. Each row shows the item's title, coloured by its
 * showNotify flag, and item ids are simply positions.
 */
package com.mimevo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mimevo.Models.NavDrawerItem;
import com.mimevo.R;

import java.util.ArrayList;

/** The drawer rows; the row whose showNotify is set is highlighted. */
public class NavigationDrawerAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<NavDrawerItem> data;

    public NavigationDrawerAdapter(Context context, ArrayList<NavDrawerItem> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row views are reused when offered; the title and colour are set on every call, so a
        // reused row never keeps another item's highlight.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.nav_drawer_row, parent, false);
        }
        TextView title = convertView.findViewById(R.id.title);
        NavDrawerItem item = data.get(position);
        title.setText(item.getTitle());
        title.setTextColor(ContextCompat.getColor(context, item.isShowNotify() ? R.color.colorPrimary : R.color.textColorPrimary));
        return convertView;
    }
}
