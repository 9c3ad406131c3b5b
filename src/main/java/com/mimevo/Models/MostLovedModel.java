/*
 * Holds one ranked row's id, title, logo, organid, amount and a checked flag for lists where rows
 * can be picked. id and hbcuId are stored separately, so code that matches against the server's
 * organid must read hbcuId, not id.
 */
package com.mimevo.Models;

/**
 * A ranked HBCU, organization or alumni club row; hbcuId holds the server's organid.
 */
public class MostLovedModel {

    private String id;
    private String title;
    private String logo;
    private String hbcuId;
    /**
     * Text rather than a number, so ranking by amount needs parsing first.
     */
    private String donation_amount;
    /**
     * A primitive, so new rows start unchecked.
     */
    private boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getHbcuId() {
        return hbcuId;
    }

    public void setHbcuId(String hbcuId) {
        this.hbcuId = hbcuId;
    }

    public String getDonation_amount() {
        return donation_amount;
    }

    public void setDonation_amount(String donation_amount) {
        this.donation_amount = donation_amount;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
