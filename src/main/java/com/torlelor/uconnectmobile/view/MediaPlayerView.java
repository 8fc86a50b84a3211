package com.torlelor.uconnectmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import dralelix.sdk.core.events.ConnectionStatus;
import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;
import dralelix.sdk.core.events.EventPayload;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.library.Album;
import com.torlelor.uconnectmobile.library.MusicServiceManager;
import com.torlelor.uconnectmobile.library.Track;
import com.torlelor.uconnectmobile.library.TrackPlayer;
import com.torlelor.uconnectmobile.toolbox.AudioSourceTypes;
import com.selledor.ecodrive.utils.MessageUtility;

import java.util.List;

/**
 * Base view to interact with a media player.
 */
public abstract class MediaPlayerView extends LinearLayout
        implements TrackPlayer.TrackStartListener, TrackPlayer.TrackChangeListener, TrackPlayer.PlaybackStateListener, MusicServiceManager.PlayerListener {


    /**
     * The current player for this UI.
     */
    protected TrackPlayer player;

    /**
     * Indicate if the progress updates are paused.
     */
    protected boolean paused = false;

    /**
     * Current audio source.
     */
    protected int audioSource = DraleLixControl.getInstance().getAudioSource();

    /**
     * Listener for changes on audio source.
     */
    private EventListener<EventPayload> audioSourceListener = new EventListener<EventPayload>() {
        @Override
        public void onEvent(Event<EventPayload> event) {
            // Event names are compared case-insensitively; any other event is ignored.
            if (event.getName().equalsIgnoreCase("AudioSource")) {
                // The field is updated on the event thread, and the posted runnable reads it later
                // on the UI thread.
                audioSource = DraleLixControl.getInstance().getAudioSource();
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh happens only when the device is disconnected or the new source
                        // is a media source. Any other source leaves the current player view
                        // unchanged.
                        if (!DraleLixControl.getInstance().isConnected() || AudioSourceTypes.isMedia(audioSource)) {
                            refresh();
                        }
                    }
                });
            }
        }
    };


    /**
     * Listener for connection changes.
     */
    private EventListener<ConnectionStatus> connectionListener = new EventListener<ConnectionStatus>() {
        @Override
        public void onEvent(final Event<ConnectionStatus> event) {
            // Both connection and disconnection rebuild the player; other states are ignored.
            // Posting keeps refresh() on the UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    if (event.getPayload().getState() == ConnectionStatus.ConnectionState.CONNECTED) {
                        refresh();
                    } else if (event.getPayload().getState() == ConnectionStatus.ConnectionState.DISCONNECTED) {
                        refresh();
                    }
                }
            });
        }
    };

    /**
     * Runnable that periodically updates the UI with player progress.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // The updater re-posts itself every 500 ms until removeCallbacks() stops it in
            // setPlayer() or releasePlayer().
            postDelayed(this, 500);
        }
    };

    public MediaPlayerView(Context context) {
        super(context);
        // This runs after the LinearLayout constructor returns but before subclass field
        // initializers, so initViews() must not rely on fields a subclass assigns in its
        // declarations.
        initViews();
    }

    public MediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MediaPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Subclasses should override to inflate and store their internal views.
     */
    protected abstract void initViews();

    /**
     * Indicate the player state to the UI.
     */
    protected abstract void setPlayerState(PlayerState playerState);

    /**
     * Subclasses should override to update the text on the UI for the album name.
     */
    protected abstract void setAlbumName(String s);

    /**
     * Subclasses should override to set the image for the album cover.
     */
    protected abstract void setTrackCoverImage(String uri);

    /**
     * Subclasses should override to update the text on the UI for the track title.
     */
    protected abstract void setTrackName(String s);

    /**
     * Subclasses should override this to move their position indicator to the given track time.
     */
    public abstract void setProgress(int progress);

    /**
     * Subclasses should override this to show the track duration.
     */
    protected abstract void setDuration(int duration);

    /**
     * Subclasses should override this to show the track total duration time.
     */
    protected abstract void setMediaTotalTrackTime(int duration);

    /**
     * Subclasses should override this to show the state playback. This is set only after the player has been set.
     */
    protected void onPlaybackUpdated() {
    }

    /**
     * Replace the current player with a new one.
     */
    public final void setPlayer(TrackPlayer player) {
        // cleanup old player
        removeListeners(player);
        // Listeners come off the incoming player first, so setting the same player again does not
        // register this view twice. releasePlayer() then detaches the old player and clears
        // this.player.
        removeListeners(this.player);
        releasePlayer();

        // check for player fallback
        if (player == null) {
            // A null player leaves the view without a player, and its state is NULL.
            setPlayerState(PlayerState.NULL);
            return;
        }

        this.player = player;

        // check if the player has tracks loaded
        List<Track> tracks = player.getTrackList();
        if (tracks != null && !tracks.isEmpty()) {
            // The list is non-empty here, so getCurrentTrack() is expected to be non-null;
            // updateTrackInfo() dereferences it.
            updateTrackInfo(player.getCurrentTrack(), true);
        } else {
            setPlayerState(PlayerState.EMPTY);
        }

        // set listeners
        player.addTrackStartListener((TrackPlayer.TrackStartListener) this);
        player.addStateListener((TrackPlayer.PlaybackStateListener) this);
        player.addTrackChangeListener((TrackPlayer.TrackChangeListener) this);

        // only start the updater if the device is connected
        if (DraleLixControl.getInstance().isConnected()) {
            post(progressUpdater);
        } else {
            // Immediately removes callbacks instead of executing method.
            removeCallbacks(progressUpdater);
        }
    }

    /**
     * Keep the progress indicator up to date. This is posted repeatedly on the UI thread.
     */
    protected void updateProgress() {
        // While paused is set, the position indicator stays where it was; seekTo() clears the
        // flag.
        if (player != null && !paused) {
            setProgress(player.getCurrentPosition());
        }
    }

    /**
     * Seek the current song and resume progress updates.
     */
    protected final void seekTo(int timeMillis) {
        // The flag is cleared before seeking, so the next updater tick shows the new position.
        paused = false;
        if (player != null) {
            player.seekTo(timeMillis);
        }
    }

    /**
     * Get the player for this player view.
     *
     * @see #setPlayer(TrackPlayer)
     */
    protected final TrackPlayer getPlayer() {
        return player;
    }

    /**
     * Refresh the current player.
     */
    protected void refresh() {
        // The manager's player is re-applied through onPlayerReady(), which posts setPlayer() to
        // the UI thread.
        onPlayerReady(MusicServiceManager.getInstance().getPlayerFor(this));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration failures are logged and swallowed; the player is still requested below.
        try {
            DraleLixControl.getInstance().getDralelixDevice().registerListener("AudioSource", audioSourceListener);
            DraleLixControl.getInstance().getDralelixDevice().registerListener("EVENT_CONNECTION", connectionListener);
        } catch (Exception e) {
            MessageUtility.printStackTrace(e);
        }
        onPlayerReady(MusicServiceManager.getInstance().getPlayerFor(this));
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            DraleLixControl.getInstance().getDralelixDevice().removeListener("AudioSource", audioSourceListener);
            DraleLixControl.getInstance().getDralelixDevice().removeListener("EVENT_CONNECTION", connectionListener);
        } catch (Exception e) {
            MessageUtility.printStackTrace(e);
        }
        releasePlayer();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // In edit mode just return as no music service is running.
        if (isInEditMode()) return;

        // This refresh runs on every visibility change, including when the window is hidden.
        refresh();
    }

    /**
     * Release the current player and remove all listeners. After calling this method the player view will be
     * disconnected from the player and its state will not be automatically updated.
     */
    public final void releasePlayer() {
        // With no current player, nothing is removed.
        if (player == null) return;
        // remove any pending updates
        removeCallbacks(progressUpdater);

        removeListeners(player);
        // Listeners are also removed from both players the manager hands out, so neither keeps
        // calling this view after release.
        removeListeners(MusicServiceManager.getInstance().getPlayerOrConnect(null));
        removeListeners(MusicServiceManager.getInstance().getPlayer());

        player = null;
    }

    private void removeListeners(TrackPlayer player) {
        if (player != null) {
            player.removeStateListener((TrackPlayer.PlaybackStateListener) MediaPlayerView.this);
            player.removeTrackStartListener((TrackPlayer.TrackStartListener) MediaPlayerView.this);
            player.removeTrackChangeListener((TrackPlayer.TrackChangeListener) MediaPlayerView.this);
        }
    }

    /**
     * Update the UI with the information of the given track.
     */
    private void updateTrackInfo(Track track, boolean isPlaybackSwitch) {

        // Showing any track marks the state COMPLETE, including when a player callback triggers
        // it.
        setPlayerState(PlayerState.COMPLETE);

        String albumName;
        String coverImage = null;
        // With an album the line reads "Artist - Album" and the cover URI comes from the album.
        // Without one, only the artist is shown and the cover is null.
        Album album = track.getMediaAlbum();
        if (album != null) {
            albumName = track.getArtist() + " - " + album.getName();
            coverImage = album.getCoverImage();
        } else {
            albumName = track.getArtist();
        }

        setAlbumName(albumName);
        setTrackCoverImage(coverImage);
        setTrackName(track.getTitle());
        updateProgress();

        // Integer division drops the remainder, so 215999 becomes 215.
        setDuration((int) (track.getDuration() / 1000));
        setMediaTotalTrackTime((int) (track.getDuration() / 1000));

    }

    // this section is here so we only have to run the refreshes on the UI thread
    // as all the callbacks can cause a refresh request.

    @Override
    public void onPlayerReady(final TrackPlayer player) {
        // All player callbacks are re-posted so UI changes run on the UI thread, in arrival order.
        post(new Runnable() {
            @Override
            public void run() {
                // A refresh posted while the view was detaching must not register it again.
                if (!isAttachedToWindow()) return;
                setPlayer(player);
            }
        });
    }

    @Override
    public void onTrackStarted(final Track track) {
        post(new Runnable() {
            @Override
            public void run() {
                updateTrackInfo(track, true);
            }
        });
    }


    @Override
    public void onTrackChanged(final Track track) {
        post(new Runnable() {
            @Override
            public void run() {
                updateTrackInfo(track, false);
            }
        });
    }

    @Override
    public void onStateChanged(TrackPlayer.PlaybackState playbackState) {
        post(new Runnable() {
            @Override
            public void run() {
                // Progress is refreshed before the subclass hook, so the hook sees the current
                // position.
                updateProgress();
                onPlaybackUpdated();
            }
        });
    }

    protected enum PlayerState {
        NULL, // player has been unset
        EMPTY, // player is set but has no tracks
        COMPLETE // player has tracks and is set
    }
}
