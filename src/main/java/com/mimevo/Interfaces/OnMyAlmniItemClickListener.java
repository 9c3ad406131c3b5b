/*
 * Click callback passing the position and the MostLovedModel list it belongs to.
 */
package com.mimevo.Interfaces;

import com.mimevo.Models.MostLovedModel;

import java.util.List;

public interface OnMyAlmniItemClickListener {
    void onItemClick(int position, List<MostLovedModel> list);
}
