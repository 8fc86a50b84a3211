/*
 * Shows a settings screen with one switch that mirrors and updates the key-off reminder flag kept
 * in VehicleSettings. The stored value is applied before the change listener is attached. Each
 * later toggle saves and logs the new value, and back navigation returns to SettingsListFragment.
 */
package com.torlelor.uconnectmobile.carservice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.UConnectApp;
import com.torlelor.uconnectmobile.settings.NavigableFragment;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.torlelor.uconnectmobile.toolbox.VehicleSettings;

public class KeyOffSettingsFragment extends NavigableFragment {

    private VehicleSettings appSettings;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings_key_off, container, false);

        TextView enableKeyOff = (TextView) view.findViewById(R.id.settings_enable_key_off);
        TextView infoText = (TextView) view.findViewById(R.id.settings_key_off_description);
        final Switch keyOffSwitch = (Switch) view.findViewById(R.id.simple_switch_key_off);
        appSettings = VehicleSettings.newInstance();

        // Set before the listener is attached, so restoring the saved state does not call
        // setAlertKeyOff.
        boolean setting = appSettings.isAlertKeyOff();
        keyOffSwitch.setChecked(setting);

        keyOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each user toggle is written immediately; nothing is saved when the screen
                // closes.
                appSettings.setAlertKeyOff(isChecked);
                AppLogger.logDebug("REMINDER_ALERT_SETTING", "Reminder Alert setting boolean value: " + isChecked);
            }
        });
        return view;
    }

    @Override
    public String getScreenTitle() {
        return UConnectApp.getAppContext()
                .getString(R.string.ID_PW_016);

    }

    @Override
    public boolean allowsBack() {
        // Back goes explicitly to the settings list; each sub-settings screen does the same.
        getNavigator().navigateTo(SettingsListFragment.class);
        return true;
    }
}
