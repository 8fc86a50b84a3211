/*
 * Holds one list entry together with the message it was parsed from, and orders entries by name,
 * ignoring case, after Unicode NFD decomposition.
 */
package com.torlelor.uconnectmobile.dquiddevice.list;

import java.text.Normalizer;

public class ListItem implements Comparable<ListItem> {

    public String identifier;
    public String name;
    public boolean isContainer;
    public ParseAddObject parseObject;

    public ListItem(String identifier, String name, boolean isContainer, ParseAddObject parseObject) {

        this.parseObject = parseObject;
        this.identifier = identifier;
        this.name = name;
        this.isContainer = isContainer;
    }

    @Override
    public int compareTo(ListItem another) {

        // NFD splits an accented letter into its base letter and a mark, so "Élan" sorts before
        // "Fox" because 'e' < 'f'; a null name throws.
        return Normalizer.normalize(this.name.toLowerCase(), Normalizer.Form.NFD).compareTo(Normalizer.normalize(another.name.toLowerCase(), Normalizer.Form.NFD));
    }

    @Override
    public String toString() {
        return "ListItem{" +
                "listItemIdentifier='" + identifier + '\'' +
                ", name='" + name + '\'' +
                ", isContainer=" + isContainer +
                ", parseObject=" + parseObject +
                '}';
    }
}
