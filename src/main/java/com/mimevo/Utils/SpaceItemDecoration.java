/*
 * Adds no behaviour; its constructor passes all four arguments straight to the parent, which
 * computes the offsets.
 */
package com.mimevo.Utils;

/**
 * Grid gutters, the same as GridSpacingItemDecoration.
 */
public class SpaceItemDecoration extends GridSpacingItemDecoration {

    public SpaceItemDecoration(int spanCount, int spacing, boolean includeEdge, int headerNum) {
        super(spanCount, spacing, includeEdge, headerNum);
    }
}
