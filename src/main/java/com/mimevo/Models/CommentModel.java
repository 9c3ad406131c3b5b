/*
 * Holds one user's id, name, profile and amount as plain strings set through setters. Because
 * total_amount is display text, it cannot be summed or compared by value here; that needs parsing
 * first, and text with symbols or separators will not parse as a plain number.
 */
package com.mimevo.Models;

/**
 * A user who donated to or favourited an HBCU; total_amount is already formatted.
 */
public class CommentModel {

    private String id;
    private String full_name;
    private String profile;
    private String total_amount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }
}
