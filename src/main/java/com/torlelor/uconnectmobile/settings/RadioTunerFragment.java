/*
 * Drives a radio screen that shows the current station, frequency, band and six preset slots, and
 * forwards user actions to the DraleLixControl singleton as seek, preset select, preset store and
 * preset-set commands. State arrives through the TunerHelper.TunerDelegate callbacks, which the
 * fragment subscribes to in onResume and drops in onPause. onResume also replays TunerHelper's
 * current values through those same callbacks, so the screen is filled before any change arrives.
 * Views are bound in onCreateView, and device listeners are registered in onViewCreated and
 * removed in onDestroyView. Each preset slot carries its 1-based number as its tag, which the
 * click handlers map back to list index tag minus one, and the hosting activity must be an
 * OnBoardActivity because its first and second menu buttons are cast to and configured here.
 */
package com.torlelor.uconnectmobile.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlelor.dquidmiddleware.utils.ByteUtils;
import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.messages.ServiceInfo;
import com.torlelor.uconnectmobile.dquiddevice.list.ListItem;
import com.torlelor.uconnectmobile.dquiddevice.list.ParseAddObject;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.torlelor.uconnectmobile.toolbox.AppDialogs;
import com.torlelor.uconnectmobile.toolbox.DisplayGate;
import com.torlelor.uconnectmobile.toolbox.LocalStorage;
import com.torlelor.uconnectmobile.toolbox.TunerHelper;
import com.torlelor.uconnectmobile.view.FontTextView;

import java.util.ArrayList;
import java.util.List;

import dralelix.sdk.core.events.ConnectionStatus;
import dralelix.sdk.core.events.DquidPayload;
import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;

/**
 * Radio with presets and tuner
 */

public class RadioTunerFragment extends NavigableFragment implements View.OnClickListener, TunerHelper.TunerDelegate {

    private static final String TAG = "RadioTunerFragment";

    private ImageButton backButton, nextButton;
    private ImageButton tuneStationButton;
    private View tuneStationSeparator;
    private FontTextView stationNameView, stationFreqView;
    /**
     * Index j holds the slot for preset j+1. bindViews fills the list in a fixed order, so
     * positions line up with presetTextViews and with the 1-based tags set in onResume.
     */
    private ArrayList<CheckedTextView> presetViews;
    /**
     * Number labels shown next to each preset slot, parallel to presetViews. updatePresetsFromList
     * and refreshPresetSelection index both lists with the same position, so the two lists must
     * stay the same length.
     */
    private ArrayList<TextView> presetTextViews;
    private FontTextView bandIdView, bandCountView;


    /**
     * Registered under the "AudioSource" event name in onViewCreated and removed in onDestroyView.
     * Its body moves to the activity thread before it inspects the event.
     */
    private EventListener<DquidPayload> audioSourceListener = new EventListener<DquidPayload>() {
        @Override
        public void onEvent(Event<DquidPayload> event) {

            runOnActivityThread(new Runnable() {
                @Override
                public void run() {
                    if (event != null) {
                        if (event.getName().equalsIgnoreCase("AudioSource")) {

                        }
                    }
                }
            });
        }
    };

    /**
     * Registered under "EVENT_CONNECTION" alongside the audio-source listener. Reaching CONNECTED
     * records RADIO as the current media in the CURRENT_MEDIA_STORAGE store, the same write
     * onViewCreated makes when the device is already connected at that point.
     */
    private EventListener<ConnectionStatus> connectionListener = new EventListener<ConnectionStatus>() {
        @Override
        public void onEvent(Event<ConnectionStatus> event) {
            // The body calls getContext(), so it runs on the activity thread rather than on the
            // thread that delivered the event.
            runOnActivityThread(new Runnable() {
                @Override
                public void run() {

                    if (event.getPayload().getState() == ConnectionStatus.ConnectionState.CONNECTED) {

                        LocalStorage storage = new LocalStorage(getContext(), "CURRENT_MEDIA_STORAGE");
                        storage.setString("CURRENT_MEDIA", "RADIO");

                    } else {
                        ConnectionStatus.ConnectionState state = event.getPayload().getState();
                        if (state == ConnectionStatus.ConnectionState.DISCONNECTED) {

                        }
                    }
                }
            });
        }
    };

    /**
     * A short click selects the tapped preset. A slot whose label reads the hold-to-set text
     * (compared case-insensitively) ignores short clicks, so such a slot can only be acted on with
     * a long press.
     */
    private View.OnClickListener presetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the 1-based preset number set in onResume, so preset 3 is read from index
            // 2.
            int clickedTag = (int) v.getTag();
            if (!presetViews.get(clickedTag - 1).getText().toString().equalsIgnoreCase(getString(R.string.hold_to_set))) {
                handlePresetAction(clickedTag, true);
            }
        }
    };

    /**
     * A long press stores into the pressed slot, because handlePresetAction receives false.
     */
    private View.OnLongClickListener presetLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int clickedTag = (int) v.getTag();
            handlePresetAction(clickedTag, false);
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

            // Returning true consumes the long press, so Android does not also deliver the short
            // click that would select the slot being stored.
            return true;
        }
    };

    /**
     * bindViews installs this on the activity's second menu button. onMuteChanged swaps that
     * button's icon between its two audio images.
     */
    private View.OnClickListener deviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DraleLixControl.getInstance().toggleMute(null);
        }
    };

    @Override
    public void onClick(View v) {

        // True for every source except AM. It is passed to the seek calls for non-DAB sources, so
        // an AM seek sends false.
        boolean seekTunin = DraleLixControl.getInstance().getAudioSource() != Constants.AudioSource.AM;

        switch (v.getId()) {
            // The phone pad opens only when DisplayGate allows it; otherwise the not-allowed
            // dialog is shown instead.
            case R.id.radio_tune_station_id: {
                if (DisplayGate.isSafeToDisplay()) {
                    showTunerInfo();
                } else {
                    AppDialogs.showActionNotAllowed(getActivity(), true, null);
                }
                break;
            }
            // DAB steps back through its own request, while AM and FM seek downward.
            case R.id.radio_button_back: {
                if (DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.DAB) {
                    DraleLixControl.getInstance().requestDabPrevious(null);
                } else {
                    DraleLixControl.getInstance().tuneSeekDown(null, seekTunin);
                }
                break;
            }
            // Mirror of the back button: DAB uses its next request, and other sources seek upward.
            case R.id.radio_button_next: {
                if (DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.DAB) {
                    DraleLixControl.getInstance().requestDabNext(null);
                } else {
                    DraleLixControl.getInstance().tuneSeekUp(null, seekTunin);
                }
                break;
            }
            // bindViews wires the band/count area to this listener, and a click here cycles the
            // preset set.
            case R.id.radio_change_band_count_layout: {
                AppLogger.logDebug(TAG, "PresetSet button clicked");
                updateAudioPresetSet();
                break;
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_tuner_layout, container, false);
        // Both lists must exist before bindViews, which fills them only when they are non-null.
        // They are recreated on each view creation, so a rebuilt view never mixes in views from an
        // earlier layout.
        presetViews = new ArrayList<CheckedTextView>();
        presetTextViews = new ArrayList<TextView>();

        presetViews.clear();
        bindViews(view);
        // These three buttons route to onClick; the band-count area gets the same listener inside
        // bindViews.
        setClickListeners(backButton, nextButton, tuneStationButton);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Undoes the two registerListener calls from onViewCreated, using the same event names,
        // before the views they update are released.
        DraleLixControl.getInstance().getDralelixDevice().removeListener("EVENT_CONNECTION", connectionListener);
        DraleLixControl.getInstance().getDralelixDevice().removeListener("AudioSource", audioSourceListener);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // removing Preset delegate (used to update views and info)
        AppLogger.logDebug(TAG, "onPause removingDelegate");
        // Paired with addDelegate in onResume, so TunerHelper stops pushing updates into this
        // fragment while it is paused.
        TunerHelper.getInstance().removeDelegate(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logDebug(TAG, "onResume - addingDelegate");
        // From here on TunerHelper can call the delegate methods below. The steps that follow pull
        // its current state, so the screen does not wait for the next change.
        TunerHelper.getInstance().addDelegate(this);
        updateAudioSource(DraleLixControl.getInstance().getAudioSource());
        // For DAB the cached station info is replayed, and onStationInfoChanged only logs it.
        if (com.torlelor.uconnectmobile.toolbox.AudioSourceTypes.isDab(DraleLixControl.getInstance().getAudioSource())) {
            onStationInfoChanged(TunerHelper.getInstance().getStationInfo());
        }

        // Tags 1 to 6 are set here on every resume, and the preset click listeners depend on them.
        // Checked marks are cleared first and restored by onPresetChanged below.
        if (presetViews.size() >= 6) {
            for (int preset = 0; preset < 6; preset++) {
                CheckedTextView textView = presetViews.get(preset);
                textView.setChecked(false);
                textView.setTag(preset + 1);
                presetViews.get(preset).setOnClickListener(presetClickListener);
                presetViews.get(preset).setOnLongClickListener(presetLongClickListener);
            }
        }
        TunerHelper tunerHelper = TunerHelper.getInstance();
        int currentPreset = tunerHelper.getPreset();
        int currentPresetSet = tunerHelper.getPresetSet();
        String currentFrequency = tunerHelper.getFrequency();
        String currentStationName = tunerHelper.getStationName();
        boolean currentMuted = tunerHelper.isMuted();
        ArrayList<ListItem> currentAvailablePresets = tunerHelper.getPresets();

        int currentAudioSource = DraleLixControl.getInstance().getAudioSource();

        // Replays the snapshot through the same callbacks TunerHelper would invoke, so one code
        // path renders both live updates and the initial state.
        onPresetChanged(currentPreset);
        onPresetSetChanged(currentPresetSet);

        onFrequencyChanged(currentFrequency);
        onStationNameChanged(currentStationName);
        onMuteChanged(currentMuted);
        // This runs on the UI thread, so runOnUiThread inside onPresetsUpdated executes the list
        // update immediately. Because of that, the disable loop below is not undone when
        // updatePresetsFromList re-enables every slot.
        onPresetsUpdated(currentAvailablePresets);
        updateAudioSource(currentAudioSource);

        // When there is no preset list yet (null or empty), all six slots are disabled until a
        // later onPresetsUpdated enables them again.
        if (currentAvailablePresets == null || currentAvailablePresets.size() == 0) {
            for (CheckedTextView tv : presetViews) {
                tv.setEnabled(false);
            }
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The connection is checked once at view creation; later changes are handled by
        // connectionListener, which is registered just below.
        if (DraleLixControl.getInstance().getDralelixDevice().connectionStatus().getState() == ConnectionStatus.ConnectionState.CONNECTED) {

            LocalStorage storage = new LocalStorage(getContext(), "CURRENT_MEDIA_STORAGE");
            storage.setString("CURRENT_MEDIA", "RADIO");

        }
        DraleLixControl.getInstance().getDralelixDevice().registerListener("EVENT_CONNECTION", connectionListener);
        DraleLixControl.getInstance().getDralelixDevice().registerListener("AudioSource", audioSourceListener);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        };
        stationFreqView.setOnClickListener(listener);
        stationNameView.setOnClickListener(listener);
    }

    /**
     * Looks up every child view and configures the activity's menu buttons. The casts require the
     * layout ids to be of the listed widget types and the activity to be an OnBoardActivity.
     */
    private void bindViews(View view) {
        backButton = (ImageButton) view.findViewById(R.id.radio_button_back);
        nextButton = (ImageButton) view.findViewById(R.id.radio_button_next);
        tuneStationButton = (ImageButton) view.findViewById(R.id.radio_tune_station_id);
        tuneStationSeparator = view.findViewById(R.id.radio_tune_station_id_separator);
        stationNameView = (FontTextView) view.findViewById(R.id.radio_station_name);
        stationFreqView = (FontTextView) view.findViewById(R.id.radio_station_freq);

        // The six slots are added in order 1 to 6, which fixes the index-to-preset mapping used
        // throughout the class.
        if (presetViews != null) {
            presetViews.add((CheckedTextView) view.findViewById(R.id.radio_preset_1));
            presetViews.add((CheckedTextView) view.findViewById(R.id.radio_preset_2));
            presetViews.add((CheckedTextView) view.findViewById(R.id.radio_preset_3));
            presetViews.add((CheckedTextView) view.findViewById(R.id.radio_preset_4));
            presetViews.add((CheckedTextView) view.findViewById(R.id.radio_preset_5));
            presetViews.add((CheckedTextView) view.findViewById(R.id.radio_preset_6));
        }

        if (presetTextViews != null) {

            presetTextViews.add((TextView) view.findViewById(R.id.radio_text_view_id_1));
            presetTextViews.add((TextView) view.findViewById(R.id.radio_text_view_id_2));
            presetTextViews.add((TextView) view.findViewById(R.id.radio_text_view_id_3));
            presetTextViews.add((TextView) view.findViewById(R.id.radio_text_view_id_4));
            presetTextViews.add((TextView) view.findViewById(R.id.radio_text_view_id_5));
            presetTextViews.add((TextView) view.findViewById(R.id.radio_text_view_id_6));

        }

        bandIdView = (FontTextView) view.findViewById(R.id.radio_band_id);
        bandCountView = (FontTextView) view.findViewById(R.id.radio_band_count);
        ((LinearLayout) view.findViewById(R.id.radio_change_band_count_layout)).setOnClickListener(this);
        // Sets the first menu button to open the band dialog and the second to toggle mute; the
        // band icon is chosen from the current source.
        setBottomMenuIcon();
        ((OnBoardActivity) getActivity()).setSecondMenuVisible(true);
        ((OnBoardActivity) getActivity()).setSecondButtonListener(deviceClickListener);
        ((OnBoardActivity) getActivity()).setFirstMenuVisible(true);

        updateBandIcon();
        ((OnBoardActivity) getActivity()).setFirstButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppDialogs.createRadioBandDialog(getActivity()).show();
            }
        });
    }

    /**
     * Picks the first-button icon from the current audio source: isAm first, then isDab,
     * with the FM icon as the fallback.
     */
    public void updateBandIcon() {
        if (com.torlelor.uconnectmobile.toolbox.AudioSourceTypes.isAm(DraleLixControl.getInstance().getAudioSource())) {
            ((OnBoardActivity) getActivity()).setFirstButtonIcon(R.drawable.radio_am_filter);
        } else if (com.torlelor.uconnectmobile.toolbox.AudioSourceTypes.isDab(DraleLixControl.getInstance().getAudioSource())) {
            ((OnBoardActivity) getActivity()).setFirstButtonIcon(R.drawable.radio_dab_filter);
        } else {
            ((OnBoardActivity) getActivity()).setFirstButtonIcon(R.drawable.radio_fm_filter);
        }
    }

    /**
     * Re-requests presets for the current source and adjusts the tune button. DAB asks for DAB
     * presets and hides the tune button and its separator with INVISIBLE, which keeps their layout
     * space. AM and FM show them again and request radio presets for band index 0 or 1.
     */
    private void updateAudioSource(int audioSource) {
        if (com.torlelor.uconnectmobile.toolbox.AudioSourceTypes.isDab(audioSource)) {
            // asking the Radio for the DAB presets
            AppLogger.logDebug(TAG, "updateAudioSource - send DAB cmd to Radio (sendDabGetPreset)");
            DraleLixControl.getInstance().requestDabPreset(null);
            // The null check covers calls made before bindViews has assigned the button.
            if (tuneStationButton != null) {
                tuneStationButton.setEnabled(false);
                tuneStationButton.setVisibility(View.INVISIBLE);
                tuneStationSeparator.setVisibility(View.INVISIBLE);
            }
        } else {
            if (tuneStationButton != null) {
                tuneStationButton.setEnabled(true);
                tuneStationButton.setVisibility(View.VISIBLE);
                tuneStationSeparator.setVisibility(View.VISIBLE);
            }
            int bandIndex;
            String bandID;
            // The band is chosen from DraleLixControl's current source, not from the audioSource
            // argument. Index 0 is sent for AM and 1 for FM.
            if (com.torlelor.uconnectmobile.toolbox.AudioSourceTypes.isAm(DraleLixControl.getInstance().getAudioSource())) {
                bandID = "AM";
                bandIndex = 0;
            } else {
                bandID = "FM";
                bandIndex = 1;
            }
            AppLogger.logDebug(TAG, "updateAudioSource - sendRadioGetPreset: " + bandID + " cmd to Radio");
            // sending the command to Radio for getting Preset again
            DraleLixControl.getInstance().requestRadioPreset(bandIndex, null);
        }
        // The first menu icon is refreshed on every call, whichever branch ran.
        updateBandIcon();
    }

    /**
     * Advances to the next preset set and sends it to the device. If TunerHelper reports that
     * presets are still loading, the click is only logged. TunerHelper's own preset set is not
     * changed here.
     */
    private void updateAudioPresetSet() {
        if (!TunerHelper.getInstance().isPresetsLoading()) {
            // Sets cycle 0, 1, 2, 0: from set 2 the increment gives 3, which wraps to 0.
            int newPreset = TunerHelper.getInstance().getPresetSet() + 1;
            // wrap around after the last preset set
            if (newPreset > 2) {
                newPreset = 0;
            }

            // Masking with 0xFF keeps the low byte. The values here stay between 0 and 2, so the
            // cast leaves them unchanged.
            byte newRadioPresetSet = (byte) (newPreset & 0xFF);
            // The band here comes from TunerHelper's audio source, while updateAudioSource reads
            // DraleLixControl's. AM maps to band index 0, and any other non-DAB source maps to 1.
            if (com.torlelor.uconnectmobile.toolbox.AudioSourceTypes.isDab(TunerHelper.getInstance().getAudioSource())) {
                // select preset set
                AppLogger.logDebug(TAG, "UpdateAudioPresetSet - send DAB cmd to Radio");
                DraleLixControl.getInstance().selectDabPresetSet(newRadioPresetSet, null);
            } else {

                int bandIndex;
                String bandID;
                if (com.torlelor.uconnectmobile.toolbox.AudioSourceTypes.isAm(TunerHelper.getInstance().getAudioSource())) {
                    bandID = "AM";
                    bandIndex = 0;
                } else {
                    bandID = "FM";
                    bandIndex = 1;
                }
                AppLogger.logDebug(TAG, "UpdateAudioPresetSet - send " + bandID + " cmd to Radio");
                // calling to change Radio PrestSet
                DraleLixControl.getInstance().selectRadioPresetSet(null, (byte) bandIndex, newRadioPresetSet);
            }

        } else {
            AppLogger.logDebug(TAG, "UpdateAudioPresetSet - not executed. TunerHelper is updating preset");
        }
    }

    /**
     * Opens the AppDialogs phone pad. onClick reaches this only when DisplayGate allows it.
     */
    private void showTunerInfo() {
        AppDialogs.showPhonePad(getContext());
    }

    @Override
    public void onFrequencyChanged(String frequency) {
        // Decimal commas become dots, so "98,50" is shown as "98.50". A null value passes through
        // to setText unchanged.
        if (frequency != null && frequency.contains(",")) {
            frequency = frequency.replace(',', '.');
        }
        AppLogger.logDebug(TAG, "frequencyChanged: ***" + frequency + "***");
        stationFreqView.setText(frequency);
    }

    private void setBottomMenuIcon() {
        ((OnBoardActivity) getActivity()).setMenuIcon(R.drawable.radio_bottom_menu_icon);
    }

    /**
     * Rendering is posted with Activity.runOnUiThread, which runs it at once when already on the
     * UI thread. getActivity() must be non-null when this is called.
     */
    @Override
    public void onPresetsUpdated(final List<ListItem> items) {
        AppLogger.logDebug(TAG, "presetsInfoUpdated called");

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePresetsFromList(items);
            }
        });
    }

    /**
     * Resets all six slots, then fills them from the first six items in list order. Each slot
     * first gets its number as its label, an empty number label and the enabled state, so a slot
     * with no matching item keeps that reset look. A null list stops right after the reset.
     */
    private void updatePresetsFromList(List<ListItem> items) {
        AppLogger.logDebug(TAG, "updateWithHelper called - items size:" + (items == null ? 0 : items.size()));
        for (int j = 0; j < presetViews.size(); j++) {
            CheckedTextView tv = presetViews.get(j);
            tv.setText("" + (j + 1));
            presetTextViews.get(j).setText("");
            presetViews.get(j).setEnabled(true);
        }

        if (items == null) {
            return;
        }

        // Fill presets
        int idx = 0;
        for (ListItem item : items) {
            // only the first six items have a preset slot
            if (idx < 6) {
                int freq = 0;
                // AM and FM items carry a four-byte frequency starting at the parse object's ptr.
                // For DAB, freq stays 0.
                if (!com.torlelor.uconnectmobile.toolbox.AudioSourceTypes.isDab(DraleLixControl.getInstance().getAudioSource())) {
                    byte[] bytes = new byte[4];
                    ParseAddObject tmp = item.parseObject;
                    System.arraycopy(tmp.data, tmp.ptr, bytes, 0, 4);

                    freq = ByteUtils.fourBytesArrayToInt(bytes);
                    AppLogger.logDebug(TAG, "updateWithHelper - item freq: " + freq);
                }

                String name = item.name;
                // A blank name falls back to the frequency. AM prints it as an integer, and FM
                // divides by 1000 and shows two decimals, so 98500 gives "98.50". Other sources
                // print the integer, which is "0" for DAB.
                if (name == null || name.trim().length() == 0) {

                    if (com.torlelor.uconnectmobile.toolbox.AudioSourceTypes.isAm(DraleLixControl.getInstance().getAudioSource()))
                        name = String.format("%d", freq);
                    else
                    if (com.torlelor.uconnectmobile.toolbox.AudioSourceTypes.isFm(DraleLixControl.getInstance().getAudioSource()))
                        name = String.format("%.2f", freq / 1000.0f);
                    else
                        name = String.format("%d", freq);
                }

                AppLogger.logDebug(TAG, "updateWithHelper - name: " + name);

                // White text and the normal background are reapplied, so a slot that had the
                // hold-to-set style in an earlier update loses it.
                presetViews.get(idx).setTextColor(Color.WHITE);
                presetViews.get(idx).setBackgroundResource(R.drawable.radio_button_status);

                // The slot shows the name and its number label, unless one of the checks below
                // switches it to the hold-to-set look.
                if (name != null && name.trim().length() != 0) {
                    AppLogger.logDebug(TAG, "updateWithHelper - setting name: " + name);
                    presetViews.get(idx).setText(name);
                    presetTextViews.get(idx).setText("" + (idx + 1));
                    if (com.torlelor.uconnectmobile.toolbox.AudioSourceTypes.isAm(DraleLixControl.getInstance().getAudioSource())) {
                        // An AM frequency of exactly 531 switches the slot to the hold-to-set
                        // label with its own text colour and background, and clears the number
                        // label. presetClickListener then ignores short clicks on that slot.
                        if (freq == 531) {
                            presetViews.get(idx).setText(R.string.hold_to_set);
                            presetTextViews.get(idx).setText("");
                            presetViews.get(idx).setTextColor(0xffafcbe9);
                            presetViews.get(idx).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.preset_hold_to_set));
                        }
                    } else if (com.torlelor.uconnectmobile.toolbox.AudioSourceTypes.isFm(DraleLixControl.getInstance().getAudioSource())) {
                        // The same hold-to-set treatment applies on FM when the frequency is
                        // exactly 87500.
                        if (freq == 87500) {
                            presetViews.get(idx).setText(R.string.hold_to_set);
                            presetTextViews.get(idx).setText("");
                            presetViews.get(idx).setTextColor(0xffafcbe9);
                            presetViews.get(idx).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.preset_hold_to_set));
                        }
                    } else {
                        // For DAB the raw item.name decides. freq stays 0, so the fallback name is
                        // "0" and is never blank; testing name instead would never match.
                        if (item.name == null || item.name.trim().length() == 0) {
                            presetViews.get(idx).setText(R.string.hold_to_set);
                            presetTextViews.get(idx).setText("");
                            presetViews.get(idx).setTextColor(0xffafcbe9);
                            presetViews.get(idx).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.preset_hold_to_set));
                        }
                    }
                } else {
                    presetViews.get(idx).setText("" + (idx + 1));
                    presetTextViews.get(idx).setText("");
                }
            }
            idx++;
        }

        AppLogger.logDebug(TAG, "updateWithHelper done");
    }

    /**
     * The selection is re-derived from TunerHelper.getPreset() rather than taken from the
     * argument.
     */
    @Override
    public void onPresetChanged(int preset) {
        AppLogger.logDebug(TAG, "presetChanged called");
        refreshPresetSelection();
    }

    @Override
    public void onAudioSourceChanged(int audioSource) {
        // A media source leaves the radio screen. A phone source keeps the current state. Any other source
        // refreshes the band and presets.
        if (com.torlelor.uconnectmobile.toolbox.AudioSourceTypes.isMedia(audioSource)) {
            getNavigator().navigateTo(MediaPlayerFragment.class, null);
        } else if (com.torlelor.uconnectmobile.toolbox.AudioSourceTypes.isPhone(audioSource)) {
            // do nothing
        } else {
            updateAudioSource(audioSource);
        }
    }

    /**
     * Refreshes the band prefix and preset-set name first, then the checked slot.
     */
    @Override
    public void onPresetSetChanged(int presetSet) {
        AppLogger.logDebug(TAG, "presetSetChanged called - " + presetSet);
        updatePresetSetLabels();
        refreshPresetSelection();
    }

    @Override
    public void onStationInfoChanged(ServiceInfo stationInfo) {
        AppLogger.logDebug(TAG, "dabInfoChanged called");
    }

    @Override
    public void onStationNameChanged(String stationName) {
        stationNameView.setText(stationName);
    }

    /**
     * When not muted, the second menu button shows radio_audio_off; when muted, it shows
     * radio_audio_on.
     */
    @Override
    public void onMuteChanged(boolean mute) {
        if (!mute)
            ((OnBoardActivity) getActivity()).setSecondButtonIcon(R.drawable.radio_audio_off);
        else
            ((OnBoardActivity) getActivity()).setSecondButtonIcon(R.drawable.radio_audio_on);
    }

    /**
     * Used for the back, next and tune-station buttons. Every view passed in must be non-null.
     */
    private void setClickListeners(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Sends a select command (true) or a store command (false) for the 1-based preset number in
     * clickedTag, within TunerHelper's current preset set. DAB uses the DAB commands, and AM and
     * FM use the radio commands with the flag from toNotAmFlag. Any other source sends nothing.
     */
    private void handlePresetAction(int clickedTag, boolean bSelectStorePreset) {
        AppLogger.logDebug(TAG, "clickpresetAction - presetTag:" + clickedTag + " bSelectStorePreset:" + bSelectStorePreset);

        byte currentRadioPresetSet = (byte) TunerHelper.getInstance().getPresetSet();
        AppLogger.logDebug(TAG, "clickpresetAction - currentRadioPresetSet:" + currentRadioPresetSet + "");


        int audioSource = DraleLixControl.getInstance().getAudioSource();
        AppLogger.logDebug(TAG, "clickpresetAction - audioSource:" + audioSource);

        AppLogger.logDebug(TAG, "clickpresetAction - bSelectStorePreset:" + bSelectStorePreset);

        if (bSelectStorePreset) {
            // select preset
            if (com.torlelor.uconnectmobile.toolbox.AudioSourceTypes.isDab(audioSource)) {
                DraleLixControl.getInstance().selectDabPreset(null, false, currentRadioPresetSet, clickedTag);
            } else if (com.torlelor.uconnectmobile.toolbox.AudioSourceTypes.isAm(audioSource) || com.torlelor.uconnectmobile.toolbox.AudioSourceTypes.isFm(audioSource)) {
                DraleLixControl.getInstance().selectRadioPreset(null, false, com.torlelor.uconnectmobile.toolbox.AudioSourceTypes.toNotAmFlag(audioSource), currentRadioPresetSet, clickedTag);
            }
        } else {
            // store preset
            if (com.torlelor.uconnectmobile.toolbox.AudioSourceTypes.isDab(audioSource)) {
                DraleLixControl.getInstance().storeDabPreset(null, false, currentRadioPresetSet, clickedTag);
            } else if (com.torlelor.uconnectmobile.toolbox.AudioSourceTypes.isAm(audioSource) || com.torlelor.uconnectmobile.toolbox.AudioSourceTypes.isFm(audioSource)) {
                DraleLixControl.getInstance().storeRadioPreset(null, false, com.torlelor.uconnectmobile.toolbox.AudioSourceTypes.toNotAmFlag(audioSource), currentRadioPresetSet, clickedTag);
            }
        }

        // Re-marks the selected slot from whatever preset TunerHelper holds at this moment.
        refreshPresetSelection();
    }

    /**
     * Writes the band prefix, such as "FM-", and the preset-set name. A band matches if either
     * DraleLixControl's current source or TunerHelper's last source has it, tested in the order
     * AM, FM, DAB. So a current FM source with a last source of AM still shows "AM-".
     */
    private void updatePresetSetLabels() {
        // Remains "NA", which appears only in the log line, when no band matches or bandIdView is
        // unbound. In those cases the band view keeps its previous text.
        String bandInfo = "NA";
        int tempAudioSource = TunerHelper.getInstance().getLastAudioSource();

        if (bandIdView != null) {
            if (com.torlelor.uconnectmobile.toolbox.AudioSourceTypes.isAm(DraleLixControl.getInstance().getAudioSource())
                    || com.torlelor.uconnectmobile.toolbox.AudioSourceTypes.isAm(tempAudioSource)) {
                bandInfo = "AM";
                bandIdView.setText(bandInfo + "-");
            } else if (com.torlelor.uconnectmobile.toolbox.AudioSourceTypes.isFm(DraleLixControl.getInstance().getAudioSource())
                    || com.torlelor.uconnectmobile.toolbox.AudioSourceTypes.isFm(tempAudioSource)) {
                bandIdView.setText("FM" + "-");
                bandInfo = "FM";
            } else if (com.torlelor.uconnectmobile.toolbox.AudioSourceTypes.isDab(DraleLixControl.getInstance().getAudioSource())
                    || com.torlelor.uconnectmobile.toolbox.AudioSourceTypes.isDab(tempAudioSource)) {
                bandIdView.setText("DAB" + "-");
                bandInfo = "DAB";
            }
        }

        // The preset set indexes BAND_NAMES directly; updateAudioPresetSet only cycles it through
        // 0 to 2.
        String setInfo = TunerHelper.BAND_NAMES[TunerHelper.getInstance().getPresetSet()];
        AppLogger.logDebug(TAG, "updatePresetSet - updating " + bandInfo + " to " + setInfo);
        bandCountView.setText(setInfo);
    }

    /**
     * Checks the slot for TunerHelper's current preset and enables its number label, while
     * clearing every other slot. The method is synchronized on the fragment, so overlapping calls
     * do not interleave their view updates.
     */
    private synchronized void refreshPresetSelection() {

        AppLogger.logDebug(TAG, "UPDATING PRESETS: " + TunerHelper.getInstance().getPresetSet() + " - " + TunerHelper.getInstance().getPreset());

        // Presets 1 to 6 map to indices 0 to 5. Any other value, such as 0, takes the else branch,
        // which unchecks every slot and disables every number label.
        if (TunerHelper.getInstance().getPreset() > 0 && TunerHelper.getInstance().getPreset() <= 6) {
            try {
                int presetIndex = TunerHelper.getInstance().getPreset() - 1;
                CheckedTextView selectedCkTView = presetViews.get(presetIndex);

                for (int j = 0; j < presetViews.size(); j++) {
                    CheckedTextView tv = presetViews.get(j);
                    TextView tw = presetTextViews.get(j);
                    // The comparison is by reference, so exactly one slot ends up checked even if
                    // two slots show the same text.
                    if (tv != selectedCkTView) {
                        tv.setChecked(false);
                        tw.setEnabled(false);
                    } else {
                        tv.setChecked(true);
                        tw.setEnabled(true);
                    }
                }

            } catch (Exception e) {

            }
        } else {
            for (CheckedTextView tv : presetViews) {
                tv.setChecked(false);
            }
            for (TextView tw : presetTextViews) {
                tw.setEnabled(false);
            }

        }
    }
}
