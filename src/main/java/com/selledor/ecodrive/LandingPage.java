/*
 * Runs the entry screen: on resume it shows a splash view, fades it out after 2200 ms, and then
 * opens the disclaimer dialog if the stored accepted flag is not set. Cancelling that dialog
 * finishes the activity. Whether the splash is still due is kept in viewSplash, which is saved in
 * the instance state and restored before onResume, so a recreated activity removes the splash
 * instead of playing it again. Each resume also runs a one-time move of the default preference
 * entries into SecurePreferences.
 */
package com.selledor.ecodrive;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.securepreferences.SecurePreferences;

import com.selledor.ecodrive.ui.DisclaimerDialog;
import com.selledor.ecodrive.utils.SecurePreferencesHelper;

import java.util.Map;
import java.util.Set;

/**
 * This is the landing page where you either register or you log in.
 */
public class LandingPage extends EcoActivity {

	/**
	 * Id passed to showDialog and matched in onCreateDialog, so it must stay distinct from the
	 * other id handled there.
	 */
	private static final int DIALOG_DISCLAIMER = 0;
	private static final String SHOWING_SPLASH = "showingSplash";
	/**
	 * True until closeSplash schedules the fade; saved under SHOWING_SPLASH so a recreated
	 * activity does not replay the splash.
	 */
	protected boolean viewSplash = true;
	private boolean isLogin = false;

	private final Handler handler = new Handler();

	/**
	 * Clears viewSplash at once rather than when the fade ends, so state saved during the 2200 ms
	 * delay already records the splash as done. The disclaimer check runs only in onAnimationEnd,
	 * so the dialog appears after the splash is hidden.
	 */
	private void closeSplash() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Animation fadeout = AnimationUtils.loadAnimation(LandingPage.this, R.anim.ecodrive_fadeout);
				fadeout.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						if (findViewById(R.id.splash) != null) {
							findViewById(R.id.splash).setVisibility(View.GONE);
						}
						if (!disclaimerAccepted()) {
							showDialog(DIALOG_DISCLAIMER);
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
				});
				if (findViewById(R.id.splash) != null) {
					findViewById(R.id.splash).startAnimation(fadeout);
				}
			}
		}, 2200);
		viewSplash = false;
	}

	private Dialog createDisclaimerDialog() {
		Dialog dialog = new DisclaimerDialog(this);

		// Cancelling the disclaimer, for example with back, finishes the landing page.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		return dialog;
	}

    /**
     * A missing key gives false, so on a first run the disclaimer is shown.
     */
    private boolean disclaimerAccepted() {
        return getSharedPreferences("ecodrive.pref", MODE_PRIVATE).getBoolean("ecodrive.pref.key.accepted", false);
    }

	/**
	 * A missing SHOWING_SPLASH key gives false, which makes onResume remove the splash.
	 */
	private void getState(Bundle savedInstanceState) {
		viewSplash = savedInstanceState.getBoolean(SHOWING_SPLASH);
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * overridePendingTransition follows startActivity so the slide applies to this switch.
	 */
	public void login(View v) {

		Intent intent = new Intent(this, Login.class);
		startActivity(intent);
		overridePendingTransition(R.anim.ecodrive_activity_in_right, R.anim.ecodrive_activity_out_left);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecodrive_activity_landing_page);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;

		// Id 300 goes to the parent with null args; other ids go up with their args unchanged.
		switch (id) {
		case DIALOG_DISCLAIMER:
			dialog = createDisclaimerDialog();
			break;
		case 300:
			dialog = super.onCreateDialog(300, null);
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	/**
	 * Android calls this after onCreate and before onResume, so viewSplash is restored before
	 * onResume decides whether to show or remove the splash.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		getState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!isLogin) {

			if (viewSplash) {
				// Swallow clicks while the splash is shown
				findViewById(R.id.splash).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				closeSplash();
			} else {
				if (findViewById(R.id.splash) != null) {
					ViewManager parent = (ViewManager) findViewById(R.id.splash).getParent();
					if (parent != null) {
						parent.removeView(findViewById(R.id.splash));
					}
				}
			}
		}

		// The isMigrationCompleted flag lives in the default preferences, so it is set after the
		// loop even when there was nothing to copy, and later resumes skip the migration.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isMigrationCompleted = preferences.getBoolean("isMigrationCompleted", false);
		if (!isMigrationCompleted) {
			// Each entry is removed from the default preferences after its branch, including
			// entries of a type no branch handles, which are removed without being copied.
			Map<String, ?> allEntries = preferences.getAll();
			if (allEntries.size() > 0) {
				SecurePreferences.Editor insecurePreferencesEditor = SecurePreferencesHelper.getInstance().getSecurePreferences().edit();
				for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
					final String entryKey = entry.getKey();

					// Only String, Boolean, Integer, Set, Long and Float values are written to the
					// encrypted store.
					if (entry.getValue() instanceof String) {
						insecurePreferencesEditor.putString(entryKey, String.valueOf(entry.getValue()));
						insecurePreferencesEditor.apply();
					}
					else if (entry.getValue() instanceof Boolean) {
						insecurePreferencesEditor.putBoolean(entryKey, (Boolean)entry.getValue());
						insecurePreferencesEditor.apply();
					}
					else if (entry.getValue() instanceof Integer) {
						insecurePreferencesEditor.putInt(entryKey, (Integer)entry.getValue());
						insecurePreferencesEditor.apply();
					}
					else if (entry.getValue() instanceof Set) {
						// The unchecked cast holds because SharedPreferences stores only String
						// sets.
						insecurePreferencesEditor.putStringSet(entryKey, (Set<String>)entry.getValue());
						insecurePreferencesEditor.apply();
					}
					else if (entry.getValue() instanceof Long) {
						insecurePreferencesEditor.putLong(entryKey, (Long)entry.getValue());
						insecurePreferencesEditor.apply();
					}
					else if (entry.getValue() instanceof Float) {
						insecurePreferencesEditor.putFloat(entryKey, (Float)entry.getValue());
						insecurePreferencesEditor.apply();
					}
					preferences.edit().remove(entryKey).apply();
				}

			}
			preferences.edit().putBoolean("isMigrationCompleted", true).apply();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(SHOWING_SPLASH, viewSplash);
	}

	public void register(View v) {

		Intent intent = new Intent(this, Registration.class);
		startActivity(intent);
		overridePendingTransition(R.anim.ecodrive_activity_in_right, R.anim.ecodrive_activity_out_left);
	}

	public void tutorial(View v) {
		Intent intent = new Intent(this, TutorialActivity.class);
		startActivity(intent);
	}


}
