package com.torlelor.uconnectmobile.view;

/**
 * Told by {@link BalanceFaderView} when the user moves the balance (-9 left .. 9 right).
 */
public interface OnBalanceChangeListener {
	void onBalanceChanged(int balance);
}
