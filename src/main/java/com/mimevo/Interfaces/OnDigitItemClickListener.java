/*
 * Click callback reporting only the tapped item's position in its list.
 */
package com.mimevo.Interfaces;

public interface OnDigitItemClickListener {
    void onItemClick(int position);
}
