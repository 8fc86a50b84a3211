/*
 * Shows the radio and volume settings as a list whose rows mirror states reported by the device
 * through DraleLixControl. createItems picks which rows exist from the current audio source and
 * records each row's position in the index fields. A single listener, registered in onViewCreated
 * and removed in onDestroyView, writes the first payload byte of each event into the matching row
 * and redraws. When the user changes a row, onValueChanged turns the change into device commands,
 * and later device events overwrite the row with the reported state. An AudioSource event rebuilds
 * the rows, because the set of rows depends on the source.
 */
package com.torlelor.uconnectmobile.settings;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.adapters.RadioVolumeAdapter;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.torlelor.uconnectmobile.toolbox.AudioSourceTypes;

import dralelix.sdk.core.events.DralelixPayload;
import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;

import java.util.ArrayList;

public class RadioVolumeFragment extends SettingsFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, RadioVolumeAdapter.OnVolumeChangeListener {

    private final static String TAG = "SettingsRadioVolumeFragment";
    private RadioVolumeAdapter adapter;
    /**
     * Row positions of each setting in the adapter; the starting values match the four-row FM/DAB
     * layout, and createItems overwrites all four each time it builds the list.
     */
    private int trafficAnnouncementIndex = 0;
    private int afIndex = 1;
    private int volumeLimitIndex = 2;
    private int speedVolumeIndex = 3;

    /**
     * One listener serves all seven event names. It compares names ignoring case, reads only byte
     * 0 of the payload, and checks each index first so rows that createItems left out (index -1)
     * are skipped. The announcement row takes its value from three events: AmFmAnnState,
     * DabAnnState and RadioTPSetting.
     */
    private EventListener<DralelixPayload> stateListener = new EventListener<DralelixPayload>() {
        @Override
        public void onEvent(Event<DralelixPayload> event) {
            if (event != null) {
                byte state;
                if (event.getName().equalsIgnoreCase("AmFmAnnState")) {

                    state = event.getPayload().getData()[0];
                    if (trafficAnnouncementIndex >= 0) {
                        adapter.getItem(trafficAnnouncementIndex).setValue(state);
                        refreshAdapter();
                        AppLogger.logDebug(TAG, "AmFmAnnState, state = " + state);
                    }
                } else if (event.getName().equalsIgnoreCase("DabAnnState")) {
                    AppLogger.logDebug(TAG, "DabAnnState");

                    state = event.getPayload().getData()[0];
                    if (trafficAnnouncementIndex >= 0) {
                        adapter.getItem(trafficAnnouncementIndex).setValue(state);
                        refreshAdapter();
                        AppLogger.logDebug(TAG, "DabAnnState, state = " + state);
                    }

                } else if (event.getName().equalsIgnoreCase("RadioAFSetting")) {
                    if (afIndex > 0) {
                        byte af = event.getPayload().getData()[0];
                        adapter.getItem(afIndex).setValue(af);
                        refreshAdapter();
                        AppLogger.logDebug(TAG, "RadioAFSetting, af = " + af);
                    }

                } else if (event.getName().equalsIgnoreCase("AudioVolLimit")) {
                    if (volumeLimitIndex >= 0) {
                        byte volumeLimit = event.getPayload().getData()[0];
                        adapter.getItem(volumeLimitIndex).setValue(volumeLimit);
                        refreshAdapter();
                        AppLogger.logDebug(TAG, "AudioVolLimit, volumeLimit = " + volumeLimit);
                    }

                } else if (event.getName().equalsIgnoreCase("AudioSpeedVolume")) {
                    if (speedVolumeIndex > 0) {
                        byte speedVolumeLimit = event.getPayload().getData()[0];
                        adapter.getItem(speedVolumeIndex).setValue(speedVolumeLimit);
                        refreshAdapter();
                        AppLogger.logDebug(TAG, "AudioSpeedVolume speedVolumeLimit = " + speedVolumeLimit);
                    }

                } else if (event.getName().equalsIgnoreCase("RadioTPSetting")) {
                    if (trafficAnnouncementIndex >= 0) {
                        byte trafficAnnouncement = event.getPayload().getData()[0];
                        adapter.getItem(trafficAnnouncementIndex).setValue(trafficAnnouncement);
                        refreshAdapter();
                        AppLogger.logDebug(TAG, "RadioTPSetting trafficAnnouncement = " + trafficAnnouncement);
                    }

                } else if (event.getName().equalsIgnoreCase("AudioSource")) {
                    // Rebuilds the rows on the UI thread; createItems also resets the index
                    // fields, so events arriving after the rebuild land on the right rows. For
                    // example, a change from FM to another source shrinks the list from four rows
                    // to two and moves the volume limit from position 2 to 0.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.clear();
                            adapter.addAll(createItems());
                            adapter.notifyDataSetChanged();
                        }
                    });

                }
            }

        }
    };

    /**
     * Builds rows in a fixed order and counts positions with currentIndex, so each index field
     * equals its row's position. FM or DAB gives traffic announcement 0, AF 1, volume limit 2 and
     * speed volume 3; any other source gives volume limit 0 and speed volume 1. Every row starts
     * at value 0 until the device reports its state.
     */
    private ArrayList<RadioVolumeAdapter.VolumeItem> createItems() {
        int currentIndex = 0;

        ArrayList<RadioVolumeAdapter.VolumeItem> res = new ArrayList<>();
        if (AudioSourceTypes.isFm(DraleLixControl.getInstance().getAudioSource())
                || AudioSourceTypes.isDab(DraleLixControl.getInstance().getAudioSource())) {
            trafficAnnouncementIndex = currentIndex++;
            afIndex = currentIndex++;
            volumeLimitIndex = currentIndex++;
            speedVolumeIndex = currentIndex++;

            res.add(new RadioVolumeAdapter.VolumeItem(getString(R.string.settings_traffic_announcement_text), 0));
            res.add(new RadioVolumeAdapter.VolumeItem(getString(R.string.settings_af_switching_text), 0));
            res.add(new RadioVolumeAdapter.VolumeItem(getString(R.string.settings_volume_limit), 0));
            res.add(new RadioVolumeAdapter.VolumeItem(getString(R.string.settings_speed_volume), 0));
        } else {
            // -1 marks an entry that is not shown
            trafficAnnouncementIndex = -1;
            afIndex = -1;
            volumeLimitIndex = currentIndex++;
            speedVolumeIndex = currentIndex++;

            res.add(new RadioVolumeAdapter.VolumeItem(getString(R.string.settings_volume_limit), 0));
            res.add(new RadioVolumeAdapter.VolumeItem(getString(R.string.settings_speed_volume), 0));
        }

        return res;

    }

    /**
     * Only asks the list to redraw; callers must set the row's value first, as the listener does.
     */
    private void refreshAdapter() {
        runOnActivityThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings_radio_volume, container, false);
        ((OnBoardActivity)getActivity()).setBackButtonVisible(true);
        ((OnBoardActivity)getActivity()).setBackButtonIcon(R.drawable.radio_shape);
        ((OnBoardActivity)getActivity()).setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnBoardActivity) getActivity()).setBackButtonVisible(false);
                ((OnBoardActivity) getActivity()).setFirstMenuVisible(false);
                ((OnBoardActivity)getActivity()).setSecondMenuVisible(false);
                // The back button hides itself and both menus, then returns to the main settings
                // screen.
                getNavigator().navigateTo(OnBoardSettingsFragment.class);
            }
        });

        // The adapter is built before onCreateView returns, and onViewCreated runs only
        // afterwards, so the adapter and index fields exist before any listener is registered.
        adapter = new RadioVolumeAdapter(getContext(), R.layout.list_item_radio_volume, createItems());
        ListView lv = (ListView) root.findViewById(R.id.settings_list_radio_volume);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

        adapter.setListener(this);

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state re-enables the adapter and redraws the rows; the
                // per-scroll callback does nothing.
                adapter.setEnabled(true);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // no-op
            }
        });
        return root;

    }

    @Override
    public void onDestroyView() {
        // Removes the same seven registrations made in onViewCreated; without this the device
        // would keep delivering events to a listener that uses this fragment's adapter and
        // activity after the view is gone.
        DraleLixControl.getInstance().getDralelixDevice().removeListener("AmFmAnnState", stateListener);
        DraleLixControl.getInstance().getDralelixDevice().removeListener("DabAnnState", stateListener);
        DraleLixControl.getInstance().getDralelixDevice().removeListener("RadioAFSetting", stateListener);
        DraleLixControl.getInstance().getDralelixDevice().removeListener("AudioVolLimit", stateListener);
        DraleLixControl.getInstance().getDralelixDevice().removeListener("AudioSpeedVolume", stateListener);
        DraleLixControl.getInstance().getDralelixDevice().removeListener("RadioTPSetting", stateListener);
        DraleLixControl.getInstance().getDralelixDevice().removeListener("AudioSource", stateListener);

        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap re-enables the adapter and redraws the list, the same as a change of scroll state.
        adapter.setEnabled(true);
        adapter.notifyDataSetChanged();

        TextView selectedTextView = (TextView) view.findViewById(R.id.settings_item_text);

        int[] viewLocation = new int[2];
        selectedTextView.getLocationOnScreen(viewLocation);
        Rect sourceBounds = new Rect();
        sourceBounds.set(viewLocation[0], viewLocation[1],
                viewLocation[0] + selectedTextView.getWidth(),
                viewLocation[1] + selectedTextView.getHeight());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the device again for the six setting states each time the fragment resumes, so rows
        // refresh on returning to this screen; the answers arrive as events at stateListener. The
        // audio source is not requested here. On first display these requests are sent twice, once
        // from onViewCreated and once here.
        DraleLixControl.getInstance().requestAmFmAnnState(null);
        DraleLixControl.getInstance().requestDabAnnState(null);
        DraleLixControl.getInstance().requestRadioAfSetting(null);
        DraleLixControl.getInstance().requestVolLimit(null);
        DraleLixControl.getInstance().requestSpeedVolume(null);
        DraleLixControl.getInstance().requestRadioTpSetting(null);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are registered before the requests below so the answers are caught.
        DraleLixControl.getInstance().getDralelixDevice().registerListener("AmFmAnnState", stateListener);
        DraleLixControl.getInstance().getDralelixDevice().registerListener("DabAnnState", stateListener);
        DraleLixControl.getInstance().getDralelixDevice().registerListener("RadioAFSetting", stateListener);
        DraleLixControl.getInstance().getDralelixDevice().registerListener("AudioVolLimit", stateListener);
        DraleLixControl.getInstance().getDralelixDevice().registerListener("AudioSpeedVolume", stateListener);
        DraleLixControl.getInstance().getDralelixDevice().registerListener("RadioTPSetting", stateListener);
        DraleLixControl.getInstance().getDralelixDevice().registerListener("AudioSource", stateListener);
        DraleLixControl.getInstance().requestAmFmAnnState(null);
        DraleLixControl.getInstance().requestDabAnnState(null);
        DraleLixControl.getInstance().requestRadioAfSetting(null);
        DraleLixControl.getInstance().requestVolLimit(null);
        DraleLixControl.getInstance().requestSpeedVolume(null);
        DraleLixControl.getInstance().requestRadioTpSetting(null);

    }

    @Override
    public void onValueChanged(int indexOfItem, int newValue) {
        // Updates the row locally first, then sends commands. The three switch rows send a toggle,
        // which does not carry newValue; the speed volume row sends one step command per unit of
        // change.
        int oldValue = adapter.getItem(indexOfItem).getValue();
        adapter.getItem(indexOfItem).setValue(newValue);
        AppLogger.logDebug(TAG, "onItemValueSet, index = " + indexOfItem + ", oldValue = " + oldValue + ", newValue = " + newValue);
        int diff;
        if (indexOfItem == trafficAnnouncementIndex) {
            AppLogger.logDebug("traffic announcement", "value = " + newValue);
            DraleLixControl.getInstance().toggleRadioTpSetting(null);
        } else if (indexOfItem == afIndex) {
            DraleLixControl.getInstance().toggleRadioAfSetting(null);
        } else if (indexOfItem == volumeLimitIndex) {
            DraleLixControl.getInstance().toggleVolumeLimit(null);
        } else if (indexOfItem == speedVolumeIndex) {
            // the speed volume is moved one step per command
            diff = newValue - oldValue;
            // Example: moving from 2 to 5 gives diff 3 and three requestNextSpeedVolume calls;
            // from 5 to 2 gives diff -3 and three requestPrevSpeedVolume calls. An unchanged value
            // sends nothing.
            if (diff != 0) {
                if (diff < 0) {
                    for (int i = 0; i < Math.abs(diff); i++) {
                        DraleLixControl.getInstance().requestPrevSpeedVolume(null);
                    }
                } else {
                    for (int i = 0; i < diff; i++) {
                        DraleLixControl.getInstance().requestNextSpeedVolume(null);
                    }
                }
            }
        }
    }
}
