/*
 * Describes one playable track: id, title, artist, display name, data stream reference, duration
 * and its Album. Identity is the id alone, through equals and hashCode, while sorting uses the
 * title, so two distinct tracks with the same title compare as 0 yet are not equal. TrackPlayer
 * finds tracks in its list with indexOf, which relies on equals.
 */
package com.torlelor.uconnectmobile.library;

import java.io.Serializable;
import java.text.Normalizer;

public class Track implements Serializable, Comparable<Track> {
    private long id;
    private String title;
    private String artist;
    private String displayName;
    private String dataStream;
    private long duration;
    private Album mediaAlbum;

    public String getArtist() {
        return this.artist;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Album getMediaAlbum() {
        return this.mediaAlbum;
    }

    /**
     * Two tracks are equal when their ids match, whatever their other fields hold. A subclass
     * instance never equals a Track, because the classes must match exactly.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || Track.class != obj.getClass()) {
            return false;
        }
        return this.id == ((Track) obj).id;
    }

    public String getTitle() {
        return this.title;
    }

    public long getId() {
        return this.id;
    }

    /**
     * Folds the 64-bit id into 32 bits by XOR of its halves, consistent with equals. For example,
     * id 5 gives 5, and id 4294967297 (high half 1, low half 1) gives 0.
     */
    public int hashCode() {
        return (int) (this.id ^ (this.id >>> 32));
    }

    public String toString() {
        return "MediaTrack{" +
                "id=" + this.id +
                ", title=\'" + this.title +
                '\'' +
                ", artist=\'" + this.artist +
                '\'' +
                ", displayName=\'" + this.displayName +
                '\'' +
                ", dataStream=\'" + this.dataStream +
                '\'' +
                ", duration=" + this.duration +
                ", mediaAlbum=" + this.mediaAlbum +
                '}';
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDataStream() {
        return this.dataStream;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDataStream(String dataStream) {
        this.dataStream = dataStream;
    }

    public void setMediaAlbum(Album mediaAlbum) {
        this.mediaAlbum = mediaAlbum;
    }

    /**
     * Orders by lowercased, NFD-normalized title, like the other library types. A null title on
     * either side throws NullPointerException.
     */
    @Override
    public int compareTo(Track other) {
        String name = Normalizer.normalize(getTitle().toLowerCase(), Normalizer.Form.NFD);
        String otherName = Normalizer.normalize(other.getTitle().toLowerCase(), Normalizer.Form.NFD);
        return name
                .compareTo(otherName);
    }


}
