/*
 * Mirrors the playback state the connected device reports: total track time, repeat and shuffle
 * flags, whether an A2DP device is connected, and the last USB track metadata. The constructor
 * only builds two event listeners. Values change only after registerListeners subscribes them to
 * the device, and the defaults hold until then. isDisconnected and isCurrentTrack combine these
 * values with the device's live connection state and audio source.
 */
package com.torlelor.uconnectmobile.library;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.messages.BooleanFlag;
import com.torlelor.uconnectmobile.dquiddevice.messages.ByteFlag;
import com.torlelor.uconnectmobile.dquiddevice.messages.TimeStamp;
import com.torlelor.uconnectmobile.dquiddevice.messages.TrackInfo;

import dralelix.sdk.core.events.ConnectionStatus;
import dralelix.sdk.core.events.ConnectionStatus.ConnectionState;
import dralelix.sdk.core.events.DquidPayload;
import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;

public class NowPlayingState {
    private EventListener<DquidPayload> listener;
    private EventListener<ConnectionStatus> connectionListener;
    private long totalTrackTime;
    private boolean repeat;
    private boolean shuffle;
    private boolean a2dpConnected;
    /**
     * Holds the last qualifying USB metadata; nothing in this class clears it.
     */
    private TrackInfo metadata;

    /**
     * Returns true when the device link is down. When the link is up, it returns false if the
     * source is USB or AUX or an A2DP device was reported, and true otherwise. For example, a
     * connected device on another source with a2dpConnected false gives true.
     */
    public boolean isDisconnected() {
        if (DraleLixControl.getInstance().getDralelixDevice().connectionStatus().getState() != ConnectionState.CONNECTED) {
            return true;
        }
        return (DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.USB || DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.AUX || isA2dpConnected()) ? false : true;
    }

    public boolean isRepeat() {
        return this.repeat;
    }

    public boolean isShuffle() {
        return this.shuffle;
    }

    public long getTotalTrackTime() {
        return this.totalTrackTime;
    }

    public boolean isA2dpConnected() {
        return this.a2dpConnected;
    }

    public NowPlayingState() {
        // The value is in milliseconds, as TimeStamp.toMillis gives. 300000 (five minutes) holds
        // until the first MediaTotalTrackTime event.
        this.totalTrackTime = 300000L;
        this.listener = new EventListener<DquidPayload>() {
            @Override
            public void onEvent(Event<DquidPayload> event) {
                if (event.getCode().equalsIgnoreCase("MediaTotalTrackTime")) {
                    NowPlayingState.this.totalTrackTime = new TimeStamp(event.getPayload().getData()).toMillis();
                } else if (event.getCode().equalsIgnoreCase("MediaA2DPDeviceInfo")) {
                    NowPlayingState.this.a2dpConnected = new ByteFlag(event.getPayload().getData()).flag;
                } else if (event.getCode().equalsIgnoreCase("MediaTrackShuffle")) {
                    NowPlayingState.this.shuffle = new BooleanFlag(event.getPayload().getData()).flag;
                } else if (event.getCode().equalsIgnoreCase("MediaTrackRepeat")) {
                    NowPlayingState.this.repeat = new BooleanFlag(event.getPayload().getData()).flag;
                } else if (event.getCode().equalsIgnoreCase("MediaMetadata")) {
                    TrackInfo trackInfo = new TrackInfo(event.getPayload().getData());
                    // Metadata is kept only when the title has non-whitespace text and the source
                    // is USB; other metadata events leave the previous value in place.
                    if (trackInfo.title != null && trackInfo.title.trim().length() > 0 && DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.USB) {
                        NowPlayingState.this.metadata = trackInfo;
                    }
                }
            }
        };
        this.connectionListener = new EventListener<ConnectionStatus>() {
            @Override
            public void onEvent(Event<ConnectionStatus> event) {
                // Any state other than CONNECTED clears the A2DP flag, so after a reconnect it
                // stays false until MediaA2DPDeviceInfo arrives again.
                if (event.getPayload().getState() != ConnectionState.CONNECTED) {
                    NowPlayingState.this.a2dpConnected = false;
                }
            }
        };
    }

    /**
     * Nothing in this object changes until this runs. One listener serves every media code and
     * dispatches on the event code.
     */
    public void registerListeners(DraleLixControl dqc) {
        dqc.getDralelixDevice().registerListener("MediaA2DPDeviceInfo", this.listener);
        dqc.getDralelixDevice().registerListener("MediaTrackShuffle", this.listener);
        dqc.getDralelixDevice().registerListener("MediaTrackRepeat", this.listener);
        dqc.getDralelixDevice().registerListener("MediaTotalTrackTime", this.listener);
        dqc.getDralelixDevice().registerListener("MediaMetadata", this.listener);
        dqc.getDralelixDevice().registerListener("AudioAvailableSources", this.listener);
        dqc.getDralelixDevice().registerListener("EVENT_CONNECTION", this.connectionListener);
    }

    public TrackInfo getMetadata() {
        return this.metadata;
    }

    /**
     * On source 6, matches the name against the last device metadata. Otherwise it matches against
     * the local player's current track. A null album is skipped. Any exception, such as a null
     * field or a null trackName, is swallowed and gives false.
     */
    public boolean isCurrentTrack(String trackName) {
        boolean result = false;
        try {
            if (DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.USB) {
                // A case-insensitive match on album, file, folder, genre or title counts, so an
                // album or folder name is also taken as the current track.
                if (this.metadata != null && ((this.metadata.album != null && this.metadata.album.equalsIgnoreCase(trackName)) || this.metadata.file.equalsIgnoreCase(trackName) || this.metadata.folder.equalsIgnoreCase(trackName) || this.metadata.genre.equalsIgnoreCase(trackName) || this.metadata.title.equalsIgnoreCase(trackName))) {
                    result = true;
                }
            } else {
                // With no listener, this call may start binding the music service but never waits
                // for it; while unbound the answer is false.
                TrackPlayer player = MusicServiceManager.getInstance().getPlayerOrConnect(null);
                if (player == null) {
                    return false;
                }
                Track track = player.getCurrentTrack();
                // Title, artist, album name and display name are compared here, so an artist name
                // also counts as the current track.
                if (track != null && (trackName.equalsIgnoreCase(track.getTitle()) || trackName.equalsIgnoreCase(track.getArtist()) || (track.getMediaAlbum() != null && trackName.equalsIgnoreCase(track.getMediaAlbum().getName())) || trackName.equalsIgnoreCase(track.getDisplayName()))) {
                    result = true;
                }
            }
        } catch (Exception ex) {
        }
        return result;
    }
}
