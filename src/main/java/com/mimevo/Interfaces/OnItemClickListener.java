/*
 * General click callback that reports only the tapped item's list position.
 */
package com.mimevo.Interfaces;

public interface OnItemClickListener {
    void onItemClick(int position);
}
