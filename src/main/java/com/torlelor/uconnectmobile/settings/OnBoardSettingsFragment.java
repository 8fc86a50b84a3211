/*
 * Lists the on-board settings pages by title and opens the page a row stands for. The titles come
 * from the settings_array string resource and are shown through a SettingsAdapter. A tap is routed
 * by the row's position alone, so the order of the array decides which fragment each row opens.
 */
package com.torlelor.uconnectmobile.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.adapters.SettingsAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OnBoardSettingsFragment extends SettingsFragment {
    /**
     * Kept as a field so onViewCreated can fill the list that onCreateView found.
     */
    private ListView settingsList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_on_board, container, false);

        settingsList = (ListView) view.findViewById(R.id.settings_list);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<String> items = new ArrayList<>();
        // The resource array is copied into an ArrayList because Arrays.asList returns a
        // fixed-size list.
        items.addAll(Arrays.asList(getResources().getStringArray(R.array.settings_array)));
        SettingsAdapter adapter = new SettingsAdapter(getContext(),items);
        settingsList.setAdapter(adapter);
        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 3 open radio volume, audio, screen saver and eco drive; any other
                // position does nothing.
                switch (position) {
                    case 0: getNavigator().navigateTo(RadioVolumeFragment.class);
                        break;
                    case 1: getNavigator().navigateTo(AudioSettingsFragment.class);
                        break;
                    case 2: getNavigator().navigateTo(ScreenSaverFragment.class);
                            break;
                    case 3: getNavigator().navigateTo(EcoDriveFragment.class);
                        break;
                }
            }
        });
    }
}
