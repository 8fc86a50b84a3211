package com.torlelor.uconnectmobile.mediasearch;

/**
 * One result row: title and description, the position of its item in the list the rows were
 * built from (index), an optional icon (-1 for none), the section it belongs to and whether it is
 * the selected (playing) row.
 */
public class SearchResultItem extends SearchEntry {
    public long id;
    public int index;
    public String title;
    public String description;
    public boolean selected;
    public int iconResId = -1;
    public SectionHeader header;

    public SearchResultItem(long id, int index, String title, String description, boolean selected) {
        this(id, index, title, description, selected, null);
    }

    public SearchResultItem(long id, int index, String title, String description, boolean selected,
            SectionHeader header) {
        this.id = id;
        this.index = index;
        this.title = title;
        this.description = description;
        this.selected = selected;
        this.header = header;
    }

    public long getId() {
        return id;
    }
}
