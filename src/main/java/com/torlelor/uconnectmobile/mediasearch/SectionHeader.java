/*
 * A group heading in the search list; toString returns its letter, which getSections exposes.
 */
package com.torlelor.uconnectmobile.mediasearch;

public class SectionHeader extends SearchEntry {
    public String letter;
    public SectionHeader(String letter){
        this.letter = letter;
    }

    @Override
    public String toString() {
        return letter;
    }
}
