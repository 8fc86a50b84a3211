/*
 * Keeps a foreground media notification in step with the music service's media session and turns
 * its buttons back into transport commands. The constructor attaches a controller to the service's
 * session token and prepares broadcast intents for previous, play, pause and next.
 * startNotification reads the controller's current metadata and state, registers this receiver and
 * the controller callback, and puts the service in the foreground. While foreground, the callback
 * reposts the notification on each change and tears it down when playback stops. Button taps
 * arrive in onReceive and go to the session's transport controls.
 */
package com.torlelor.uconnectmobile.media.device;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.library.MusicServiceManager;
import com.torlelor.uconnectmobile.library.Track;
import com.torlelor.uconnectmobile.library.TrackPlayer;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.torlelor.uconnectmobile.toolbox.BitmapCache;

public class MediaNotificationManager extends BroadcastReceiver {
    private static final String TAG = "MediaNotificationManager";

    /**
     * The same id is used for startForeground, notify and cancel, so every update replaces the one
     * notification.
     */
    private static final int NOTIFICATION_ID = 412;

    private final MusicService service;
    private final NotificationManagerCompat notificationManager;
    private final PendingIntent pauseIntent;
    private final PendingIntent playIntent;
    private final PendingIntent previousIntent;
    private final PendingIntent nextIntent;

    private final int color;

    /**
     * Set by updateSessionToken; controller and transportControls are rebuilt whenever the token
     * changes.
     */
    private MediaSessionCompat.Token sessionToken;
    private MediaControllerCompat controller;
    private MediaControllerCompat.TransportControls transportControls;

    /**
     * Last state and metadata seen from the controller; buildNotification returns null until both
     * are non-null.
     */
    private PlaybackStateCompat playbackState;
    private MediaMetadataCompat metadata;

    /**
     * True from a successful startNotification until stopNotification. receiverRegistered tracks
     * the broadcast and callback registration on its own.
     */
    private boolean foreground = false;
    private boolean receiverRegistered = false;

    /**
     * The service should already expose a session token, because startNotification reads metadata
     * through the controller created by this call.
     */
    public MediaNotificationManager(MusicService service) throws RemoteException {
        this.service = service;

        updateSessionToken();

        color = Color.DKGRAY;
        notificationManager = NotificationManagerCompat.from(service);
        String pkg = service.getPackageName();
        // All four intents use request code 100. Their differing actions keep them distinct, and
        // setPackage limits delivery to this app.
        pauseIntent = PendingIntent.getBroadcast(service,
                100, new Intent(ACTION_PAUSE).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        playIntent = PendingIntent.getBroadcast(service,
                100, new Intent(ACTION_PLAY).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        previousIntent = PendingIntent.getBroadcast(service,
                100, new Intent(ACTION_PREV).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        nextIntent = PendingIntent.getBroadcast(service,
                100, new Intent(ACTION_NEXT).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Cancels every notification this app currently has posted before any is built.
        notificationManager.cancelAll();
    }

    /**
     * Returns null until metadata and playbackState are both known. Actions go in the order
     * previous (if allowed), play/pause, next (if allowed). So playPauseIndex is 1 when previous
     * is present and 0 otherwise. For example, with both skips allowed the indices are 0, 1 and 2,
     * and the compact view shows index 1.
     */
    private Notification buildNotification() {
        if (metadata == null || playbackState == null) {
            return null;
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(service);
        int playPauseIndex = 0;

        // If skip to previous action is enabled
        if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            notificationBuilder.addAction(R.drawable.media_back_button_not,
                    "previous", previousIntent);
            playPauseIndex = 1;
        }

        addPlayPauseAction(notificationBuilder);

        // If skip to next action is enabled
        if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            notificationBuilder.addAction(R.drawable.media_next_button_not,
                    "next", nextIntent);
        }

        Bitmap albumArt = null;
        Track currentTrack = null;
        // Title, artist and cover come from the player's live track, not from the cached metadata.
        // Any failure loading the cover is swallowed, and the default cover is used.
        final TrackPlayer player = MusicServiceManager.getInstance().getPlayerOrConnect(null);
        if (player != null) {
            try {
                currentTrack = player.getCurrentTrack();
                if (currentTrack != null && currentTrack.getMediaAlbum() != null) {
                    final String albumUrl = currentTrack.getMediaAlbum().getCoverImage();
                    if (albumUrl != null) {
                        albumArt = BitmapCache.loadBitmap(service, albumUrl);
                    }
                }
            } catch (Exception e) {
            }
        }
        if (albumArt == null) {
            albumArt = BitmapFactory.decodeResource(service.getResources(), R.drawable.media_default_cover);
        }

        // Falls back to "--" when there is no track or the field is null.
        String title = currentTrack != null && currentTrack.getTitle() != null ? currentTrack.getTitle() : "--";
        String artist = currentTrack != null && currentTrack.getArtist() != null ? currentTrack.getArtist() : "--";

        android.support.v4.media.app.NotificationCompat.MediaStyle mediaStyle =
                new android.support.v4.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(playPauseIndex) // show only play/pause in compact view
                .setMediaSession(sessionToken);

        notificationBuilder.setStyle(mediaStyle)
                .setColor(color)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setUsesChronometer(true)
                .setSmallIcon(R.drawable.media_play_button_not)
                .setContentIntent(createContentIntent())
                .setContentTitle(title)
                .setContentText(artist)
                .setLargeIcon(albumArt);

        // From Android O a notification needs a channel. Creating the same channel id again
        // updates that channel rather than adding another.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the channel object

            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel("panda_channel_id", "Panda Uconnect", importance);
            notificationChannel.setDescription("Notification Channel Panda Uconnect");
            NotificationManager notificationManager = service.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);

            notificationBuilder.setChannelId("panda_channel_id");
        }

        // Runs after the setUsesChronometer(true) above and may override it, depending on the
        // playback state.
        updateTimeInfo(notificationBuilder);

        return notificationBuilder.build();
    }

    /**
     * Replaces the controller only when the service's token differs from the cached one. When both
     * are null it returns; a non-null cached token is compared with equals. The old controller's
     * callback is removed first. The callback is registered on the new controller only while
     * foreground, matching startNotification's own registration.
     */
    private void updateSessionToken() throws RemoteException {
        MediaSessionCompat.Token freshToken = service.getSessionToken();
        boolean isSame = freshToken == null;
        if (sessionToken != null) {
            isSame = sessionToken.equals(freshToken);
        }
        if (isSame) {
            return;
        }
        if (controller != null) {
            controller.unregisterCallback(callback);
        }
        sessionToken = freshToken;
        if (sessionToken != null) {
            controller = new MediaControllerCompat(service, sessionToken);
            transportControls = controller.getTransportControls();
            if (foreground) {
                controller.registerCallback(callback);
            }
        }
    }

    /**
     * Maps the four button actions to transport controls; any other action is ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        switch (action) {
            case ACTION_PAUSE:
                transportControls.pause();
                break;
            case ACTION_PLAY:
                transportControls.play();
                break;
            case ACTION_NEXT:
                transportControls.skipToNext();
                break;
            case ACTION_PREV:
                transportControls.skipToPrevious();
                break;
        }
    }

    /**
     * Tapping the notification opens OnBoardActivity, reusing an existing instance at the top of
     * the stack (CLEAR_TOP with SINGLE_TOP) instead of stacking a new one.
     */
    private PendingIntent createContentIntent() {
        Intent openMainMediaActivity = new Intent(service, OnBoardActivity.class);
        openMainMediaActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(service,
                100, openMainMediaActivity, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Does nothing unless foreground. It cancels the notification, detaches the callback and
     * unregisters this receiver. If unregistering throws IllegalArgumentException,
     * receiverRegistered stays true. stopForeground(true) also removes the notification.
     */
    public void stopNotification() {
        AppLogger.logDebug(TAG, "stopNotification called");
        if (foreground) {
            foreground = false;
            try {
                notificationManager.cancel(NOTIFICATION_ID);
                controller.unregisterCallback(callback);
                service.unregisterReceiver(this);
                receiverRegistered = false;
            } catch (IllegalArgumentException ex) {
                // ignore if the receiver is not registered.
            }
            service.stopForeground(true);
        }
    }

    /**
     * Does nothing when already foreground. Metadata and state are read from the controller first,
     * because buildNotification returns null without them. If it does return null, nothing is
     * registered and foreground stays false, so a later call can try again.
     */
    public void startNotification() {
        if (!foreground) {
            metadata = controller.getMetadata();
            playbackState = controller.getPlaybackState();

            Notification notification = buildNotification();

            if (notification != null) {
                if (!receiverRegistered) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ACTION_NEXT);
                    filter.addAction(ACTION_PAUSE);
                    filter.addAction(ACTION_PLAY);
                    filter.addAction(ACTION_PREV);

                    // Callback and receiver are registered together under receiverRegistered, so a
                    // repeat start does not register them twice.
                    controller.registerCallback(callback);
                    service.registerReceiver(this, filter);
                    receiverRegistered = true;
                }

                service.startForeground(NOTIFICATION_ID, notification);
                foreground = true;
            }
        }
    }


    /**
     * While playing with a known position, "when" is set to now minus that position, so the
     * chronometer shows elapsed time. For example, a position of 30000 ms at time T gives T minus
     * 30000, shown as 0:30. In any other state the time is hidden. A null state instead takes the
     * service out of the foreground.
     */
    private void updateTimeInfo(NotificationCompat.Builder builder) {
        if (playbackState == null) {
            service.stopForeground(true);
        } else {
            if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING
                    && playbackState.getPosition() >= 0) {
                builder
                        .setWhen(System.currentTimeMillis() - playbackState.getPosition())
                        .setShowWhen(true)
                        .setUsesChronometer(true);
            } else {
                builder
                        .setWhen(0)
                        .setShowWhen(false)
                        .setUsesChronometer(false);
            }

            // Make sure that the notification can be dismissed by the user when we are not playing:
            builder.setOngoing(playbackState.getState() == PlaybackStateCompat.STATE_PLAYING);
        }
    }

    /**
     * Shows pause only in the playing state. Every other state, such as paused, buffering or
     * error, shows play, so only one of the two buttons appears.
     */
    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        String label;
        int icon;
        PendingIntent intent;
        if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            label = "pause";
            icon = R.drawable.media_pause_button_not;
            intent = pauseIntent;
        } else {
            label = "play";
            icon = R.drawable.media_play_button_not;
            intent = playIntent;
        }
        builder.addAction(new NotificationCompat.Action(icon, label, intent));
    }

    /**
     * Registered only while the notification is up. A destroyed session triggers a token refresh.
     * A stopped or empty state stops the notification, and any other state or metadata change
     * reposts it.
     */
    private final MediaControllerCompat.Callback callback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onSessionDestroyed() {
                    super.onSessionDestroyed();
                    try {
                        updateSessionToken();
                    } catch (RemoteException e) {
                    }
                }

                @Override
                public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
                    // Cached before rebuilding so that buildNotification and the play/pause choice
                    // see the new state.
                    playbackState = state;
                    if (state.getState() == PlaybackStateCompat.STATE_STOPPED ||
                            state.getState() == PlaybackStateCompat.STATE_NONE) {
                        AppLogger.logDebug(TAG, "onPlaybackStateChanged: " + state.getState());
                        stopNotification();
                    } else {
                        Notification notification = buildNotification();
                        if (notification != null) {
                            notificationManager.notify(NOTIFICATION_ID, notification);
                        }
                    }
                }

                @Override
                public void onMetadataChanged(MediaMetadataCompat metaData) {
                    // Cached before rebuilding; a null value makes buildNotification return null,
                    // so nothing is posted.
                    metadata = metaData;
                    Notification notification = buildNotification();
                    if (notification != null) {
                        notificationManager.notify(NOTIFICATION_ID, notification);
                    }
                }
            };

    /**
     * These action strings must match exactly between the PendingIntents built in the constructor
     * and the IntentFilter in startNotification.
     */
    private static final String ACTION_PAUSE = "com.example.android.uamp.pause";
    private static final String ACTION_PLAY = "com.example.android.uamp.play";
    private static final String ACTION_PREV = "com.example.android.uamp.prev";
    private static final String ACTION_NEXT = "com.example.android.uamp.next";

}
