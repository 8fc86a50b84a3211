/*
 * Mirrors media playing on a remote source as a one-track TrackPlayer. One listener, registered
 * for four device events in onPrepare, keeps the position, duration, playback state and
 * artist/album fields current, and each change rebuilds the track list through updateSong and
 * notifies listeners. Control calls such as play, pause, next, seek, shuffle and repeat only send
 * requests through DraleLixControl, and the resulting state comes back as events. A watchdog on
 * handler marks playback paused when MediaTrackTime events stop, and seekCount keeps stale track
 * times from overwriting a seek position.
 */
package com.torlelor.uconnectmobile.library.player;

import android.os.Handler;
import android.os.Looper;

import dralelix.sdk.core.events.DralelixCallbackResult;
import dralelix.sdk.core.events.DralelixPayload;
import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;
import dralelix.sdk.core.events.PlaybackEventListener;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.messages.LengthPrefixedRecord;
import com.torlelor.uconnectmobile.dquiddevice.messages.TimeStamp;
import com.torlelor.uconnectmobile.dquiddevice.messages.TrackInfo;
import com.torlelor.uconnectmobile.library.Track;
import com.torlelor.uconnectmobile.library.TrackPlayer;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.torlelor.uconnectmobile.toolbox.AudioSourceTypes;
import com.torlelor.uconnectmobile.toolbox.TunerHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Track player for media played on a remote Bluetooth source, driven by events from the device
 *
 */

public class RemoteBluetoothTrackPlayer extends TrackPlayer {

    private int positionSeconds = 0;
    private boolean trackActive = false;
    /**
     * Total track length, seeded from the now-playing state when the player is constructed. It is
     * in milliseconds when it comes from a MediaTotalTrackTime event.
     */
    private long duration = DraleLixControl.getInstance().getNowPlayingState().getTotalTrackTime();
    private String album = "";
    private String artist = "";
    /**
     * Counts upcoming MediaTrackTime events whose position is ignored after a seek. seekTo raises
     * it to at most 2, and each time event lowers it by one.
     */
    private int seekCount = 0;
    private TrackInfo currentMetadata;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the player must be
     * built on a thread that has one, and pauseRunnable runs on that thread.
     */
    final Handler handler = new Handler();
    final Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs only after MediaTrackTime events have stopped for the delay set in
            // trackListener. It then re-reads the total time and republishes the track as paused.
            state = TrackPlayer.PlaybackState.PAUSED;

            trackActive = false;
            duration = DraleLixControl.getInstance().getNowPlayingState().getTotalTrackTime();

            updateSong();

            notifyStateListeners();
        }
    };

    /**
     * Dispatches on the event name, ignoring case. Any other name is only logged.
     */
    private EventListener<DralelixPayload>trackListener = new EventListener<DralelixPayload>() {

        @Override
        public void onEvent(Event<DralelixPayload> message) {
            String logString = "received: " + message.getName();

            if(message.getName().equalsIgnoreCase("MediaTrackTime")) {
                trackActive = true;

                state = TrackPlayer.PlaybackState.BUFFERING_OR_PLAYING;
                TimeStamp ts = new TimeStamp(message.getPayload().getData());
                logString +=" value:" + (ts.toMillis()) / 1000;

                // Do not jump back and forth while seeking
                if(seekCount <= 0) {
                    // For example, a time of 125400 ms gives position 125. If seekTo(90) has just
                    // set seekCount to 1, this event leaves the position at 90, and the decrement
                    // below lets the next event through.
                    positionSeconds = (int) (ts.toMillis() / 1000);
                }

                // Treat playback as paused when no further track time arrives within the delay
                handler.removeCallbacks(pauseRunnable);
                // Removing the callback first keeps at most one pauseRunnable pending.
                handler.postDelayed(pauseRunnable, 2300);

                duration = DraleLixControl.getInstance().getNowPlayingState().getTotalTrackTime();

                notifyStateListeners();

                if(seekCount > 0) {
                    seekCount--;
                }

                // Falls back to the now-playing metadata while no MediaMetadata event has been
                // accepted.
                if (currentMetadata == null) {
                    currentMetadata = DraleLixControl.getInstance().getNowPlayingState().getMetadata();
                }

                // Republishes the track when artist or album differ, ignoring case, from
                // currentMetadata's author or title. The assignment runs later on the main thread,
                // so several time events can post the same update before it lands.
                if (currentMetadata != null &&
                    ( artist == null ||
                      album == null  ||
                      !(artist.equalsIgnoreCase(currentMetadata.author) && album.equalsIgnoreCase(currentMetadata.title)))
                    ) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            artist = currentMetadata.author;
                            album = currentMetadata.title;
                            updateSong();
                        }
                    });
                }
            } else if (message.getName().equalsIgnoreCase("MediaTotalTrackTime")) {
                TimeStamp ts = new TimeStamp(message.getPayload().getData());
                // Duration is kept in milliseconds, while positionSeconds is in seconds.
                duration = ts.toMillis();
                AppLogger.logDebug("TOTAL TRACK TIME 2ndDev", "TOTAL TRACK TIME: " + duration);
                logString += "value: " + duration;

                updateSong();

                notifyStateListeners();
            } else
            if(message.getName().equalsIgnoreCase("MediaMetadata")) {
                TrackInfo metadata = new TrackInfo(message.getPayload().getData());

                // Metadata with a null or blank title is dropped, as is all metadata while
                // acceptsMetadata() is false.
                if(metadata.title != null
                        && metadata.title.trim().length()>0 && acceptsMetadata()) {

                    currentMetadata = metadata;

                    // The update is posted to the main thread. currentMetadata is read when the
                    // runnable runs, so a newer accepted event's metadata may be the one applied.
                    Handler mainHandler = new Handler(Looper.getMainLooper());

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            artist = currentMetadata.author;
                            album = currentMetadata.title;
                            updateSong();

                            notifyStateListeners();
                        }
                    });
                }
            } else if(message.getName().equalsIgnoreCase("MediaPlaybackState")){
                // The record's length field carries the playback state here. The values 5, 0, 4
                // and 11 mean paused, and every other value means playing. The local name shadows
                // the field, hence the qualified assignments below.
                int state = new LengthPrefixedRecord(message.getPayload().getData()).length;

                if (state == 5 || state == 0 || state == 4 || state == 11) {
                    RemoteBluetoothTrackPlayer.this.state = TrackPlayer.PlaybackState.PAUSED;
                    trackActive = false;
                } else {
                    RemoteBluetoothTrackPlayer.this.state = TrackPlayer.PlaybackState.BUFFERING_OR_PLAYING;
                    trackActive = true;
                }



                logString += " value:" + RemoteBluetoothTrackPlayer.this.state.toString();
                updateSong();
                notifyStateListeners();
            }
            AppLogger.logDebug(RemoteBluetoothTrackPlayer.class.toString(), logString);
        }
    };

    @Override
    protected void onPrepare() {
        // Registers trackListener for each of the four names it handles; nothing in this file
        // unregisters them.
        DraleLixControl.getInstance().getDralelixDevice().registerListener("MediaTrackTime", trackListener);
        DraleLixControl.getInstance().getDralelixDevice().registerListener("MediaMetadata", trackListener);
        DraleLixControl.getInstance().getDralelixDevice().registerListener("MediaTotalTrackTime",
                trackListener);
        DraleLixControl.getInstance().getDralelixDevice().registerListener("MediaPlaybackState", trackListener);

        DraleLixControl.getInstance().requestTrackShuffle(null);
        DraleLixControl.getInstance().requestTrackRepeat(null);
        DraleLixControl.getInstance().requestTotalTrackTime(null);

        // Seeds currentMetadata and artist/album from the now-playing state, so the first
        // updateSong shows the current track before any event arrives. Without metadata,
        // updateSong shows MEDIA.
        currentMetadata = DraleLixControl.getInstance().getNowPlayingState().getMetadata();

        if(DraleLixControl.getInstance().getNowPlayingState().getMetadata()!=null) {
            album = DraleLixControl.getInstance().getNowPlayingState().getMetadata().title;
            artist = DraleLixControl.getInstance().getNowPlayingState().getMetadata().author;
        }

        updateSong();
    }

    @Override
    protected void onTrackEnded() {
        AppLogger.logDebug("MEDIA","RemoteBluetoothTrackPlayer onReachedEnd");
        super.onTrackEnded();
    }



    @Override
    protected void onPause() {
        AppLogger.logDebug(RemoteBluetoothTrackPlayer.class.toString(), "pauseTrack");
        // Only sends the request. The state becomes PAUSED once a MediaPlaybackState event or the
        // pause watchdog reports it.
        DraleLixControl.getInstance().requestPause(null);
    }

    @Override
    public void play() {
        AppLogger.logDebug(RemoteBluetoothTrackPlayer.class.toString(), "play");
        // The state is set before the play request is sent, and a later MediaPlaybackState event
        // can override it.
        state = TrackPlayer.PlaybackState.BUFFERING_OR_PLAYING;
        loadTrack(getCurrentTrack());
    }

    @Override
    public void previous() {
        AppLogger.logDebug(RemoteBluetoothTrackPlayer.class.toString(), "previous");
        DraleLixControl.getInstance().requestPreviousTrack(null);
    }

    @Override
    public void onResume() {
        AppLogger.logDebug(RemoteBluetoothTrackPlayer.class.toString(), "resume");
        // Same optimistic state change as play, followed by the same play request.
        state = TrackPlayer.PlaybackState.BUFFERING_OR_PLAYING;
        loadTrack(getCurrentTrack());
    }

    /**
     * True for audio source 6, or for a media source whose metadata is available. It gates
     * acceptance of MediaMetadata.
     */
    protected boolean acceptsMetadata() {
        return DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.USB || (
                AudioSourceTypes.isMedia(DraleLixControl.getInstance().getAudioSource()) && DraleLixControl.getInstance().getNowPlayingState().getMetadata() != null);
    }

    public boolean isTrackActive() {
            return trackActive;
    }

    /**
     * Replaces tracks with a list holding one Track built from artist, album and duration, then
     * notifies track-change listeners and track-started listeners. Both notifications happen while
     * the trackChangeListeners lock is held.
     */
    protected void updateSong() {
        AppLogger.logDebug(RemoteBluetoothTrackPlayer.class.toString(), "updateSong");
        synchronized (trackChangeListeners) {


            List<Track> newList = new ArrayList<Track>();

            if(artist==null || artist.length()==0) {
                artist = "";
            }

            if(album==null || album.length()==0) {
                // Blank fields are normalised in place, so the fields themselves change. With no
                // metadata, the track shows artist "", title MEDIA and display name " - MEDIA".
                album = "MEDIA";
            }

            Track dummyLatestTrack = new Track();
            dummyLatestTrack.setArtist(artist);
            dummyLatestTrack.setTitle(album);
            dummyLatestTrack.setDisplayName(artist + " - " + album);
            dummyLatestTrack.setDuration(duration);
            newList.add(dummyLatestTrack);

            tracks = newList;

            for (TrackChangeListener listener : trackChangeListeners) {
                listener.onTrackChanged(getCurrentTrack());
            }

            // Runs on every update, including metadata and state refreshes, so track-started
            // listeners fire each time, not only when the track really changes.
            notifyTrackStarted(dummyLatestTrack);
        }
    }

    @Override
    public boolean isShuffled() {
        return DraleLixControl.getInstance().getNowPlayingState().isShuffle();
    }

    @Override
    public void next() {
        AppLogger.logDebug(RemoteBluetoothTrackPlayer.class.toString(), "next");

        DraleLixControl.getInstance().requestNextTrack(null);
    }

    @Override
    public int getCurrentPosition() {
        return positionSeconds;
    }

    @Override
    public RepeatMode getRepeatMode() {
        // Only ONE or NONE is ever returned, based on the remote repeat flag.
        if (DraleLixControl.getInstance().getNowPlayingState().isRepeat()) {
            return TrackPlayer.RepeatMode.ONE;
        }
        return TrackPlayer.RepeatMode.NONE;
    }

    @Override
    protected void loadTrack(Track track) {
        AppLogger.logDebug(RemoteBluetoothTrackPlayer.class.toString(), "playTrack");

        // The track argument is unused. The source is unmuted unless the tuner is muted with a
        // nonzero volume. A muted tuner at volume 5 skips the unmute, while a muted tuner at
        // volume 0 or an unmuted tuner sends it.
        if(!TunerHelper.getInstance().isMuted() || DraleLixControl.getInstance().getAudioVolume() == 0) {
            DraleLixControl.getInstance().setAudioSourceMute(null, 0);
        }

        DraleLixControl.getInstance().requestMediaPlay(null);
    }

    @Override
    public Track getCurrentTrack() {

        // On an empty list this rebuilds the list but still returns null for this call. The call
        // back from updateSong cannot recurse again, because tracks is already filled by then.
        if(getTrackList()==null || getTrackList().size()==0) {
            updateSong();
            return null;
        } else {
            return getTrackList().get(0);
        }
    }

    @Override
    public int getCurrentIndex() {
        // Always 0, since updateSong keeps exactly one track.
        return 0;
    }

    @Override
    public void seekTo(int positionSeek) {
        AppLogger.logDebug(RemoteBluetoothTrackPlayer.class.toString(), "seekTo");
        // The requested position shows at once. seekCount, capped at 2, hides up to that many
        // following time events that may still carry the old position.
        positionSeconds = positionSeek;
        if(seekCount < 2)
            seekCount++;

        DraleLixControl.getInstance().setTrackTime(positionSeek, null);

        // When the player is not active or is paused, a pause request is sent on the main thread
        // 100 ms after the seek.
        if(!isTrackActive() || state == TrackPlayer.PlaybackState.PAUSED) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    DraleLixControl.getInstance().requestPause(null);
                }
            }, 100);
        }
    }

    @Override
    public void setShuffled(boolean enabled) {
        // The enabled argument is ignored: the device flag is toggled, and the shuffle setting is
        // requested again whether the toggle succeeded or failed.
        DraleLixControl.getInstance().toggleShuffle(new PlaybackEventListener() {
            @Override
            public void onSuccess(DralelixCallbackResult dralelixCallbackResult) {
                DraleLixControl.getInstance().requestTrackShuffle(null);
            }

            @Override
            public void onFailure(DralelixCallbackResult dralelixCallbackResult) {
                DraleLixControl.getInstance().requestTrackShuffle(null);
            }
        });
        AppLogger.logDebug("RemoteBluetoothTrackPlayer", "sending media toggle shuffle");
    }

    @Override
    public void setRepeatMode(RepeatMode mode) {
        // The mode argument is ignored in the same way. Repeat is toggled, then requested again on
        // either outcome.
        DraleLixControl.getInstance().toggleRepeat(new PlaybackEventListener() {
            @Override
            public void onSuccess(DralelixCallbackResult dralelixCallbackResult) {
                DraleLixControl.getInstance().requestTrackRepeat(null);
            }

            @Override
            public void onFailure(DralelixCallbackResult dralelixCallbackResult) {
                DraleLixControl.getInstance().requestTrackRepeat(null);
            }
        });
        AppLogger.logDebug("RemoteBluetoothTrackPlayer", "sending media toggle repeat");
    }
}
