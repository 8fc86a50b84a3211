package com.selledor.ecodrive.ui.listener;

/** Asks the screen to show the eco tip of a driving category. */
public interface TipDialogListener {

	void showTipDialog(int index);
}
