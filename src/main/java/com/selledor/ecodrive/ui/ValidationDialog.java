package com.selledor.ecodrive.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selledor.ecodrive.R;
import com.selledor.ecodrive.ui.listener.ValidationDialogListener;

/**
 * Tells a user whose e-mail address is not verified yet to confirm it before using eco:Drive. The
 * OK button hands the user's token to the listener.
 */
public class ValidationDialog extends AlertDialog {

	private String token;
	private ValidationDialogListener listener;

	public ValidationDialog(Context context) {
		super(context);
		setTitle(R.string.ecodrive_warning_header);
		setMessage(context.getString(R.string.ecodrive_validation_message));
		setButton(BUTTON_POSITIVE, context.getString(R.string.ecodrive_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onTapValidationDialog(token);
				}
			}
		});
	}

	/** Shows the address the verification mail went to under the message. */
	public void setEmail(String email) {
		setMessage(getContext().getString(R.string.ecodrive_validation_message) + (email != null ? "\n" + email : ""));
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setListener(ValidationDialogListener listener) {
		this.listener = listener;
	}
}
