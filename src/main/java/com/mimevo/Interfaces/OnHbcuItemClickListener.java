/*
 * Click callback passing the position together with the HBCUModel list it indexes.
 */
package com.mimevo.Interfaces;

import com.mimevo.Models.HBCUModel;

import java.util.ArrayList;

public interface OnHbcuItemClickListener {
    void onItemClick(int position, ArrayList<HBCUModel> list);
}
