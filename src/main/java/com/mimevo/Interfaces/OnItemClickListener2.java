/*
 * Click callback reporting a position together with a type string.
 */
package com.mimevo.Interfaces;

public interface OnItemClickListener2 {
    void onItemClick(int position, String type);
}
