/*
 * Supplies ViewPager2 pages. Each page inflates a single image view and loads its SliderItem's
 * image through ImageUtils at 500 by 500, with a border colour resource as the fallback.
 */
package com.mimevo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.mimevo.Models.SliderItem;
import com.mimevo.R;
import com.mimevo.Utils.ImageUtils;

import java.util.List;

/**
 * Image pages for a ViewPager2, one page per SliderItem, in list order.
 */
public class SliderAdapter extends RecyclerView.Adapter<SliderAdapter.SliderViewHolder> {

    private List<SliderItem> sliderItems;
    private ViewPager2 viewPager2;
    private Context context;

    public SliderAdapter(List<SliderItem> sliderItems, ViewPager2 viewPager2, Context context) {
        this.sliderItems = sliderItems;
        this.viewPager2 = viewPager2;
        this.context = context;
    }

    @NonNull
    @Override
    public SliderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SliderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.slide_item_container, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SliderViewHolder holder, int position) {
        // Reads the caller's list by position at bind time, so later changes to that list need an
        // adapter notify before the pager shows them.
        ImageUtils.setImage(holder.imageSlide, sliderItems.get(position).getImage(), context, R.color.border_color, 500, 500);
    }

    @Override
    public int getItemCount() {
        // The page count follows the list size; an empty list gives a pager with no pages.
        return sliderItems.size();
    }

    class SliderViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageSlide;

        SliderViewHolder(@NonNull View itemView) {
            super(itemView);
            imageSlide = itemView.findViewById(R.id.imageSlide);
        }
    }
}
