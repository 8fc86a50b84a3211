package com.torlelor.uconnectmobile.mediasearch;

import com.torlelor.uconnectmobile.library.MusicServiceManager;
import com.torlelor.uconnectmobile.library.Track;
import com.torlelor.uconnectmobile.library.TrackPlayer;

import java.util.List;

/**
 * Queues a track list chosen in the phone library on the phone's player and starts it at the
 * chosen index. When the player service is not bound yet, playback starts once it is ready.
 */
public final class SelectionManager {

    private static List<Track> tracks;
    private static int currentIndex;

    private SelectionManager() {
    }

    public static void setTracks(List<Track> trackList) {
        tracks = trackList;
    }

    public static void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public static void play() {
        TrackPlayer player = MusicServiceManager.getInstance().getPlayerOrConnect(new MusicServiceManager.PlayerListener() {
            @Override
            public void onPlayerReady(TrackPlayer trackPlayer) {
                start(trackPlayer);
            }
        });
        if (player != null) {
            start(player);
        }
    }

    private static void start(TrackPlayer player) {
        player.setTrackList(tracks);
        player.resetToIndex(currentIndex);
        player.play();
    }
}
