/*
 * Base for track players: keeps a track list, a play order over it, the current place in that
 * order, the repeat mode and the playback state. Actual loading, pausing, resuming and seeking are
 * left to subclasses. The current index and the track list are saved to per-subclass LocalStorage.
 * init() restores them and must run before other methods, because it creates the play order. play,
 * pause, next and previous move between IDLE, BUFFERING_OR_PLAYING and PAUSED, calling the
 * abstract hooks and then notifying track-start and state listeners.
 */
package com.torlelor.uconnectmobile.library;

import com.torlelor.uconnectmobile.UConnectApp;
import com.torlelor.uconnectmobile.call.AudioModeUtil;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.torlelor.uconnectmobile.toolbox.LocalStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class TrackPlayer {
    /**
     * A permutation of indices into tracks, in identity order unless shuffled. currentIndex is a
     * position in this list, not in tracks.
     */
    private List<Integer> shuffleOrder;
    private int currentIndex;
    protected RepeatMode repeatMode;
    private boolean shuffled;
    protected final List<TrackStartListener> trackStartListeners;
    protected final List<TrackChangeListener> trackChangeListeners;
    protected PlaybackState state;
    /**
     * Resume offset: saved by pause() and used by play() to seek back. It is zeroed by
     * resetToIndex, next, previous and after a resume.
     */
    private int position;
    private final List<PlaybackStateListener> stateListeners;
    private LocalStorage preferences;
    protected List<Track> tracks;

    public interface PlaybackStateListener {
        void onStateChanged(PlaybackState playbackState);
    }

    public interface TrackChangeListener {
        void onTrackChanged(Track track);
    }

    public interface TrackStartListener {
        void onTrackStarted(Track track);
    }

    protected abstract void loadTrack(Track track);

    public abstract int getCurrentPosition();

    protected abstract void onPause();

    public abstract void onResume();

    public abstract void seekTo(int i);

    public enum PlaybackState {
        IDLE,
        BUFFERING_OR_PLAYING,
        PAUSED,
        RELEASED
    }

    public enum RepeatMode {
        NONE,
        ONE,
        ALL
    }

    protected abstract void onPrepare();

    public TrackPlayer() {
        this.repeatMode = RepeatMode.NONE;
        this.trackStartListeners = new ArrayList();
        this.trackChangeListeners = new ArrayList();
        this.stateListeners = new ArrayList();
        // getClass() returns the subclass, so each player type has its own storage. An example key
        // is
        // "com.torlelor.uconnectmobile.library.player.RemoteBluetoothTrackPlayer_MEDIA_PLAYER_STORAGE_LOCATION".
        this.preferences = new LocalStorage(UConnectApp.getAppContext(), storageKey("MEDIA_PLAYER_STORAGE_LOCATION"));
    }

    private void rebuildShuffleOrder() {
        this.shuffleOrder.clear();
        for (int i = 0; i < this.tracks.size(); i++) {
            this.shuffleOrder.add(Integer.valueOf(i));
        }
    }

    /**
     * When nothing was saved, this yields an empty list, so tracks is non-null after init.
     */
    private void loadTrackList() {
        this.tracks = (List) this.preferences.getSerializable("MEDIA_PLAYER_LAST_TRACK_LIST");
        if (this.tracks == null) {
            this.tracks = new ArrayList();
        }
    }

    /**
     * Maps currentIndex through the play order. If the index or the mapped value is out of range,
     * for example a saved index 7 with a 3-track list, it falls back to index 0 and identity
     * order. That discards any shuffle and does not save the new index. It then returns the first
     * track, or null for an empty list.
     */
    public Track getCurrentTrack() {
        if (this.tracks == null) {
            return null;
        }
        if (this.currentIndex >= this.shuffleOrder.size() || this.shuffleOrder.get(this.currentIndex).intValue() >= this.tracks.size()) {
            this.currentIndex = 0;
            rebuildShuffleOrder();
            if (this.tracks.size() > 0) {
                return this.tracks.get(this.currentIndex);
            }
            return null;
        }
        return this.tracks.get(this.shuffleOrder.get(this.currentIndex).intValue());
    }

    public void removeTrackStartListener(TrackStartListener listener) {
        synchronized (this.trackStartListeners) {
            if (this.trackStartListeners.contains(listener)) {
                this.trackStartListeners.remove(listener);
            }
        }
    }

    /**
     * IDLE makes the next play() load the track from the start; only PAUSED takes the resume
     * branch.
     */
    public void resetToIndex(int index) {
        saveIndex(index);
        this.state = PlaybackState.IDLE;
        this.position = 0;
    }

    public RepeatMode getRepeatMode() {
        return this.repeatMode;
    }

    public PlaybackState getState() {
        return this.state;
    }

    /**
     * This is a position in the play order; while shuffled it differs from the index in
     * getTrackList.
     */
    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public List<Track> getTrackList() {
        return this.tracks;
    }

    /**
     * Reads the saved index first, then builds an identity play order over the restored list, so
     * an index saved while shuffled now names the track at that position of the unshuffled list.
     * Repeat, shuffle, position and state are not persisted and restart as NONE, off, 0 and IDLE.
     * onPrepare runs last, after all of this is set.
     */
    public final void init() {
        this.currentIndex = this.preferences.getInt("MEDIA_PLAYER_LAST_TRACK");
        loadTrackList();
        this.shuffleOrder = new ArrayList();
        rebuildShuffleOrder();
        this.repeatMode = RepeatMode.NONE;
        this.shuffled = false;
        this.position = 0;
        this.state = PlaybackState.IDLE;
        onPrepare();
    }

    public boolean isPlaying() {
        return this.state == PlaybackState.BUFFERING_OR_PLAYING;
    }

    public boolean isShuffled() {
        return this.shuffled;
    }

    /**
     * RepeatMode.ONE restarts the same track from 0. Otherwise it steps forward, and on the last
     * track hands off to onTrackEnded. For example, with 3 tracks and currentIndex 2, ALL wraps to
     * index 0 and plays, while NONE stops at index 0.
     */
    public void next() {
        this.position = 0;
        if (this.repeatMode == RepeatMode.ONE) {
            seekTo(0);
            play();
        } else if (this.currentIndex < this.tracks.size() - 1) {
            resetToIndex(this.currentIndex + 1);
            play();
        } else {
            onTrackEnded();
        }
    }

    protected void notifyStateListeners() {
        synchronized (this.stateListeners) {
            for (PlaybackStateListener listener : this.stateListeners) {
                listener.onStateChanged(this.state);
            }
        }
    }

    /**
     * Under NONE, pause() first records the position. resetToIndex then moves to the first track
     * in IDLE, so a later play() loads it fresh, and listeners are told of that track even though
     * it is not playing. Under ONE nothing happens here.
     */
    protected void onTrackEnded() {
        if (this.repeatMode == RepeatMode.ALL) {
            resetToIndex(0);
            play();
        } else if (this.repeatMode == RepeatMode.NONE) {
            pause();
            resetToIndex(0);
            seekTo(0);
            notifyTrackStarted(getCurrentTrack());
            notifyStateListeners();
        }
    }

    /**
     * Wraps backward only under ALL; with 4 tracks it moves to index 3. Math.max keeps an empty
     * list at 0, where play() returns at once.
     */
    protected void goToLastTrack() {
        if (this.repeatMode == RepeatMode.ALL) {
            resetToIndex(Math.max(0, this.tracks.size() - 1));
            play();
        }
    }

    /**
     * Ignored when already paused or released. The position is read after onPause() so play() can
     * seek back to it.
     */
    public synchronized void pause() {
        if (this.state != PlaybackState.RELEASED && this.state != PlaybackState.PAUSED) {
            this.state = PlaybackState.PAUSED;
            onPause();
            this.position = getCurrentPosition();
            notifyStateListeners();
        }
    }

    /**
     * Does nothing for an empty or missing list or during a phone call, and leaves state
     * unchanged. From PAUSED it seeks to the saved position and resumes. From any other state it
     * reloads the current track, notifying track-start listeners before loadTrack and state
     * listeners after it.
     */
    public synchronized void play() {
        if (this.tracks == null || this.tracks.isEmpty()) {
            return;
        }
        AppLogger.logDebug("MediaTrackPlayer", "play called");
        if (AudioModeUtil.isInCall(UConnectApp.getAppContext())) {
            AppLogger.logDebug("MediaTrackPlayer", "there is an ongoing call. Play is ignored. ");
        } else if (this.state == PlaybackState.PAUSED) {
            AppLogger.logDebug("MEDIA", "PLAY - RESUMED");
            this.state = PlaybackState.BUFFERING_OR_PLAYING;
            seekTo(this.position);
            onResume();
            this.position = 0;
            notifyStateListeners();
        } else {
            this.state = PlaybackState.BUFFERING_OR_PLAYING;
            Track track = getCurrentTrack();
            notifyTrackStarted(track);
            loadTrack(track);
            notifyStateListeners();
        }
    }

    /**
     * Under ONE it calls play(), which reloads a playing track or resumes a paused one at 0,
     * because position was just cleared. From the first track it wraps only under ALL.
     */
    public void previous() {
        this.position = 0;
        if (this.repeatMode == RepeatMode.ONE) {
            play();
        } else if (this.currentIndex > 0) {
            resetToIndex(this.currentIndex - 1);
            play();
        } else {
            goToLastTrack();
        }
    }

    /**
     * This is the only place the index is persisted; init and getCurrentTrack set the field
     * without saving it.
     */
    private void saveIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        this.preferences.setInt("MEDIA_PLAYER_LAST_TRACK", this.currentIndex);
    }

    public void removeTrackChangeListener(TrackChangeListener listener) {
        synchronized (this.trackChangeListeners) {
            if (this.trackChangeListeners.contains(listener)) {
                this.trackChangeListeners.remove(listener);
            }
        }
    }

    public void addTrackStartListener(TrackStartListener listener) {
        synchronized (this.trackStartListeners) {
            if (!this.trackStartListeners.contains(listener)) {
                this.trackStartListeners.add(listener);
            }
        }
    }

    public void removeStateListener(PlaybackStateListener listener) {
        synchronized (this.stateListeners) {
            if (this.stateListeners.contains(listener)) {
                this.stateListeners.remove(listener);
            }
        }
    }

    public void addTrackChangeListener(TrackChangeListener listener) {
        synchronized (this.trackChangeListeners) {
            if (!this.trackChangeListeners.contains(listener)) {
                this.trackChangeListeners.add(listener);
            }
        }
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void addStateListener(PlaybackStateListener listener) {
        synchronized (this.stateListeners) {
            if (!this.stateListeners.contains(listener)) {
                this.stateListeners.add(listener);
            }
        }
    }

    /**
     * Keeps the given list object and saves it. Playback then restarts at the first track in IDLE,
     * with repeat and shuffle off.
     */
    public void setTrackList(List<Track> trackList) {
        this.tracks = trackList;
        this.preferences.setSerializable("MEDIA_PLAYER_LAST_TRACK_LIST", trackList);
        rebuildShuffleOrder();
        resetToIndex(0);
        this.repeatMode = RepeatMode.NONE;
        this.shuffled = false;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    /**
     * Keeps the same track current across the switch. Turning shuffle on with tracks A, B, C and B
     * current: B's list index 1 is found, the order shuffles to, say, [2,0,1], and currentIndex
     * becomes 2, where the order maps back to B. Turning it off restores identity order and uses
     * the track's list index. Math.max turns a not-found -1 into 0.
     */
    public void setShuffled(boolean shuffled) {
        this.shuffled = shuffled;
        int currentTrackIndex;
        if (shuffled) {
            currentTrackIndex = this.tracks.indexOf(getCurrentTrack());
            Collections.shuffle(this.shuffleOrder);
            saveIndex(Math.max(0, this.shuffleOrder.indexOf(Integer.valueOf(currentTrackIndex))));
            return;
        }
        Track currentTrack = getCurrentTrack();
        rebuildShuffleOrder();
        currentTrackIndex = this.tracks.indexOf(currentTrack);
        saveIndex(Math.max(0, currentTrackIndex));
    }

    protected void notifyTrackStarted(Track track) {
        synchronized (this.trackStartListeners) {
            for (TrackStartListener listener : this.trackStartListeners) {
                listener.onTrackStarted(track);
            }
        }
    }

    private String storageKey(String suffix) {
        return getClass().getName() + "_" + suffix;
    }
}
