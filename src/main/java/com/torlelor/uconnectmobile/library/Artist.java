/*
 * Holds an artist's id, name and album and track counts as a mutable bean, sorted by name in the
 * same way as the other library types.
 */
package com.torlelor.uconnectmobile.library;

import java.text.Normalizer;

public class Artist implements Comparable<Artist> {
    private long id;
    private String name;
    private int numberOfAlbums;
    private int numberOfTracks;

    public void setId(long id) {
        this.id = id;
    }

    public int getNumberOfTracks() {
        return this.numberOfTracks;
    }

    public long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String toString() {
        return "MediaArtist{" +
                "id=" + this.id +
                ", name=\'" + this.name +
                '\'' +
                ", numberOfAlbums=" + this.numberOfAlbums +
                ", numberOfTracks=" + this.numberOfTracks +
                '}';
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumberOfTracks(int numberOfTracks) {
        this.numberOfTracks = numberOfTracks;
    }

    public int getNumberOfAlbums() {
        return this.numberOfAlbums;
    }

    public void setNumberOfAlbums(int numberOfAlbums) {
        this.numberOfAlbums = numberOfAlbums;
    }

    /**
     * Lowercases and NFD-normalizes both names before comparing code units, so "ÁBBA" becomes "a"
     * plus a combining accent and sorts after "abz" but before "b". A null name on either side
     * throws NullPointerException.
     */
    @Override
    public int compareTo(Artist other) {
        String name = Normalizer.normalize(getName().toLowerCase(), Normalizer.Form.NFD);
        String otherName = Normalizer.normalize(other.getName().toLowerCase(), Normalizer.Form.NFD);
        return name
                .compareTo(otherName);
    }


}
