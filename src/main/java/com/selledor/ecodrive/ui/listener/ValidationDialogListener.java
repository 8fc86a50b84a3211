package com.selledor.ecodrive.ui.listener;

/** Called when the user taps the validation dialog's button. */
public interface ValidationDialogListener {

	void onTapValidationDialog(String authToken);
}
