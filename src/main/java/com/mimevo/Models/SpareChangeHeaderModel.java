/*
 * Serializable group header pairing two date strings with a list of SpareChangeModel entries.
 */
package com.mimevo.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class SpareChangeHeaderModel implements Serializable {

    /**
     * Both dates start null; the setters store whatever string is given without parsing.
     */
    String date,originalDate;
    /**
     * Java serialization of this header fails unless every SpareChangeModel in the list is
     * Serializable too.
     */
    ArrayList<SpareChangeModel> list;

    public String getOriginalDate() {
        return originalDate;
    }

    public void setOriginalDate(String originalDate) {
        this.originalDate = originalDate;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns the stored list itself, so changes made by callers show up in this header.
     */
    public ArrayList<SpareChangeModel> getList() {
        return list;
    }

    public void setList(ArrayList<SpareChangeModel> list) {
        this.list = list;
    }
}
