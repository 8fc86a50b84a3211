/*
 * Headset profile screen that mirrors the service in this package's listener and receiver logic
 * but only logs results; it never starts or stops LocationService. The proxy is requested in
 * onCreate under the same conditions: an adapter, SCO available off call, and SDK at least 11. The
 * listener stores the proxy, tries voice recognition on the first connected device and then
 * registers the receiver. mReceiverRegistered tracks registration so that onPause and
 * onServiceDisconnected can both unregister without doing it twice. Registration happens only in
 * onServiceConnected, so after onPause the receiver stays off until the proxy connects again.
 */
package com.selledor.ecodrive.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;

import com.selledor.ecodrive.util.Log;

import java.util.List;

public class BluetoothServiceActivity extends Activity {

	protected BluetoothAdapter mBluetoothAdapter;
	
	protected AudioManager mAudioManager;

	// the headset profile. It represents the connected headset
	// service, used to control the headset 
	protected BluetoothHeadset mBluetoothHeadset;

	// The current headset device.
	protected BluetoothDevice mConnectedHeadset;

	// Whether mHeadsetBroadcastReceiver is currently registered.
	private boolean mReceiverRegistered;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Log.d(getPackageName(), "AIUTOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO");

		// Without an adapter the activity stays idle: no proxy, no receiver and nothing to close
		// in onDestroy.
		if (mBluetoothAdapter != null) {
			mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			if (mAudioManager.isBluetoothScoAvailableOffCall() ) {

				if (Build.VERSION.SDK_INT >= 11) {
					// Use the new BluetoothHeadset API to get the BluetoothHeadset object. This will
					// result in a call to mHeadsetProfileListener.onServiceConnected()
					mBluetoothAdapter.getProfileProxy(this, mHeadsetProfileListener,
							BluetoothProfile.HEADSET);

				}

			}
		}
	}

	/** Listen for changes to the headset connection and audio state */
	protected BroadcastReceiver mHeadsetBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			// Extract the action and state from the Intent
			String action = intent.getAction();
			String msg = "";
			int state = -1;
			int previousState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_DISCONNECTED);

			// Any action other than a connection change is read as an audio-state change.
			if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
				state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
				// On connect, the broadcast's device replaces any device found when the proxy
				// connected. Audio is then checked first, and voice recognition is attempted only
				// if audio is not already up.
				if (state == BluetoothProfile.STATE_CONNECTED) {
					mConnectedHeadset = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (mBluetoothHeadset.isAudioConnected(mConnectedHeadset)) {
						msg = "Headset connected audio already connected";
					} else if (mBluetoothHeadset.startVoiceRecognition(mConnectedHeadset)) {
						msg = "Headset connected startVoiceRecognition returns true";
					} else {
						msg = "Headset connected startVoiceRecognition returns false";
					}
				} else if (state == BluetoothProfile.STATE_DISCONNECTED) {
					mConnectedHeadset = null;
				}

			} else { // action.equals("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED")
				state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
				if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
					msg = "Head set audio connected, cancel countdown timer";
				} else if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) { 
					// stopVoiceRecognition is called even when mConnectedHeadset was cleared by a
					// disconnect broadcast; only its return value is logged.
					msg = "Audio disconnected stopVoiceRecognition return " + 
							mBluetoothHeadset.stopVoiceRecognition(mConnectedHeadset); 
				}
			}

			msg += "\nAction = " + action + "\nState = " + state + " previous state = " + previousState;
			Log.d(getPackageName(), msg);

		}
	};

	/** Called when the Headset service is up so that we can access BluetoothHeadset APIs */
	protected BluetoothProfile.ServiceListener mHeadsetProfileListener = new BluetoothProfile.ServiceListener() {

		@Override
		public void onServiceDisconnected(int profile) {
			// Called before the proxy reference is cleared, because it is the last use of the
			// proxy.
			mBluetoothHeadset.stopVoiceRecognition(mConnectedHeadset);

			if (mReceiverRegistered) {
				unregisterReceiver(mHeadsetBroadcastReceiver);
				mReceiverRegistered = false;
			}

			mBluetoothHeadset = null;
		}

		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {

			mBluetoothHeadset = (BluetoothHeadset) proxy;  
			List<BluetoothDevice> service = mBluetoothHeadset.getConnectedDevices();
			String msg = "";
			// With no connected devices mConnectedHeadset keeps its previous value and nothing is
			// logged, but the receiver is still registered below.
			if (service.size() > 0) {
				mConnectedHeadset = service.get(0); 
				if (mBluetoothHeadset.isAudioConnected(mConnectedHeadset)) {
					msg = "Profile listener audio already connected";
				} else if (mBluetoothHeadset.startVoiceRecognition(mConnectedHeadset)) {
					msg = "Profile listener startVoiceRecognition returns true";
				} else {
					msg = "Profile listener startVoiceRecognition returns false";
				}
				Log.d(getPackageName(), msg);
			} 

			registerReceiver(mHeadsetBroadcastReceiver, 
					new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));

			IntentFilter audioChanged = new IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
			audioChanged.setPriority(Integer.MAX_VALUE);

			registerReceiver(mHeadsetBroadcastReceiver, audioChanged);
			// Set after both registerReceiver calls, so the flag is true only once both filters
			// are active.
			mReceiverRegistered = true;
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// The flag check covers pauses that happen before the proxy connects or after
		// onServiceDisconnected already unregistered.
		if (mReceiverRegistered) {
			unregisterReceiver(mHeadsetBroadcastReceiver);
			mReceiverRegistered = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The proxy is closed but the field is not reset, unlike in onServiceDisconnected.
		if (mBluetoothHeadset != null) {
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
		}
	}
}
