/*
 * Holds one story file; name, image and type are fixed at construction and only the checked flag
 * can change.
 */
package com.tools.model;

/**
 * A story file: its name, its path (image) and its extension (type).
 */
public class StoryModel {
    /**
     * StoryActivity and FullImageActivity pass this class through Gson, which maps fields by name,
     * so renaming one changes the JSON sent between screens.
     */
    String name;
    String image;
    String type;
    /**
     * Starts false.
     */
    boolean checked;

    public StoryModel(String name, String image, String type) {
        this.name = name;
        this.image = image;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
