/*
 * Holds one favourite's id, title, logo, type, hbcu and percent, all as strings set by hand with
 * no conversion.
 */
package com.mimevo.Models;

/**
 * A favourite HBCU with its donation share; percent is a numeric string.
 */
public class MyFavModel {

    private String id;
    private String title;
    private String logo;
    private String type;
    private String hbcu;
    /**
     * Parse before doing arithmetic; for example, Double.parseDouble("25") gives 25.0. A null or
     * non-numeric value makes the parse throw, so parse only values known to be set.
     */
    private String percent;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHbcu() {
        return hbcu;
    }

    public void setHbcu(String hbcu) {
        this.hbcu = hbcu;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }
}
