/*
 * Bean describing one award for display, read and written through getters and setters. Every value
 * is a String apart from adapterType, and none is parsed or validated here.
 */
package com.mimevo.Activities.UserAndChat.other_user;

/**
 * A trophy, medal or ribbon won by a user; adapterType picks the grid (0) or list (1) layout.
 */
public class TrophyModel {

    private String id;
    private String image;
    private String title;
    /**
     * Kept as text, so any formatting of the prize is left to whoever shows it.
     */
    private String prize;
    private String type;
    /**
     * An int that defaults to 0, so a trophy whose adapterType is never set gets the grid layout.
     */
    private int adapterType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrize() {
        return prize;
    }

    public void setPrize(String prize) {
        this.prize = prize;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }
}
