/*
 * Listens for headset connection-state broadcasts and starts or stops the location service from
 * them. Each broadcast first passes two preference checks: the autostart flag in a private
 * preferences file, then the "localization" flag in the "RuntimePreference" file. A change to
 * connected starts the service. A change to disconnected stops it only when the previous state was
 * connected. Both flags default to true, so a fresh install with no stored preferences reacts to
 * every connect.
 */
package com.selledor.ecodrive.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.selledor.ecodrive.util.Log;

public final class BluetoothDetector extends BroadcastReceiver {

	private static final String TAG = BluetoothDetector.class.getName();

	//Localization service
	private static final String ACTION_LOCATION = "ACTION_ECODRIVE_LOCATION";
	
	/**
	 * Only broadcasts with exactly this action are handled; any other action falls through
	 * onReceive with no effect.
	 */
	private static final String ACTION_STATE_CHANGED = "android.bluetooth.headset.action.STATE_CHANGED";
	// Extra with the previous connection state value
	private static final String EXTRA_PREVIOUS_STATE = "android.bluetooth.headset.extra.PREVIOUS_STATE";
	// Extra with the current connection state value
	private static final String EXTRA_STATE = "android.bluetooth.headset.extra.STATE";
	private static final String ACTION_AUDIO_STATE_CHANGED = "android.bluetooth.headset.action.AUDIO_STATE_CHANGED";
	// Extra with the current audio state value
	private static final String EXTRA_AUDIO_STATE = "android.bluetooth.headset.extra.AUDIO_STATE";
	
	private static final String PREFS_BLUETOOTH = "com.selledor.ecodrive.prefs.BLUETOOTH";
	/**
	 * The stored value defaults to true when absent, so autostart is on until something writes
	 * false under this key.
	 */
	private static final String PREFS_KEY_BLUETOOTH_AUTOSTART_ENABLED = "BLUETOOTH_ENABLED";

	private static final String BLUE_ME = "Blue&Me";
	
	/**
	 * These values are the switch labels in onReceive; the disconnect branch also compares the
	 * previous state against the literal 2, which is this constant.
	 */
	private static final int STATE_CONNECTED = 2;
	// Indicates connecting state
	private static final int STATE_CONNECTING = 1;
	// Indicates disconnected state
	private static final int STATE_DISCONNECTED = 0;
	// Indicates error in connecting
	private static final int STATE_ERROR = -1;

	/**
	 * Reads the autostart flag from the preferences file named by PREFS_BLUETOOTH; a missing key
	 * yields true.
	 */
	private final boolean isBluetoothAutostartEnabled(final Context Context){
		Log.d(TAG, "isBluetoothAutostartEnabled");
		
		SharedPreferences prefs = Context.getSharedPreferences(
				PREFS_BLUETOOTH, Context.MODE_PRIVATE
		);
		
		if (prefs != null)
			Log.d(TAG, "prefs :" + prefs.getAll());
		
		boolean enabled = prefs.getBoolean(PREFS_KEY_BLUETOOTH_AUTOSTART_ENABLED, true);

		return enabled;
	}

	@Override
	public final void onReceive(final Context context,
			final Intent intent) {
		Log.d(TAG, "onReceive");
		
		// isBluetoothAutostartEnabled is evaluated here for the log and again on the next check,
		// so the preferences are read twice per broadcast.
		Log.d(TAG, "isBluetoothAutostartEnabled [" + isBluetoothAutostartEnabled(context) + "]");

		if (!isBluetoothAutostartEnabled(context)){
			return;
		}
		
		final String action = intent.getAction();
		
		Log.d(TAG, "action :" + action);

		if (ACTION_STATE_CHANGED.equals(action)) {

			// A missing extra reads as disconnected. Because the previous state also defaults to
			// disconnected, a broadcast with neither extra ends in the disconnect branch but stops
			// nothing, since prev is 0 and not 2.
			final int connectionState = intent.getIntExtra(EXTRA_STATE, STATE_DISCONNECTED);
			final int prevConnectionState = intent.getIntExtra(EXTRA_PREVIOUS_STATE, STATE_DISCONNECTED);
			
			// This is a second preferences file, separate from PREFS_BLUETOOTH; mode 0 is the
			// private mode.
			SharedPreferences pref = context.getSharedPreferences("RuntimePreference", 0);
			
			if (pref != null)
				Log.d(TAG, "Preferences :" + pref.getAll());

			Log.d(TAG, "STATE :" + connectionState);
			Log.d(TAG, "PREV STATE :" + prevConnectionState);
			
			switch (connectionState) {
			case STATE_CONNECTED:
				Log.d(TAG, "STATE_CONNECTED");
			
				Log.d(TAG, "RuntimePreference.LOCALIZATION :" + pref.getBoolean("localization", true));
				
				// "localization" defaults to true, so the service starts unless the flag was
				// explicitly stored as false.
				if(pref.getBoolean("localization", true)){	
					
					final Intent locationIntent = new Intent();
					locationIntent.setAction(ACTION_LOCATION);
					context.startService(locationIntent);
				}
				
				break;

			case STATE_CONNECTING:
				Log.d(TAG, "STATE_CONNECTING");
				
				break;

			case STATE_DISCONNECTED:
				Log.d(TAG, "STATE_DISCONNECTED");

				Log.d(TAG, "RuntimePreference.LOCALIZATION :" + pref.getBoolean("localization", true));
				
				
				// The previous-state check limits stopping to a real disconnect. With state 0 and
				// prev 2 the service is stopped. With state 0 and prev 1, a connect attempt that
				// never completed, nothing happens.
				if(pref.getBoolean("localization", true) && prevConnectionState == 2){	
					final Intent locationIntent = new Intent();
					locationIntent.setAction(ACTION_LOCATION);
					context.stopService(locationIntent);
				}
				
				break;

			case STATE_ERROR:
				Log.d(TAG, "STATE_ERROR");
				
				break;
			}
		}
	}
}
