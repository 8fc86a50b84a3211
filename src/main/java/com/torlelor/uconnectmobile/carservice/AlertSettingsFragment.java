/*
 * Shows a settings screen with one switch that mirrors and updates the level-notification flag
 * kept in VehicleSettings. The switch is set from isLevelsOn before its listener is attached. Each
 * later toggle stores the new value and logs it, and back navigation returns to
 * SettingsListFragment.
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

public class AlertSettingsFragment extends NavigableFragment  {
    /**
     * Reassigned on every onCreateView, so it always refers to the switch in the most recently
     * inflated layout.
     */
    public Switch alertSwitch;
    private VehicleSettings appSettings;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings_alert, container, false);

        TextView enableKeyOff = (TextView) view.findViewById(R.id.settings_enable_key_off);
        TextView infoText = (TextView) view.findViewById(R.id.settings_alert_description);
        alertSwitch = (Switch) view.findViewById(R.id.simple_switch_alert);
        appSettings = VehicleSettings.newInstance();

        // The saved flag is applied before the listener exists, so this initial setChecked does
        // not trigger setLevelsStatus and write the stored value straight back.
        boolean setting = appSettings.isLevelsOn();
        alertSwitch.setChecked(setting);

        alertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each user toggle is saved immediately; there is no separate confirm or save step
                // on this screen.
                appSettings.setLevelsStatus(isChecked);
                AppLogger.logDebug("LEVEL_NOTIFICATION_SETTING", "Level notification setting boolean value: " + isChecked);
            }
        });
        return view;
    }

    @Override
    public String getScreenTitle() {
        return UConnectApp.getAppContext()
                .getString(R.string.ID_PW_015);

    }

    @Override
    public boolean allowsBack() {
        // Back goes explicitly to the settings list rather than relying on the back stack, and the
        // method then reports true.
        getNavigator().navigateTo(SettingsListFragment.class);
        return true;
    }
}
