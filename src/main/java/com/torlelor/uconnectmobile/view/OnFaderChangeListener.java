package com.torlelor.uconnectmobile.view;

/**
 * Told by {@link BalanceFaderView} when the user moves the fader (-9 rear .. 9 front).
 */
public interface OnFaderChangeListener {
	void onFaderChanged(int fader);
}
