/*
 * Holds one account's mask and subtype strings with a selected flag. The flag is a primitive, so
 * it starts false until setSelected(true), and nothing here limits selection to one account at a
 * time.
 */
package com.mimevo.Models;

/**
 * A bank account offered for linking; mask holds its last digits.
 */
public class AccountModel {

    private String mask;
    private String subtype;
    private boolean selected;

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
