/*
 * Holds a constant array of Android package identifiers grouped as music apps.
 */
package com.torlelor.uconnectmobile.apps;

public interface MusicAppPackages {

    String[] MUSIC_PACKAGES = new String[] {
            "deezer.android.app",
            "tunein.player",
            "com.spotify.music",
            "com.google.android.music"
    };
}
