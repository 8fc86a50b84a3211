package com.torlelor.uconnectmobile.mediasearch;

/**
 * One row of a track text list: number, name, duration, and whether it is the playing track.
 */
public class SearchRowItem {
    public String number;
    public String name;
    public String duration;
    public boolean playing;

    public SearchRowItem(String number, String name, String duration, boolean playing) {
        this.number = number;
        this.name = name;
        this.duration = duration;
        this.playing = playing;
    }
}
