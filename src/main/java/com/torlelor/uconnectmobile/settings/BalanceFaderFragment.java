/*
 * Shows a balance/fader control, sends the user's changes to the audio device and mirrors the
 * device's reported values back into the view. onViewCreated attaches the change listeners after
 * layout, registers audioListener for AudioBalance and AudioFader events and asks the device for
 * both current values; onDestroyView removes those registrations. Outgoing values are clamped to
 * -9..9 and sent only when they differ from the last sent value, and the pending flags make the
 * first incoming event after a send skip the view update. Fader events also decide whether rear
 * speakers are shown and store that status per connected MAC address.
 */
package com.torlelor.uconnectmobile.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.torlelor.dquidmiddleware.DralelixDevice;
import com.torlelor.dquidmiddleware.utils.ByteUtils;
import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.torlelor.uconnectmobile.support.FaderSettings;
import com.torlelor.uconnectmobile.view.BalanceFaderView;
import com.torlelor.uconnectmobile.view.OnBalanceChangeListener;
import com.torlelor.uconnectmobile.view.OnFaderChangeListener;

import dralelix.sdk.core.events.DralelixPayload;
import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;

/**
 * Settings menu page (fader + balance)
 *
 */

public class BalanceFaderFragment extends SettingsFragment implements OnClickListener {
	private BalanceFaderView faderView;
	/**
	 * Integer.MIN_VALUE lies outside the clamped -9..9 range, so the first change reported by the
	 * view is always sent.
	 */
	private int lastSentBalance = Integer.MIN_VALUE;
	private int lastSentFader = Integer.MIN_VALUE;
	/**
	 * Set when a value is sent; the next matching device event then leaves the view alone and
	 * clears the flag again.
	 */
	private boolean balanceUpdatePending = false;
	private boolean faderUpdatePending = false;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_settings_balance_fade, container, false);

		faderView = (BalanceFaderView) v.findViewById(R.id.fader_view);
		// Tapping the title marks the rear speakers present in the view and moves the fader to 2.
		v.findViewById(R.id.settings_title).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				faderView.setRearSpeakersPresentNoInvalidate(true);
				faderView.setFader(2);
			}
		});

		((OnBoardActivity) getActivity()).setBackButtonVisible(true);
		((OnBoardActivity) getActivity()).setBackButtonIcon(R.drawable.radio_shape);
		((OnBoardActivity) getActivity()).setBackButtonListener(new OnClickListener() {

			// Back always opens AudioSettingsFragment, after hiding the back button and both menus.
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
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

		final ViewTreeObserver observer= view.getViewTreeObserver();
        // The change listeners and zero offsets are applied from the global layout callback, after
        // the view has been laid out.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                faderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                faderView.setOffsets(0, 0, 0, 0);

                faderView.setOnBalanceChangeListener(new OnBalanceChangeListener() {
					@Override
					public void onBalanceChanged(int balance) {
						// Clamp to -9..9, then send only if the result differs from the last sent
						// value: 12 becomes 9 and is sent, and a following 11 also becomes 9 and
						// is not sent again.
						if (balance > 9) {
							balance = 9;
						}
						if (balance < -9) {
							balance = -9;
						}
						if (balance != lastSentBalance) {
							AppLogger.logDebug("SettingsBalanceFadeFragment", "Send balance = " + balance);
							DraleLixControl.getInstance().setBalance(balance, null);
							balanceUpdatePending = true;
							lastSentBalance = balance;
						}
					}
				});

                faderView.setOnFaderChangeListener(new OnFaderChangeListener() {
					@Override
					public void onFaderChanged(int fade) {
						// Same clamp-and-skip-duplicates rule as balance, tracked separately
						// through lastSentFader and faderUpdatePending.
						if (fade > 9) {
							fade = 9;
						}
						if (fade < -9) {
							fade = -9;
						}
						if (fade != lastSentFader) {
							AppLogger.logDebug("SettingsBalanceFadeFragment", "Send fader = " + fade);
							DraleLixControl.getInstance().setFader(fade, null);
							faderUpdatePending = true;
							lastSentFader = fade;
						}
					}
				});
            }
        });

		// A fader already known to be DISABLED hides the rear speakers before any device reply
		// arrives.
		if (DraleLixControl.getInstance().faderStatus == DraleLixControl.FaderStatus.DISABLED) {
			faderView.setRearSpeakersPresent(false);
		}

		// Registration comes before the requests, so events produced by them reach audioListener;
		// both names share one listener that branches on the event name.
		DraleLixControl.getInstance().getDralelixDevice().registerListener("AudioBalance", audioListener);
		DraleLixControl.getInstance().getDralelixDevice().registerListener("AudioFader", audioListener);

		DraleLixControl.getInstance().requestBalance(null);
		DraleLixControl.getInstance().requestFader(null);
	}
	
	@Override
    public void onDestroyView() {
		// Pairs with the registrations in onViewCreated, using the same names and the same
		// listener object.
		DraleLixControl.getInstance().getDralelixDevice().removeListener("AudioBalance", audioListener);
		DraleLixControl.getInstance().getDralelixDevice().removeListener("AudioFader", audioListener);
        super.onDestroyView();
	}
	
	/**
	 * The view update runs on the UI thread, but the pending flag is checked and cleared on the
	 * calling thread, so exactly one event after each send is skipped.
	 */
	private EventListener<DralelixPayload> audioListener = new EventListener<DralelixPayload>() {
		@Override
		public void onEvent(final Event<DralelixPayload> event) {
			if (event != null) {
				if (event.getName().equalsIgnoreCase("AudioBalance")) {
					if (!balanceUpdatePending) {
						runOnActivityThread(new Runnable() {
							@Override
							public void run() {
								AppLogger.logDebug("SettingsEqualizerFragment", "AudioEqPreset");
								// The payload is decoded as a signed integer and applied as is,
								// without the -9..9 clamp used when sending.
								int balance = ByteUtils.twoByteArrToSignedInt(event.getPayload().getBytes());
								faderView.setBalance(balance);
								AppLogger.logDebug("SettingsBalanceFadeFragment", "From RBT: balance = " + balance);
							}
						});
					}
					// Cleared whether or not the update was skipped, so only the first event after
					// a send is ignored.
					balanceUpdatePending = false;
				}
				else if (event.getName().equalsIgnoreCase("AudioFader")) {
					if (!faderUpdatePending) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								int fader = ByteUtils.twoByteArrToSignedInt(event.getPayload().getBytes());
								// UNKNOWN is settled by this reading: a non-zero fader means rear
								// speakers exist and the status becomes ENABLED, while zero is
								// taken as DISABLED; either result is stored for the connected MAC
								// address.
								if (DraleLixControl.getInstance().faderStatus == DraleLixControl.FaderStatus.UNKNOWN) {
									AppLogger.logDebug("FaderView", "fader status UNKNOWN for current device:" + DralelixDevice.currentlyConnectedMacAddress);
									if (fader != 0) {
										faderView.setFader(fader);
										DraleLixControl.getInstance().faderStatus = DraleLixControl.FaderStatus.ENABLED;

										FaderSettings.getInstance().setFaderStatusForMac(DralelixDevice.currentlyConnectedMacAddress, DraleLixControl.FaderStatus.ENABLED);
									}
									else {
										DraleLixControl.getInstance().faderStatus = DraleLixControl.FaderStatus.DISABLED;
										faderView.setRearSpeakersPresent(false);

										FaderSettings.getInstance().setFaderStatusForMac(DralelixDevice.currentlyConnectedMacAddress, DraleLixControl.FaderStatus.DISABLED);
									}
								}
								else if (DraleLixControl.getInstance().faderStatus == DraleLixControl.FaderStatus.ENABLED) {
									AppLogger.logDebug("FaderView", "fader status ENABLED for current device:" + DralelixDevice.currentlyConnectedMacAddress);
									// ENABLED always shows the rear speakers and applies the
									// value, zero included, without changing the status.
									faderView.setRearSpeakersPresentNoInvalidate(true);
									faderView.setFader(fader);
								}
								else if (DraleLixControl.getInstance().faderStatus == DraleLixControl.FaderStatus.DISABLED) {
									// DISABLED switches to ENABLED as soon as a non-zero fader
									// such as -3 arrives; a zero keeps it DISABLED and stores that
									// status again.
									AppLogger.logDebug("FaderView", "fader status DISABLED for current device:" + DralelixDevice.currentlyConnectedMacAddress);
									if (fader != 0) {
										AppLogger.logDebug("FaderView", "received fader > 0, enabling fader");
										faderView.setRearSpeakersPresentNoInvalidate(true);
										faderView.setFader(fader);
										DraleLixControl.getInstance().faderStatus = DraleLixControl.FaderStatus.ENABLED;

										FaderSettings.getInstance().setFaderStatusForMac(DralelixDevice.currentlyConnectedMacAddress, DraleLixControl.FaderStatus.ENABLED);
									}
									else {
										DraleLixControl.getInstance().faderStatus = DraleLixControl.FaderStatus.DISABLED;
										faderView.setRearSpeakersPresent(false);

										FaderSettings.getInstance().setFaderStatusForMac(DralelixDevice.currentlyConnectedMacAddress, DraleLixControl.FaderStatus.DISABLED);
									}
								}
								AppLogger.logDebug("SettingsBalanceFadeFragment", "From RBT: fader = " + fader);
							}
						});
					}
					faderUpdatePending = false;
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) { 
			default:
				break;
		}
	}

}
