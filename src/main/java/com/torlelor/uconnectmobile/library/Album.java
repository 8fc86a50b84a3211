/*
 * Holds one album's id, name, cover image reference, artist and song count as a mutable bean,
 * ordered by name. It is Serializable, and every Track holds an Album, so an Album goes wherever a
 * serialized Track goes, such as the track lists TrackPlayer saves.
 */
package com.torlelor.uconnectmobile.library;

import java.io.Serializable;
import java.text.Normalizer;

public class Album implements Serializable, Comparable<Album> {
    private long id;
    private String name;
    private String coverImage;
    private String artist;
    private int numberOfSongs;

    public void setId(long id) {
        this.id = id;
    }

    public String getCoverImage() {
        return this.coverImage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String toString() {
        return "MediaAlbum{" +
                "id=" + this.id +
                ", name=\'" + this.name +
                '\'' +
                ", coverImage=\'" + this.coverImage +
                '\'' +
                ", artist=\'" + this.artist +
                '\'' +
                ", numberOfSongs=" + this.numberOfSongs +
                '}';
    }

    public String getArtist() {
        return this.artist;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public int getNumberOfSongs() {
        return this.numberOfSongs;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setNumberOfSongs(int numberOfSongs) {
        this.numberOfSongs = numberOfSongs;
    }

    /**
     * Orders by name after lowercasing and NFD normalization, then compares UTF-16 code units. NFD
     * splits accents off, so "Émile" becomes "e" plus a combining mark and sorts after "eve" and
     * before "frank", not after "zoe". A null name on either side throws NullPointerException.
     */
    @Override
    public int compareTo(Album other) {
        String name = Normalizer.normalize(getName().toLowerCase(), Normalizer.Form.NFD);
        String otherName = Normalizer.normalize(other.getName().toLowerCase(), Normalizer.Form.NFD);
        return name
                .compareTo(otherName);
    }


}
