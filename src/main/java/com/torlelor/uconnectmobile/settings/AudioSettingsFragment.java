/*
 * Shows the equalizer presets as five radio buttons and a loudness switch, and keeps them in step
 * with the device in both directions. A button click checks that button locally and sends its
 * preset index (0 to 4) through DraleLixControl, and the switch click sends a loudness toggle. The
 * single eqListener receives both the "AudioEqPreset" and "AudioLoudness" events and redraws the
 * controls from their payloads. It is registered in onViewCreated, which then asks the device for
 * both current values, and is removed in onDestroyView. loudnessUpdateCount is reset in onResume
 * so the first loudness event after each resume takes a separate path.
 */
package com.torlelor.uconnectmobile.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torlelor.dquidmiddleware.utils.ByteUtils;
import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.support.AppLogger;
import dralelix.sdk.core.events.DralelixPayload;
import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;

public class AudioSettingsFragment extends SettingsFragment implements View.OnClickListener {
    /**
     * Each button stands for one preset index, as both onClick and the listener use them: off 0,
     * classic 1, jazz 2, rock 3, user 4.
     */
    private RadioButton offButton, classicButton, jazzButton, rockButton, userButton;
    private SwitchCompat loudnessToggle;

    /**
     * Counts "AudioLoudness" events handled since the last onResume; only the value 0 selects the
     * first-update branch.
     */
    private int loudnessUpdateCount = 0;

    
    
    // listener
    private EventListener<DralelixPayload> eqListener = new EventListener<DralelixPayload>() {
        // Handles only the two event names registered in onViewCreated, case-insensitively; a null
        // event or any other name is ignored. View changes are posted to the activity's thread
        // because Android views may only be changed on the UI thread.
        @Override
        public void onEvent(final Event<DralelixPayload> event) {
            if (event != null) {
                if ((event.getName()).equalsIgnoreCase("AudioEqPreset")) {
                    runOnActivityThread(new Runnable() {
                        public void run() {
                            AppLogger.logDebug("SettingsEqualizerFragment", "AudioEqPreset");
                            int eqSet = -1;
                            // The payload bytes are read as a two-byte signed integer; a value
                            // outside 0 to 4 matches no case below, so the buttons keep their
                            // current state.
                            eqSet = ByteUtils
                                    .twoByteArrToSignedInt(event.getPayload().getData());
                            AppLogger.logDebug("SettingsEqualizerFragment",
                                    "AudioEqPreset = " + eqSet);
                            // Each case checks the button for that index and unchecks the other
                            // four; for example, 3 checks rockButton only.
                            switch (eqSet) {
                            case 0: {
                                checkOnly(offButton, classicButton, jazzButton, rockButton, userButton);
                                break;
                            }
                            case 1: {
                                checkOnly(classicButton, offButton, jazzButton, rockButton, userButton);
                                break;
                            }
                            case 2: {
                                checkOnly(jazzButton,
                                        classicButton, offButton, rockButton, userButton);
                                break;
                            }
                            case 3: {
                                checkOnly(rockButton, jazzButton,
                                        classicButton, offButton, userButton);
                                break;
                            }
                            case 4: {
                                checkOnly(userButton, rockButton,
                                        jazzButton, classicButton, offButton);
                                break;
                            }
                            }

                        }
                    });
                } else if ((event.getName()).equalsIgnoreCase("AudioLoudness")) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            int eqSet = -1;
                            eqSet = ByteUtils
                                    .twoByteArrToSignedInt(event.getPayload().getData());
                            AppLogger.logDebug("SettingsEqualizerFragment",
                                    "Loudness = " + eqSet);

                            if (loudnessUpdateCount == 0) {
                                // on the first update the toggle is hidden while its state is set
                                loudnessToggle.setVisibility(View.INVISIBLE);
                                // Only the value 1 turns the switch on; 0 or any other number
                                // leaves it off.
                                loudnessToggle.setChecked(eqSet == 1);
                                loudnessToggle.setVisibility(View.VISIBLE);
                            } else {
                                loudnessToggle.setChecked(eqSet == 1);
                            }
                            // Grows on every loudness event, so only the first event after
                            // onResume takes the branch above.
                            loudnessUpdateCount++;
                        }
                    });
                }
            }
        }
    };

    /**
     * The chosen button is checked before the preset is sent, so the screen changes at once; the
     * null callback means no reply is awaited here, and a later "AudioEqPreset" event sets the
     * buttons from the device's value.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        case R.id.set_equ_btn_off:
            checkOnly(offButton, classicButton, jazzButton, rockButton, userButton);
            DraleLixControl.getInstance().setAudioEqPreset(0, null);
            break;
        case R.id.set_equ_btn_classic:
            checkOnly(classicButton, offButton, jazzButton, rockButton, userButton);
            DraleLixControl.getInstance().setAudioEqPreset(1, null);
            break;
        case R.id.set_equ_btn_jazz:
            // The order of the buttons after the first does not matter to checkOnly; only
            // jazzButton ends up checked.
            checkOnly(jazzButton, offButton, classicButton, rockButton, userButton);
            DraleLixControl.getInstance().setAudioEqPreset(2, null);
            break;
        case R.id.set_equ_btn_rock:
            checkOnly(rockButton, offButton, classicButton, jazzButton, userButton);
            DraleLixControl.getInstance().setAudioEqPreset(3, null);
            break;
        case R.id.set_equ_btn_user:
            checkOnly(userButton, offButton, classicButton, jazzButton, rockButton);
            DraleLixControl.getInstance().setAudioEqPreset(4, null);
            break;
         
        case R.id.settings_loudness_container:
            break;
        // These two rows open their own sub-screens through the navigator from SettingsFragment.
        case R.id.configure_equalizer:
            getNavigator().navigateTo(EqualizerFragment.class);
            break;
        case R.id.balance_fade:
            getNavigator().navigateTo(BalanceFaderFragment.class);
            break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_equalizer, container, false);

        // Each id must exist in fragment_settings_equalizer, or the setOnClickListener calls below
        // would throw on a null view.
        offButton = (RadioButton) view.findViewById(R.id.set_equ_btn_off);
        classicButton = (RadioButton) view.findViewById(R.id.set_equ_btn_classic);
        jazzButton = (RadioButton) view.findViewById(R.id.set_equ_btn_jazz);
        rockButton = (RadioButton) view.findViewById(R.id.set_equ_btn_rock);
        userButton = (RadioButton) view.findViewById(R.id.set_equ_btn_user);
        TextView loudnessText = (TextView) view.findViewById(R.id.loudness_tv);
        loudnessToggle = (SwitchCompat) view.findViewById(R.id.equalizer_loudness_toggle);

        offButton.setOnClickListener(this);
        classicButton.setOnClickListener(this);
        jazzButton.setOnClickListener(this);
        rockButton.setOnClickListener(this);
        userButton.setOnClickListener(this);

        view.findViewById(R.id.settings_loudness_container).setOnClickListener(this);
        view.findViewById(R.id.configure_equalizer).setOnClickListener(this);
        view.findViewById(R.id.balance_fade).setOnClickListener(this);

        // The click sends a toggle command rather than the switch's new state; the switch has
        // already flipped locally, and the device's reply comes back through "AudioLoudness".
        loudnessToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DraleLixControl.getInstance().toggleLoudness(null);
            }
        });

        ((OnBoardActivity) getActivity()).setBackButtonVisible(true);
        ((OnBoardActivity) getActivity()).setBackButtonIcon(R.drawable.radio_shape);
        ((OnBoardActivity) getActivity()).setBackButtonListener(new View.OnClickListener() {
            // Back hides the activity's back button and both menus before returning to the
            // settings list; every cast here requires the hosting activity to be an
            // OnBoardActivity.
            @Override
            public void onClick(View v) {
                ((OnBoardActivity) getActivity()).setBackButtonVisible(false);
                ((OnBoardActivity) getActivity()).setFirstMenuVisible(false);
                ((OnBoardActivity) getActivity()).setSecondMenuVisible(false);
                getNavigator().navigateTo(OnBoardSettingsFragment.class);
            };
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Both names are removed, matching the two registrations in onViewCreated, so no later
        // event reaches views that no longer exist.
        DraleLixControl.getInstance().getDralelixDevice().removeListener("AudioEqPreset", eqListener);
        DraleLixControl.getInstance().getDralelixDevice().removeListener("AudioLoudness", eqListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Makes the next loudness event count as the first one again.
        loudnessUpdateCount = 0;
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is registered before the requests below so their replies arrive as events
        // this fragment handles.
        DraleLixControl.getInstance().getDralelixDevice().registerListener("AudioEqPreset", eqListener);
        DraleLixControl.getInstance().getDralelixDevice().registerListener("AudioLoudness", eqListener);
        // Ask the Dash board for the information so We can update the UI
        DraleLixControl.getInstance().requestAudioEqPreset(null);
        DraleLixControl.getInstance().requestLoudness(null);
    }

    // Unchecks all the given buttons, then checks the first one
    protected void checkOnly(RadioButton... buttons) {
        // With no buttons nothing changes; for example checkOnly(rockButton, offButton) unchecks
        // both and then checks rockButton.
        if (buttons.length > 0) {
            for (RadioButton r : buttons) {
                r.setChecked(false);
            }
            buttons[0].setChecked(true);
        }
    }
}
