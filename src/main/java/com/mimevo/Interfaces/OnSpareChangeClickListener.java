/*
 * Click callback passing the position with the SpareChangeModel list it indexes into.
 */
package com.mimevo.Interfaces;

import com.mimevo.Models.SpareChangeModel;

import java.util.ArrayList;

public interface OnSpareChangeClickListener {
    void onItemClick(int position, ArrayList<SpareChangeModel> list);
}
