package com.torlelor.uconnectmobile.dquiddevice;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import dralelix.sdk.core.events.DralelixManager;
import dralelix.sdk.core.events.DralelixCallbackResult;
import dralelix.sdk.core.events.ConnectionStatus;
import dralelix.sdk.core.events.ConnectionStatus.ConnectionState;
import dralelix.sdk.core.events.DralelixPayload;
import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;
import dralelix.sdk.core.events.EventRouter;
import dralelix.sdk.core.events.PlaybackEventListener;
import dralelix.sdk.core.events.ValueProvider;

import com.torlelor.dquidmiddleware.DralelixDevice;
import com.torlelor.dquidmiddleware.events.MacAddressDetected;
import com.torlelor.dquidmiddleware.utils.ByteUtils;
import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.dquidmiddleware.utils.DraleLixSettingsManager;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.UConnectApp;
import com.torlelor.uconnectmobile.dquiddevice.listeners.CanSignalHandler;
import com.torlelor.uconnectmobile.dquiddevice.listeners.SignalListener;
import com.torlelor.uconnectmobile.dquiddevice.transfer.FileTransferManager;
import com.torlelor.uconnectmobile.dquiddevice.transfer.TransferRefreshCallback;
import com.torlelor.uconnectmobile.dquiddevice.list.ListHelper;
import com.torlelor.uconnectmobile.dquiddevice.list.ListRequestPacket;
import com.torlelor.uconnectmobile.dquiddevice.list.ParseListMessage;
import com.torlelor.uconnectmobile.dquiddevice.list.ParseObject;
import com.torlelor.uconnectmobile.dquiddevice.list.StringPacket;
import com.torlelor.uconnectmobile.dquiddevice.messages.AudioSourceFlags;
import com.torlelor.uconnectmobile.dquiddevice.messages.NamedMessage;
import com.torlelor.uconnectmobile.audiosources.CachingListHelper;
import com.torlelor.uconnectmobile.bluetooth.BluetoothReceiver;
import com.torlelor.uconnectmobile.library.NowPlayingState;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.torlelor.uconnectmobile.support.CanIdMap;
import com.torlelor.uconnectmobile.support.FaderSettings;
import com.torlelor.uconnectmobile.toolbox.AppDialogs;
import com.torlelor.uconnectmobile.toolbox.AudioSourceTypes;
import com.torlelor.uconnectmobile.toolbox.LocalStorage;
import com.torlelor.uconnectmobile.toolbox.TunerHelper;
import com.torlelor.uconnectmobile.toolbox.findcar.LocationService;
import com.selledor.ecodrive.securestore.CipherDBHandler;
import com.selledor.ecodrive.utils.MessageUtility;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Singleton that gets information from dquiddevice and responds to commands
 * from any component here
 * 
 */
public class DraleLixControl implements ValueProvider {

    private static final Boolean     instanceLock                               = new Boolean( true );

    private static DraleLixControl      instance;

    private int                      vehicleSpeed;

    private DraleLixStackService        stackService;

    private boolean                  serviceBound;
    
    private DralelixDevice              dralelixDevice;

    // Current audio source and audio volume level

    private int                 audioSource                = -1;
    private int                 audioVolume                = -1;
    private int                 ecoDriveSettings           = 1;
    
    private AudioSourceFlags    availableAudioSources      = null;

    private float               signalLevel;
    private final List<SignalListener>      listeners            = new ArrayList<SignalListener>();

    private int                 radioBand;

    /**
     * Storage for the find car preferences and the auto-saved car location
     */
    private LocalStorage        autoSavePrefs;
    private LocalStorage        mediaPrefs;

    /**
     * Indicates whether the DralelixControl has been connected to the SDK for the
     * current connection.
     * */

    private boolean             connected                  = false;

    public static boolean       fileTransferActive;
    public static boolean       radioPresetActive          = false;
    public static boolean       mediaSessionActive         = false;

    /**
     * Ids of the list views created through this control
     * */
    private ArrayList<Integer>  listViewIds                = new ArrayList<>();

    /**
     * Fader status for the currently connected device
     * */
    public volatile FaderStatus faderStatus                = FaderStatus.UNKNOWN;

    /**
     * List helper objects that handle the USB lists sent from the dralelixDevice.
     * */
    private CachingListHelper     usbListHelper;
    private CachingListHelper     usbDetailListHelper;

    /**
     * Private constructor that creates the dralelixDevice and sets the listener
     * */
    private DraleLixControl() {
        AppLogger.logDebug("DQUIDCONTROL", "init dquidcontrol");

        EventBus.getDefault().register( this );

        logEcoDriveSettings();

        //Start the stack service
        Intent startServiceIntent = new Intent(UConnectApp.getAppContext(),
                DraleLixStackService.class);

        UConnectApp.getAppContext().startService(startServiceIntent);

        // Keep a static reference to the service connection
        UConnectApp.dralelixServiceConnection =
                serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                AppLogger.logDebug("ZETA", "onServiceConnected");
                if (service != null) {
                    if (service.getClass() == DraleLixStackService.LocalBinder.class
                            || service instanceof DraleLixStackService.LocalBinder) {
                        serviceBound = true;

                        // Instantiate the dralelix stack service
                        DraleLixStackService.LocalBinder binder =
                                (DraleLixStackService.LocalBinder) service;
                        stackService = binder.getService();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                AppLogger.logDebug("ZETA", "onServiceDisconnected");
            }
        };

        // Bind to dralelix stack service
        UConnectApp.getAppContext().bindService(startServiceIntent,
                serviceConnection, 0);

        dralelixDevice = new DralelixDevice(this);
        dralelixDevice.setAvailableCommands(R.raw.dq_available_commands);

        EventRouter eventRouter = new EventRouter();
        DralelixManager.getInstance().getEventRegistry().register(dralelixDevice, eventRouter);

        // Connection status listener from dquiddevice
        dralelixDevice.registerListener("EVENT_CONNECTION",
                new EventListener<ConnectionStatus>() {

            @Override
            public void onEvent(Event<ConnectionStatus> aString) {
                AppLogger.logDebug("EVENT", "Generic CONNECTION NOTIFIED: "
                        + aString.getPayload().getState());
                if (aString.getPayload().getState() == ConnectionState.CONNECTED) {
                    AppLogger.logDebug("EVENT", "CONNECTED");

                    listViewIds = new ArrayList<>();

                    // Make sure the tuner helper is instantiated
                    TunerHelper.getInstance();

                    // Set connected to true
                    connected = true;

                    // register nowPlayingState
                    nowPlayingState.registerListeners(DraleLixControl.this);

                    // Reset flag
                    AppDialogs.volumeWarningShown = false;
                    
                    
                    // Send a2dp device info command
                    requestA2dpDeviceInfo(null);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override public void run() {
                            // Send audiovolume command
                            requestAudioVolume(null);

                            // Send ecodrive settings request
                            requestEcoDriveSettings(new PlaybackEventListener() {
                                @Override
                                public void onError(DralelixCallbackResult aResult) {

                                }

                                @Override
                                public void onResponse(DralelixCallbackResult aResult) {

                                }
                            });

                            TunerHelper.getInstance().refreshData("dquidcontrol oneventreceived");
                        }
                    }, 2000);
                    
                    // Send request to get available audio sources
                    requestAvailableAudioSources(new PlaybackEventListener() {
                        @Override
                        public void onError(DralelixCallbackResult aResult) {

                        }

                        @Override
                        public void onResponse(DralelixCallbackResult aResult) {

                        }
                    });

                    // Send audioSource command
                    requestAudioSource(new PlaybackEventListener() {
                        @Override
                        public void onError(DralelixCallbackResult aResult) {

                        }

                        @Override
                        public void onResponse(DralelixCallbackResult aResult) {

                        }
                    });

                    // Connect the canSignalHandler to get realtimecan data
                    canSignalHandler.attach(DraleLixControl.this);
                    
                    // if we have user logged
                    if (CipherDBHandler.getInstance().getUserDataCount() > 0 && DraleLixSettingsManager.getBoolean("ecodrive_file_transfer_enabled", true)) {
                        // Get fiat ID from the local cipher Database
                        Hashtable<String, String> letHash = CipherDBHandler.getInstance()
                                .getUserData();
                        String token = letHash.get("access_token");
                        String refreshToken = letHash.get("refresh_token");
                        String deviceId = letHash.get("fiatID");

                        if (token != null && refreshToken != null && deviceId != null &&
                                token.trim().length() > 0 && refreshToken.trim().length() > 0 && deviceId.trim().length() > 0) {
                            setEcoDriveCredentials(deviceId, new PlaybackEventListener() {
                                @Override
                                public void onError(DralelixCallbackResult aResult) {

                                }

                                @Override
                                public void onResponse(DralelixCallbackResult aResult) {

                                }
                            });
                        }
                    }
                    
                    // Create the usb helpers
                    usbListHelper = new CachingListHelper("usbListHelper");
                    usbDetailListHelper = new CachingListHelper("usbDetailListHelper");
                } else {
                    // set vehicle speed to -1
                    vehicleSpeed = -1;

                    if (aString.getPayload().getState() == ConnectionState.DISCONNECTED) {

                        AppLogger.logDebug("EVENT", "DISCONNECTED");
                        // Auto save the car location if enabled

                        if (autoSavePrefs.getBoolean("AUTOSAVE_SWITCH")) {
                            if (connected) {
                                // autosave car location
                                autoSaveCarLocation();

                                // Set connected to false
                                connected = false;

                                fileTransferActive = false;
                                radioPresetActive = false;
                                mediaSessionActive = false;
                            }
                        }
                        
                        // Destroy usb list helpers
                        if (usbListHelper != null) {
                            usbListHelper.release();
                            usbListHelper = null;
                        }

                        if (usbDetailListHelper != null) {
                            usbDetailListHelper.release();
                            usbDetailListHelper = null;
                        }
                    }

                    // Set current audio source value to default
                    audioSource = -1;

                    // Set current audio volume value to default
                    audioVolume = -1;

                    // Set signal level value to default
                    signalLevel = -100;

                    // Set radio band value to default
                    radioBand = -1;

                    //unregister listeners here
                    canSignalHandler.detach(DraleLixControl.this);
                }
            }
        });

            dralelixDevice.registerListener("AudioSource", dralelixListener);
            dralelixDevice.registerListener("AudioVolume", dralelixListener);
            dralelixDevice.registerListener("FileTransferStart", dralelixListener);
            dralelixDevice.registerListener("RealTimeCANData", dralelixListener);
            dralelixDevice.registerListener("AudioAvailableSources", dralelixListener);
            dralelixDevice.registerListener("MediaTrackShuffle", dralelixListener);
            dralelixDevice.registerListener("MediaTrackRepeat", dralelixListener);
            dralelixDevice.registerListener("MediaTotalTrackTime", dralelixListener);

            dralelixDevice.registerListener("ListViewAddObject", dralelixListener);
            dralelixDevice.registerListener("ListViewEmpty", dralelixListener);
            dralelixDevice.registerListener("ListViewInvalid", dralelixListener);
            dralelixDevice.registerListener("ListViewReady", dralelixListener);
            dralelixDevice.registerListener("ListViewRemoveObject", dralelixListener);
            dralelixDevice.registerListener("ListViewUpdateObject", dralelixListener);

            dralelixDevice.registerListener("EcoDriveSettings", dralelixListener);

        nowPlayingState = new NowPlayingState();
        /**
         * Retrieve location preferences to allow auto-save car location
         */
        autoSavePrefs = LocalStorage.createFindCarStorage(UConnectApp.getAppContext());
        mediaPrefs = new LocalStorage(UConnectApp.getAppContext(), "CURRENT_MEDIA_STORAGE");
        locationManager = (LocationManager) UConnectApp.getAppContext().
                getSystemService(Context.LOCATION_SERVICE);
        canSignalHandler = new CanSignalHandler();

        transferRefreshCallback = new TransferRefreshCallback();
    }

    public static DraleLixControl getInstance() {
        if (instance == null) {
            synchronized(instanceLock) {
                instance = new DraleLixControl();
            }
        }
        return instance;
    }
    
    private void logEcoDriveSettings() {
        String settingsString = "";
        switch (ecoDriveSettings) {
            case Constants.EcoDriveSettings.DISABLED_SAVE_FILE:
                settingsString = "DISABLED_SAVE_FILE";
                break;
            case Constants.EcoDriveSettings.USB_SAVE_FILE:
                settingsString =  "USB_SAVE_FILE";
                break;
            case Constants.EcoDriveSettings.CLOUD_SAVE_FILE:
                settingsString =  "CLOUD_SAVE_FILE";
                break;
            case Constants.EcoDriveSettings.USB_CLOUD_SAVE_FILE:
                settingsString =  "USB_CLOUD_SAVE_FILE";
                break;
        }

        AppLogger.logDebug("ECODRIVESETTINGS", "DraleLixControl - currentEcoDriveSettings is " + settingsString);
    }

    /**
     * Sends the DabGetPresetSet command to dralelixDevice
     * 
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void requestDabPresetSet(PlaybackEventListener listener) {
        Event dabGetPresetSetEvent = new Event("DabGetPresetSet", false);
        
        sendCommand(dabGetPresetSetEvent, listener);
    }
    
    /**
     * Send the DabGetStationInfo command to the dralelixDevice
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void requestDabStationInfo(PlaybackEventListener listener){
        Event dabGetStationInfoEvent = new Event("DabGetStationInfo", false);
        sendCommand(dabGetStationInfoEvent, listener);
    }
    

    /**
     * Send a DAB next request to dralelixDevice
     * 
     * @param listener
     *            PlaybackEventListener: the PlaybackEventListener listener
     *            called when received the callback response
     */
    public void requestDabNext(PlaybackEventListener listener) {
        Event dabNextEvent = new Event("DabNext", false);
        
        sendCommand(dabNextEvent, listener);
    }

    // --------------------------------DAB------------------------------------//
    /**
     * Send a DAB previous request to dralelixDevice
     * 
     * @param listener
     *            PlaybackEventListener: the PlaybackEventListener listener
     *            called when received the callback response
     */
    public void requestDabPrevious(PlaybackEventListener listener) {
        Event dabPreviousEvent = new Event("DabPrevious", false);
        sendCommand(dabPreviousEvent, listener);
    }
    

    /**
     * Sends a MediaGetA2DPDeviceInfo command to the emulator in order to get the
     * A2DP connected device information
     * 
     * @param listener
     *            PlaybackEventListener: the PlaybackEventListener listener
     *            called when received the callback response
     */
    public void requestA2dpDeviceInfo(PlaybackEventListener listener) {
        Event getA2DPDeviceInfoEvent = new Event("MediaGetA2DPDeviceInfo", false);

        sendCommand(getA2DPDeviceInfoEvent, listener);
    }
    
    /**
     * Sends the GetAudioMuteState command to dquiddevice
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void requestAudioMuteState(PlaybackEventListener listener) {
        Event audioGetMuteEvent = new Event("GetAudioMuteState", false);

        sendCommand(audioGetMuteEvent, listener);
    }

    /**
     * Sends the GetAudioSource command to dquiddevice
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void requestAudioSource(PlaybackEventListener listener) {
        Event getAudioSourceEvent = new Event("GetAudioSource", false);

        sendCommand(getAudioSourceEvent, listener);
    }

    /**
     * Sends the "AudioGetVolume" command to dquiddevice
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void requestAudioVolume(PlaybackEventListener listener) {
        Event audioGetVolumeEvent = new Event("AudioGetVolume", false);
        sendCommand(audioGetVolumeEvent, listener);
    }

    /**
     * Sends the GetAvailableAudioSources command to dquiddevice
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void requestAvailableAudioSources(PlaybackEventListener listener) {
        Event getAvailableAudioSourcesEvent = new Event("GetAvailableAudioSources", false);

        sendCommand(getAvailableAudioSourcesEvent, listener);
    }

    /**
     * Sends the EcoDriveGetSettings command to dquiddevice
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void requestEcoDriveSettings(PlaybackEventListener listener) {

        if (DraleLixSettingsManager.getBoolean("ecodrive_file_transfer_enabled", true)) {

            Event getEcoDriveSettingsEvent = new Event("EcoDriveGetSettings", false);
            sendCommand(getEcoDriveSettingsEvent, listener);
        }
    }

    /**
     * Send a request to dralelixDevice to send the total track time informations
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after dralelixDevice
     *            received the command
     */
    public void requestTotalTrackTime(PlaybackEventListener listener) {
        Event getTotalTrackTimeEvent = new Event("MediaGetTotalTrackTime", false);
        sendCommand(getTotalTrackTimeEvent, listener);
    }

    public void requestTrackRepeat(PlaybackEventListener listener) {
        Event requestTrackRepeatEvent = new Event("MediaGetTrackRepeat", false);
        sendCommand(requestTrackRepeatEvent, listener);
    }

    /**
     * Sends the 'MediaGetTrackShuffle' command to dralelixDevice
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void requestTrackShuffle(PlaybackEventListener listener) {
        Event requestTrackShuffleEvent = new Event("MediaGetTrackShuffle", false);

        sendCommand(requestTrackShuffleEvent, listener);
    }

    // -------------------------MEDIA------------------------------------//
    /**
     * Send a request to dralelixDevice to toggle the track repeat state
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after dralelixDevice
     *            received the command
     */
    public void toggleRepeat(PlaybackEventListener listener) {
        Event toggleRepeatEvent = new Event("MediaToggleRepeat", false);
        
        sendCommand(toggleRepeatEvent, listener);
    }

    /**
     * Send a request to dralelixDevice to toggle shuffle mode.
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after dralelixDevice
     *            received the command
     */
    public void toggleShuffle(PlaybackEventListener listener) {
        Event toggleShuffleEvent = new Event("MediaToggleShuffle", false);
        
        sendCommand(toggleShuffleEvent, listener);
    }

    /**
     * Sends the RadioGetAFSetting command to dquiddevice
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void requestRadioAfSetting(PlaybackEventListener listener) {
        Event getAfSettingEvent = new Event("RadioGetAFSetting", false);
        
        sendCommand(getAfSettingEvent, listener);
    }

    /**
     * Sends the "RadioGetFrequency" command to dquiddevice
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void requestRadioFrequency(PlaybackEventListener listener) {
        Event radioGetFrequencyEvent = new Event("RadioGetFrequency", false);
        
        sendCommand(radioGetFrequencyEvent, listener);
    }

    public void requestRadioRds(PlaybackEventListener listener) {
        Event getRDSEvent = new Event("RadioGetRDS", false);
        
        sendCommand(getRDSEvent, listener);
    }

    // ------------------------------RADIO------------------------------------//
    // ---------------------------Band Setting--------------------------------//

    /**
     * Sends the RadioGetTPSetting command to dquiddevice
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void requestRadioTpSetting(PlaybackEventListener listener) {
        Event getTpSettingEvent = new Event("RadioGetTPSetting", false);
        
        sendCommand(getTpSettingEvent, listener);
    }

    /**
     * Sends the AmFmGetAnnState command to dquiddevice; the state comes back as AmFmAnnState
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void requestAmFmAnnState(PlaybackEventListener listener) {
        Event getAnnStateEvent = new Event("AmFmGetAnnState", false);

        sendCommand(getAnnStateEvent, listener);
    }

    /**
     * Sends the DabGetAnnState command to dquiddevice; the state comes back as DabAnnState
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void requestDabAnnState(PlaybackEventListener listener) {
        Event getAnnStateEvent = new Event("DabGetAnnState", false);

        sendCommand(getAnnStateEvent, listener);
    }

    /**
     * Sends the RadioToggleAFSetting command to dquiddevice
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void toggleRadioAfSetting(PlaybackEventListener listener) {
        Event ToggleAfSettingEvent = new Event("RadioToggleAFSetting", false);
        
        sendCommand(ToggleAfSettingEvent, listener);
    }

    /**
     * Sends the RadioToggleTPSetting command to dquiddevice
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void toggleRadioTpSetting(PlaybackEventListener listener) {
        Event ToggleTpsettingEvent = new Event("RadioToggleTPSetting", false);
        
        sendCommand(ToggleTpsettingEvent, listener);
    }

    /**
     * Sends the "AudioGetSpeedVolume" command to dquiddevice
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void requestSpeedVolume(PlaybackEventListener listener) {
        Event speedVolumeEvent = new Event("AudioGetSpeedVolume", false);
        sendCommand(speedVolumeEvent, listener);
    }

    /**
     * Intercept MAC Address detection to retrieve faders status from shared
     * preferences
     * 
     * @param macAddressEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMacAddressDetected(MacAddressDetected macAddressEvent) {
        FaderSettings faderSettings = FaderSettings.getInstance();
        faderStatus = faderSettings.getFaderStatusForMac(DralelixDevice.currentlyConnectedMacAddress);
        AppLogger.logDebug("DraleLixControl",
                "onMacAddressDetected event received. Fader status for mac: "
                + DralelixDevice.currentlyConnectedMacAddress + "" + faderStatus.toString());
    }

    /**
     * Sends the "AudioNextSpeedVolume" command to dquiddevice
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void requestNextSpeedVolume(PlaybackEventListener listener) {
        Event speedVolumeEvent = new Event("AudioNextSpeedVolume", false);
        sendCommand(speedVolumeEvent, listener);
    }

    @Override
    public Context provideApplicationContext() {
        return UConnectApp.getAppContext();
    }

    /**
     * Sends the "AudioPrevSpeedVolume" command to dquiddevice
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void requestPrevSpeedVolume(PlaybackEventListener listener) {
        Event speedVolumeEvent = new Event("AudioPrevSpeedVolume", false);
        sendCommand(speedVolumeEvent, listener);
    }

    // ---------------AUDIO---------------------//
    /**
     * Sends the "AudioTogLoudness" command to dquiddevice
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void toggleLoudness(PlaybackEventListener listener) {
        Event toggleLoudnessEvent = new Event("AudioTogLoudness", false);
        sendCommand(toggleLoudnessEvent, listener);
    }

    /**
     * Sends the "AudioTogVolLimit" command to dquiddevice
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void toggleVolumeLimit(PlaybackEventListener listener) {
        Event toggleVolumeLimitEvent = new Event("AudioTogVolLimit", false);
        sendCommand(toggleVolumeLimitEvent, listener);
    }

    /**
     * Sends the "AudioToggleMute" command to dquiddevice
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void toggleMute(PlaybackEventListener listener) {
        Event toggleMuteEvent = new Event("AudioToggleMute", false);
        sendCommand(toggleMuteEvent, listener);
    }

    /**
     * Sends the "AudioTrebleDown" command to dquiddevice
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void trebleDown(PlaybackEventListener listener) {
        Event trebleDownEvent = new Event("AudioTrebleDown", false);
        sendCommand(trebleDownEvent, listener);
    }

    /**
     * Sends the "AudioTrebleUp" command to dquiddevice
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void trebleUp(PlaybackEventListener listener) {
        Event trebleUpEvent = new Event("AudioTrebleUp", false);
        sendCommand(trebleUpEvent, listener);
    }

    /**
     * Sends the "AudioVolumeDown" command to dquiddevice
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void volumeDown(PlaybackEventListener listener) {
        Event volDownEvent = new Event("AudioVolumeDown", true);
        sendCommand(volDownEvent, listener);
    }

    /**
     * Sends the "AudioVolumeUp" command to dquiddevice
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void volumeUp(PlaybackEventListener listener) {
        Event volUpEvent = new Event("AudioVolumeUp", true);
        sendCommand(volUpEvent, listener);
    }

    /**
     * Sends a command with an empty name to dralelixDevice
     */
    public void sendKeepAlive(PlaybackEventListener listener) {
        Event keepAliveEvent = new Event("", false);
        sendCommand(keepAliveEvent, listener);
    }

    /**
     * Sends the DabGetPreset command to dralelixDevice
     * 
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void requestDabPreset(PlaybackEventListener listener) {
        Event dabGetPresetEvent = new Event("DabGetPreset", false);
        
        sendCommand(dabGetPresetEvent, listener);
    }

    public void requestRadioPreset(
            int index,
            PlaybackEventListener listener) {

        Event radioGetPresetEvent = new Event("RadioGetPreset", new DralelixPayload(
                ByteUtils.intToTwoBytesArray(index)));
        sendCommand(radioGetPresetEvent, listener);
    }

    /**
     * Sends the RadioGetPresetSet command with the given index to dralelixDevice
     * 
     * @param listener
     *            PlaybackEventListener: the listener called when the
     *            dquiddevice returns an answer to to the previous request
     */

    public void requestRadioPresetSet(int index, PlaybackEventListener listener) {
        Event radioGetPresetSetEvent = new Event("RadioGetPresetSet", new DralelixPayload(
                ByteUtils.intToTwoBytesArray(index)));

        sendCommand(radioGetPresetSetEvent, listener);
    }

    /**
     * Sends command to dquiddevice to signal audio Bass increase
     * 
     * @param listener
     *            PlaybackEventListener: the PlaybackEventListener listener
     *            called when received the callback response
     */
    public void requestBassUp(PlaybackEventListener listener) {
        Event bassUpEvent = new Event("AudioBassUp", false);
        sendCommand(bassUpEvent, listener);
    }

    /**
     * Send a request to dquiddevice's getBalance method
     * 
     * @param listener
     *            PlaybackEventListener required by dralelixCommand method, of which
     *            the results of the operation will be posted directly
     */
    public void requestBalance(PlaybackEventListener listener) {
        Event balanceEvent = new Event("AudioGetBalance", false);
        sendCommand(balanceEvent, listener);
    }

    /**
     * Sets the audiosource starting from an int value
     */
    public void setAudioSource(int source, PlaybackEventListener listener) {
        setAudioSourceChecked(true, source, listener);
    }

    public void setExactFrequency(int freq, PlaybackEventListener listener) {
        byte[] frequency = ByteUtils.intToFourBytesArray(freq);

        int radioBandIndex = -1;

        byte[] radioBand = ByteUtils.intToFourBytesArray(radioBandIndex);

        byte[] payload = com.google.common.primitives.Bytes.concat(frequency, radioBand);

        DralelixPayload dralelixPayload = new DralelixPayload(payload);
        Event setExactFreqEvent = new Event("SetExactFrequency", dralelixPayload);

        sendCommand(setExactFreqEvent, listener);
    }

    /**
     * Sends a command to the DQ emulator to get the fader value
     * 
     * @param listener
     */
    public void requestFader(PlaybackEventListener listener) {
        Event getFaderEvent = new Event("AudioGetFader", false);
        sendCommand(getFaderEvent, listener);
    }

    /**
     * Sends a command to the DQ emulator to get the current loudness status
     * 
     * @param listener
     */
    public void requestLoudness(PlaybackEventListener listener) {
        Event getLoudnessEvent = new Event("AudioGetLoudness", false);
        sendCommand(getLoudnessEvent, listener);
    }

    public void autoSaveCarLocation() {
        // Check if permissions have been granted
        int locationPermissionStatus = ContextCompat
                .checkSelfPermission(UConnectApp.getAppContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION);
        if (locationPermissionStatus != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (!autoSavePrefs.getBoolean("AUTOSAVE_SWITCH")) {
            // auto save is disabled
            return;
        }

        AppLogger.logDebug("LOCATION", "START SAVING CAR LOCATION");
        autoSavePrefs.setBoolean("KEY_AUTOSAVE_ERROR", true);
        Location initialLocation = locationManager
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (handleLocation(initialLocation)) {
            return;
        }

        final LocationListener listener = new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                // stop listening as soon as an accurate location has been saved
                AppLogger.logDebug("LOCATION", "location retrieved: " + location);
                if (handleLocation(location)) {
                    locationManager.removeUpdates(this);
                }
            }

            @Override
            public void onProviderDisabled(String arg0) {
                AppLogger.logDebug("LOCATION", "location disabled");
            }

            @Override
            public void onProviderEnabled(String arg0) {

            }

            @Override
            public void onStatusChanged(String provider, int status,
                                        Bundle extras) {

            }
        };

        AppLogger.logDebug("LOCATION", "REQUEST location update");
        final android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override public void run() {
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 200, (float) 2, listener, null);
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 200, (float) 2, listener, null);
            }
        });

        // create for timeout
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                locationManager.removeUpdates(listener);
            }
        }, 15000);

    }

    /**
     * Sends the MediaPlay command to dquiddevice
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void requestMediaPlay(PlaybackEventListener listener) {
        Event playEvent = new Event("MediaPlay", false);

        sendCommand(playEvent, listener);
    }

    public void requestPreviousTrack(PlaybackEventListener listener) {
        Event preEvent = new Event("MediaPreviousTrack", false);

        sendCommand(preEvent, listener);
    }

    /**
     * Sends command to dquiddevice to signal audio Bass decrease
     * 
     * @param listener
     *            PlaybackEventListener: the PlaybackEventListener listener
     *            called when received the callback response
     */
    public void requestBassDown(PlaybackEventListener listener) {
        Event bassDownEvent = new Event("AudioBassDown", false);
        sendCommand(bassDownEvent, listener);
    }

    /**
     * Gets the dralelixDevice used by the DralelixControl.
     * 
     * @return DralelixDevice: the dralelixDevice used by the DralelixControl
     *
     */

    public DralelixDevice getDralelixDevice() {

        return dralelixDevice;
    }

    /**
     * Sends new audio Fader value to the DQ emulator
     * 
     * @param newFaderValue
     *            integer representing the new level of Fader; values outside
     *            -9 and 9 are ignored.
     * @param listener
     *
     */
    public void setFader(int newFaderValue, PlaybackEventListener listener) {
        if (newFaderValue < -9 || newFaderValue > 9) {
            return;
        }
        DralelixPayload newPayload = new DralelixPayload(new byte[] { ByteUtils
                .intToByte(newFaderValue) });

        Event setFadeEvent = new Event("AudioSetFader", newPayload);

        sendCommand(setFadeEvent, listener);
    }

    /**
     * Sends the audiGetBass command to the dq emulator
     * 
     * @param listener
     */
    public void requestBass(PlaybackEventListener listener) {
        Event bassEvent = new Event("AudioGetBass", false);
        sendCommand(bassEvent, listener);
    }

    /**
     * Gets whether DralelixControl is connected to the dralelixDevice
     * 
     * @return connected: boolean that indicates whether there is a connection
     *         or not
     */
    public boolean isConnected() {
        return dralelixDevice != null
                && dralelixDevice.connectionStatus().getState() == ConnectionState.CONNECTED;
    }

    public synchronized boolean isLoggedIn() {

        // Check if the user is logged
        int count = CipherDBHandler.getInstance().getUserDataCount();
        if (count == 0) {
            return false;
        }
        Hashtable<String, String> letHash = CipherDBHandler.getInstance().getUserData();
        String deviceId = letHash.get("fiatID");
        if (deviceId != null && deviceId.trim().length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Sends the AudioGetVolLimit command to dquiddevice
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void requestVolLimit(PlaybackEventListener listener) {
        Event volLimitEvent = new Event("AudioGetVolLimit", false);

        sendCommand(volLimitEvent, listener);
    }

    /**
     * Sets the EcoDrive settings for ecoDrive file transfer operation
     * 
     * @param mode
     *            The desired EcoDrive mode
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void setEcoDriveSettings(int mode, PlaybackEventListener listener) {
        if (DraleLixSettingsManager.getBoolean("ecodrive_file_transfer_enabled", true)) {

            AppLogger.logDebug("ECODRIVESETTINGS", "ecoDriveSetSettings called");
            int ecoDrivePayload = 0;
            String type = "";
            byte[] sendMsg = new byte[0];
            int safeMode = mode;

            if (safeMode <= 3) {
                switch (mode) {
                    case Constants.EcoDriveSettings.DISABLED_SAVE_FILE:
                        ecoDrivePayload = Constants.EcoDriveSettings.DISABLED_SAVE_FILE;
                        type = "DISABLED_SAVE_FILE";
                        break;
                    case Constants.EcoDriveSettings.USB_SAVE_FILE:
                        ecoDrivePayload = Constants.EcoDriveSettings.USB_SAVE_FILE;
                        type = "USB_SAVE_FILE";
                        break;
                    case Constants.EcoDriveSettings.CLOUD_SAVE_FILE:
                        ecoDrivePayload = Constants.EcoDriveSettings.CLOUD_SAVE_FILE;
                        type = "CLOUD_SAVE_FILE";
                        break;
                    case Constants.EcoDriveSettings.USB_CLOUD_SAVE_FILE:
                        ecoDrivePayload = Constants.EcoDriveSettings.USB_CLOUD_SAVE_FILE;
                        type = "USB_CLOUD_SAVE_FILE";
                        break;
                }
            }

            AppLogger.logDebug("ECODRIVESETTINGS",
                    "ecoDriveSetSettings sending message:" + ecoDrivePayload + " type:" + type);

            sendMsg = new byte[]{
                    (byte) (ecoDrivePayload) };

            DralelixPayload payload = new DralelixPayload(sendMsg);

            Event setEcoDriveSettingsEvent = new Event("EcoDriveSetSettings", payload);

            sendCommand(setEcoDriveSettingsEvent, listener);
        }
    }

    /**
     * Sends a command to the DQ emulator to select an Audio EQ preset
     * 
     * @param preset
     * @param listener
     */
    public void setAudioEqPreset(int preset, PlaybackEventListener listener) {
        byte index = ByteUtils.intToByte(preset);
        DralelixPayload newPayload = new DralelixPayload(new byte[] { index });

        Event audioSelEqPresetEvent = new Event("AudioSelEqPreset", newPayload);

        sendCommand(audioSelEqPresetEvent, listener);
    }

    /**
     * Sends a command with an empty name to dralelixDevice
     * 
     * @param listener
     *            PlaybackEventListener: the PlaybackEventListener listener
     *            called when received the callback response
     */
    public void sendPing(PlaybackEventListener listener) {
        Event emptyEvent = new Event("", false);
        
        sendCommand(emptyEvent, listener);
    }

    /**
     * Gets the vehicle speed last reported by the VehicleSpeed CAN signal
     * 
     * @return int containing the speed in km/h, -1 after a disconnection
     */

    public int getVehicleSpeed() {

        return vehicleSpeed;
    }

    /**
     * Sends new audio Balance value to the dralelix
     * 
     * @param newBalanceValue
     *            integer representing the new level of Balance; values
     *            outside -9 and 9 are ignored.
     * @param listener
     *
     */
    public void setBalance(int newBalanceValue, PlaybackEventListener listener) {
        if (newBalanceValue < -9 || newBalanceValue > 9) {
            return;
        }
        DralelixPayload newPayload = new DralelixPayload(new byte[] { ByteUtils
                .intToByte(newBalanceValue) });

        Event audioSetBalanceEvent = new Event("AudioSetBalance", newPayload);

        sendCommand(audioSetBalanceEvent, listener);
    }

    public ListHelper getUsbDetailListHelper() {
        if (usbDetailListHelper == null) {
            AppLogger.logDebug("DraleLixControl",
                    "getUSBDetailListHelper - usbDetailListHelper is null. Init here.");
            usbDetailListHelper = new CachingListHelper("usbDetailListHelper2");
        }
        return usbDetailListHelper;
    }

    /**
     * Disconnects the current DralelixDevice based connection to the emulator
     */
    public void disconnect() {
        dralelixDevice.disconnect();
    }

    /**
     * Gets the current audio source
     * 
     * @return audioSource: integer representing the audio source
     */
    public int getAudioSource() {
        return audioSource;
    }

    /**
     * Method to get the nowPlayingState object
     * 
     * @return nowPlayingState
     */
    public NowPlayingState getNowPlayingState() {

        return nowPlayingState;
    }

    /**
     * Requests the DQ Emulator to seek the radio tuning up. No starting
     * frequency is specified in the payload.
     * 
     * @param tuneSeekUpListener
     *            the listener called when received the callback response
     * @param sweepUpListener
     *            boolean value sent as payload of the command
     */
    public void tuneSeekUp(PlaybackEventListener tuneSeekUpListener, boolean sweepUpListener) {
        Event sweepUpEvent = new Event("RadioTuneSeekUp", sweepUpListener);
        sendCommand(sweepUpEvent, tuneSeekUpListener);
    }

    /**
     * Method used to get the current volume of the audio
     * 
     * @return integer value indicating the current volume
     */
    public int getAudioVolume() {

        return audioVolume;
    }

    /**
     * Send a request to dquiddevice's getTreble method
     * 
     * @param listener
     *            PlaybackEventListener required by dralelixCommand method, of which
     *            the results of the operation will be posted directly
     */
    public void requestTreble(PlaybackEventListener listener) {
        Event trebleEvent = new Event("AudioGetTreble", false);
        sendCommand(trebleEvent, listener);
    }

    public void storeRadioPreset(
            final PlaybackEventListener callback,
            boolean presetSet,
            final byte sourceId,
            final byte presetSetIndex,
            final int presetIndex) {

        final byte[] rawRadioPreset = new byte[] {
                sourceId, presetSetIndex
        };
        Event radioPresetEvent;

        if (presetSet) {
            radioPresetEvent = new Event("RadioSelectPresetSet", new DralelixPayload(rawRadioPreset));
            sendCommand(radioPresetEvent, new PlaybackEventListener() {
                @Override
                public void onResponse(DralelixCallbackResult aResult) {
                    AppLogger.logDebug("DraleLixControl", "sendRadioStorePreset response received: " + aResult.getResponse().getPayload());

                    // Send the presetIndex to store by creating a new Dquidpayload and sending
                    // it to the emulator
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override public void run() {

                            final byte[] indexPayload = {
                                    ByteUtils.intToByte(presetIndex)
                            };

                            final DralelixPayload newPayload = new DralelixPayload(indexPayload);
                            Event storeRadioPresetEvent = new Event("RadioStorePreset", newPayload);
                            sendCommand(storeRadioPresetEvent, callback);
                        }
                    }, 10);
                }

                @Override
                public void onError(DralelixCallbackResult aResult) {
                    AppLogger.logDebug("DraleLixControl", "sendRadioStorePreset ERROR received: " + aResult.getError().getDescription());
                }
            });
        } else {
            final byte[] indexPayload = {
                    ByteUtils.intToByte(presetIndex)
            };

            final DralelixPayload newPayload = new DralelixPayload(indexPayload);
            Event storeRadioPresetEvent = new Event("RadioStorePreset", newPayload);
            sendCommand(storeRadioPresetEvent, callback);
        }
    }

    public void setVehicleSpeed(int speed) {
        vehicleSpeed = speed;
    }

    /**
     * Sends a command to the dralelixDevice to get the name of the current Audio
     * EQ Preset
     * 
     * @param listener
     */
    public void requestAudioEqPreset(PlaybackEventListener listener) {
        Event getAudioEqPresetEvent = new Event("AudioGetEqPreset", false);
        sendCommand(getAudioEqPresetEvent, listener);
    }

    public ListHelper getUsbListHelper() {
        if (usbListHelper == null) {
            AppLogger.logDebug("DraleLixControl",
                    "getUSBListHelper - usbListHelper is null. Init here.");
            usbListHelper = new CachingListHelper("usbListHelper2");
        }

        return usbListHelper;
    }

    /**
     * Gets the current ecoDriveSettings
     * 
     * @return ecoDriveSettings
     */
    public int getEcoDriveSettings() {

        return ecoDriveSettings;
    }

    /**
     * Schedules the connection through the stack service if it is available,
     * otherwise connects the dralelixDevice directly.
     */
    public void connect() {
            if (stackService != null) {
                stackService.scheduleConnect();
            } else {
                if (dralelixDevice != null) {
                    dralelixDevice.connect();
                }
            }
    }

    /**
     * Send store dab preset request to the dralelixDevice (need preset index and
     * preset set)
     * 
     * @param listener
     *            PlaybackEventListener: the PlaybackEventListener listener
     *            called when received the callback response
     * @param presetSet
     *            boolean: whether the preset set is selected first
     * @param presetSetIndex
     *            byte: preset set to store
     * @param presetIndex
     *            int: preset index to store
     */

    public void storeDabPreset(
            final PlaybackEventListener listener,
            boolean presetSet,
            final byte presetSetIndex,
            final int presetIndex) {

        final byte[] rawDabPreset = new byte[] {
                presetSetIndex
        };
        if (presetSet) {
            Event dabSelectPresetSetEvent = new Event("DabSelectPresetSet", new DralelixPayload(rawDabPreset));
            sendCommand(dabSelectPresetSetEvent, new PlaybackEventListener() {
                @Override
                public void onResponse(DralelixCallbackResult aResult) {
                    AppLogger.logDebug("DraleLixControl", "sendDabStorePreset response received: " + aResult.getResponse().getPayload());

                    // Send the presetIndex to store by creating a new Dquidpayload and sending
                    // it to the emulator
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override public void run() {

                            final byte[] indexPayload = {
                                    ByteUtils.intToByte(presetIndex)
                            };

                            final DralelixPayload newPayload = new DralelixPayload(indexPayload);
                            Event dabStorePresetEvent = new Event("DabStorePreset", newPayload);
                            sendCommand(dabStorePresetEvent, listener);
                        }
                    }, 10);
                }

                @Override
                public void onError(DralelixCallbackResult aResult) {
                    AppLogger.logDebug("DraleLixControl", "sendDabStorePreset ERROR received: " + aResult.getError().getDescription());
                }
            });
        } else {
            final byte[] indexPayload = {
                    ByteUtils.intToByte(presetIndex)
            };

            final DralelixPayload newPayload = new DralelixPayload(indexPayload);
            Event dabStorePresetEvent = new Event("DabStorePreset", newPayload);
            sendCommand(dabStorePresetEvent, listener);
        }

    }

    /**
     * Requests the DQ Emulator to seek the radio tuning down. No starting
     * frequency is specified in the payload.
     * 
     * @param tuneSweepDownListener
     *            the listener called when received the callback response
     * @param sweepDownListener
     *            boolean value sent as payload of the command
     */
    public void tuneSeekDown(PlaybackEventListener tuneSweepDownListener, boolean sweepDownListener) {
        Event sweepDownEvent = new Event("RadioTuneSeekDown", sweepDownListener);
        sendCommand(sweepDownEvent, tuneSweepDownListener);
    }

    /**
     * Sends a command to the DQ Emulator to subscribe for signal that have to
     * be notified through a NotifyRealTimeCANData
     * 
     * @param signal
     * @param otherParamsDontKnowWhat
     * @param listener
     */
    public void subscribeCanSignals(int signal, int otherParamsDontKnowWhat, PlaybackEventListener listener) {
        if (DraleLixSettingsManager.getBoolean("subscribe_to_can_signals_enabled", true)) {
            byte[] signalBytes = ByteUtils.intToTwoBytesArray((signal ^ CanIdMap.getInstance(provideApplicationContext()).getCanId("can_id")));
            byte[] eventRate = ByteUtils.intToTwoBytesArray(otherParamsDontKnowWhat);

            byte[] payload = new byte[] { signalBytes[0], signalBytes[1], eventRate[0], eventRate[1] };

            DralelixPayload dralelixPayload = new DralelixPayload(payload);
            Event subscribeEvent = new Event("SubscribeRealTimeCANData", dralelixPayload);
            sendCommand(subscribeEvent, listener);
        }
    }

    /**
     * Selects a radio preset set on the dralelix device
     * 
     * @param listener
     *            PlaybackEventListener: not used, the response goes to an
     *            empty callback
     * @param sourceId
     *            byte: radio source id
     * @param presetSetIndex
     *            byte: radio preset set on tuner
     */

    public void selectRadioPresetSet(
            PlaybackEventListener listener,
            byte sourceId,
            byte presetSetIndex) {
        final byte[] rawRadioPreset = new byte[] {
                sourceId, presetSetIndex
        };

        Event radioSetSelectPresetSetEvent = new Event("RadioSelectPresetSet", new DralelixPayload(rawRadioPreset));

        // The response is handled by an empty callback
        sendCommand(radioSetSelectPresetSetEvent, new PlaybackEventListener() {
            @Override
            public void onResponse(DralelixCallbackResult aResult) {

            }

            @Override
            public void onError(DralelixCallbackResult aResult) {

            }
        });
    }

    public void selectRadioPreset(
            final PlaybackEventListener callback,
            boolean presetSet,
            final byte sourceId,
            final byte presetSetIndex,
            final int presetIndex) {

        final byte[] rawRadioPreset = new byte[] {
                sourceId, presetSetIndex
        };
        Event radioPresetEvent;

        if (presetSet) {
            radioPresetEvent = new Event("RadioSelectPresetSet", new DralelixPayload(rawRadioPreset));
            final Handler handler = new Handler(Looper.getMainLooper());

            sendCommand(radioPresetEvent, new PlaybackEventListener() {
                @Override
                public void onResponse(DralelixCallbackResult aResult) {
                    AppLogger.logDebug("DraleLixControl", "sendRadioSelectPresetSet response received: " + aResult.getResponse().getPayload());

                    // Send the presetIndex to select by creating a new Dquidpayload and sending
                    // it to the emulator
                    handler.postDelayed(new Runnable() {
                        @Override public void run() {

                            final byte[] indexPayload = {
                                    ByteUtils.intToByte(presetIndex)
                            };

                            final DralelixPayload newPayload = new DralelixPayload(indexPayload);
                            Event selectRadioPresetEvent = new Event("RadioSelectPreset", newPayload);
                            sendCommand(selectRadioPresetEvent, callback);
                        }
                    }, 10);
                }

                @Override
                public void onError(DralelixCallbackResult aResult) {
                    AppLogger.logDebug("DraleLixControl", "sendRadioSelectPresetSet ERROR received: " + aResult.getError().getDescription());
                }
            });
        } else {
            final byte[] indexPayload = {
                    ByteUtils.intToByte(presetIndex)
            };

            final DralelixPayload newPayload = new DralelixPayload(indexPayload);
            Event selectRadioPresetEvent = new Event("RadioSelectPreset", newPayload);
            sendCommand(selectRadioPresetEvent, callback);
        }
    }

    /**
     * Selects a dab preset (select preset index and send it to dralelix device)
     * 
     * @param callback
     *            PlaybackEventListener: the PlaybackEventListener listener
     *            called when received the callback response
     * @param presetSet
     *            boolean: whether the preset set is selected first
     * @param presetSetIndex
     *            byte: dab preset set
     * @param presetIndex
     *            int: preset index to select
     */

    public void selectDabPreset(
            final PlaybackEventListener callback,
            boolean presetSet,
            final byte presetSetIndex,
            final int presetIndex) {

        final byte[] rawDabPreset = new byte[] {
                presetSetIndex
        };
        Event dabSelectPresetSetEvent;

        if (presetSet) {
            dabSelectPresetSetEvent = new Event("DabSelectPresetSet", new DralelixPayload(rawDabPreset));
            sendCommand(dabSelectPresetSetEvent, new PlaybackEventListener() {
                @Override
                public void onResponse(DralelixCallbackResult aResult) {
                    AppLogger.logDebug("DraleLixControl", "sendDabSelectPreset response received: " + aResult.getResponse().getPayload());

                    // Send the presetIndex to select by creating a new Dquidpayload and sending
                    // it to the emulator
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override public void run() {

                            final byte[] indexPayload = {
                                    ByteUtils.intToByte(presetIndex)
                            };

                            final DralelixPayload newPayload = new DralelixPayload(indexPayload);
                            Event selectDabPresetEvent = new Event("DabSelectPreset", newPayload);
                            sendCommand(selectDabPresetEvent, callback);
                        }
                    }, 10);
                }

                @Override
                public void onError(DralelixCallbackResult aResult) {
                    AppLogger.logDebug("DraleLixControl", "sendDabSelectPreset ERROR received: " + aResult.getError().getDescription());
                }
            });
        } else {
            final byte[] indexPayload = {
                    ByteUtils.intToByte(presetIndex)
            };

            final DralelixPayload newPayload = new DralelixPayload(indexPayload);
            Event selectDabPresetEvent = new Event("DabSelectPreset", newPayload);
            sendCommand(selectDabPresetEvent, callback);
        }
    }

    /**
     * Sends the MediaPause command to dquiddevice
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void requestPause(PlaybackEventListener listener) {
        Event pauseEvent = new Event("MediaPause", false);

        sendCommand(pauseEvent, listener);
    }

    public void useListViewItem(String listId,
                                PlaybackEventListener listener) {

        StringPacket stringPacket = new StringPacket(listId);
        byte[] packedData = stringPacket.toBytes();

        DralelixPayload payload = new DralelixPayload(packedData);
        Event useListViewItemEvent = new Event("UseListViewItem", payload);
        sendCommand(useListViewItemEvent, listener);
    }

    public void selectDabPresetSet(byte presetSetIndex, PlaybackEventListener callback) {
        final byte[] rawDabPresetSet = new byte[] {
                presetSetIndex
        };
        Event selectDabPresetSetEvent = new Event("DabSelectPresetSet", new DralelixPayload(rawDabPresetSet));
        sendCommand(selectDabPresetSetEvent, callback);
    }

    public void onFloatUpdate(float newValue) {

    }

    public void onIntUpdate(int newValue) {

    }

    public void destroyListView(int listId,
                                PlaybackEventListener listener) {

        synchronized (listViewIds) {
            try {
                if (listViewIds.contains(listId)) {
                    listViewIds.remove(new Integer(listId));
                }
            }catch (Exception e) {}
        }

        byte[] stringBytes;
        stringBytes = ByteUtils.intToTwoBytesArray(listId);
        DralelixPayload payload = new DralelixPayload(stringBytes);
        Event destroyListViewEvent = new Event("DestroyListView", payload);

        sendCommand(destroyListViewEvent, listener);
    }

    public void sendFileTransferStatus(int bytesReceived,
                                       int fileIdentifier,
                                       PlaybackEventListener listener) {
        byte[] currentSizeBytes = ByteUtils.intToTwoBytesArray(bytesReceived);
        byte[] fileIDBytes = ByteUtils.intToTwoBytesArray(fileIdentifier);
        byte[] finalPayload = new byte[4];
        int currentPosition = 0;

        for (byte b : currentSizeBytes) {
            finalPayload[currentPosition] = b;
            currentPosition++;
        }

        for (byte b : fileIDBytes) {
            finalPayload[currentPosition] = b;
            currentPosition++;
        }

        DralelixPayload payload = new DralelixPayload(finalPayload);
        Event fileTransferStatusEvent = new Event("FileTransferStatus", payload);

        sendCommand(fileTransferStatusEvent, listener);
    }

    /**
     * Method used to set the current audio source
     * 
     * @param source
     *            integer representing the current audio source
     */

    public void setCurrentAudioSource(int source) {
        audioSource = source;
    }
    
    // ----SignalListeners add/remove-----------------------------------------//

    public void removeListener(SignalListener callback) {
        synchronized (listeners) {
            if (listeners.contains(callback)) {
                listeners.remove(callback);
            }
        }
    }
    
    public void setAudioSourceMute(PlaybackEventListener listener, int muteStatus) {
        byte[] muteBytes = ByteUtils.intToTwoBytesArray(muteStatus);
        DralelixPayload payload = new DralelixPayload(muteBytes);

        Event setAudioSourceMuteEvent = new Event("AudioMuteReq", payload);
        
        sendCommand(setAudioSourceMuteEvent, listener);
    }

    /**
     * Check if the car location has been retrieved successfully and is
     * accurate enough, and saves it if so
     * @param location latest location
     * @return true, if the location is accurate enough to be saved, false otherwise
     */
    private boolean handleLocation(Location location) {
        AppLogger.logDebug("LOCATION", "check location: " + location);
        if (isLocationAccurate(location)) {
            // Reset autosave error 
            autoSavePrefs.setBoolean("KEY_AUTOSAVE_ERROR", false);
            autoSavePrefs.setDouble("KEY_LATITUDE", location.getLatitude());
            autoSavePrefs.setDouble("KEY_LONGITUDE", location.getLongitude());
            autoSavePrefs.setString("KEY_SAVED_DATE", LocationService.getCurrentDate());
            AppLogger.logDebug("LOCATION", "location accurate: " + location);
            return true;
        }
        AppLogger.logDebug("LOCATION", "location not accurate: " + location);
        return false;
    }

    /**
     * Sends the MediaNextTrack command to dquiddevice
     * 
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void requestNextTrack(PlaybackEventListener listener) {
        Event nextEvent = new Event("MediaNextTrack", false);

        sendCommand(nextEvent, listener);
    }

    /**
     * Sends the SetAudioSource command if forced or if the source differs from
     * the current one. The current source is updated only while connected.
     */
    public void setAudioSourceChecked(boolean force, int source, PlaybackEventListener listener) {
        if (force || source != audioSource) {
            DralelixPayload payload = new DralelixPayload(new byte[] { ByteUtils.intToByte(source) });
            Event setAudioSourceEvent = new Event("SetAudioSource", payload);
            sendCommand(setAudioSourceEvent, listener);
        }
        if (isConnected()) {
            audioSource = source;
        }
    }

    /**
     * Sends the MediaSetTrackTime command with the time split into hours,
     * minutes and seconds
     * 
     * @param seconds
     *            the track time in seconds
     * @param listener
     *            PlaybackEventListener: the listener called after we receive an
     *            answer to the command
     */
    public void setTrackTime(long seconds, PlaybackEventListener listener) {
        double totalSeconds = seconds;
        int hours = (int) Math.floor(totalSeconds / 3600.0);
        double secondsInHour = seconds % 3600L;
        int minutes = (int) Math.floor(secondsInHour / 60.0);
        int secondsInMinute = (int) (seconds % 60L);
        byte[] timeBytes = {
                ByteUtils.intToByte(hours), ByteUtils.intToByte(minutes),
                ByteUtils.intToByte(secondsInMinute), ByteUtils.intToByte(0)
        };
        DralelixPayload payload = new DralelixPayload(timeBytes);
        Event setTrackTimeEvent = new Event("MediaSetTrackTime", payload);

        sendCommand(setTrackTimeEvent, listener);
    }

    /**
     * Checks if the location is accurate enough to be saved. The location needs to be
     * less than 30 seconds old and have an accuracy of at most 40m
     * @param location location may be <code>null</code>
     * @return true, if the location can be used, false otherwise
     */
    private boolean isLocationAccurate(Location location) {
        long currentTime = System.currentTimeMillis();
        AppLogger.logDebug("LOCATION", "check location: " + location);
        if (location != null) {
            AppLogger.logDebug("LOCATION", "location time difference: " + Math.abs(currentTime - location.getTime()));
        }
        return location != null && // check if null
                location.getAccuracy() <= 40 && // accuracy not more than 40
                Math.abs(currentTime - location.getTime()) < 30000; // time not more to 30 seconds ago
    }

    /**
     * Adds a listener that will receive notifications about the values of some
     * signals identified by their ids. The listener will be notified through
     * method {@link SignalListener#onSignalValue(int, float)} for each updated
     * signal it registered for.
     * 
     * 
     * @param callback
     *            the callback that will receive the updated values of the
     *            signals it registered itself into.
     */

    public void addListener(SignalListener callback) {
        synchronized (listeners) {
            if (!listeners.contains(callback)) {
                listeners.add(callback);
            }
        }
    }

    /**
     * Notifies the listeners registered for the signal with its updated value.
     * 
     * @param canId
     *            the id of the signal that whose value we are notifying
     * @param value
     *            the new value of the signal
     */
    private void notifyListeners(final int canId, int timestamp, float value) {
        
        synchronized (listeners) {
            for (final SignalListener listener : listeners) {
                if (listener.getSignalIds().contains(canId)) {
                    listener.onSignalValue(canId, value);
                }
            }
        }
    }

    /**
     * Sends a command to the dralelixDevice if it is connected
     * 
     * @param command
     *            the command to send
     */
    public void sendCommand(Event<?> command, PlaybackEventListener listener) {
        if (dralelixDevice.connectionStatus().getState() != ConnectionState.CONNECTED) {
            return;
        }
        DralelixManager.getInstance().getCommandDispatcher().send(command, dralelixDevice, listener);
    }
    /**
     * create a list view
     * @param listId the id of the list
     * @param listener
     */
    public void createListView(int listId,  PlaybackEventListener listener) {
        AppLogger.logDebug("DraleLixControl","createList called");

        synchronized (listViewIds) {
            try {
                if (!listViewIds.contains(listId)) {
                    listViewIds.add(listId);
                }
            }catch (Exception e) {}
        }

        byte[] stringBytes = ByteUtils.intToTwoBytesArray(listId);

        final byte[] rawCreateListView = {
                stringBytes[0], stringBytes[1], 0, 0, 0, 0, 0, 0, 0, 0
        };

        DralelixPayload payload = new DralelixPayload(rawCreateListView);
        Event createListViewEvent = new Event("CreateListView", payload);

        sendCommand(createListViewEvent, listener);
    }

    /**
     * Clears and prepares the list for searching (and enqueueing) of objects.
     * 
     * @param listId
     *            the unique id for the list
     * @param sortMode
     *            the sort mode
     * @param sortOrder
     *            the sort order
     * @param searchCriteria
     *            the search criteria
     * @param listener
     *            the callback interface
     */
    public void searchListView(int listId, int sortMode, int sortOrder,
                               String searchCriteria, PlaybackEventListener listener) {
        ListRequestPacket packet = new ListRequestPacket(listId, searchCriteria, sortMode,
                                    sortOrder, "", "");
        DralelixPayload payload = new DralelixPayload(packet.toBytes());
        Event searchListViewEvent = new Event("SearchListView", payload);
        sendCommand(searchListViewEvent, listener);

        AppLogger.logDebug("DraleLixControl", "searchList - command SearchListView sent with listId" + listId);
    }

    public void setEcoDriveCredentials(String fiatId, PlaybackEventListener listener) {

        if (DraleLixSettingsManager.getBoolean("ecodrive_file_transfer_enabled", true)) {
            AppLogger.logDebug("ECODRIVE","SETTING CREDENTIALS: " + fiatId);
            byte[] fiatIdBytes = ByteUtils.stringToByteString(fiatId,
                    getDralelixDevice().getPayload("ecoDriveSetCredentials"));
            DralelixPayload payload = new DralelixPayload(fiatIdBytes);
            Event setEcoDriveCredentialsEvent = new Event("EcoDriveSetCredentials", payload);

            sendCommand(setEcoDriveCredentialsEvent, listener);

        }

    }

    /**
     * Provides values requested by the dralelix stack; only the Bluetooth
     * connection state is known.
     */
    @Override
    public Event<?> provideValue(String key, Class<?> type) {
        if (key.equalsIgnoreCase("IS_BT_CONNECTED_KEY")) {
            return new Event<>("IS_BT_CONNECTED_KEY",
                    Boolean.valueOf(BluetoothReceiver.isConnectedPersisted(UConnectApp.getAppContext())));
        }
        return null;
    }

    /**
     * Checks whether an audio source is available. All sources count as
     * available until the available sources have been received.
     */
    public boolean isAudioSourceAvailable(int source) {
        AudioSourceFlags flags = this.availableAudioSources;
        if (flags == null) {
            return true;
        }
        return flags.hasSource(source);
    }

    /**
     * It's the listener to handle all the responses coming from DralelixDevice
     *
     */
    private EventListener<DralelixPayload> dralelixListener = new EventListener<DralelixPayload>() {
        @Override public void onEvent(Event<DralelixPayload> response) {

            if (response == null) {
                return;
            }

            if (response.getName().equalsIgnoreCase("RealTimeCANData")) {
                byte[] bytes = response.getPayload().getBytes();

                byte[] canIdArray = new byte[] { 0, 0 };
                byte[] valueArray = new byte[] { 0, 0, 0, 0 };

                System.arraycopy(bytes, 0, canIdArray, 0, 2);
                int canId = (ByteUtils.twoByteArrToInt(canIdArray) ^ CanIdMap.getInstance(provideApplicationContext()).getCanId("can_id"));
                System.arraycopy(bytes, 2, canIdArray, 0, 2);
                int timeStamp = ByteUtils.twoByteArrToInt(canIdArray);
                System.arraycopy(bytes, 4, valueArray, 0, 4);

                float value = CanSignalHandler.decodeValue(canId, valueArray);

                synchronized (dralelixDevice) {
                    String signalDescription = "";
                    Field[] canSignalFileds = Constants.CANSignal.class.getDeclaredFields();
                    if (canSignalFileds != null) {
                        for (int i = 0; i < canSignalFileds.length; i++) {
                            Field f = canSignalFileds[i];
                            try {
                                if (f.getInt(null) == canId) {
                                    signalDescription = f.getName();
                                }
                            } catch (IllegalAccessException e) {
                                MessageUtility.printStackTrace(e);
                            } catch (Exception e) {

                            }
                        }
                    }
                    if (DraleLixSettingsManager.getBoolean("can_manager_logs_enabled", true)) {
                        AppLogger.logDebug("CAN DATA",
                                "canID: " + canId + " - " + signalDescription + "     value: " + value + "     rawValue: "
                                        + DralelixDevice.bytesToHex(response.getPayload().getBytes()) + "    timestamp: " + timeStamp);
                    }
                }

                notifyListeners(canId, timeStamp, value);
            } else if (response.getName().equalsIgnoreCase("AudioSource")) {
                audioSource = ByteUtils.twoByteArrToInt(response.getPayload().getBytes());

                if (AudioSourceTypes.isMedia(audioSource)) {
                    mediaPrefs.setInt("LAST_MEDIA_AUDIO_SOURCE", audioSource);
                } else if (AudioSourceTypes.isTuner(audioSource)) {
                    mediaPrefs.setInt("LAST_TUNER_AUDIO_SOURCE", audioSource);
                }

                if (audioSource == Constants.AudioSource.USB) { // Refresh the media track state for source 6
                    requestTrackShuffle(null);
                    requestTrackRepeat(null);
                    requestTotalTrackTime(null);
                }

                AppLogger.logDebug("DraleLixControl", "audioSource received: " + audioSource);
            } else if (response.getName().equalsIgnoreCase("AudioVolume")) {

                audioVolume = ByteUtils.twoByteArrToInt(response.getPayload().getBytes());
            } else if (response.getName().equalsIgnoreCase("RadioPreset")) {
                AppLogger.logDebug("EVENT",
                        "CURRENT AUDIO SOURCE: " + response.getPayload() + "");
            } else if (response.getName().equalsIgnoreCase("AudioAvailableSources")) {
                // Audio available sources
                availableAudioSources = new AudioSourceFlags(response.getPayload().getBytes());

                if (!isAudioSourceAvailable(Constants.AudioSource.USB)) {
                    if (usbDetailListHelper != null){
                        usbDetailListHelper.release();
                        usbDetailListHelper = null;
                    }
                    if (usbListHelper!= null) {
                        usbListHelper.release();
                        usbListHelper = null;
                    }
                }
                AppLogger.logDebug("ZAVAIL", String.format("",
                                Integer.toBinaryString(ByteUtils.fourBytesArrayToInt(response.getPayload().getBytes())))
                        .replace(' ', '0'));
            } else if (response.getName().equalsIgnoreCase("VehicleSpeedOdometer")) {
                AppLogger.logDebug("EVENT",
                        "CURRENT SPEED VALUE: " + response.getPayload() + "");
            } else if (response.getName().equalsIgnoreCase("EcoDriveSettings")) {
                ecoDriveSettings = response.getPayload().getBytes()[0];

                AppLogger.logDebug("ECODRIVESETTINGS", "1 - set currentEcoDriveSettings to " + ecoDriveSettings);
            } else if (response.getName().equalsIgnoreCase("ListViewAddObject") ||
                    response.getName().equalsIgnoreCase("ListViewEmpty") ||
                    response.getName().equalsIgnoreCase("ListViewInvalid") ||
                    response.getName().equalsIgnoreCase("ListViewReady") ||
                    response.getName().equalsIgnoreCase("ListViewRemoveObject") ||
                    response.getName().equalsIgnoreCase("ListViewUpdateObject")) { // destroy list views that were not created here
                ParseObject listObject = new ParseListMessage(response.getPayload());

                synchronized (listViewIds) {
                    if (!listViewIds.contains(listObject.listId)) {
                        destroyListView(listObject.listId, null);
                    }
                }
            } else if (response.getName().equalsIgnoreCase("FileTransferStart")) { // start the requested file transfer
                if (CipherDBHandler.getInstance().getUserDataCount() > 0) {

                    if (DraleLixSettingsManager.getBoolean("ecodrive_file_transfer_enabled", true)) {
                        // Get fiat ID from the local cipher Database
                        Hashtable<String, String> letHash = CipherDBHandler.getInstance().getUserData();
                        String deviceId = letHash.get("fiatID");

                        NamedMessage message = new NamedMessage(response.getPayload().getBytes());

                        FileTransferManager fileTransferCmdExecutor = new FileTransferManager();
                        fileTransferCmdExecutor.setDeviceId(deviceId);
                        fileTransferCmdExecutor.setCallback(transferRefreshCallback);

                        fileTransferCmdExecutor.startTransfer(message);
                        fileTransferCmdExecutor.registerListeners(DraleLixControl.this);
                        
                    }
                }
            }
        }
    };

    private LocationManager locationManager;
    public CanSignalHandler canSignalHandler;

    private TransferRefreshCallback transferRefreshCallback;

    private ServiceConnection serviceConnection;

    private NowPlayingState nowPlayingState;

    /**
     * Fader status known for a connected device
     */
    public enum FaderStatus {
        UNKNOWN,
        ENABLED,
        DISABLED
    }
}
