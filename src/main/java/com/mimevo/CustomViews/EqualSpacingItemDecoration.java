/*
 * Gives every item the full spacing on all four sides, then, along the layout direction, removes
 * the trailing edge for all but the last item.
 */
package com.mimevo.CustomViews;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The same spacing around and between items; displayMode 0 lays them out horizontally, any other
 * value vertically.
 */
public class EqualSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int displayMode;

    public EqualSpacingItemDecoration(int spacing, int displayMode) {
        this.spacing = spacing;
        this.displayMode = displayMode;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        boolean last = parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
        outRect.set(spacing, spacing, spacing, spacing);
        // Example with spacing 8, horizontal: an item's right offset is 0, so the gap to its
        // neighbour is the neighbour's left 8, the same as the outer edges.
        if (displayMode == 0)
            outRect.right = last ? spacing : 0;
        else
            outRect.bottom = last ? spacing : 0;
    }
}
