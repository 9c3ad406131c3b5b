/*
 * Built only through the two-argument constructor, since there is no no-argument one, so both
 * values are required at creation; showNotify and title can still be changed later through their
 * setters.
 */
package com.mimevo.Models;

/**
 * A navigation drawer row; showNotify marks the highlighted row.
 */
public class NavDrawerItem {

    private boolean showNotify;
    private String title;

    public NavDrawerItem(boolean showNotify, String title) {
        this.showNotify = showNotify;
        this.title = title;
    }

    public boolean isShowNotify() {
        return showNotify;
    }

    public void setShowNotify(boolean showNotify) {
        this.showNotify = showNotify;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
