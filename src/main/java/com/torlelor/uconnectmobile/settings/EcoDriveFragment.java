/*
 * Lets the user switch the eco-drive data save on or off and choose USB, cloud or both as targets.
 * The current mode is read from DraleLixControl.getEcoDriveSettings and drawn by updateState,
 * which runs when the view is built and again on each "EcoDriveSettings" event from the device.
 * User changes to the switch or the radio group reach sendMode, which writes the new mode and,
 * when a user name is stored, the credentials. The fromUser flag is what separates the two
 * directions: updateState clears it while it sets the widgets, so the listeners those changes
 * trigger send nothing back. Cloud modes require a logged-in user; without one sendMode falls back
 * to USB only.
 */
package com.torlelor.uconnectmobile.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.torlelor.uconnectmobile.toolbox.AppDialogs;
import com.selledor.ecodrive.securestore.CipherDBHandler;
import dralelix.sdk.core.events.DralelixCallbackResult;
import dralelix.sdk.core.events.DralelixPayload;
import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;
import dralelix.sdk.core.events.PlaybackEventListener;

public class EcoDriveFragment extends SettingsFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    // UI controls
    private RadioButton usbButton;
    private RadioButton cloudButton;
    private View settingsContainer;
    private SwitchCompat enableSwitch;
    /**
     * setControlsEnabled always selects exactly one of these two labels: the "on" view when
     * enabled and the "off" view when disabled.
     */
    TextView stateOnView;
    TextView stateOffView;

    /**
     * False only while updateState sets the widgets (and before its first run), and sendMode sends
     * nothing while it is false.
     */
    private boolean fromUser;

    // Move back to the OnBoard settings list
    private void returnToOnBoardList() {
        // Reached from the back button listener set in onCreateView.
        getNavigator().navigateTo(OnBoardSettingsFragment.class);
    }

    /**
     * Maps the checked buttons to a mode: both checked gives USB_CLOUD_SAVE_FILE, only USB gives
     * USB_SAVE_FILE, only cloud gives CLOUD_SAVE_FILE, and with neither checked nothing is sent.
     */
    private void applySelectedMode() {
        if (usbButton.isChecked() && cloudButton.isChecked()) {
            sendMode(Constants.EcoDriveSettings.USB_CLOUD_SAVE_FILE);
        } else if (usbButton.isChecked()) {
            sendMode(Constants.EcoDriveSettings.USB_SAVE_FILE);
        } else if (cloudButton.isChecked()) {
            sendMode(Constants.EcoDriveSettings.CLOUD_SAVE_FILE);
        }
    }

    // Updates the user interface so that it represents the current settings.
    private void updateState() {
        AppLogger.logDebug("ECODRIVESETTINGS","updateState called");
        fromUser = false;
        // A setting that matches none of the cases leaves the widgets as they are, but fromUser is
        // still set back to true below.
        switch (DraleLixControl.getInstance().getEcoDriveSettings()) {
            case Constants.EcoDriveSettings.DISABLED_SAVE_FILE: {
                AppLogger.logDebug("ECODRIVESETTINGS", "status DISABLED_SAVE_FILE");
                // Unchecking the switch fires its listener, which calls setControlsEnabled(false);
                // the call on the next line still greys the controls when the switch was already
                // off. Neither call sends anything, because fromUser is false here.
                enableSwitch.setChecked(false);
                setControlsEnabled(false); 
                break;
            }
            case Constants.EcoDriveSettings.USB_SAVE_FILE: {
                AppLogger.logDebug("ECODRIVESETTINGS", "status USB_SAVE_FILE");
                setControlsEnabled(true);
                usbButton.setChecked(true);
                AppLogger.logDebug("ECODRIVESETTINGS","usbBox.setChecked "+usbButton.isChecked());
                cloudButton.setChecked(false);
                // The switch is only changed when it is off; its listener then only re-enables the
                // controls, as fromUser is false.
                if (!enableSwitch.isChecked()) {
                    enableSwitch.setChecked(true);
                }
                break;
            }
            case Constants.EcoDriveSettings.CLOUD_SAVE_FILE: {
                AppLogger.logDebug("ECODRIVESETTINGS", "status CLOUD_SAVE_FILE");
                setControlsEnabled(true);
                usbButton.setChecked(false);
                AppLogger.logDebug("ECODRIVESETTINGS","usbBox.setChecked "+usbButton.isChecked());
                cloudButton.setChecked(true);
                if (!enableSwitch.isChecked()) {
                    enableSwitch.setChecked(true);
                }
                break;
            }
            case Constants.EcoDriveSettings.USB_CLOUD_SAVE_FILE: {
                AppLogger.logDebug("ECODRIVESETTINGS", "status USB_CLOUD_SAVE_FILE");
                setControlsEnabled(true);
                usbButton.setChecked(true);
                AppLogger.logDebug("ECODRIVESETTINGS","usbBox.setChecked "+usbButton.isChecked());
                cloudButton.setChecked(true);
                if (!enableSwitch.isChecked()) {
                    enableSwitch.setChecked(true);
                }
                break;
            }
        }
        // From here on, widget changes count as user actions and are sent to the device again.
        fromUser = true;
    }

    // Listener
    private EventListener<DralelixPayload> ecoDriveListener = new EventListener<DralelixPayload>() {
        // The payload is not read; updateState takes the mode from DraleLixControl instead, on the
        // activity's thread so the views can be changed.
        @Override
        public void onEvent(Event<DralelixPayload> event) {
            if (event != null) {
                if ((event.getName()).equalsIgnoreCase("EcoDriveSettings")) {
                    AppLogger.logDebug("ECODRIVESETTINGS", "2 - received EcoDriveSettings command");
                    runOnActivityThread(new Runnable() {
                        @Override
                        public void run() {
                    AppLogger.logDebug("ECODRIVESETTINGS", "2 - calling updateState");
                            updateState();
                        }
                    });
                }
            }
        }
    };

    /**
     * Fires for any change in the group, including those made by updateState; sendMode drops those
     * while fromUser is false.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checked) {
        applySelectedMode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_eco_drive, container, false);

        RadioGroup ecoState = (RadioGroup) view.findViewById(R.id.settings_eco_state);
        // The group listener is attached before updateState runs below, so the first drawing of
        // the state also passes through it with fromUser false.
        ecoState.setOnCheckedChangeListener(this);

        usbButton = (RadioButton) view.findViewById(R.id.settings_item_state_usb);
        cloudButton = (RadioButton) view.findViewById(R.id.settings_item_state_cloud);
        settingsContainer = view.findViewById(R.id.settings_container);

        stateOnView = (TextView) view.findViewById(R.id.settings_item_state_on);
        stateOffView = (TextView) view.findViewById(R.id.settings_item_state_off);

        enableSwitch = (SwitchCompat) view.findViewById(R.id.settings_item_enable_switch);
        // Every change enables or disables the controls. When the user turns the switch on, a
        // default target is chosen and sent: cloud if a user is logged in, otherwise USB. When the
        // user turns it off, setControlsEnabled(false) sends DISABLED_SAVE_FILE through sendMode.
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setControlsEnabled(isChecked);
                if (isChecked && fromUser) {
                    if (DraleLixControl.getInstance().isLoggedIn()) {
                        usbButton.setChecked(false);
                        AppLogger.logDebug("ECODRIVESETTINGS","usbBox.setChecked "+usbButton.isChecked());
                        cloudButton.setChecked(true);
                    } else {
                        usbButton.setChecked(true);
                        AppLogger.logDebug("ECODRIVESETTINGS","usbBox.setChecked "+usbButton.isChecked());
                        cloudButton.setChecked(false);
                    }
                    applySelectedMode();
                }
            }
        });

        // Draws the stored setting before the device's reply arrives and sets fromUser to true at
        // its end.
        updateState();

        ((OnBoardActivity) getActivity()).setBackButtonVisible(true);
        ((OnBoardActivity) getActivity()).setBackButtonIcon(R.drawable.radio_shape);
        ((OnBoardActivity) getActivity()).setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnBoardActivity) getActivity()).setBackButtonVisible(false);
                ((OnBoardActivity) getActivity()).setFirstMenuVisible(false);
                ((OnBoardActivity) getActivity()).setSecondMenuVisible(false);
                returnToOnBoardList();
            };
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Matches the single registration in onViewCreated, so no later event calls updateState on
        // a view that no longer exists.
        DraleLixControl.getInstance().getDralelixDevice().removeListener("EcoDriveSettings", ecoDriveListener);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered before the request so the device's reply, delivered as an "EcoDriveSettings"
        // event, reaches updateState.
        DraleLixControl.getInstance().getDralelixDevice().registerListener("EcoDriveSettings", ecoDriveListener);

        // The callback only logs; the UI is updated by the event listener, not by this response.
        DraleLixControl.getInstance().requestEcoDriveSettings(new PlaybackEventListener() {
            @Override
            public void onResponseReceived(DralelixCallbackResult value) {
                // we can ignore the returned value, we received
                // the settings from the car response event
                AppLogger.logDebug("ECODRIVESETTINGS", "sendGetEcoDriveSettings responseReceived - Key:"+value.getEntry().getKey()+" value:"+value.getEntry().getValue());
            }

            @Override
            public void onErrorReceived(DralelixCallbackResult value) {
                AppLogger.logDebug("ECODRIVESETTINGS", "sendGetEcoDriveSettings onErrorReceived");
            }
        });
    }

    /**
     * Besides greying the container to 30% opacity and turning off both buttons, disabling also
     * sends DISABLED_SAVE_FILE, which sendMode passes on only when fromUser is true.
     */
    private void setControlsEnabled(boolean enabled) {
        if (enabled) {
            stateOnView.setSelected(true);
            stateOffView.setSelected(false);
            usbButton.setEnabled(true);
            cloudButton.setEnabled(true);
            settingsContainer.setAlpha(1);
        } else {
            stateOnView.setSelected(false);
            stateOffView.setSelected(true);
            usbButton.setEnabled(false);
            cloudButton.setEnabled(false);
            sendMode(Constants.EcoDriveSettings.DISABLED_SAVE_FILE);
            settingsContainer.setAlpha(0.3f);
        }
    }

    /**
     * Every write is gated by fromUser, so calls made during updateState have no effect. Cloud
     * modes without a logged-in user show a warning, switch the buttons to USB only and send
     * USB_SAVE_FILE instead, returning before any credentials are sent. For example,
     * CLOUD_SAVE_FILE while logged out results in USB_SAVE_FILE being sent.
     */
    private void sendMode(int mode) {
        AppLogger.logDebug("ECODRIVESETTINGS", "setNewSettings: fromUser = " + fromUser + ", value = " + mode);
        if (fromUser) {
            if ((mode == Constants.EcoDriveSettings.USB_CLOUD_SAVE_FILE) || (mode == Constants.EcoDriveSettings.CLOUD_SAVE_FILE)) {
                // CHECK IF THERE'S SOME USER LOGGED
                if (!DraleLixControl.getInstance().isLoggedIn()) {
                    AppDialogs.showSingleButtonMessage(getActivity(), getString(R.string.no_eco_drive_user_warning), getString(R.string.message_ok), null);
                    usbButton.setChecked(true);
                    AppLogger.logDebug("ECODRIVESETTINGS","usbBox.setChecked "+usbButton.isChecked());
                    cloudButton.setChecked(false);
                    DraleLixControl.getInstance().setEcoDriveSettings(Constants.EcoDriveSettings.USB_SAVE_FILE, null);
                    return;
                }
            }

            // Any other mode, DISABLED_SAVE_FILE included, is sent exactly as given, with no
            // callback.
            DraleLixControl.getInstance().setEcoDriveSettings(mode, null);

            // set the name
            String fiatId = CipherDBHandler.getInstance().getUserData().get("fiatID");
            // Credentials are sent after every mode written here, but only when the stored
            // user-data entry exists and is not blank after trimming; both callback results are
            // ignored.
            if (fiatId != null && fiatId.trim().length() > 0) {
                DraleLixControl.getInstance().setEcoDriveCredentials(fiatId,
                        new PlaybackEventListener() {

                            @Override
                            public void onResponseReceived(DralelixCallbackResult arg0) {
                                // no need to inform user
                            }

                            @Override
                            public void onErrorReceived(DralelixCallbackResult arg0) {
                                // no need to inform user
                            }
                      
                });
            }
        }
    }

}
