/*
 * Serializable model of a warning with a title, an image id and a list of description entries.
 * setDescriptions keeps the caller's list itself, not a copy, so later changes to that list show
 * through getDescriptions.
 */
package com.torlelor.uconnectmobile.model;

import java.io.Serializable;
import java.util.List;

public class Warning implements Serializable{
    private String		             title;
    private String                   imageId;
    private List<Description>      descriptions;

    /**
     * Serializable entry of a warning, with title, text and note; only text has an accessor pair,
     * and toString prints all three fields.
     */
    public static class Description implements Serializable {
        private     String     title;
        private     String     text;
        private     String     note;

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        @Override
        public String toString() {
            return "Description{" + "title='" + title + '\'' + ", text='" + text + '\'' + ", note='"
                    + note + '\'' + '}';
        }
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "Warning{" + "title='" + title + '\'' + ", imageId='" + imageId + '\''
                + ", descriptions=" + descriptions + '}';
    }

    public List<Description> getDescriptions() {
        return descriptions;
    }

    public String getImageId() {
        return imageId;
    }

    public void setDescriptions(List<Description> descriptions) {
        this.descriptions = descriptions;
    }

}
