/*
 * Keeps one process-wide manager that starts and binds the local MusicService. It hands out either
 * that service's player or a lazily built RemoteBluetoothTrackPlayer, chosen from the device
 * connection and audio source. Callers that ask before the service is bound are queued as
 * PlayerListeners; onServiceConnected stores the service, calls every queued listener once and
 * empties the queue. The constructor already calls connect(). release unbinds and drops the
 * instance so that the next getInstance starts over.
 */
package com.torlelor.uconnectmobile.library;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.UConnectApp;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.library.player.RemoteBluetoothTrackPlayer;
import com.torlelor.uconnectmobile.media.device.DeviceMediaProvider;
import com.torlelor.uconnectmobile.media.device.MusicService;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.torlelor.uconnectmobile.toolbox.A2dpHelper;
import com.torlelor.uconnectmobile.toolbox.LocalStorage;

import dralelix.sdk.core.events.ConnectionStatus.ConnectionState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicServiceManager {
    private static MusicServiceManager instance;
    private final List<PlayerListener> listeners;
    private MusicService service;
    private ServiceConnection connection;
    /**
     * Set only when bindService returned true, so disconnect unbinds only a binding that was
     * actually made.
     */
    private boolean bound;
    private RemoteBluetoothTrackPlayer player;

    public interface PlayerListener {
        void onPlayerReady(TrackPlayer trackPlayer);
    }

    /**
     * After this, the next getInstance builds a new manager, which connects again. The old remote
     * player is dropped with the old instance.
     */
    public static void release(){
        if (instance!=null){
            instance.disconnect();
            instance=null;
        }
    }



    public static MusicServiceManager getInstance() {
        if (instance == null) {
            instance = new MusicServiceManager();
        }
        return instance;
    }

    public RemoteBluetoothTrackPlayer getPlayer() {
        // init() must run before the player is used: it restores the saved list and index and
        // creates the play order that getCurrentTrack reads.
        if (this.player == null) {
            this.player = new RemoteBluetoothTrackPlayer();
            this.player.init();
        }
        return this.player;
    }

    private MusicServiceManager() {
        this.listeners = Collections.synchronizedList(new ArrayList<>());



        new LocalStorage(UConnectApp.getAppContext(), "MEDIA");




        this.connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder binder) {
                AppLogger.logDebug("MEDIA", "MusicService onServiceConnected");
                // Only MusicService's LocalBinder is accepted. With any other binder no service is
                // stored and queued listeners keep waiting.
                if (binder != null && (binder.getClass() == MusicService.LocalBinder.class || binder instanceof MusicService.LocalBinder)) {
                    MusicService.LocalBinder localBinder = (MusicService.LocalBinder) binder;
                    MusicServiceManager.this.service = localBinder.getService();
                    MusicServiceManager.this.notifyListeners(localBinder.getService().getPlayer());
                }
            }

            public void onServiceDisconnected(ComponentName className) {
                AppLogger.logDebug("MEDIA", "MusicService onServiceDisconnected");
                // Stops the service and clears the reference, so the next connect() starts and
                // binds it again if A2DP audio is active.
                if (MusicServiceManager.this.service != null) {
                    MusicServiceManager.this.service.stopSelf();
                }
                MusicServiceManager.this.service = null;
            }
        };
        connect();
    }

    /**
     * Unbinds only when a binding is held. The service field itself is not cleared here.
     */
    public void disconnect() {
        if (this.bound) {
            UConnectApp.getAppContext().unbindService(this.connection);
            this.bound = false;
        }
    }

    public void connect() {
        try {
            // Binding is attempted only while no service is held and A2DP audio is active.
            // Otherwise, if a service is held, listeners are notified with its player.
            if (this.service == null && A2dpHelper.isA2dpAudioActive(UConnectApp.getAppContext())) {
                Intent musicIntent = new Intent(UConnectApp.getAppContext(), MusicService.class);
                if (!isServiceRunning(MusicService.class)) {
                    AppLogger.logDebug("MEDIA", "going to start MusicService");
                    UConnectApp.getAppContext().startService(musicIntent);
                } else {
                    AppLogger.logDebug("MEDIA", "MusicService is already running. no need to start again.");
                }
                AppLogger.logDebug("MEDIA", "going to bind to MusicService");
                boolean bindResult = UConnectApp.getAppContext().bindService(musicIntent, this.connection, 1);
                if (bindResult) {
                    this.bound = true;
                }
                AppLogger.logDebug("MEDIA", "MusicService bindResult is: " + bindResult);
            } else if (this.service != null) {
                notifyListeners(this.service.getPlayer());
            }
        } catch (Exception e1) {
            // Any failure is only logged. Listeners already queued stay queued until a later
            // connect succeeds.
            AppLogger.logError("MEDIA", "loadDevicePlayer: " + e1.getMessage());
        }
    }

    public void removeListener(PlayerListener listener) {
        synchronized (this.listeners) {
            if (this.listeners.contains(listener)) {
                this.listeners.remove(listener);
            }
        }
    }

    /**
     * Duplicates, judged by equals, are skipped, so a listener added twice is still called only
     * once.
     */
    public void addListener(PlayerListener listener) {
        synchronized (this.listeners) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    /**
     * Chooses which player serves a request. If the device is not connected, it returns the local
     * service player, or null while binding with the listener queued. If the source is AUX, it
     * returns null. If the now-playing state is disconnected (source not USB and no A2DP device
     * reported), it returns the local player as above. Otherwise, for example with source USB or
     * A2DP connected, it returns the RemoteBluetoothTrackPlayer from getPlayer.
     */
    public TrackPlayer getPlayerFor(PlayerListener listener) {
        if (DraleLixControl.getInstance().getDralelixDevice().connectionStatus().getState() != ConnectionState.CONNECTED) {
            return getPlayerOrConnect(listener);
        }
        if (DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.AUX) {
            return null;
        }
        if (DraleLixControl.getInstance().getNowPlayingState().isDisconnected()) {
            return getPlayerOrConnect(listener);
        }
        return getPlayer();
    }

    /**
     * Listeners run under the list lock, and the list is cleared afterwards, so each is called
     * once and must register again for a later player. A listener must not add or remove listeners
     * from onPlayerReady on this thread while the list is being iterated.
     */
    private void notifyListeners(MusicService.MediaTrackPlayer player) {
        synchronized (this.listeners) {
            synchronized (this.listeners) {
                for (PlayerListener listener : this.listeners) {
                    listener.onPlayerReady(player);
                }
                this.listeners.clear();
            }
        }
    }

    /**
     * A bound service with a player answers at once. Otherwise the listener, if given, is queued,
     * connect() runs and null is returned. The listener gets the player later through
     * onPlayerReady once a bind succeeds, which needs active A2DP audio.
     */
    public TrackPlayer getPlayerOrConnect(PlayerListener listener) {
        if (this.service != null && this.service.getPlayer() != null) {
            return this.service.getPlayer();
        }
        if (listener != null) {
            addListener(listener);
        }
        connect();
        return null;
    }

    /**
     * Compares fully qualified class names against the running services the system reports; the
     * MAX_VALUE limit asks for all of them.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        for (ActivityManager.RunningServiceInfo service : ((ActivityManager) UConnectApp.getAppContext().getSystemService("activity")).getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public MusicService getService() {
        return this.service;
    }

    public MediaLibrary createLibrary(Context context) {
        return new DeviceMediaProvider(context);
    }
}
