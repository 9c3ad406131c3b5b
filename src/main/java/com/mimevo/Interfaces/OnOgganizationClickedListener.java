/*
 * Click callback passing the position with the ArrayList of MostLovedModel items it indexes.
 */
package com.mimevo.Interfaces;

import com.mimevo.Models.MostLovedModel;

import java.util.ArrayList;

public interface OnOgganizationClickedListener {
    void onItemClick(int position, ArrayList<MostLovedModel> list);
}
