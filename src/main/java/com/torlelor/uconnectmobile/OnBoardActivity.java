/*
 * Runs the app's main in-car screen. It swaps content fragments into one container and drives the
 * menu button, two side buttons and a back button. It also shows a fading volume indicator and
 * raises the fuel, tyre, key-off and Bluetooth dialogs. Vehicle input arrives from the
 * DraleLixControl device as connection, audio and CAN-signal callbacks, which post their view and
 * dialog work through runOnUiThread. Audio and signal listeners are attached in onResume and
 * detached in onPause, while the connection listener lives until onDestroy. Two flags on the
 * shared CanSignalHandler limit fuel and tyre popups to one each per key cycle, and a
 * disconnection re-arms them.
 */
package com.torlelor.uconnectmobile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import dralelix.sdk.core.events.ConnectionStatus;
import dralelix.sdk.core.events.ConnectionStatus.ConnectionState;
import dralelix.sdk.core.events.DralelixPayload;
import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;

import com.torlelor.dquidmiddleware.utils.ByteUtils;
import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.call.CallStateListener;
import com.torlelor.uconnectmobile.camera.dialog.CameraActionDialog;
import com.torlelor.uconnectmobile.capture.listeners.StartStopListener;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.listeners.CanSignalHandler;
import com.torlelor.uconnectmobile.dquiddevice.listeners.SignalListener;
import com.torlelor.uconnectmobile.library.MusicServiceManager;
import com.torlelor.uconnectmobile.model.DisclaimerHelper;
import com.torlelor.uconnectmobile.settings.HomeFragment;
import com.torlelor.uconnectmobile.settings.MapAppsFragment;
import com.torlelor.uconnectmobile.settings.MediaAppsFragment;
import com.torlelor.uconnectmobile.settings.MediaPlayerFragment;
import com.torlelor.uconnectmobile.settings.MenuFragment;
import com.torlelor.uconnectmobile.settings.MyCarCustomerCareFragment;
import com.torlelor.uconnectmobile.settings.MyCarDictionaryFragment;
import com.torlelor.uconnectmobile.settings.MyCarFragment;
import com.torlelor.uconnectmobile.settings.MyCarRoadAssistanceFragment;
import com.torlelor.uconnectmobile.settings.OnBoardSettingsFragment;
import com.torlelor.uconnectmobile.settings.PhonebookFragment;
import com.torlelor.uconnectmobile.settings.RadioTunerFragment;
import com.torlelor.uconnectmobile.settings.SettingsFragment;
import com.torlelor.uconnectmobile.settings.WarningDetailFragment;
import com.torlelor.uconnectmobile.mediasearch.BaseSearchFragment;
import com.torlelor.uconnectmobile.mediasearch.BrowseContainerFragment;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.torlelor.uconnectmobile.support.ListenerRegistry;
import com.torlelor.uconnectmobile.toolbox.AppDialogs;
import com.torlelor.uconnectmobile.toolbox.ContactCallLogObserver;
import com.torlelor.uconnectmobile.toolbox.DialogTimeoutManager;
import com.torlelor.uconnectmobile.toolbox.DisplayGate;
import com.torlelor.uconnectmobile.toolbox.LocalStorage;
import com.torlelor.uconnectmobile.toolbox.Refreshable;
import com.torlelor.uconnectmobile.toolbox.TunerHelper;
import com.torlelor.uconnectmobile.toolbox.VehicleSettings;
import com.torlelor.uconnectmobile.toolbox.findcar.FindCarManager;
import com.torlelor.uconnectmobile.view.InterceptTouchLayout;
import com.torlelor.uconnectmobile.waze.WazeManager;

import java.util.Arrays;
import java.util.List;

/**
 * Main activity of the application. It hosts the content fragments, the menu
 * buttons and the volume toast, and shows the level notification popups.
 */
public class OnBoardActivity extends TimeoutActivity implements View.OnClickListener, SignalListener {

    /**
     * Log tag used by handleDisconnection and transitionViewFromCameraToHome.
     */
    private static final String TAG = OnBoardActivity.class.getSimpleName();

    // CAN signal ids this activity listens to; see onLevelSignal for the handled ones
    private static final List<Integer> CAN_IDS = Arrays.asList(Constants.CANSignal.FuelLevel, Constants.CANSignal.TyrePressureSystemFailSts, Constants.CANSignal.TyreInflationState, Constants.CANSignal.KeySts, Constants.CANSignal.VehicleSpeed);

    // Views
    private ImageButton menuButton;
    /**
     * The navigateTo overloads hide this button and clear its listener on each fragment switch, so
     * a fragment that needs it must set both again after navigating.
     */
    private ImageButton backButton;

    /**
     * The two optional side buttons are reset the same way as the back button on each fragment
     * switch; their visibility is toggled through the holder views, not the buttons themselves.
     */
    private ImageButton menuFirstButton;
    private ImageButton menuSecondButton;
    private View menuFirstButtonHolder;
    private View menuSecondButtonHolder;
    /**
     * Root layout that reports touch gestures to the delegate set in onCreate, which raises the
     * volume overlay while connected.
     */
    private InterceptTouchLayout drawerLayout;
    /**
     * Volume indicator: the whole toast fades in and out, and the bar and text show the latest
     * volume value.
     */
    private View volumeToast;
    private ProgressBar volumeProgress;
    private TextView volumeText;

    /**
     * Fragment remembered when the menu opens, so closing the menu through onClick can navigate
     * back to it.
     */
    private Fragment currentFragment;

    /**
     * Set only through setHomeTransitionPending, read through isHomeTransitionPending, and forced
     * back to false in onPause.
     */
    private boolean homeTransitionPending;

    /**
     * While true, tyre inflation signals never raise a popup. It is set true on each connection
     * and then follows TyrePressureSystemFailSts: a value of 1 keeps it true, and any other value
     * clears it.
     */
    private boolean tyrePressureFailed;
    /**
     * While true, level popups are refused and a disconnection is stored in disconnectPending
     * instead of being handled.
     */
    private boolean videoRecording;
    /**
     * Records a disconnection that arrived during recording; resumePendingDisconnect consumes it
     * once.
     */
    private boolean disconnectPending;

    /**
     * Single portrait warning dialog, created on first need and re-shown afterwards.
     */
    private Dialog portraitWarningDialog;
    /**
     * Non-null while a Bluetooth-unavailable dialog exists, which blocks creating a second one;
     * cleared by that dialog's refresh callback and on reconnection.
     */
    private Dialog btNotAvailableDialog;
    /**
     * Holds the password dialog raised from either the fuel or the tyre popup. A VehicleSpeed
     * signal below the speed threshold dismisses it, and so does a disconnection.
     */
    private Dialog lowFuelDialog;

    /**
     * Find-car storage, which also keeps the tutorial-shown flag read in onResume.
     */
    private LocalStorage preferences;
    /**
     * Last volume shown. It is seeded from the device in onCreate, so an event repeating that
     * value does not pop the toast.
     */
    private int volume;
    /**
     * Created during field initialisation, so it posts to the thread that builds the activity, the
     * main thread; onDestroy removes its pending runnables.
     */
    private Handler handler = new Handler();
    /**
     * Fades the toast out over 300 ms. updateVolumeToast reposts it 2000 ms after every change, so
     * the toast stays until 2 s after the last change.
     */
    private Runnable hideVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            volumeToast.animate().alpha(0).setDuration(300).start();
        }
    };

    /*****
     * Gives the orientation back to the sensor.
     */
    private Runnable restoreOrientationRunnable = new Runnable() {
        @Override
        public void run() {
            // SENSOR allows any rotation, undoing the SENSOR_LANDSCAPE lock that the portrait
            // warning's OK button applies.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    };

    /*****
     * Sets up the layout, the volume toast and the menu buttons, and opens the home screen.
     *
     * @param savedInstanceState        The activity's previously saved state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.logDebug("OnBoardActivity", "onCreate");
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_main_content);

        drawerLayout = (InterceptTouchLayout) findViewById(R.id.drawer_layout);
        // Gestures act only while the device reports CONNECTED. The first gesture creates the
        // overlay dialog, and later ones re-show the same instance. The toast is faded out so it
        // does not sit behind the overlay; audioListener also ignores volume events while the
        // overlay shows.
        drawerLayout.setDelegate(new InterceptTouchLayout.TouchDelegate() {
            @Override
            public void onGesture() {
                if(DraleLixControl.getInstance().getDralelixDevice().connectionStatus().getState() == ConnectionState.CONNECTED) {
                    if(touchDialog == null) {
                        touchDialog = AppDialogs.showVolumeOverlay(OnBoardActivity.this);
                    } else if(!touchDialog.isShowing()) {
                        touchDialog.show();
                    }

                    volumeToast.animate().alpha(0).setDuration(300).start();
                }
            }
        });

        // Volume Toast
        volume = DraleLixControl.getInstance().getAudioVolume();
        // The toast starts transparent, and updateVolumeToast fades it in only when its alpha is
        // exactly 0.
        volumeToast = findViewById(R.id.volume_toast);
        volumeProgress = (ProgressBar) findViewById(R.id.volume_progress);
        // The bar spans 0 to 40; ProgressBar clamps a larger volume to 40, while the text shows
        // the raw number.
        volumeProgress.setMax(40);
        volumeText = (TextView) findViewById(R.id.volume_text);
        volumeToast.setAlpha(0);

        // Initialize the Views in the layout
        backButton = (ImageButton) findViewById(R.id.back_button);
        menuButton = (ImageButton) findViewById(R.id.menu_button);

        menuFirstButton = (ImageButton) findViewById(R.id.menu_first_button);
        menuSecondButton = (ImageButton) findViewById(R.id.menu_second_button);
        // Holders wrap the side buttons, and setFirstMenuVisible and setSecondMenuVisible act on
        // these holders.
        menuFirstButtonHolder = findViewById(R.id.menu_first_button_holder);
        menuSecondButtonHolder = findViewById(R.id.menu_second_button_holder);

        // Taps on the menu button toggle the menu in onClick; navigateTo(Fragment) and
        // navigateTo(Class) reattach this listener in case a fragment replaced it.
        menuButton.setOnClickListener(this);
        if(currentFragment != null) {
            navigateTo(currentFragment.getClass());
        } else {
            // Go to the Home screen as it is the default.
            setFirstButtonListener((View.OnClickListener) null);
            // The reset is done here explicitly because navigateTo(Class) returns early, without
            // touching the buttons, when the current fragment is already HomeFragment.
            setFirstMenuVisible(false);
            setSecondButtonListener((View.OnClickListener) null);
            setSecondMenuVisible(false);
            setBackButtonListener((View.OnClickListener) null);
            setBackButtonVisible(false);
            navigateTo(HomeFragment.class);
        }
        // Captures whatever fragment the base class reports after the navigation, so onClick has a
        // fragment to return to even before the menu is first opened.
        this.currentFragment = getCurrentFragment();

        // Init the preferences object and set the find car autosave error flag
        preferences = LocalStorage.createFindCarStorage(UConnectApp.getAppContext());
        // Written as true on every creation of the activity.
        preferences.setBoolean("KEY_AUTOSAVE_ERROR", true);

        // Without a connection at start-up, a tutorial about connecting is shown over the home
        // screen.
        if (DraleLixControl.getInstance().getDralelixDevice().connectionStatus().getState() != ConnectionState.CONNECTED) {
            AppDialogs.showNoConnectionTutorial(this);
        }

        // Starts observing contacts and the call log with the application context plus this
        // activity.
        ContactCallLogObserver.init(getApplicationContext(), this);

        // Keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /*****
     * Releases the resources and listeners of the activity.
     */
    @Override
    protected void onDestroy() {
        // Music and find-car resources are released before the listeners, while the singletons are
        // still reachable through this activity's context.
        MusicServiceManager.release();

        FindCarManager.getInstance(getApplicationContext()).release();

        final boolean comingFromOnboardService = this.preferences.getBoolean("AUTOSAVE_SWITCH");
        if(comingFromOnboardService) {
            boolean restored = this.preferences.getBoolean("KEY_AUTOSAVE_ERROR");
        }

        // Remove posts from the message queue
        handler.removeCallbacks(restoreOrientationRunnable);

        // The connection listener is removed here rather than in onPause, so disconnections are
        // still handled while the activity is paused: popups are closed and the key-cycle flags
        // are reset.
        DraleLixControl.getInstance().getDralelixDevice().removeListener("EVENT_CONNECTION", connectionListener);
        AppLogger.logDebug("ON_DESTROY", "DISCONNECTED AND UNREGISTERED");
        // Drops a pending fade so it cannot run against views of a destroyed activity.
        handler.removeCallbacks(hideVolumeRunnable);
        super.onDestroy();
    }

    /**
     * Focus changes are ignored; immersive mode is re-applied only through hideSystemUi in
     * onResume.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
    }

    /**
    * Unregisters the signal, audio and phone listeners.
    *
    */
    @Override
    protected void onPause() {
        super.onPause();

        // Uses the same settings test as onResume, so the activity detaches from the signal
        // handler only in the case where it attached.
        if(VehicleSettings.newInstance().isLevelsOn() || VehicleSettings.newInstance().isAlertKeyOff()) {
            DraleLixControl.getInstance().canSignalHandler.setListener(null);
        }
        // Removes audioListener for all three event names it was registered under in onResume.
        DraleLixControl.getInstance().getDralelixDevice().removeListener("AudioVolume", audioListener);
        DraleLixControl.getInstance().getDralelixDevice().removeListener("AudioSource", audioListener);
        DraleLixControl.getInstance().getDralelixDevice().removeListener("EcoDriveSettings", audioListener);
        this.homeTransitionPending = false;

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // An events mask of 0 stops the telephony callbacks that onResume started.
        telephonyManager.listen(phoneStateListener, 0);
    }

    /**
    * Registers the signal, audio and phone listeners and shows the tutorial if needed.
    *
    */
    @Override
    protected void onResume() {
        super.onResume();

        // Signals reach this activity only when level popups or the key-off alert are enabled;
        // getSignalIds and onSignalValue below implement the listener side.
        if(VehicleSettings.newInstance().isLevelsOn() || VehicleSettings.newInstance().isAlertKeyOff()) {
            DraleLixControl.getInstance().canSignalHandler.setListener(this);
        }
        // audioListener tells the three event names apart by event.getName(), so one instance
        // serves all three registrations.
        DraleLixControl.getInstance().getDralelixDevice().registerListener("AudioVolume", audioListener);
        DraleLixControl.getInstance().getDralelixDevice().registerListener("AudioSource", audioListener);
        DraleLixControl.getInstance().getDralelixDevice().registerListener("EcoDriveSettings", audioListener);
        DraleLixControl.getInstance().getDralelixDevice().registerListener("EVENT_CONNECTION", connectionListener);
        TunerHelper.getInstance().refreshData("onBoardActivity onResume");
        // Asks the device for the current audio source. Any AudioSource event raises
        // audioSourceCount, which makes audioListener skip the next volume event.
        DraleLixControl.getInstance().requestAudioSource(null);

        // Re-applied on every resume so the bars stay hidden after returning from other screens.
        hideSystemUi();

        boolean tutorialShown = preferences.getBoolean("TUTORIAL_SHOWN_PREF_KEY");
        boolean disclaimerAccepted = DisclaimerHelper.isDisclaimerAccepted(this);
        // The tutorial opens if it has never been shown or if the disclaimer is not yet accepted.
        // The flag is written before launching, so returning from the tutorial with the disclaimer
        // accepted does not open it again. If the disclaimer is still refused, the tutorial opens
        // on every resume.
        if(!tutorialShown || !disclaimerAccepted){
            preferences.setBoolean("TUTORIAL_SHOWN_PREF_KEY", true);
            startActivity(new Intent(this, TutorialActivity.class));
        }
        // registering phone listener for call state changes
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Starts call-state callbacks on phoneStateListener, paired with the listen call using
        // mask 0 in onPause.
        telephonyManager.listen(phoneStateListener, 32);

        // The delayed call re-checks the orientation in showPortraitWarning, so a rotation to
        // landscape within the 350 ms shows nothing.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // wait for 350 ms to give time for OnBoardActivity to stabilize
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    showPortraitWarning();
                }
            }, 350);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop(){
        super.onStop();
    }

    /**
     * Connection events are handled on the UI thread because both branches dismiss dialogs,
     * navigate or change fields that the UI-thread code reads.
     */
    private EventListener<ConnectionStatus> connectionListener = new EventListener<ConnectionStatus>() {
        @Override
        public void onEvent(final Event<ConnectionStatus> event) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (event.getData().getState() == ConnectionState.CONNECTED) {
                    FindCarManager.getInstance(getApplicationContext()).onVehicleConnected();

                    // On connection, the deferred-disconnect and reminder flags are cleared and
                    // tyre popups are blocked until a fail-status signal other than 1 arrives.
                    // audioSourceCount becomes 1, so the first volume event after reconnecting is
                    // skipped (1 goes to 0) and later ones show the toast.
                    disconnectPending = false;
                    btReminderPending = false;
                    tyrePressureFailed = true;
                    // reset the count to also display the volume when reconnected
                    audioSourceCount = 1;
                    // reset the reference to be able to show the new dialog
                    btNotAvailableDialog = null;

                } else if (event.getData().getState() == ConnectionState.DISCONNECTED) {
                    // close the popups of the key cycle
                    if(lowFuelDialog != null){
                        // Each popup is dismissed and its reference nulled, so the next key cycle
                        // starts without stale dialogs.
                        lowFuelDialog.dismiss();
                        lowFuelDialog = null;
                    }

                    if(fuelDialog != null) {
                        fuelDialog.dismiss();
                        fuelDialog = null;
                    }

                    // Clearing keyCycleActive re-arms the fuel popup for the next connection.
                    DraleLixControl.getInstance().canSignalHandler.keyCycleActive = false;

                    if(tyreDialog != null) {
                        tyreDialog.dismiss();
                        tyreDialog = null;
                    }

                    // Clearing keyCycleDone re-arms the tyre popup for the next connection.
                    DraleLixControl.getInstance().canSignalHandler.keyCycleDone = false;

                    // While recording, handling is deferred; the camera dialog started in
                    // transitionViewFromCameraToHome later calls resumePendingDisconnect to run
                    // it.
                    if(!videoRecording) {
                        handleDisconnection();
                    } else {
                        disconnectPending = true;
                    }
                }
            }
        });
        }
    };

    /**
     * Chooses how the user learns about a disconnection. With the key-off alert enabled and no
     * reminder raised since the last connection, it raises the reminder, whose refresh callback
     * later shows the Bluetooth dialog and returns home. In any other case, it shows the Bluetooth
     * dialog and navigates home at once.
     */
    private void handleDisconnection() {
        AppLogger.logDebug(TAG, "vehicle has been disconnected on HU; Managing reminder popup disconnection");

        // Show the key off reminder once if enabled, otherwise the bt not available dialog and go back home
        if (VehicleSettings.newInstance().isAlertKeyOff() && !btReminderPending) {
            showBtReminderDialog(true);
        } else {
            showBtNotAvailableDialog(true);
            navigateTo(HomeFragment.class);
        }
    }

    /**
     * Acts only while still in portrait. The OK button locks the activity to sensor landscape, and
     * restoreOrientationRunnable can later release that lock.
     */
    private void showPortraitWarning() {
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(portraitWarningDialog == null) {
                // show popup to warn customer that this screen will always be
                // shown in landscape mode only.
                portraitWarningDialog = AppDialogs.showSingleButtonMessage(OnBoardActivity.this,
                    getString(R.string.portrait_warning), getString(R.string.message_ok),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        }
                    });
            } else if(!portraitWarningDialog.isShowing()) {
                portraitWarningDialog.show();
            }
        }
    }

    /**
     * Current fuel popup; the tyre popup checks it so the two never show at once.
     */
    private Dialog fuelDialog;
    /**
     * Current tyre popup; the fuel popup checks it for the same reason.
     */
    private Dialog tyreDialog;
    /**
     * Number of AudioVolume events still to skip. Each AudioSource event adds one, and each
     * skipped volume event removes one. It starts at 1, so the first volume event after creation
     * is skipped.
     */
    private int audioSourceCount = 1;
    /**
     * Set when the key-off reminder is raised and cleared only on connection, so at most one
     * reminder appears per connection.
     */
    private boolean btReminderPending = false;

    /**
     * Runs on the UI thread through onSignalValue, and drops every signal while the device is not
     * connected. Fuel and tyre values may raise popups, the fail status gates tyre popups, and
     * speed can close the password dialog.
     */
    public void onLevelSignal(int canId, float values) {

        CanSignalHandler canSignalHandler = DraleLixControl.getInstance().canSignalHandler;
        AppLogger.logDebug("LEVEL NOTIFICATION", "CAN_Id: " + canId + ", values:" + values);
        if(DraleLixControl.getInstance().isConnected()) {
            switch(canId) {
                case Constants.CANSignal.FuelLevel:
                    boolean isLevelsOn = VehicleSettings.newInstance().isLevelsOn();
                    if(isLevelsOn) {
                        AppLogger.logDebug("LEVEL NOTIFICATION",  "FuelLevel setting ENABLED");
                        int orientation = getResources().getConfiguration().orientation;
                        // All conditions must hold for the fuel popup. The app is in the
                        // foreground, the value is at or below the fuel threshold, and no tyre
                        // popup is showing. No fuel popup has been raised in this key cycle, the
                        // activity is not finishing and not in portrait, no recording is running,
                        // and the handler is not paused.
                        if(UConnectApp.isAppInForeground
                                && (values <= Constants.LevelNotificationsThreshold.FuelLevelThreshold && (tyreDialog == null || !tyreDialog.isShowing()))
                                && !canSignalHandler.keyCycleActive && !isFinishing() && orientation != Configuration.ORIENTATION_PORTRAIT
                                && !videoRecording
                                && !canSignalHandler.paused) {
                            // Go button: with Waze installed, it searches for fuel and closes the
                            // popup. Otherwise, if DisplayGate allows, it opens Waze in the store.
                            // In the remaining case, it raises a password dialog kept in
                            // lowFuelDialog.
                            fuelDialog = AppDialogs.showLevelsEvent(this, R.drawable.fuel, R.string.ID_PW_020, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (WazeManager.getInstance().isInstalled()) {
                                                Log.d("LEVEL_POPUP_CREATION", "buttonGo, Waze INSTALLED");
                                                WazeManager.getInstance().searchDestination(getResources().getString(R.string.waze_search_fuel));
                                                Log.d("LEVEL_POPUP_CREATION", "Query sent: " + getResources().getString(R.string.waze_search_fuel));
                                                fuelDialog.dismiss();
                                            } else if (DisplayGate.isSafeToDisplay()) {
                                                Log.d("LEVEL_POPUP_CREATION", "buttonGo, Waze NOT INSTALLED, redirected to app store");
                                                WazeManager.getInstance().openWazeInStore();
                                            } else if (!DisplayGate.isSafeToDisplay()) {
                                                lowFuelDialog = AppDialogs.showPasswordDialog(fuelDialog.getContext(), true, null);
                                            }
                                        }
                                    }, new Refreshable() {
                                        @Override
                                        public void refresh() {

                                        }
                                    }
                            );
                            fuelDialog.show();

                            // in order to avoid multiple warnings in the same key cycle
                            canSignalHandler.keyCycleActive = true;
                            AppLogger.logDebug("LEVEL NOTIFICATION", "Fuel Level popup showing");
                            // Returning here skips the break, but nothing follows the switch, so
                            // the effect is the same.
                            return;
                        } else if(canSignalHandler.keyCycleActive) {
                            AppLogger.logDebug("LEVEL NOTIFICATION",  "Fuel Level popup already shown");
                        }
                    } else {
                        AppLogger.logDebug("LEVEL NOTIFICATION", "FuelLevel setting DISABLED");
                    }
                    break;
                case Constants.CANSignal.TyrePressureSystemFailSts:
                    // A value of exactly 1 blocks tyre popups until a later fail-status value
                    // other than 1 unblocks them.
                    AppLogger.logDebug("LEVEL NOTIFICATION", "TyrePressureSystemFailSts: " + values);
                    // set if we can show TyrePressure popup or not
                    tyrePressureFailed = (values == 1);
                    break;
                case Constants.CANSignal.VehicleSpeed:
                    // A speed below the threshold closes the password dialog raised from a level
                    // popup.
                    if(values < Constants.LevelNotificationsThreshold.VehicleSpeedKmH && lowFuelDialog != null) {
                        lowFuelDialog.dismiss();
                        lowFuelDialog = null;
                    }
                    break;
                case Constants.CANSignal.TyreInflationState: {

                    boolean showLevelPopups = VehicleSettings.newInstance().isLevelsOn();

                    // Only the significantly under-inflated and over-inflated states try to raise
                    // the popup; any other inflation state only logs.
                    if(showLevelPopups && !tyrePressureFailed) {
                        AppLogger.logDebug("LEVEL NOTIFICATION", "Level notifications setting ENABLED");

                        if (values == Constants.LevelNotificationsThreshold.Significantly_Under_Inflated_Tyre || values == Constants.LevelNotificationsThreshold.Over_Inflated_Tyre) {
                            AppLogger.logDebug("LEVEL NOTIFICATION", "Check if can show Tyre popup");

                            showTyrePressurePopup();
                        } else if (canSignalHandler.keyCycleDone) {
                            AppLogger.logDebug("LEVEL NOTIFICATION", "Tyre Pressure popup already shown");
                        }
                    } else {
                        AppLogger.logDebug("LEVEL NOTIFICATION", "Level notifications setting DISABLED");
                    }
                    break;
                }
            }
        }
    }

    /**
     * Refuses the popup under any of the listed conditions and logs which ones held. Otherwise it
     * marks the key cycle as done and shows the tyre popup.
     */
    private void showTyrePressurePopup(){

        int orientation = getResources().getConfiguration().orientation;
        CanSignalHandler canSignalHandler = DraleLixControl.getInstance().canSignalHandler;

        // the dialog should not be shown if:
        if(!UConnectApp.isAppInForeground || // app not visible
            canSignalHandler.keyCycleDone || // app already shown
            isFinishing() || // app finishing
            orientation == Configuration.ORIENTATION_PORTRAIT || // not landscape
            videoRecording || // recording in progress
            canSignalHandler.paused || // paused
                (fuelDialog != null && fuelDialog.isShowing())){ // fuel notification showing

            AppLogger.logDebug("LEVEL NOTIFICATION", "Tyre Pressure can't show: \nApp foreground: " + UConnectApp.isAppInForeground
                + "\nAlready shown: " + canSignalHandler.keyCycleDone
                + "\nActivity Finishing: " + isFinishing()
                + "\nVideo Recording: " + videoRecording
                + "\nShowing media saved: " + canSignalHandler.paused
                + "\n Fuel notification not showing" + (fuelDialog == null || !fuelDialog.isShowing())
                + "\nOrientation Portrait: " + (orientation == Configuration.ORIENTATION_PORTRAIT));
            return;
        }

        // The flag is set before the dialog is built, so further inflation signals in the same key
        // cycle are refused until a disconnection clears it.
        canSignalHandler.keyCycleDone = true;

        AppLogger.logDebug("LEVEL NOTIFICATION", "Tyre Pressure popup showing");
        // The button follows the fuel popup's order, but the Waze search is for a workshop; the
        // password dialog is again stored in lowFuelDialog so speed and disconnection can close
        // it.
        tyreDialog = AppDialogs.showLevelsEvent(OnBoardActivity.this, R.drawable.tyre, R.string.ID_PW_020b,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (WazeManager.getInstance().isInstalled()) {
                            Log.d("LEVEL_POPUP_CREATION", "buttonGo, Waze INSTALLED");
                            WazeManager.getInstance().searchDestination(getResources().getString(R.string.waze_search_workshop));
                            Log.d("LEVEL_POPUP_CREATION", "Query sent: " + getResources().getString(R.string.waze_search_workshop));
                            tyreDialog.dismiss();
                        } else if(DisplayGate.isSafeToDisplay()) {
                            Log.d("LEVEL_POPUP_CREATION", "buttonGo, Waze NOT INSTALLED, redirected to app store");
                            WazeManager.getInstance().openWazeInStore();
                        } else if (!DisplayGate.isSafeToDisplay()){
                            lowFuelDialog = AppDialogs.showPasswordDialog(tyreDialog.getContext(), true, null);
                        }
                    }
                },
                new Refreshable() {
                    @Override
                    public void refresh() {
                    }
                }
        );
        tyreDialog.show();
    }

    /**
     * Toggled by onClick and set directly by setMenuOpen and setMenuCloseState; onBackPressed
     * reads it to decide whether back closes the menu.
     */
    private boolean menuOpen = false;
    /**
     * Non-null while a key-off reminder exists; the reference is kept until the reminder's refresh
     * callback clears it.
     */
    private Dialog btReminderDialog = null;

    /**
    * Creates and shows the key off reminder dialog.
    *
    * @param show   Boolean that shows the dialog if True.
    */
    public void showBtReminderDialog(boolean show) {
        // Does nothing when show is false or a reminder already exists. btReminderPending is set
        // before the dialog is built, so handleDisconnection skips the reminder on later
        // disconnections until a reconnection clears it.
        if (show) {
            AppLogger.logDebug("OnBoardActivity", "going to show bt not available dialog");
            if (btReminderDialog == null) {
                btReminderPending = true;
                // When the reminder finishes, the Bluetooth-unavailable dialog follows, the screen
                // returns home, and the reference is cleared so a later disconnection can build a
                // new reminder.
                btReminderDialog = AppDialogs.showKeyOffEvent(this, new Refreshable() {
                    @Override
                    public void refresh() {
                        showBtNotAvailableDialog(true);
                        navigateTo(HomeFragment.class);
                        btReminderDialog = null;
                    }
                });
                btReminderDialog.show();
            }
        }
    }

    /**
     * Volume overlay raised by touch gestures; while it shows, audioListener leaves the toast
     * alone.
     */
    private Dialog touchDialog=null;

    /**
    * Creates a dialog that shows on disconnect.
    *
    * @param show   Boolean that creates the dialog if True.
    */
    public void showBtNotAvailableDialog(boolean show) {
        // Builds the dialog only when no reference is held, so repeated disconnections do not
        // stack dialogs; the refresh callback and a reconnection both clear the reference.
        if (show) {
            AppLogger.logDebug("OnBoardActivity", "going to show bt not available dialog");
            if (btNotAvailableDialog == null) {
                btNotAvailableDialog = AppDialogs.showBluetoothUnavailable(this,
                        new Refreshable() {
                            @Override
                            public void refresh() {
                                btNotAvailableDialog = null;
                            }
                        });
            }
        }
    }

    /**
     * Tells the user that no location is available (the home screen's weather needs one).
     */
    public void setLocationWarningVisible(boolean visible) {
        // Only true has an effect: it navigates by the tag given in the no-location message
        // string; false does nothing.
        if (visible) {
            navigateToTag(getString(R.string.message_no_location));
        }
    }

    /**
     * Runs a disconnection that was deferred during recording, only once. It is called when the
     * recording dialog in transitionViewFromCameraToHome starts.
     */
    public void resumePendingDisconnect() {
        // The flag is cleared before the handling runs, so a second call does nothing.
        if (disconnectPending) {
            disconnectPending = false;
            handleDisconnection();
        }
    }

    @Override
    public void onClick(View v) {
        // Opening stores the current fragment and opens MenuFragment with that fragment's index,
        // for example 2 for RadioTunerFragment or -1 for an unknown class. Closing returns to the
        // stored fragment and restores its icon.
        if (v.getId() == R.id.menu_button) {
            menuOpen = !menuOpen;
            AppLogger.logDebug("abcdefghi", menuOpen + ", " + (currentFragment != null) + ", " + String.valueOf(currentFragment));
            if (menuOpen) {
                setButtonImage(menuButton, R.drawable.menu_btn_close);
                currentFragment = getCurrentFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("ARGUMENT_KEY_SELCTED_INDEX", indexOfFragment(currentFragment));
                navigateTo(MenuFragment.class, bundle);
            } else {
                setButtonImage(menuButton, R.drawable.menu_btn_drive_view);
                if(currentFragment != null) {
                    navigateTo(currentFragment.getClass());
                    updateMenuIcon(currentFragment);
                }
            }

            // The button stays disabled for 250 ms, so a quick double tap cannot toggle the menu
            // twice while the fragment switch is in progress.
            menuButton.setEnabled(false);
            menuButton.postDelayed(new Runnable() {

                @Override
                public void run() {
                    menuButton.setEnabled(true);
                }
            }, 250);
        }
    }

    /**
     * A volume equal to the shown one does nothing. A change cancels the pending fade, updates
     * text and bar, and reschedules the fade. For example, going from 12 to 15 shows "15" with the
     * bar at 15 of 40, and the toast starts fading 2 s later over 300 ms.
     */
    private void updateVolumeToast(int newVolume) {
        if(volume != newVolume) {
            volume = newVolume;
            handler.removeCallbacks(hideVolumeRunnable);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    volumeText.setText("" + volume);
                    volumeProgress.setProgress(volume);

                    handler.postDelayed(hideVolumeRunnable, 2000);

                    if(volumeToast.getAlpha() == 0) {
                        volumeToast.animate().alpha(1).setDuration(300).start();
                    }
                }
            });
        }
    }

    /**
     * Volume events are skipped while the overlay shows or while audioSourceCount is positive. For
     * example, two AudioSource events from 0 give 2, so the next two volume events are dropped and
     * the third shows. The volume is read from the payload bytes as a two-byte integer.
     */
    private EventListener<DralelixPayload> audioListener = new EventListener<DralelixPayload>() {

        @Override
        public void onEvent(final Event<DralelixPayload> event) {
            if(event != null) {
                if(event.getName().equalsIgnoreCase("AudioVolume")) {
                    if(touchDialog == null || !touchDialog.isShowing()) {
                        // volume events following an audio source change are skipped
                        if(audioSourceCount <= 0) {
                            audioSourceCount = 0;
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    updateVolumeToast(ByteUtils.twoByteArrToInt(event.getData().getBytes()));
                                }
                            });
                        } else {
                            audioSourceCount--;
                        }
                    }
                } else if(event.getName().equalsIgnoreCase("AudioSource")) {
                    audioSourceCount++;
                } else if(event.getName().equalsIgnoreCase("EcoDriveSettings")) {
                    int ecoDriveSettings = DraleLixControl.getInstance().getEcoDriveSettings();
                    AppLogger.logDebug("ECODRIVESETTINGS", "3 - OnBoardActivity");
                    // For either cloud-saving eco-drive mode with no user logged in, a warning is
                    // shown and the setting is switched to USB_SAVE_FILE on the UI thread.
                    if(ecoDriveSettings == Constants.EcoDriveSettings.USB_CLOUD_SAVE_FILE || ecoDriveSettings == Constants.EcoDriveSettings.CLOUD_SAVE_FILE) {
                        if(!DraleLixControl.getInstance().isLoggedIn()) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    AppLogger.logDebug("ECODRIVESETTINGS", "showing dialog");
                                    AppDialogs.showSingleButtonMessage(OnBoardActivity.this, getString(R.string.no_eco_drive_user_warning),
                                            getString(R.string.message_ok), null);
                                    DraleLixControl.getInstance().setEcoDriveSettings(Constants.EcoDriveSettings.USB_SAVE_FILE, null);
                                }
                            });
                        } else {
                            AppLogger.logDebug("ECODRIVESETTINGS", "3 - ecoDriveUser logged. No need to display popup.");
                        }
                    }
                }
            }
        }
    };

    /**
     * Sets what the activity does when the back button is pressed.
     */
    @Override
    public void onBackPressed() {
        // Back is handled only while the device is not connected; while connected, the press is
        // consumed with no action. The registry gets the first chance, then an open menu is closed
        // through the menu button's own click path, and only then does the default behaviour run.
        if (DraleLixControl.getInstance().getDralelixDevice().connectionStatus().getState() != ConnectionState.CONNECTED) {
            boolean handled = ListenerRegistry.getInstance().dispatchBackPressed();
            if (!handled) {
                if (menuOpen) {
                    menuButton.performClick();
                } else {
                    super.onBackPressed();
                }
            }
        }

    }

    /**
     * Hides the system navigation bar and status bar.
     */
    public void hideSystemUi() {
        // FLAG_FULLSCREEN hides the status bar at window level, and sticky immersive mode lets a
        // swipe bring the bars back briefly before they hide again.
        View decorView = getWindow().getDecorView();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Hide navigation and status bars in sticky immersive mode
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Sets the onClick Listener for the back button.
     *
     * @param ocl
     */
    public void setBackButtonListener(View.OnClickListener ocl) {
        // Passing null removes click handling, which the navigateTo overloads do on each switch.
        backButton.setOnClickListener(ocl);
    }

    /**
     * Delegates unchanged; the currentFragment field here is updated only in onCreate and onClick.
     */
    @Override
    protected void setCurrentFragment(Fragment current) {
        super.setCurrentFragment(current);
    }

    /**
     * A setter method used to show/hide the first menu button.
     *
     * @param visible   Boolean that shows the button if True,
     *                  hides it if False.
     */
    public void setFirstMenuVisible(boolean visible) {
        // Toggles the holder, so the button keeps its listener while hidden.
        setViewVisible(visible, menuFirstButtonHolder);
    }

    /**
     * Navigates to a new Fragment with the given Class name by replacing the current on in the UI.
     *
     * @param fromClass Class name of the Fragment to be opened.
     * @param args      Arguments passed to the Fragment.
     */
    @Override
    public void navigateTo(Class<? extends Fragment> fromClass, Bundle args) {
        // Unlike navigateTo(Class), this path has no same-class check, so onClick always opens a
        // fresh MenuFragment with its arguments.
        setFirstButtonListener((View.OnClickListener)null);
        setFirstMenuVisible(false);
        setSecondButtonListener((View.OnClickListener)null);
        setSecondMenuVisible(false);
        setBackButtonListener((View.OnClickListener)null);
        setBackButtonVisible(false);
        super.navigateTo(fromClass, args);
    }

    /**
     * Getter method that returns the menu button.
     *
     * @return Menu button View.
     */
    public ImageButton getMenuButton() {
        return menuButton;
    }

    /**
     * A setter method used to open/close the menu button.
     *
     * @param open Boolean that shows the close icon if True,
     *             the drive view icon if False.
     */
    public void setMenuOpen(boolean open) {
        // Changes only the flag and the image; no navigation happens, unlike a tap handled by
        // onClick.
        menuOpen = open;
        setButtonImage(menuButton, open ? R.drawable.menu_btn_close : R.drawable.menu_btn_drive_view);
    }

    /**
     * A generic method that sets the image of the button that is passed
     * based on the image resource id.
     *
     * @param menuButton Button to change.
     * @param resId      Resource Id of the image button to change to.
     */
    private void setButtonImage(ImageButton menuButton, int resId) {
        // Same effect as setButtonIcon.
        menuButton.setImageResource(resId);
    }

    /**
     * A setter method used to show/hide the back button.
     *
     * @param visible Boolean that shows the back button if True,
     *                hides the back button if False.
     */
    public void setBackButtonVisible(boolean visible) {
        setViewVisible(visible, backButton);
    }

    /**
     * Set the image resource of a button passed in.
     *
     * @param menuButton    Button to be changed.
     * @param resId         Resource Id of the image button to change to.
     */
    private void setButtonIcon(ImageButton menuButton, int resId) {
        menuButton.setImageResource(resId);
    }

    /**
     * Set the image resource of the back button.
     *
     * @param resId     Resource Id of the image button to change to.
     */
    public void setBackButtonIcon(int resId) {
        setButtonIcon(backButton, resId);
    }

    /**
     * Set the image resource of the menu button.
     *
     * @param resId     Resource Id of the image button to change to.
     */
    public void setMenuIcon(int resId) {
        setButtonIcon(menuButton, resId);
    }

    /**
     * Turning recording off does not run a deferred disconnection; that waits for
     * resumePendingDisconnect. The timeout manager is enabled exactly while recording.
     */
    public void setVideoRecording(boolean recording) {
        this.videoRecording = recording;
        DialogTimeoutManager.getInstance().setEnabled(this.videoRecording);
    }

    /**
     * Sets the onClick Listener for the first menu button.
     *
     * @param ocl
     */
    public void setFirstButtonListener(View.OnClickListener ocl) {
        menuFirstButton.setOnClickListener(ocl);
    }

    /**
     * Set the image resource of the first menu button.
     *
     * @param resId     Resource Id of the image button to change to.
     */
    public void setFirstButtonIcon(int resId) {
        setButtonIcon(menuFirstButton, resId);
    }

    /**
     * A setter method used to show/hide the second menu button.
     *
     * @param visible   Boolean that shows the button if True,
     *                  hides it if False.
     */
    public void setSecondMenuVisible(boolean visible) {
        setViewVisible(visible, menuSecondButtonHolder);
    }

    /**
     * Sets the onClick Listener for the second menu button.
     *
     * @param ocl   onClickListener for the second button.
     */
    public void setSecondButtonListener(View.OnClickListener ocl) {
        menuSecondButton.setOnClickListener(ocl);
    }

    /**
     * Set the image resource of the second menu button.
     *
     * @param resId     Resource Id of the image button to change to.
     */
    public void setSecondButtonIcon(int resId) {
        setButtonIcon(menuSecondButton, resId);
    }

    /**
     * Updates the menu button icon based on the given Fragment.
     *
     * @param currentFrag Currently opened Fragment.
     */
    public void updateMenuIcon(Fragment currentFrag) {
        // Icons follow the same grouping as indexOfFragment, and the two should change together.
        // Subclasses of BaseSearchFragment and SettingsFragment match through instanceof, while an
        // unmatched class leaves the icon as it is. The argument must be non-null because getClass
        // is called on it.
        if(currentFrag.getClass() == HomeFragment.class) {
            setButtonIcon(menuButton, R.drawable.menu_btn_drive_view);
        } else if(currentFrag.getClass() == MediaPlayerFragment.class ||
                currentFrag.getClass() == BrowseContainerFragment.class ||
                currentFrag.getClass().isAssignableFrom(BaseSearchFragment.class) ||
                currentFrag instanceof BaseSearchFragment ||
                currentFrag.getClass() == BaseSearchFragment.class) {
            setButtonIcon(menuButton, R.drawable.media_bottom_menu_icon);
        } else if(currentFrag.getClass() == RadioTunerFragment.class) {
            setButtonIcon(menuButton, R.drawable.radio_bottom_menu_icon);
        } else if(currentFrag.getClass() == PhonebookFragment.class) {
            setButtonIcon(menuButton, R.drawable.telephone_bottom_menu_icon);
        } else if( currentFrag.getClass() == MyCarFragment.class ||
                currentFrag.getClass() == MyCarCustomerCareFragment.class ||
                currentFrag.getClass() == MyCarRoadAssistanceFragment.class ||
                currentFrag.getClass() == MyCarDictionaryFragment.class ||
                currentFrag.getClass() == WarningDetailFragment.class ||
                currentFrag.getClass() == WarningDetailFragment.class) {
            setButtonIcon(menuButton, R.drawable.mycar_bottom_menu_icon);
        } else if(currentFrag.getClass() == OnBoardSettingsFragment.class ||
                currentFrag.getClass().isAssignableFrom(SettingsFragment.class) ||
                currentFrag instanceof SettingsFragment) {
            setButtonIcon(menuButton, R.drawable.settings_bottom_menu_icon);
        } else if(currentFrag.getClass() == MediaAppsFragment.class) {
            setButtonIcon(menuButton, R.drawable.ic_recent_media_menu_bar);
        } else if(currentFrag.getClass() == MapAppsFragment.class) {
            setButtonIcon(menuButton, R.drawable.ic_recent_map_menu_bar);
        }
    }

    /**
     * Maps a fragment to its menu position: 0 for null or home, then 1 for media, 2 for radio, 3
     * for phone, 4 for my car, 5 for settings, 6 for media apps and 7 for map apps; any other
     * class gives -1.
     */
    private int indexOfFragment(Fragment currentFrag) {
        if (currentFrag == null) {
            return 0;
        }
        if (currentFrag.getClass() == HomeFragment.class) {
            return 0;
        } else {
            if (currentFrag.getClass() == MediaPlayerFragment.class ||
                    currentFrag.getClass() == BrowseContainerFragment.class ||
                    currentFrag.getClass().isAssignableFrom(BaseSearchFragment.class) ||
                    currentFrag instanceof BaseSearchFragment ||
                    currentFrag.getClass() == BaseSearchFragment.class) {
                return 1;
            } else if (currentFrag.getClass() == RadioTunerFragment.class) {
                return 2;
            } else if (currentFrag.getClass() == PhonebookFragment.class) {
                return 3;
            } else if (currentFrag.getClass() == MyCarFragment.class ||
                    currentFrag.getClass() == MyCarCustomerCareFragment.class ||
                    currentFrag.getClass() == MyCarRoadAssistanceFragment.class ||
                    currentFrag.getClass() == MyCarDictionaryFragment.class ||
                    currentFrag.getClass() == WarningDetailFragment.class ||
                    currentFrag.getClass() == WarningDetailFragment.class) {
                return 4;
            } else if (currentFrag.getClass() == OnBoardSettingsFragment.class ||
                    currentFrag.getClass().isAssignableFrom(SettingsFragment.class) ||
                    currentFrag instanceof SettingsFragment) {
                return 5;
            } else if (currentFrag.getClass() == MediaAppsFragment.class) {
                return 6;
            } else if (currentFrag.getClass() == MapAppsFragment.class) {
                return 7;
            } else {
                return -1;
            }
        }
    }


    /**
     * The open state uses ic_close, while setMenuOpen uses menu_btn_close for the same state.
     */
    public void setMenuCloseState(boolean openMainMenu) {
        this.menuOpen = openMainMenu;
        if (this.menuOpen) {
            setButtonIcon(menuButton, R.drawable.ic_close);
        } else {
            setButtonIcon(menuButton, R.drawable.menu_btn_drive_view);
        }
    }

    /**
     * Getter method for the home transition pending flag.
     *
     * @return True if a transition to home is pending.
     */
    public boolean isHomeTransitionPending() {
        // Reset to false in onPause, so it reflects only the current resumed session.
        return homeTransitionPending;
    }

    /**
     * Sets the home transition pending flag.
     *
     */
    public void setHomeTransitionPending(boolean isTransitionPending) {
        this.homeTransitionPending = isTransitionPending;
    }

    /**
     * Always replaces the fragment. It clears the optional buttons, re-enables the menu button and
     * reattaches this activity as its listener in case a fragment replaced it.
     */
    @Override
    public void navigateTo(final Fragment toFragment) {
        setFirstButtonListener((View.OnClickListener)null);
        setFirstMenuVisible(false);
        setSecondButtonListener((View.OnClickListener)null);
        setSecondMenuVisible(false);
        setBackButtonListener((View.OnClickListener)null);
        setBackButtonVisible(false);
        menuButton.setEnabled(true);
        menuButton.setOnClickListener(this);
        super.navigateTo(toFragment);
    }

    /**
    * A generic method that controls the visibility of the View
    * accordingly depending on the boolean passed in.
    *
    * @param visible
    * @param view
    */
    private void setViewVisible(boolean visible, View view) {
        // INVISIBLE keeps the view's layout space, so hiding a button does not shift the rest of
        // the bar.
        if(visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The menu button is restored before the same-class check, so it is re-enabled even when
     * navigation is skipped. The check uses the exact class, so a subclass of the current fragment
     * still navigates.
     */
    @Override
    public void navigateTo(Class<? extends Fragment> fromClass) {
        menuButton.setEnabled(true);
        menuButton.setOnClickListener(this);
        if(getCurrentFragment() != null && (getCurrentFragment().getClass().equals(fromClass))) {
            return;
        }
        setFirstButtonListener((View.OnClickListener)null);
        setFirstMenuVisible(false);
        setSecondButtonListener((View.OnClickListener)null);
        setSecondMenuVisible(false);
        setBackButtonListener((View.OnClickListener)null);
        setBackButtonVisible(false);
        super.navigateTo(fromClass);
    }

    /**
     * Fixed list of signal ids requested by this listener.
     */
    @Override
    public List<Integer> getSignalIds() {
        return CAN_IDS;
    }

    @Override
    public void onSignalValue(final int canId , final float value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onLevelSignal(canId, value);
            }
        });
    }

    /**
     * Has no overrides of its own; onResume registers it with the telephony service and onPause
     * unregisters it.
     */
    private CallStateListener phoneStateListener = new CallStateListener() {
    };

    @Override
    protected int getContainerId() {
        // Fragments are placed in the main_content view of layout_main_content.
        return R.id.main_content;
    }

    /**
     * Goes back to the home screen when the user leaves the camera screen and shows the
     * video recording and picture saving dialogs when requested.
     *
     * @param recordingInProgress flag to show the video recording dialog in the home screen
     * @param savingPicture       flag to show the picture saving dialog in the home screen
     */

    public void transitionViewFromCameraToHome(boolean recordingInProgress, boolean savingPicture){
        // Closes the menu state, reattaches the menu listener and returns home before any camera
        // dialog is shown over the home screen.
        AppLogger.logDebug(TAG, "on transitionViewFromCameraToHome()");
        setMenuOpen(false);
        menuButton.setOnClickListener(this);
        navigateTo(HomeFragment.class);

        // The recording dialog's onStart runs resumePendingDisconnect, so a disconnection deferred
        // during recording is handled once this dialog starts.
        if(recordingInProgress){
            CameraActionDialog cameraDialog = CameraActionDialog.createForMedia(4);
            final OnBoardActivity activity = this;
            cameraDialog.setCallback(new StartStopListener() {
                @Override
                public void onStart() {
                    activity.resumePendingDisconnect();
                }

                @Override
                public void onStop() {
                }
            });
            AppLogger.logDebug(TAG, "recording is in progress when user left the LP screen; " +
                    "Show video recorded dialog in home screen.");
            cameraDialog.show(getSupportFragmentManager(), "recordingVideoCompleted");
        }

        if(savingPicture){
            CameraActionDialog cameraDialog = CameraActionDialog.createForMedia(5);
            // Added with commitAllowingStateLoss so the transaction does not throw if the activity
            // state has already been saved.
            getSupportFragmentManager().beginTransaction().add(cameraDialog, "savingPictureSuccessful").commitAllowingStateLoss();
        }


    }


}
