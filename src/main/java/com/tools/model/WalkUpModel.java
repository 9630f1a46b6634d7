/*
 * Card data set once in the constructor and read only through getters.
 */
package com.tools.model;

/**
 * One walk-through card.
 */
public class WalkUpModel {
    String title;
    String subtitle;
    /**
     * Stored as an int, unlike the String paths the other models hold.
     */
    int image;

    public WalkUpModel(String title, String subtitle, int image) {
        this.title = title;
        this.subtitle = subtitle;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getImage() {
        return image;
    }
}
