/*
 * Callbacks to delete an entry by id, add one by position and id, and edit percentages across the
 * given list.
 */
package com.mimevo.Interfaces;

import com.mimevo.Models.MyFavModel;

import java.util.ArrayList;

public interface OnHBCUClickListener {
    void deleteHBCU(String id);
    void addHBCU(int position,String id);

    void EditPercent(int position, ArrayList<MyFavModel>myFavModelList);
}
