/*
 * Statement list entry carrying a display date and an original date string, typed as
 * StatementParentModel.
 */
package com.mimevo.Models;

public class StatementHeaderModel extends StatementParentModel {

    /**
     * Both dates are plain strings, stored unparsed and null until set.
     */
    String date,originalDate;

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
}
