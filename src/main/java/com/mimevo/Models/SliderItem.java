/*
 * Immutable holder for one image string, set only through the constructor.
 */
package com.mimevo.Models;

public class SliderItem {
    private String image;

    public SliderItem(String image) {
        this.image = image;


    }
    public String getImage() {
        return image;
    }
}
