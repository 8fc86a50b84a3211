/*
 * Shows the radio summary on the home screen: station name, frequency, and previous and next
 * buttons. On DAB these buttons step between services; on other sources they seek. The fragment is
 * a TunerHelper delegate only while resumed. On resume it replays the helper's stored state
 * through its own callbacks, so the views are filled before any change arrives. Tapping the main
 * area opens RadioTunerFragment only when the device connection is CONNECTED. Views are bound in
 * onCreateView, and the callbacks that set text depend on that having run.
 */
package com.torlelor.uconnectmobile.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.list.ListItem;
import com.torlelor.uconnectmobile.dquiddevice.messages.ServiceInfo;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.torlelor.uconnectmobile.toolbox.AppDialogs;
import com.torlelor.uconnectmobile.toolbox.AudioSourceTypes;
import com.torlelor.uconnectmobile.toolbox.TunerHelper;
import com.torlelor.uconnectmobile.view.FontTextView;

import dralelix.sdk.core.events.ConnectionStatus;

import java.util.List;

public class TunerHomeFragment extends NavigableFragment
        implements View.OnClickListener, TunerHelper.TunerDelegate {

    private ImageButton previousButton, nextButton;

    private FontTextView stationNameView;

    private FontTextView stationFreqView;

    public TunerHomeFragment() {
    }

    @Override
    public void onStationNameChanged(String stationName) {
        // Tuner updates are written straight into the view. A null name is logged and passed to
        // setText as is.
        AppLogger.logDebug("FREQUENCY", "HRT rds changed: ***" + stationName + "***");
        stationNameView.setText(stationName);
    }

    @Override
    public void onFrequencyChanged(String frequency) {
        // A null frequency skips the replacement and reaches setText unchanged. Otherwise every
        // comma becomes a dot; for example, "98,5" is shown as "98.5".
        if (frequency != null) {
            frequency = frequency.contains(",") ? frequency.replace(',', '.') : frequency;
        }

        AppLogger.logDebug("FREQUENCY", "HRT frequency changed: ***" + frequency + "***");
        stationFreqView.setText(frequency);
    }

    @Override
    public void onClick(View view) {

        // Every source except AM seeks with this flag set to true; AM seeks with it false. The
        // source is read once here and read again in each branch below.
        boolean currentSourceHasFineStep = DraleLixControl.getInstance().getAudioSource() != Constants.AudioSource.AM;

        switch (view.getId()) {
            case R.id.radio_button_back:
                // DAB steps to the previous service instead of seeking, so the fine-step flag does
                // not apply on this path.
                if (DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.DAB) {
                    DraleLixControl.getInstance().requestDabPrevious(null);
                } else {
                    DraleLixControl.getInstance().tuneSeekDown(null, currentSourceHasFineStep);
                }

                break;
            case R.id.radio_button_next:
                // Mirrors the back button: DAB requests the next service, and other sources seek
                // upward with the same step flag.
                if (DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.DAB) {
                    DraleLixControl.getInstance().requestDabNext(null);
                } else {
                    DraleLixControl.getInstance().tuneSeekUp(null, currentSourceHasFineStep);
                }

                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_tuner, container, false);

        View mainContent = view.findViewById(R.id.main_content);

        mainContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any state other than CONNECTED shows the no-connection radio dialog instead of
                // navigating.
                if (DraleLixControl.getInstance().getDralelixDevice().connectionStatus().getState() != ConnectionStatus.ConnectionState.CONNECTED) {
                    AppDialogs.showNoConnectionForRadio(getActivity());
                } else {
                    getNavigator().navigateTo(RadioTunerFragment.class);
                }
            }
        });

        previousButton = (ImageButton) view.findViewById(R.id.radio_button_back);
        nextButton = (ImageButton) view.findViewById(R.id.radio_button_next);
        stationNameView = (FontTextView) view.findViewById(R.id.radio_station_name);
        stationFreqView = (FontTextView) view.findViewById(R.id.radio_station_freq);

        // The fragment's own onClick handles both buttons and tells them apart by view id.
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with addDelegate in onResume, so tuner updates stop reaching this fragment while
        // it is paused.
        TunerHelper.getInstance().removeDelegate(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TunerHelper.getInstance().addDelegate(this);

        // Each delegate callback is replayed with the helper's stored value. Here only the
        // frequency and station name callbacks change the views; the others have empty bodies.
        onAudioSourceChanged(TunerHelper.getInstance().getAudioSource());

        // Station info is replayed only when isDab holds for the current audio source.
        if (AudioSourceTypes.isDab(TunerHelper.getInstance().getAudioSource())) {
            onStationInfoChanged(TunerHelper.getInstance().getStationInfo());
        }

        onPresetChanged(TunerHelper.getInstance().getPreset());
        onPresetSetChanged(TunerHelper.getInstance().getPresetSet());
        // Replayed through onFrequencyChanged, so the stored value gets the same comma-to-dot
        // handling as a live update.
        onFrequencyChanged(TunerHelper.getInstance().getFrequency());
        onStationNameChanged(TunerHelper.getInstance().getStationName());
        onMuteChanged(TunerHelper.getInstance().isMuted());
        onPresetsUpdated(TunerHelper.getInstance().getPresets());
    }

    @Override
    public void onAudioSourceChanged(int audioSource) {
    }

    @Override
    public void onStationInfoChanged(ServiceInfo stationInfo) {
    }

    @Override
    public void onMuteChanged(boolean mute) {
    }

    @Override
    public void onPresetChanged(int preset) {
    }

    @Override
    public void onPresetsUpdated(List<ListItem> presets) {
    }

    @Override
    public void onPresetSetChanged(int presetSet) {
    }
}
