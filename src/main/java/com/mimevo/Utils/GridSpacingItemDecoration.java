/*
 * Item decoration that sets each grid cell's offsets so every column keeps the same width and
 * every gap equals spacing. The column comes from the adapter position minus the header count.
 * Left and right shares are split by integer division.
 */
package com.mimevo.Utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gutters for a grid of spanCount columns. With includeEdge the outer edges get spacing too.
 * The first headerNum positions get none.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount, spacing, headerNum;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, int headerNum) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.headerNum = headerNum;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Header positions come out negative. So does NO_POSITION (-1), returned for a view being
        // removed, and both get zero offsets.
        int position = parent.getChildAdapterPosition(view) - headerNum;
        if (position < 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int column = position % spanCount;
        if (includeEdge) {
            // For example, with spanCount 3 and spacing 30, columns get left/right offsets of
            // 30/10, 20/20 and 10/30. Each column loses 40, and every gap, edges included, is 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // Only the first row gets top spacing and every row gets bottom spacing, so each gap
            // between rows is counted once.
            if (position < spanCount)
                outRect.top = spacing;
            outRect.bottom = spacing;
        } else {
            // With the same numbers, columns get 0/20, 10/10 and 20/0, which leaves the outer
            // edges at 0 and the inner gaps at 30.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Rows from the second onward get top spacing, so the first row sits flush with the
            // top.
            if (position >= spanCount)
                outRect.top = spacing;
        }
    }
}
