/*
 * Shows the settings menu and sends each of its four rows to its own screen: units, general
 * information, level notifications and key-off reminder. Each of those screens navigates back
 * here.
 */
package com.torlelor.uconnectmobile.carservice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.UConnectApp;
import com.torlelor.uconnectmobile.settings.NavigableFragment;

public class SettingsListFragment extends NavigableFragment
        implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_list, container, false);

        // The fragment itself is the click listener for all four rows, so onClick tells them apart
        // by view id.
        view.findViewById(R.id.setting_unit_measurement).setOnClickListener(this);
        view.findViewById(R.id.setting_general_info).setOnClickListener(this);
        view.findViewById(R.id.setting_level_notification).setOnClickListener(this);
        view.findViewById(R.id.setting_reminder_alert).setOnClickListener(this);

        return view;
    }

    @Override
    public String getScreenTitle() {
        return UConnectApp.getAppContext()
                .getString(R.string.section_settings);
    }


    @Override
    public void onClick(View v) {
        // Each row id maps to one fragment class. A click on any other view falls through without
        // navigating.
        switch (v.getId()) {
            case R.id.setting_unit_measurement:
                getNavigator().navigateTo(UnitSettingsFragment.class);
                break;

            case R.id.setting_general_info:
                getNavigator().navigateTo(InformationFragment.class);
                break;

            case R.id.setting_level_notification:
                getNavigator().navigateTo(AlertSettingsFragment.class);
                break;

            case R.id.setting_reminder_alert:
                getNavigator().navigateTo(KeyOffSettingsFragment.class);
                break;
        }
    }
}
