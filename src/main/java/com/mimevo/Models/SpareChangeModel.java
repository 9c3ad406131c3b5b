/*
 * Holds one transaction's name, amounts, ids, status and date, all as strings with no checks or
 * conversions. Every field is a String, so the whole object serializes along with the header list
 * that holds it. No serialVersionUID is declared, so adding or removing a field changes the
 * computed one.
 */
package com.mimevo.Models;

import java.io.Serializable;

/**
 * A spare-change transaction; status is "0" unapproved, "1" done, "2" approved. Serializable
 * because SpareChangeHeaderModel holds a list of these.
 */
public class SpareChangeModel implements Serializable {

    private String id;
    private String name;
    /**
     * amount and spareAmount are separate texts, and nothing here computes one from the other.
     */
    private String amount;
    private String spareAmount;
    private String transaction_id;
    /**
     * Compare with equals, as in "2".equals(getStatus()); a null or any other value matches none
     * of the three codes.
     */
    private String status;
    private String date;
    private String account_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getSpareAmount() {
        return spareAmount;
    }

    public void setSpareAmount(String spareAmount) {
        this.spareAmount = spareAmount;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }
}
