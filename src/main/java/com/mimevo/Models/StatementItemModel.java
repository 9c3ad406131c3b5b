/*
 * Holds one donation row's id, user, amount, raw date, a separate dateTime and the HBCU title, all
 * as strings. Because its parent type is StatementParentModel, a list of that type can hold these
 * rows.
 */
package com.mimevo.Models;

/**
 * One donation row of a statement; date is the raw paymentdate that groups rows under a header.
 */
public class StatementItemModel extends StatementParentModel {

    private String id;
    private String user_id;
    private String amount;
    /**
     * Leave this value raw, because rows are grouped by it; dateTime is a separate field, so
     * changing it does not affect grouping.
     */
    private String date;
    private String dateTime;
    private String hbcutitle;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getHbcutitle() {
        return hbcutitle;
    }

    public void setHbcutitle(String hbcutitle) {
        this.hbcutitle = hbcutitle;
    }
}
