/*
 * Shows bass and treble as two rows of 13 checkbox bars centred on a zero bar and lets the user
 * step each level up or down on the audio device. The buttons only send up/down requests; the bars
 * change when an AudioBass or AudioTreble event arrives, which audioListener decodes, stores in
 * bassLevel/trebleLevel and draws through updateBars. onViewCreated registers the listener and
 * requests both current values, and onDestroyView removes it.
 */
package com.torlelor.uconnectmobile.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.torlelor.dquidmiddleware.utils.ByteUtils;
import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.support.AppLogger;

import dralelix.sdk.core.events.DralelixPayload;
import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Equalizer settings fragment.
 * Changes bass and treble settings
 *
 */

public class EqualizerFragment extends SettingsFragment implements OnClickListener {
	private List<CheckBox> bassBars;
	private List<CheckBox> trebleBars;
	/**
	 * Last level reported by the device, not a count of local clicks.
	 */
	private int bassLevel;
	private int trebleLevel;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_settings_config_eq, container, false);

		v.findViewById(R.id.bass_decrease).setOnClickListener(this);
		v.findViewById(R.id.bass_increase).setOnClickListener(this);
		v.findViewById(R.id.treble_decrease).setOnClickListener(this);
		v.findViewById(R.id.treble_increase).setOnClickListener(this);

		// Builds the bar lists that updateBars indexes; this runs in onCreateView, before
		// onViewCreated registers the listener that uses them.
		addEqualizerBars(v);

		((OnBoardActivity) getActivity()).setBackButtonVisible(true);
		((OnBoardActivity) getActivity()).setBackButtonIcon(R.drawable.radio_shape);
		((OnBoardActivity) getActivity()).setBackButtonListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((OnBoardActivity) getActivity()).setBackButtonVisible(false);
				((OnBoardActivity) getActivity()).setFirstMenuVisible(false);
				((OnBoardActivity) getActivity()).setSecondMenuVisible(false);
				getNavigator().navigateTo(AudioSettingsFragment.class);
			}
		});
		
		return v;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Registered before the requests so events produced by them reach audioListener.
		DraleLixControl.getInstance().getDralelixDevice().registerListener("AudioBass", audioListener);
		DraleLixControl.getInstance().getDralelixDevice().registerListener("AudioTreble", audioListener);

		DraleLixControl.getInstance().requestBass(null);
		DraleLixControl.getInstance().requestTreble(null);
	}
	
	@Override
	public void onDestroyView() {
		DraleLixControl.getInstance().getDralelixDevice().removeListener("AudioBass", audioListener);
		DraleLixControl.getInstance().getDralelixDevice().removeListener("AudioTreble", audioListener);

		super.onDestroyView();
	}

	private void addEqualizerBars(View v) {
		LinearLayout bassContainer = (LinearLayout) v.findViewById(R.id.bass_checkbox_container);
		LinearLayout trebleContainer = (LinearLayout) v.findViewById(R.id.treble_checkbox_container);

		bassBars = new ArrayList<>();
		trebleBars = new ArrayList<>();

		// Bar 6 is the zero position used by updateBars and is drawn 1.5 times taller; bars 0-5
		// stand for negative levels and 7-12 for positive ones.
		for (int i = 0; i < 13; i++) {

			CheckBox bassCheckBox = (CheckBox) getActivity().getLayoutInflater().inflate(R.layout.equalizer_bar, bassContainer, false);
			CheckBox trebleCheckBox = (CheckBox) getActivity().getLayoutInflater().inflate(R.layout.equalizer_bar, bassContainer, false);
			
			if (i == 6) {
				bassCheckBox.setScaleY(1.5f);
				trebleCheckBox.setScaleY(1.5f);
				bassCheckBox.setChecked(false);
			}

			bassBars.add(bassCheckBox);
			trebleBars.add(trebleCheckBox);

			bassContainer.addView(bassCheckBox);
			trebleContainer.addView(trebleCheckBox);
		}
	}

	private void updateBassUi(int level) {
		updateBars(level, bassBars);
	}

	private void updateTrebleUi(int level) {
		updateBars(level, trebleBars);
	}

	// Checks the bars between the centre (zero) bar and the bar for the given level
	private void updateBars(int level, List<CheckBox> checkBoxes) {
		// Position is 6 plus the level. Level -3 gives position 3, so bars 3..6 are checked; level
		// 0 checks only bar 6; level 4 checks bars 6..10. Levels beyond ±6 fall outside the list
		// and check every bar from the centre to that end, e.g. level 8 checks 6..12.
		final int _zeroCheckBoxPosition = 6;
		final int position = _zeroCheckBoxPosition + level;

		for (int i = 0; i < checkBoxes.size(); i++) {
			CheckBox cb = checkBoxes.get(i);
			if (position < _zeroCheckBoxPosition) {
				boolean check = i >= position && i <= _zeroCheckBoxPosition;
				cb.setChecked(check);
			}
			else if (position == _zeroCheckBoxPosition) {
				boolean check = i == _zeroCheckBoxPosition;
				cb.setChecked(check);
			}
			else if (position > _zeroCheckBoxPosition) {
				boolean check = i >= _zeroCheckBoxPosition && i <= position;
				cb.setChecked(check);
			}
			else {
				cb.setChecked(false);
			}
		}
	}

	/**
	 * Decodes the payload as a signed integer on the UI thread, stores it and redraws the matching
	 * row; other event names are ignored.
	 */
	private EventListener<DralelixPayload> audioListener = new EventListener<DralelixPayload>() {
		@Override
		public void onEvent(final Event<DralelixPayload> event) {
			if (event != null) {
				if (event.getName().equalsIgnoreCase("AudioBass")) {
					runOnActivityThread(new Runnable() {
						@Override
						public void run() {
							byte[] bytes = event.getPayload().getBytes();
							bassLevel = ByteUtils.twoByteArrToSignedInt(bytes);
							updateBassUi(bassLevel);
							AppLogger.logDebug("SettingsConfigureEqualizerFragment", "AudioBass = " + bassLevel);
						}
					});
				}
				else if (event.getName().equalsIgnoreCase("AudioTreble")) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							byte[] bytes = event.getPayload().getBytes();
							trebleLevel = ByteUtils.twoByteArrToSignedInt(bytes);
							updateTrebleUi(trebleLevel);
							AppLogger.logDebug("SettingsConfigureEqualizerFragment", "AudioTreble = " + trebleLevel);
						}
					});
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each button sends one up or down step; the bars change only when a matching AudioBass or
		// AudioTreble event arrives afterwards.
		switch (id) {
			case R.id.bass_decrease:
				AppLogger.logDebug("SettingsConfigureEqualizerFragment", "click");
				DraleLixControl.getInstance().requestBassDown(null);
				break;
			case R.id.bass_increase:
				AppLogger.logDebug("SettingsConfigureEqualizerFragment", "click");
				DraleLixControl.getInstance().requestBassUp(null);
				break;
			case R.id.treble_decrease:
				AppLogger.logDebug("SettingsConfigureEqualizerFragment", "click");
				DraleLixControl.getInstance().trebleDown(null);
				break;
			case R.id.treble_increase:
				AppLogger.logDebug("SettingsConfigureEqualizerFragment", "click");
				DraleLixControl.getInstance().trebleUp(null);
				break;
			default:
				break;
		}
	}
}
