/*
 * Holds one HBCU's id, title and logo, a checked flag for selection lists, and the amount and
 * level used by leaderboard rows.
 */
package com.mimevo.Models;

/**
 * An HBCU row, filled by hand from the server JSON; amount and level are set for leaderboard rows.
 */
public class HBCUModel {

    private String id;
    private String title;
    private String logo;
    /**
     * A primitive, so a new row starts unchecked.
     */
    private boolean checked;
    private String amount;
    /**
     * Defaults to 0, so a row not built for the leaderboard reads level 0 while its amount stays
     * null.
     */
    private int level;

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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
