/*
 * Preference screen for a per-user location setting. The checkbox starts from the value stored
 * under a key built from the user id, and falls back to the location-policy flag in a second
 * preference file. Turning it on shows a disclaimer whose result sets and stores the checkbox;
 * turning it off stores false at once.
 */
package com.selledor.ecodrive;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.selledor.ecodrive.ui.DisclaimerDialog;
import com.selledor.ecodrive.util.FiatStringBuilder;
import com.selledor.ecodrive.util.Log;

public class Configuration extends PreferenceActivity {

	private static final int DIALOG_DISCLAIMER = 0;
	private CheckBoxPreference mCheckBoxPreferenceLocalization;
	private String mStringUserId;

	private SharedPreferences shared;
	/**
	 * Per-user key, built from the intent's user id, under which the checkbox state is stored in
	 * RuntimePreference.
	 */
	private String keyFiatId;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mStringUserId = this.getIntent().getStringExtra("ecodrive.extra.userid");

		shared = this.getSharedPreferences("RuntimePreference", MODE_PRIVATE);
		keyFiatId = FiatStringBuilder.buildString("localization","_",mStringUserId);
		boolean checkbox=shared.getBoolean(keyFiatId, false);


		this.addPreferencesFromResource(R.xml.preferences);

		boolean policy = getSharedPreferences("ecodrive.pref", MODE_PRIVATE).getBoolean("ecodrive.pref.location.accepted", false);
		mCheckBoxPreferenceLocalization = (CheckBoxPreference) findPreference("localization");
		Log.i("TAG", "checkbox: "+checkbox+", policy: "+policy);
		// contains tells a stored false apart from no choice yet. Only when nothing is stored does
		// the accepted-policy flag decide, and nothing is written until the user changes the
		// setting.
		if(shared.contains(keyFiatId)) {
			mCheckBoxPreferenceLocalization.setChecked(checkbox);
		} else if (policy) {
			mCheckBoxPreferenceLocalization.setChecked(true);
		} else {
			mCheckBoxPreferenceLocalization.setChecked(false);
		}

		mCheckBoxPreferenceLocalization.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Boolean isLoc = (Boolean) newValue;
				// Turning the setting on goes through the disclaimer, and the dialog result then
				// sets and saves the final state. Turning it off saves at once. Only turning it
				// off lets the checkbox change immediately.
				if(isLoc)
					showDialog(DIALOG_DISCLAIMER);
				else
					saveSettingsCheckbox (isLoc);
				return !isLoc;
			}
		});
	}


	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		switch (id) {
		case DIALOG_DISCLAIMER:
			return createDisclaimerDialog();

		default:
			return super.onCreateDialog(id, bundle);
		}
	}

	private Dialog createDisclaimerDialog() {
		final DisclaimerDialog dialog = new DisclaimerDialog(Configuration.this);
		// Canceling only dismisses; the checkbox stays unchecked and nothing is saved, because the
		// change was already refused.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				dialog.dismiss();
			};
		});
		dialog.setDialogResult(new DisclaimerDialog.OnMyDialogResult() {
			@Override
			public void finish(final boolean result) {
				// The disclaimer result is both shown and stored, so accepting leaves it checked
				// and declining keeps it unchecked.
				mCheckBoxPreferenceLocalization.setChecked(result);
				saveSettingsCheckbox (result);
			};
		});

		return dialog;
	}

	private void saveSettingsCheckbox (boolean mBool){
		// apply writes in the background and reports no failure; the value is read back the next
		// time onCreate runs.
		shared.edit().putBoolean(keyFiatId, mBool).apply();

	}


}
