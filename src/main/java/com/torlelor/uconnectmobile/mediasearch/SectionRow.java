package com.torlelor.uconnectmobile.mediasearch;

/**
 * One cover of a cover list: the image path, its caption, and whether it is the selected one.
 */
public class SectionRow {
    public String imagePath;
    public String title;
    public boolean selected;

    public SectionRow(String imagePath, String title, boolean selected) {
        this.imagePath = imagePath;
        this.title = title;
        this.selected = selected;
    }
}
