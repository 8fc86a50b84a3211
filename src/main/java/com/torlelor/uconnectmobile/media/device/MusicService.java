/*
 * Plays local music tracks through an Android MediaPlayer and exposes them to headsets and car
 * systems through a MediaSessionCompat, while following the audio source of an external device
 * reached through DraleLixControl. setUpMediaSession lazily builds the MediaTrackPlayer, the
 * media-button PendingIntent, the session and its controller, and then requests audio focus;
 * nearly every transport command calls it again before acting. Media buttons reach sessionCallback
 * directly or through MediaButtonReceiver. Each command returns early while the device is
 * connected on a non-A2DP source. audioFocusState and resumeOnFocusGain are shared by focus
 * callbacks, device events and user commands, and notifyBluetoothChange publishes the resulting
 * broadcast, metadata, playback state and notification.
 */
package com.torlelor.uconnectmobile.media.device;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import dralelix.sdk.core.events.DralelixCallbackResult;
import dralelix.sdk.core.events.DralelixPayload;
import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;
import dralelix.sdk.core.events.PlaybackEventListener;
import dralelix.sdk.core.events.ConnectionStatus;

import com.torlelor.dquidmiddleware.utils.ByteUtils;
import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.UConnectApp;
import com.torlelor.uconnectmobile.call.AudioModeUtil;
import com.torlelor.uconnectmobile.call.CallStateListener;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.messages.TimeStamp;
import com.torlelor.uconnectmobile.library.Album;
import com.torlelor.uconnectmobile.library.Artist;
import com.torlelor.uconnectmobile.library.MediaLibrary;
import com.torlelor.uconnectmobile.library.MusicServiceManager;
import com.torlelor.uconnectmobile.library.Track;
import com.torlelor.uconnectmobile.library.TrackPlayer;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.torlelor.uconnectmobile.toolbox.AppDialogs;
import com.torlelor.uconnectmobile.toolbox.LocalStorage;
import com.torlelor.uconnectmobile.toolbox.TunerHelper;
import com.selledor.ecodrive.utils.MessageUtility;

import java.io.IOException;
import java.util.List;

/**
 * Service that manages the dralelix device playback
 */
public class MusicService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Returned by every onBind call; bound clients call getService() on it to reach this instance
     * directly.
     */
    private IBinder mBinder = new LocalBinder();

    /**
     * Created lazily by setUpMediaSession and never set back to null here, so callers check its
     * state against RELEASED rather than relying on null alone.
     */
    private MediaTrackPlayer mPlayer;

    /**
     * Built in onCreate; if its constructor throws RemoteException the field stays null, and
     * notifyBluetoothChange checks for null before using it.
     */
    private MediaNotificationManager mediaNotifier;

    /**
     * When true, the next setUpMediaSession call builds a fresh MediaSessionCompat even if one
     * exists, then clears the flag; volatile so a write from another thread is seen there.
     */
    private volatile boolean sessionNeedsRebuild = false;


    /*
    * THE MEDIA SESSION STUFF
    * */

    private MediaSessionCompat mediaSession;
    /**
     * Metadata last pushed to the session; notifyBluetoothChange compares titles against it so the
     * session only gets new metadata when the title changes.
     */
    MediaMetadataCompat lastMetadata;
    /**
     * Last playback state built by notifyBluetoothChange and handed to the session.
     */
    private PlaybackStateCompat playbackState;
    /**
     * Assigned only inside requestAudioFocus, so notifyBluetoothChange returns early until the
     * first focus request has run.
     */
    private AudioManager audioManager;
    private MediaControllerCompat mediaController;
    /**
     * Broadcast PendingIntent (request code 1) aimed at MediaButtonReceiver; built once and reused
     * for the session constructor and setMediaButtonReceiver.
     */
    PendingIntent mediaButtonIntent;

    // audio focus states kept in audioFocusState
    private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;
    /**
     * onAudioFocusChange first stores the raw AudioManager value and then maps gain and loss codes
     * onto these three; the initial -1 matches none of them, so the first requestAudioFocus always
     * asks the system.
     */
    private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    private static final int AUDIO_FOCUSED = 2;

    // Do we have audio focus?
    private int audioFocusState = -1;
    /**
     * Armed by a transient loss of focus while playing, by a non-matching AudioSource event while
     * playing with focus, and by loadTrack; any explicit user command or a noisy-audio broadcast
     * clears it, and configurePlayerForFocus consumes it by resuming playback.
     */
    private boolean resumeOnFocusGain;

    // phone state listener. (Observes calls from the device itself)
    private CallStateListener phoneStateListener = new CallStateListener() {
    };

    /*
    * THE MEDIA SESSION CALLBACK
    * */

    private MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {

        // Only logs; custom commands have no handling beyond the library default.
        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            super.onCommand(command, extras, cb);
            AppLogger.logDebug("MEDIA", "onCommand " + command);
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            super.onCustomAction(action, extras);
            AppLogger.logDebug("MEDIA", "onCustomAction " + action);
        }

        // Returning false while the device is connected on a non-A2DP source leaves the button
        // unconsumed. Fast-forward and rewind act on key-down; play, pause, next and previous are
        // consumed on key-down and acted on at key-up, so each press triggers its action once.
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            AppLogger.logDebug("MEDIA", "onMediaButtonEvent " + mediaButtonIntent + " " + mediaButtonIntent.getExtras());

            if (DraleLixControl.getInstance().isConnected() && DraleLixControl.getInstance().getAudioSource() != Constants.AudioSource.A2DP) {
                return false;
            }

            // The intent is taken to carry a key event; the code reads its action without a null
            // check.
            KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            AppLogger.logDebug("MEDIA", "MEDIA event " + event + " CTX: " + mediaButtonIntent);

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // scan
                if (mPlayer != null && mPlayer.getState() != TrackPlayer.PlaybackState.RELEASED &&
                        (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND)) {

                    if (DraleLixControl.getInstance().isConnected() && DraleLixControl.getInstance().getAudioSource() != Constants.AudioSource.A2DP) {
                        return false;
                    }

                    requestAudioFocus("onMediaButtonEvent");

                    setUpMediaSession(false);

                    // Positions here are whole seconds. Example: at 120 s in a 125000 ms track,
                    // fast-forward gives 127, which is clamped to 124; rewind at 3 s gives -4,
                    // which is clamped to 0.
                    int seekTo;
                    if (mPlayer != null && mPlayer.getState() != TrackPlayer.PlaybackState.RELEASED) {
                        seekTo = mPlayer.getCurrentPosition();
                        if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                            seekTo += 7;
                        } else {
                            seekTo -= 7;
                        }

                        if (seekTo >= 0) {
                            // Keeps the seek at least one second before the end, so a scan never
                            // lands past the end of the track.
                            if (mPlayer.getCurrentTrack() != null && seekTo >= (mPlayer.getCurrentTrack().getDuration() / 1000L - 1) ) {
                                seekTo = ((int) (mPlayer.getCurrentTrack().getDuration() / 1000L) - 1);
                            }
                        } else {
                            seekTo = 0;
                        }
                        AppLogger.logDebug("MEDIA", "MEDIA SEEK: " + seekTo);
                        mPlayer.seekTo(seekTo);
                    }

                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                        event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK ||
                        event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY ||
                        event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE ||
                        event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT ||
                        event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                    // Swallowed on key-down so the matching key-up performs the action exactly
                    // once.
                    return true;
                } else {
                    return super.onMediaButtonEvent(mediaButtonIntent);
                }

            } else if (event.getAction() == KeyEvent.ACTION_UP) {

                // Key-up only acts when a usable player exists; otherwise, and for unlisted keys,
                // the event falls through to the default handling.
                if (mPlayer != null && mPlayer.getState() != TrackPlayer.PlaybackState.RELEASED) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            AppLogger.logDebug("MEDIA", "MEDIA PLAY/PAUSE");
                            // An explicit user choice overrides any resume armed by a previous
                            // focus loss.
                            resumeOnFocusGain = false;
                            if (mPlayer.isPlaying()) {
                                onPause();
                            } else {
                                onPlay();
                            }
                            return true;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            AppLogger.logDebug("MEDIA", "MEDIA NEXT");
                            resumeOnFocusGain = false;
                            onSkipToNext();
                            return true;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            AppLogger.logDebug("MEDIA", "MEDIA PREVIOUS");
                            resumeOnFocusGain = false;
                            onSkipToPrevious();
                            return true;

                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            AppLogger.logDebug("MEDIA", "MEDIA PLAY");
                            resumeOnFocusGain = false;
                            onPlay();
                            return true;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE: {
                            AppLogger.logDebug("MEDIA", "MEDIA PAUSE");
                            resumeOnFocusGain = false;
                            onPause();
                            return true;
                        }
                    }
                }

                return super.onMediaButtonEvent(mediaButtonIntent);
            } else {
                return super.onMediaButtonEvent(mediaButtonIntent);
            }
        }

        // Requests focus and rebuilds the session if needed before pausing, so the session stays
        // the active media-button target even while paused.
        @Override
        public void onPause() {
            super.onPause();
            AppLogger.logDebug("MEDIA", "MEDIA onPause");

            resumeOnFocusGain = false;
            requestAudioFocus("onPause");

            setUpMediaSession(false);


            if (mPlayer != null && mPlayer.getState() != TrackPlayer.PlaybackState.RELEASED) {
                mPlayer.pause();
            }
        }

        @Override
        public void onPlay() {
            super.onPlay();
            AppLogger.logDebug("MEDIA", "MEDIA onPlay");

            // The source request is sent even when play then returns early; the early return below
            // depends on the audio source value read right after this call.
            DraleLixControl.getInstance().requestAudioSource(null);

            resumeOnFocusGain = false;

            // The source request is sent first. While connected, play goes ahead only if the audio
            // source reads 9 right after the request.
            if (DraleLixControl.getInstance().isConnected() && DraleLixControl.getInstance().getAudioSource() != Constants.AudioSource.A2DP) {
                return;
            }

            // Skipped when already buffering or playing, so a repeated play command does not
            // restart the player.
            if (mPlayer != null && mPlayer.getState() != TrackPlayer.PlaybackState.RELEASED &&
                    mPlayer.getState() != TrackPlayer.PlaybackState.BUFFERING_OR_PLAYING) {

                requestAudioFocus("onPlay");

                setUpMediaSession(false);
                mPlayer.play();
            }
        }

        @Override
        public void onSeekTo(long position) {
            super.onSeekTo(position);
            AppLogger.logDebug("MEDIA", "MEDIA onSeekTo: " + position);

            resumeOnFocusGain = false;

            if (DraleLixControl.getInstance().isConnected() && DraleLixControl.getInstance().getAudioSource() != Constants.AudioSource.A2DP) {
                return;
            }

            requestAudioFocus("onSeekTo");

            setUpMediaSession(false);

            if (mPlayer != null && mPlayer.getState() != TrackPlayer.PlaybackState.RELEASED) {
                mPlayer.seekTo((int) (position / 1000L));
            }
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            AppLogger.logDebug("MEDIA", "MEDIA onSkipToNext");

            resumeOnFocusGain = false;

            if (DraleLixControl.getInstance().isConnected() && DraleLixControl.getInstance().getAudioSource() != Constants.AudioSource.A2DP) {
                return;
            }

            requestAudioFocus("onSkipToNext");

            setUpMediaSession(false);


            if (mPlayer != null && mPlayer.getState() != TrackPlayer.PlaybackState.RELEASED) {
                mPlayer.next();
            }
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();

            resumeOnFocusGain = false;
            AppLogger.logDebug("MEDIA", "MEDIA onSkipToPrevious");


            if (DraleLixControl.getInstance().isConnected() && DraleLixControl.getInstance().getAudioSource() != Constants.AudioSource.A2DP) {
                return;
            }

            requestAudioFocus("onSkipToPrevious");

            setUpMediaSession(false);

            if (mPlayer != null && mPlayer.getState() != TrackPlayer.PlaybackState.RELEASED) {
                // Within the first 3 seconds of a track, previous moves to the prior track; later
                // it restarts the current one, e.g. at 2 s it goes back a track, at 10 s it seeks
                // to 0.
                if (mPlayer.getCurrentPosition() <= 3) {
                    MusicService.this.mPlayer.previous();
                } else {
                    MusicService.this.mPlayer.seekTo(0);
                }
            }
        }

        // Stop only pauses; the player and MediaPlayer are kept for later commands.
        @Override
        public void onStop() {
            super.onStop();
            AppLogger.logDebug("MEDIA", "MEDIA onStop");

            resumeOnFocusGain = false;

            requestAudioFocus("onStop");
            setUpMediaSession(false);

            if (mPlayer != null && mPlayer.getState() != TrackPlayer.PlaybackState.RELEASED) {
                mPlayer.pause();
            }
        }
    };


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        AppLogger.logDebug("MEDIA", "MusicService onBind");
        return mBinder;
    }



    /**
     * The session is set up first, which also creates the player and requests focus. A
     * RemoteException from the notifier constructor is swallowed, and call-state listening starts
     * last.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.logDebug("MEDIA", "MusicService onCreate");

        setUpMediaSession(false);
        try {
            mediaNotifier = new MediaNotificationManager(this);
        } catch (RemoteException e) {
        }


        TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }


    /**
     * Removes the two device listeners that onPrepare registered, unregisters the noisy receiver
     * (pause may already have done so, hence the catch), and releases the MediaPlayer and sets it
     * to null so isPlaying reports false afterwards.
     */
    @Override
    public void onDestroy() {
        AppLogger.logDebug("MEDIA", "MusicService onDestroy");
        mediaNotifier.stopNotification();
        if (mediaSession != null) {
            mediaSession.release();
        }
        if (mPlayer != null) {
            DraleLixControl.getInstance().getDralelixDevice().removeListener("MediaTrackTime", mPlayer.trackEventListener);
            DraleLixControl.getInstance().getDralelixDevice().removeListener("AudioSource", mPlayer.trackEventListener);
            try {
                unregisterReceiver(mPlayer.noisyReceiver);
            } catch (Exception ex) {
                AppLogger.logError("MEDIA", "MusicService > onDestroy - noisyReceiver already unregistered");
            }
            if (mPlayer.mediaPlayer != null) {
                mPlayer.mediaPlayer.release();
                mPlayer.mediaPlayer = null;
            }
        }
        super.onDestroy();

        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }


    /**
     * Pauses and publishes the paused state before deactivating the session, so connected
     * controllers see playback stop; then stops the service and call-state listening.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        AppLogger.logDebug("MEDIA", "onTaskRemoved");

        if (mPlayer != null) {
            mPlayer.pause();
            notifyBluetoothChange("onTaskRemoved");
        }
        if (mediaSession != null && mediaSession.isActive()) {
            mediaSession.setActive(false);
        }

        resumeOnFocusGain = false;
        stopSelf();

        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        super.onTaskRemoved(rootIntent);
    }

    /**
     * Releasing focus and call-state listening happens on the last unbind; returning false means
     * onRebind is not requested for later binds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        AppLogger.logDebug("MEDIA", "MusicService onUnbind");

        giveUpAudioFocus("onUnbind");

        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);


        return false;
    }

    /**
     * Example: a transient loss while playing sets audioFocusState to AUDIO_NO_FOCUS_NO_DUCK and
     * arms resumeOnFocusGain, so configurePlayerForFocus pauses; a later gain sets AUDIO_FOCUSED,
     * restores full volume, plays again and clears the flag. Focus codes other than gain or the
     * three losses stay stored as received.
     */
    @Override
    public void onAudioFocusChange(final int focusChange) {
        logAudioFocusChange(focusChange);
        audioFocusState = focusChange;

        // Only a permanent loss removes the notification; a transient loss keeps it for the
        // expected return.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                mediaNotifier.stopNotification();
            }
        } else {
            // The notification is started on the main looper only when playback will resume.
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN && resumeOnFocusGain) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mediaNotifier.startNotification();
                    }
                });
            }
            // Every non-loss change, including a duckable loss, republishes the session state.
            notifyBluetoothChange("onAudioFocusChange");
        }

        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // We have gained focus:
            audioFocusState = AUDIO_FOCUSED;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // We have lost focus.
            audioFocusState = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ? AUDIO_NO_FOCUS_CAN_DUCK : AUDIO_NO_FOCUS_NO_DUCK;

            // Only a transient, non-duckable loss while playing arms resume; a permanent loss or a
            // duckable loss leaves it false.
            resumeOnFocusGain = mPlayer != null && mPlayer.getState() == TrackPlayer.PlaybackState.BUFFERING_OR_PLAYING &&
                    audioFocusState == AUDIO_NO_FOCUS_NO_DUCK && focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;

        }

        configurePlayerForFocus();
    }

    /**
     * No focus pauses playback; a duckable loss lowers volume to 0.2; any other state restores
     * full volume and, if resume is armed, restarts playback once and disarms it. The state is
     * published afterwards in every case.
     */
    private void configurePlayerForFocus() {
        AppLogger.logDebug("MEDIA", "configMediaPlayerState");
        if (audioFocusState == AUDIO_NO_FOCUS_NO_DUCK) {
            // we have no focus: pause playback
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
            }
        } else {
            if (audioFocusState == AUDIO_NO_FOCUS_CAN_DUCK) {
                if (mPlayer != null && mPlayer.mediaPlayer != null) {
                    mPlayer.mediaPlayer.setVolume(.2f, .2f);
                }
            } else {
                if (mPlayer != null && mPlayer.mediaPlayer != null) {
                    mPlayer.mediaPlayer.setVolume(1.0f, 1.0f);
                }
            }
            if (resumeOnFocusGain) {
                AppLogger.logDebug("MusicService", "we were playing when we lost focus, we need to resume playing.");
                if (mPlayer != null && mPlayer.mediaPlayer != null) {
                    mPlayer.play();
                }
                resumeOnFocusGain = false;
            }
        }

        notifyBluetoothChange("configMediaPlayerState");
    }


    public class LocalBinder extends Binder {
        /**
         * Returns this service to the clients bound through onBind()
         *
         * @return this service instance
         */
        public MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * Each piece (player, button intent, session, controller) is built only when missing, while
     * the button receiver, callback and flags are set again on every call. forceChange only
     * decides whether the state is published at the end.
     */
    private void setUpMediaSession(boolean forceChange) {
        AppLogger.logDebug("MEDIA", "MusicService setUpMediaSession");

        if (mPlayer == null) {
            mPlayer = new MediaTrackPlayer();
            mPlayer.init();
        }


        if (mediaButtonIntent == null) {
            mediaButtonIntent = PendingIntent.getBroadcast(
                    this,
                    1,
                    new Intent(this, MediaButtonReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // A new session is also built when sessionNeedsRebuild was set.
        if (mediaSession == null || sessionNeedsRebuild) {
            AppLogger.logDebug("MEDIA", "calling mediaSession CTOR");
            mediaSession = new MediaSessionCompat(this, "UCONNECT_MEDIA", new ComponentName(this, MediaButtonReceiver.class.getName()), mediaButtonIntent);
            sessionNeedsRebuild = false;

            mediaSession.addOnActiveChangeListener(new MediaSessionCompat.OnActiveChangeListener() {
                @Override
                public void onActiveChanged() {
                    AppLogger.logDebug("MEDIA", "mediaSession onActiveChanged isActive:" + mediaSession.isActive());
                }
            });

            AppLogger.logDebug("MEDIA", "activating media");
            mediaSession.setActive(true);
            mediaSession.getSessionToken();
        }


        // Reactivates a session that was deactivated, for example by onTaskRemoved.
        if (!mediaSession.isActive()) {
            mediaSession.setActive(true);
        }

        // The controller is created once and stays bound to the first session built.
        if (mediaController == null) {
            AppLogger.logDebug("MEDIA", "calling mediaController CTOR");
            mediaController = new MediaControllerCompat(this, mediaSession);
        }

        mediaSession.setMediaButtonReceiver(mediaButtonIntent);
        mediaSession.setCallback(sessionCallback);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);

        // Every setup asks for focus; requestAudioFocus returns at once when focus is already
        // held.
        requestAudioFocus("setUpMediaSession");

        if (forceChange) {
            notifyBluetoothChange("setUpMediaSession");
        }
    }

    public MediaTrackPlayer getPlayer() {
        return mPlayer;
    }

    /**
     * Pauses when Android reports audio becoming noisy, and clears resumeOnFocusGain so a later
     * focus gain does not restart playback. A pause failure is logged, not rethrown.
     */
    private class NoisyAudioReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                //pause playing here
                AppLogger.logDebug("MEDIA", "NoisyAudioStreamReceiver ACTION_AUDIO_BECOMING_NOISY");
                resumeOnFocusGain = false;
                try {
                    mPlayer.pause();
                } catch (Exception ex) {
                    MessageUtility.printStackTrace(ex);
                    AppLogger.logDebug("MEDIA", "Error when pausing in NoisyAudioStreamReceiver onReceive");
                }
            }
        }
    }

    /**
     * TrackPlayer subclass that drives one MediaPlayer, persists shuffle and repeat choices, and
     * merges device-reported track time into the reported position.
     */
    public class MediaTrackPlayer extends TrackPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

        /**
         * Set to true just before prepareAsync, not in onPrepared, so getCurrentPosition reads the
         * MediaPlayer while preparation is still under way; false after a data-source failure.
         */
        private boolean prepared;
        private MediaPlayer mediaPlayer;
        private NoisyAudioReceiver noisyReceiver;
        private Track currentTrack;
        /**
         * Seconds from the latest seek or device time event; -1 or 0 means none.
         * getCurrentPosition reports it only while it is within 5 s of the real position.
         */
        private int pendingSeekSeconds = -1;

        private IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        LocalStorage storage;
        /**
         * Set on every seek, skip and load so the next MediaTrackTime event, which may carry the
         * old time, is ignored once.
         */
        private boolean skipNextTimeUpdate = false;

        /**
         * AudioSource events decode two payload bytes as an int: any value other than 9 pauses
         * playback (arming resume if it was playing with focus), and 9 resumes playback if resume
         * is armed. MediaTrackTime events are only used while the source is A2DP.
         */
        private EventListener<DralelixPayload> trackEventListener = new EventListener<DralelixPayload>() {
            @Override
            public void onEvent(Event<DralelixPayload> objectEvent) {
                if (!objectEvent.getName().equalsIgnoreCase("MediaTrackTime") || DraleLixControl.getInstance().getAudioSource() != Constants.AudioSource.A2DP) {
                    if (objectEvent.getName().equalsIgnoreCase("AudioSource")) {
                        if (ByteUtils.twoByteArrToInt(objectEvent.getPayload().getData()) != 9) {
                            if (mPlayer != null && mPlayer.isPlaying() && audioFocusState == AUDIO_FOCUSED) {
                                resumeOnFocusGain = true;
                            }
                            mPlayer.pause();
                        } else if (resumeOnFocusGain && mPlayer != null) {
                            mPlayer.play();
                        }
                    }
                } else {
                    // Example: a device time of 65400 ms becomes a pending seek of 65 seconds;
                    // without focus the pending value is cleared instead. A time of 0 keeps the
                    // previous value.
                    if (!skipNextTimeUpdate) {
                        if (audioFocusState == AUDIO_FOCUSED) {
                            TimeStamp timeStamp = new TimeStamp(objectEvent.getPayload().getData());
                            if (timeStamp.toMillis() > 0) {
                                pendingSeekSeconds = (int) (timeStamp.toMillis() / 1000);
                            }
                        } else {
                            pendingSeekSeconds = -1;
                        }
                        notifyStateListeners();
                    }
                    // The skip flag lasts one event whatever that event contained.
                    skipNextTimeUpdate = false;
                }
            }
        };

        /**
         * Requires both the logical state and the MediaPlayer itself to be playing, so a buffering
         * or released player reports false.
         */
        @Override
        public boolean isPlaying() {
            return state == PlaybackState.BUFFERING_OR_PLAYING &&
                    (mediaPlayer != null && mediaPlayer.isPlaying());
        }

        /**
         * A track change clears the pending device time and ignores one stale time update.
         */
        @Override
        public void next() {
            pendingSeekSeconds = -1;
            skipNextTimeUpdate = true;
            super.next();
        }

        /**
         * Registers the two device listeners, restores shuffle and repeat, makes sure a track list
         * exists, builds the MediaPlayer, and finally makes sure the session exists. storage is
         * created before setShuffled and setRepeatMode are called because their overrides write to
         * it.
         */
        @Override
        public void onPrepare() {
            AppLogger.logDebug("MEDIA", "MusicService onInitialize");

            DraleLixControl.getInstance().getDralelixDevice().registerListener("MediaTrackTime", trackEventListener);
            DraleLixControl.getInstance().getDralelixDevice().registerListener("AudioSource", trackEventListener);

            /**
             * make sure there is a valid playlist
             */

            storage = new LocalStorage(UConnectApp.getAppContext(), "CURRENT_MEDIA_STORAGE");

            setShuffled(storage.getBoolean("LAST_MEDIA_PLAYER_SHUFFLE_STATE"));
            // Stored as an ordinal by setRepeatMode; values 0, 1 and 2 select NONE, ONE and ALL,
            // and any other value leaves the current mode unchanged.
            int repeatMode = storage.getInt("LAST_MEDIA_PLAYER_REPEAT_STATE", 0);
            switch (repeatMode) {
                case 0:
                    setRepeatMode(RepeatMode.NONE);
                    break;

                case 1:
                    setRepeatMode(RepeatMode.ONE);
                    break;

                case 2:
                    setRepeatMode(RepeatMode.ALL);
                    break;
            }

            // An empty list falls back to the first album of the first artist, or failing that to
            // getTracksByAlbum(null).
            List<Track> last = getTrackList();
            if (last == null || last.isEmpty()) {
                MediaLibrary library = MusicServiceManager.getInstance().createLibrary(MusicService.this);
                List<Artist> artists = library.getArtists();
                List<Album> albums;
                List<Track> trackList = null;
                if (!artists.isEmpty() && !(albums = library.getAlbumsByName(artists.get(0).getName())).isEmpty()) {
                    trackList = library.getTracksByAlbum(albums.get(0));
                }

                if (trackList == null) {
                    trackList = library.getTracksByAlbum(null);
                }
                setTrackList(trackList);
            }


            // The partial wake lock keeps the CPU running during playback; this object receives
            // the prepared, completion and error callbacks.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setWakeMode(getApplicationContext(),
                    PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);

            setUpMediaSession(false);
        }

        @Override
        protected void onTrackEnded() {
            AppLogger.logDebug("MEDIA", "DeviceMediaTrackPlayer onReachedEnd");
            super.onTrackEnded();
        }

        /**
         * Returning false makes MediaPlayer go on to call onCompletion, which advances to the next
         * track while the state is still playing.
         */
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
            return false;
        }

        /**
         * Advances only while playing, so a completion after a pause does not change track.
         */
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            if (state == PlaybackState.BUFFERING_OR_PLAYING) {
                next();
            }
        }

        /**
         * A position stored before preparation is applied here and cleared; e.g. 42 seconds
         * becomes seekTo(42000). configurePlayerForFocus then pauses or ducks if focus is not
         * fully held.
         */
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            if (getPosition() != 0) {
                mediaPlayer.seekTo(getPosition() * 1000);
                setPosition(0);
            }
            mediaPlayer.start();

            configurePlayerForFocus();

            notifyStateListeners();
        }

        /**
         * The base pause runs only outside IDLE and RELEASED, but the noisy receiver is
         * unregistered and listeners notified in every case; unregistering an already removed
         * receiver throws and is logged.
         */
        @Override
        public synchronized void pause() {

            AppLogger.logDebug("MEDIA", "PAUSE");
            if (state != PlaybackState.IDLE && state != PlaybackState.RELEASED) {
                super.pause();
            }

            try {
                unregisterReceiver(noisyReceiver);
            } catch (Exception ex) {
                AppLogger.logError("MEDIA", "MusicService > pause - noisyReceiver already unregistered");
            }

            notifyStateListeners();
        }

        /**
         * Pausing the MediaPlayer may throw in a wrong state, which is logged; the paused state is
         * still published and focus released.
         */
        @Override
        protected void onPause() {
            try {
                mediaPlayer.pause();
            } catch (Exception ex) {
                AppLogger.logError("MEDIA", "MusicService > pause - player in wrong state");
            }

            notifyBluetoothChange("pauseTrack");
            giveUpAudioFocus("pauseTrack");

            notifyStateListeners();
        }


        /**
         * Ignored during a phone call. The noisy receiver is unregistered before being registered
         * again so it is never registered twice.
         */
        @Override
        public void play() {
            AppLogger.logDebug("MusicService", "play called");
            if (AudioModeUtil.isInCall(UConnectApp.getAppContext())) {
                AppLogger.logDebug("MusicService", "there is an ongoing call. Play is ignored. ");
                return;
            }

            super.play();

            if (noisyReceiver == null) {
                noisyReceiver = new NoisyAudioReceiver();
            } else {
                try {
                    unregisterReceiver(noisyReceiver);
                } catch (Exception ex) {
                    AppLogger.logDebug("MEDIA", "MusicService > play - noisyReceiver already unregistered");
                }
            }
            try {
                registerReceiver(noisyReceiver, intentFilter);
            } catch (Exception ex) {
                MessageUtility.printStackTrace(ex);
            }

            AppDialogs.showVolumeWarning(UConnectApp.currentActivity);
        }

        @Override
        public void previous() {
            pendingSeekSeconds = -1;
            skipNextTimeUpdate = true;
            super.previous();
        }

        /**
         * Starting a MediaPlayer that is not prepared throws IllegalStateException, which is only
         * logged. setAudioSourceMute(null, 0) is called when the tuner is not muted or the device
         * volume reads 0.
         */
        @Override
        public void onResume() {

            state = PlaybackState.BUFFERING_OR_PLAYING;
            requestAudioFocus("resume");

            if (mediaPlayer == null) {
                init();
            }
            try {
                mediaPlayer.start();
            } catch (IllegalStateException ex) {
                AppLogger.logDebug("MEDIA", "RESUMED WRONG STATE");
            }

            notifyBluetoothChange("resume");
            notifyStateListeners();

            AppDialogs.showVolumeWarning(UConnectApp.currentActivity);

            if (!TunerHelper.getInstance().isMuted() || DraleLixControl.getInstance().getAudioVolume() == 0) {
                DraleLixControl.getInstance().setAudioSourceMute(null, 0);
            }
        }

        public boolean isPreparedAndPlaying() {
            return prepared && (mediaPlayer != null && mediaPlayer.isPlaying());
        }

        /**
         * Returns seconds. Before preparation it returns the stored position. Example: pending 60
         * with the player at 58.4 s rounds to 58, difference 2, so 60 is returned; at 66 s the
         * difference is 6 and 66 is returned.
         */
        @Override
        public int getCurrentPosition() {
            if (!prepared) {
                return getPosition();
            }

            /**
             * Avoid showing old position before effectively change in source
             */
            if ( DraleLixControl.getInstance().getDralelixDevice().connectionStatus().getState() == ConnectionStatus.ConnectionState.CONNECTED &&
                    pendingSeekSeconds > 0 &&
                    Math.abs(pendingSeekSeconds - Math.round(mediaPlayer.getCurrentPosition() / 1000.0f)) < 5 &&
                    DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.A2DP ) {
                return pendingSeekSeconds;
            }

            return mediaPlayer != null ? Math.round(mediaPlayer.getCurrentPosition() / 1000.0f) : 0;
        }

        /**
         * Arms resume and marks the state as playing at once, then prepares the track in a
         * runnable on the main looper. When the device is connected on a non-A2DP source, the
         * source is switched first and the runnable runs 200 ms after success; on failure nothing
         * runs.
         */
        @Override
        protected void loadTrack(final Track track) {
            resumeOnFocusGain = true;

            state = PlaybackState.BUFFERING_OR_PLAYING;

            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    AppLogger.logDebug("MEDIA", "play track 1");

                    // Reloading the track that is already playing, matched by id, is a no-op.
                    if (mediaPlayer != null && mediaPlayer.isPlaying() && currentTrack != null &&
                            currentTrack.getId() == track.getId()) {
                        return;
                    }


                    requestAudioFocus("playTrack");

                    if (!TunerHelper.getInstance().isMuted() || DraleLixControl.getInstance().getAudioVolume() == 0) {
                        DraleLixControl.getInstance().setAudioSourceMute(null, 0);
                    }

                    AppLogger.logDebug("MEDIA", "play track 2");

                    prepared = false;

                    if (mediaPlayer == null) {
                        init();
                    }

                    AppLogger.logDebug("MEDIA", "play track 3");

                    // reset returns a used MediaPlayer to the idle state that setDataSource
                    // requires.
                    mediaPlayer.reset();

                    AppLogger.logDebug("MEDIA", "play track 4");

                    try {
                        pendingSeekSeconds = -1;
                        skipNextTimeUpdate = true;
                        AppLogger.logDebug("MEDIA", "play track 5");
                        mediaPlayer.setDataSource(track.getDataStream());
                        AppLogger.logDebug("MEDIA", "play track 6");
                        prepared = true;
                        mediaPlayer.prepareAsync();
                        // currentTrack changes only after the data source was accepted.
                        currentTrack = track;
                        AppLogger.logDebug("MEDIA", "play track 7");
                    } catch (IOException | IllegalStateException ex) {
                        prepared = false;
                        AppLogger.logException(getClass().getName(), "Error setting data source", ex);
                    }

                    AppDialogs.showVolumeWarning(UConnectApp.currentActivity);

                    AppLogger.logDebug("MEDIA", "play track 8");

                }
            };


            if ( DraleLixControl.getInstance().getDralelixDevice().connectionStatus().getState() == ConnectionStatus.ConnectionState.CONNECTED &&
                    DraleLixControl.getInstance().getAudioSource() != Constants.AudioSource.A2DP) {
                    DraleLixControl.getInstance().setAudioSource(Constants.AudioSource.A2DP, new PlaybackEventListener() {
                        @Override
                        public void onSuccess(DralelixCallbackResult result) {
                            new Handler(Looper.getMainLooper()).postDelayed(runnable, 200);
                        }

                        @Override
                        public void onFailure(DralelixCallbackResult result) {
                        }
                    });


            } else {
                new Handler(Looper.getMainLooper()).post(runnable);

            }
        }

        /**
         * Takes seconds. The position is stored for onPrepared and kept as the pending seek; when
         * prepared, the MediaPlayer seeks directly (30 becomes 30000 ms), and the stored position
         * is cleared if already playing so it is not applied again.
         */
        @Override
        public void seekTo(int pos) {

            setPosition(pos);
            pendingSeekSeconds = pos;

            if (prepared && mediaPlayer != null) {

                if (isPreparedAndPlaying()) {
                    setPosition(0);
                }

                skipNextTimeUpdate = true;

                mediaPlayer.seekTo(pos * 1000);

                notifyBluetoothChange("seekTo");
                notifyStateListeners();
            }
        }

        /**
         * Persisted so onPrepare restores it on the next start.
         */
        @Override
        public void setShuffled(boolean shuffled) {
            storage.setBoolean("LAST_MEDIA_PLAYER_SHUFFLE_STATE", shuffled);
            super.setShuffled(shuffled);
        }

        /**
         * Stored as the enum ordinal, which onPrepare reads back.
         */
        @Override
        public void setRepeatMode(RepeatMode repeatMode) {
            storage.setInt("LAST_MEDIA_PLAYER_REPEAT_STATE", repeatMode.ordinal());
            super.setRepeatMode(repeatMode);
        }
    }

    /**
     * Only abandons focus while it is held; the state changes only when the system grants the
     * abandon request.
     */
    private void giveUpAudioFocus(String tag) {
        if (audioFocusState == AUDIO_FOCUSED) {
            AppLogger.logDebug("MEDIA", "giveUpFocus reason:" + tag);
            if (audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
            }
        } else {
            AppLogger.logDebug("MEDIA", "giveUpFocus - already not in focus. nothing to do.");
        }
    }

    /**
     * Requests full music-stream focus; if not granted, the state stays unchanged, so the next
     * call asks again.
     */
    private void requestAudioFocus(String tag) {
        AppLogger.logDebug("MEDIA", "requestAudioFocus reason:" + tag);
        if (audioFocusState == AUDIO_FOCUSED) {
            // If we already have audio focus, we don't need more audio focus
            AppLogger.logDebug("MEDIA", "requestAudioFocus already in focus. Nothing to do.");
            return;
        }

        // obtain the audio service:
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // I don't have explicit focus. Request it:

        int audioFocusResult = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            AppLogger.logDebug("MEDIA", "requestAudioFocus - audio focused");
            audioFocusState = AUDIO_FOCUSED;
        }
    }


    /**
     * Null until setUpMediaSession has built a session.
     */
    public MediaSessionCompat.Token getSessionToken() {
        if (mediaSession != null) {
            return mediaSession.getSessionToken();
        } else {
            return null;
        }
    }

    /**
     * Static with a public no-argument constructor so the system can create it from the manifest.
     * Forwards every button intent to the running service's sessionCallback through
     * MusicServiceManager; any exception, such as no service being available, is swallowed.
     */
    public static class MediaButtonReceiver extends BroadcastReceiver {

        public MediaButtonReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                AppLogger.logDebug("MEDIA", "B MEDIA event " + event + " CTX: " + context);

                MusicServiceManager.getInstance().getService().sessionCallback.onMediaButtonEvent(intent);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Logging only; focus codes not listed are reported as unmanaged.
     */
    private void logAudioFocusChange(int focusChange) {
        String msg = "onAudioFocusChange new status: ";

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                msg += "AUDIOFOCUS_GAIN";
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                msg += "AUDIOFOCUS_GAIN_TRANSIENT";
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                msg += "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK";
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                msg += "AUDIOFOCUS_LOSS";
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                msg += "AUDIOFOCUS_LOSS_TRANSIENT";
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                msg += "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
                break;
            case 4:
                msg += "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE";
                break;

            default:
                msg += "unmanaged";

        }

        AppLogger.logDebug("MEDIA", msg);
    }

    /**
     * The list size goes under two key spellings, position is in seconds, duration is as the track
     * gives it, and album is added only when present.
     */
    private void broadcastTrackChange(Intent intent, Track currentTrack) {
        intent.putExtra("id", currentTrack.getId());
        intent.putExtra("artist", currentTrack.getArtist());
        intent.putExtra("track", currentTrack.getTitle());
        intent.putExtra("duration", currentTrack.getDuration());
        intent.putExtra("position", mPlayer.getCurrentPosition());
        intent.putExtra("ListSize", mPlayer.getTrackList().size());
        intent.putExtra("listSize", mPlayer.getTrackList().size());
        intent.putExtra("playing", mPlayer.isPlaying());

        Album album = currentTrack.getMediaAlbum();
        if (album != null) {
            intent.putExtra("album", album.getName());
        }

        sendBroadcast(intent);

    }

    /**
     * Publishes nothing until requestAudioFocus has set audioManager and the player has a
     * non-empty list and a current track. It then broadcasts the play-state intent, updates
     * metadata, builds and sets the playback state, and starts or stops the notification to match.
     */
    private void notifyBluetoothChange(String origin) {
        AppLogger.logDebug("MEDIA", "bluetoothNotifyChange reason:" + origin);
        if (audioManager == null) {
            return;
        }

        audioManager.isBluetoothA2dpOn();

        if (mPlayer == null || mPlayer.getTrackList() == null || mPlayer.getTrackList().isEmpty()) {
            return;
        }

        Track currentTrack = mPlayer.getCurrentTrack();

        if (currentTrack != null) {
            if (audioFocusState != AUDIO_FOCUSED) {
                AppLogger.logDebug("MEDIA", "bluetoothNotifyChange called without audioFocus");
            }

            AppLogger.logDebug("MEDIA", "bluetoothNotifyChange - mediasession is active: " + mediaSession.isActive());

            AppLogger.logDebug("MEDIA", "bluetoothNotifyChange before notifyIntent");
            broadcastTrackChange(new Intent("com.android.music.playstatechanged"), currentTrack);

            MediaMetadataCompat metadata = MediaMetadataHelper.toMediaMetadata(mPlayer);
            // Metadata is replaced only when the title differs, ignoring case, from the last one
            // published.
            if (lastMetadata == null || !lastMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE).equalsIgnoreCase(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))) {
                AppLogger.logDebug("MEDIA", "bluetoothNotifyChange before setMetadata");
                mediaSession.setMetadata(metadata);
            }
            lastMetadata = metadata;

            int state;
            long actions;

            if (mPlayer.isPlaying()) {
                state = PlaybackStateCompat.STATE_PLAYING;
                // A different action mask is chosen when the current index is the last in the
                // list.
                actions = (mPlayer.getCurrentIndex() >= (mPlayer.getTrackList().size() - 1)) ? 858L : 890L;
            } else {
                state = PlaybackStateCompat.STATE_PAUSED;
                if (mediaNotifier != null) {
                    mediaNotifier.stopNotification();
                }
                actions = (mPlayer.getCurrentIndex() >= (mPlayer.getTrackList().size() - 1)) ? 860L : 892L;
            }

            // Falls back to the player's seconds scaled to milliseconds (42 becomes 42000), but
            // uses the MediaPlayer's own millisecond position whenever a MediaPlayer exists.
            long currentPosition = mPlayer.getCurrentPosition() * 1000;
            if (mPlayer.mediaPlayer != null) {
                currentPosition = mPlayer.mediaPlayer.getCurrentPosition();
            }

            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                    .setActions(actions)
                    .setState(state, currentPosition, mPlayer.isPlaying() ? 1 : 0);
            playbackState = stateBuilder.build();

            AppLogger.logDebug("MEDIA", "bluetoothNotifyChange before setPlaybackState. MediaSession active:" +
                    mediaSession.isActive() + " AudioFocus:" + audioFocusState);

            mediaSession.setPlaybackState(playbackState);
            if (mPlayer.isPlaying() && mediaNotifier != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mediaNotifier.startNotification();
                    }
                });
            }
        }
    }

}
