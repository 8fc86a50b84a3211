/*
 * Names a playlist and holds its tracks, ordered by name. toString expands every track, including
 * its album, through Track.toString.
 */
package com.torlelor.uconnectmobile.library;

import java.text.Normalizer;
import java.util.List;

public class Playlist implements Comparable<Playlist> {
    private long id;
    private String name;
    private List<Track> tracks;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String toString() {
        return "MediaPlaylist{" +
                "id=" + this.id +
                ", name=\'" + this.name +
                '\'' +
                ", tracks=" + this.tracks +
                '}';
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Track> getTracks() {
        return this.tracks;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }

    /**
     * Orders by lowercased, NFD-normalized name, comparing code units as the other library types
     * do. Two playlists named "Mix" and "MIX" compare as 0, and a null name on either side throws
     * NullPointerException.
     */
    @Override
    public int compareTo(Playlist other) {
        String name = Normalizer.normalize(getName().toLowerCase(), Normalizer.Form.NFD);
        String otherName = Normalizer.normalize(other.getName().toLowerCase(), Normalizer.Form.NFD);
        return name
                .compareTo(otherName);
    }


}
