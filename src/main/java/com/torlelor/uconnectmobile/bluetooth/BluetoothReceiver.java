/*
 * Bluetooth broadcasts drive the DraleLix link here. An ACL connect records the device MAC and
 * loads that device's fader status. A connected profile state, a bond change or an ACL connect
 * from a bonded device whose name passes CustomDiscoverer.checkBTDeviceName stores a connected
 * flag and schedules DraleLixControl.connect 700 ms later. An ACL disconnect clears the MAC and
 * fader status; for accepted names it also stores a disconnected flag, disconnects the device and
 * auto-saves the car location. The flag lives in a private SharedPreferences file named after the
 * package plus "-bluetooth"; saveConnectedState writes it and the static isConnectedPersisted
 * reads it.
 */
package com.torlelor.uconnectmobile.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.torlelor.dquidmiddleware.CustomDiscoverer;
import com.torlelor.dquidmiddleware.DralelixDevice;
import com.torlelor.uconnectmobile.UConnectApp;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.torlelor.uconnectmobile.support.FaderSettings;

/**
 * Reacts to ACL connect/disconnect, bond-state and profile-state broadcasts. It tracks the current
 * MAC address and fader status, and starts or ends the DraleLix connection only for names accepted by
 * CustomDiscoverer.checkBTDeviceName.
 */
@SuppressLint ("DefaultLocale")
public class BluetoothReceiver extends BroadcastReceiver
{
	// The constructor replaces this with the creation time in milliseconds, and onReceive uses it
	// in its log tag so log lines from different receiver instances can be told apart.
	String instanceTag = "NA";

	public BluetoothReceiver ()
	{
		instanceTag = "" + System.currentTimeMillis ();
	}

	// Writes the connected flag with apply(), so the write finishes in the background. With a null
	// context nothing is stored.
	private void saveConnectedState (Context context, boolean connected)
	{
		if (context != null)
		{
			SharedPreferences prefs = context.getSharedPreferences (context.getPackageName () + "-bluetooth", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit ();
			editor.putBoolean ("isBluetoothConnected", connected);
			editor.apply ();
		}

	}

	@Override
	public void onReceive (final Context context, Intent intent)
	{
		AppLogger.logDebug ("BluetoothReceiver " + this.instanceTag, "onReceive");

		String action = intent.getAction ();
		// Defaults to 0, which equals BluetoothProfile.STATE_DISCONNECTED, so an intent without
		// this extra logs as disconnected and never matches STATE_CONNECTED below.
		int bluetooth_event_state = intent.getIntExtra (BluetoothProfile.EXTRA_STATE, 0);
		BluetoothDevice bluetoothDevice = intent.getParcelableExtra (BluetoothDevice.EXTRA_DEVICE);
		logBluetoothState (bluetooth_event_state);
		String deviceName;
		if (bluetoothDevice != null)
			deviceName = bluetoothDevice.getName ();
		else
			deviceName = "unknown";
		if (BluetoothDevice.ACTION_ACL_CONNECTED.equals (action))
		{
			AppLogger.logDebug ("BluetoothReceiver", "Device Connected:" + deviceName + " - " + bluetoothDevice.getAddress ());
			DralelixDevice.currentlyConnectedMacAddress = bluetoothDevice.getAddress ();
			DraleLixControl.getInstance ().faderStatus = FaderSettings.getInstance ().getFaderStatusForMac (bluetoothDevice.getAddress ());
			AppLogger.logDebug ("BluetoothReceiver", "Currently connected device fade status is " + DraleLixControl.getInstance ().faderStatus.toString ());
		}
		if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals (action))
		{
			String status = "";
			switch (bluetoothDevice.getBondState ())
			{
			case BluetoothDevice.BOND_BONDED:
				status = "bonded";
				break;
			case BluetoothDevice.BOND_BONDING:
				status = "bonding";
				break;
			case BluetoothDevice.BOND_NONE:
				status = "not bonded";
				break;
			}
			AppLogger.logDebug ("BluetoothReceiver", "Device Bond state changed:" + deviceName + " - " + status);
		}
		// A profile STATE_CONNECTED event can come from any action, so this check runs before the
		// disconnect branch; that else-if is only reached when none of these three conditions
		// hold.
		if (bluetooth_event_state == BluetoothProfile.STATE_CONNECTED || BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals (action)
				|| BluetoothDevice.ACTION_ACL_CONNECTED.equals (action))
		{
			// With no device in the intent, the state counts as bonded, so only the name check
			// decides; the name is then "unknown".
			int state = bluetoothDevice != null ? bluetoothDevice.getBondState () : BluetoothDevice.BOND_BONDED;
			AppLogger.logDebug ("BluetoothReceiver", "BLUETOOTH ACTION: " + action + " - " + state + " - " + deviceName);

			if (state == BluetoothDevice.BOND_BONDED)
				if (CustomDiscoverer.checkBTDeviceName (deviceName))
				{
					AppLogger.logDebug ("BluetoothReceiver", "START CONNECTION FROM BT");

					saveConnectedState (context, true);
					// The runnable runs on the main thread after 700 ms. Foreground and connection
					// state are read when it runs, not when the broadcast arrives, so a repeated
					// broadcast does not call connect again once a connection exists.
					Handler someHandler = new Handler (Looper.getMainLooper ());
					someHandler.postDelayed (new Runnable ()
					{
						@Override
						public void run ()
						{
							if (UConnectApp.isAppInForeground) if (!DraleLixControl.getInstance ().isConnected ())
								DraleLixControl.getInstance ().connect ();
						}
					}, 700);
				}

		}
		else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals (action))
		{
			AppLogger.logDebug ("BluetoothReceiver", "ACTION_ACL_DISCONNECTED");
			// The MAC and fader status are cleared for every ACL disconnect, whatever the device
			// name.
			DralelixDevice.currentlyConnectedMacAddress = null;
			DraleLixControl.getInstance ().faderStatus = DraleLixControl.FaderStatus.UNKNOWN;
			if (CustomDiscoverer.checkBTDeviceName (deviceName))
			{
				saveConnectedState (context, false);
				DraleLixControl.getInstance ().getDralelixDevice ().disconnect ();
			}
			if (CustomDiscoverer.checkBTDeviceName (deviceName))
			{
				DraleLixControl.getInstance ().autoSaveCarLocation ();
			}

		}
	}

	// Returns false when there is no adapter or it is disabled. Otherwise it returns the stored
	// flag, which defaults to true when it was never written; a null context also gives true.
	public static boolean isConnectedPersisted (Context context)
	{
		if (context != null)
		{
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter ();
			if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled ())
				return false;
			SharedPreferences prefs = context.getSharedPreferences (context.getPackageName () + "-bluetooth", Context.MODE_PRIVATE);
			prefs.edit ();
			return prefs.getBoolean ("isBluetoothConnected", true);
		}
		return true;
	}

	// Maps the profile state to its constant name for the log; any other value logs as "NA".
	private void logBluetoothState (int bluetooth_event_state)
	{
		String bl = "NA";
		switch (bluetooth_event_state)
		{
		case BluetoothProfile.STATE_CONNECTED:
			bl = "STATE_CONNECTED";
			break;
		case BluetoothProfile.STATE_CONNECTING:
			bl = "STATE_CONNECTING";
			break;
		case BluetoothProfile.STATE_DISCONNECTED:
			bl = "STATE_DISCONNECTED";
			break;
		case BluetoothProfile.STATE_DISCONNECTING:
			bl = "STATE_DISCONNECTING";
			break;
		}
		AppLogger.logDebug ("BluetoothReceiver", "BT state received: " + bl);
	}

}
