/*
 * Keeps a Bluetooth headset profile connection open for the life of the service and starts or
 * stops LocationService as headset audio comes and goes. onCreate asks for the headset proxy only
 * when an adapter exists, SCO audio is available off call and the SDK is at least 11. The proxy
 * arrives asynchronously in the profile listener, which stores it, checks the first connected
 * device, and only then registers the broadcast receiver. Because of that order, the receiver runs
 * only while mBluetoothHeadset is set. mBluetoothHeadset and mConnectedHeadset are shared by the
 * listener, the receiver and onDestroy.
 */
package com.selledor.ecodrive.bluetooth;

import android.app.Service;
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
import android.os.IBinder;

import com.selledor.ecodrive.location.LocationService;
import com.selledor.ecodrive.util.Log;

import java.util.List;

public class BluetoothService extends Service{
	
	/**
	 * Stays null on devices without Bluetooth, in which case no proxy is requested and nothing
	 * else in the service runs.
	 */
	protected BluetoothAdapter mBluetoothAdapter;
	
	protected AudioManager mAudioManager;

	// Profile proxy object for talking to the BluetoothHeadset service
	protected BluetoothHeadset mBluetoothHeadset;

	/**
	 * Set from the first connected device when the proxy connects or from a connect broadcast, and
	 * cleared on a disconnect broadcast. Voice-recognition calls use it as their target.
	 */
	protected BluetoothDevice mConnectedHeadset;

	@Override
	public void onCreate() {
		super.onCreate();

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (mBluetoothAdapter != null) {
			mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			if (mAudioManager.isBluetoothScoAvailableOffCall()) {

				if (Build.VERSION.SDK_INT >= 11) {
					// Use the new BluetoothHeadset API to get the BluetoothHeadset object. This will
					// result in a call to mHeadsetProfileListener.onServiceConnected()
					mBluetoothAdapter.getProfileProxy(this, mHeadsetProfileListener,
							BluetoothProfile.HEADSET);

				}

			}
		}
	}


	/**
	 * The start intent is not inspected; the work is driven by onCreate and the profile callbacks.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}



	/** Listen for changes to the headset connection and audio state */
	protected BroadcastReceiver mHeadsetBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			// Extract the action and state from the Intent
			String action = intent.getAction();
			String msg = "";
			// -1 is only a placeholder for the log line; both branches overwrite it from the
			// intent extras.
			int state = -1;
			int previousState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_DISCONNECTED);

			// Any action other than a connection change is handled as an audio-state change by the
			// else branch. The receiver is registered only for these two actions.
			if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
				state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
				if (state == BluetoothProfile.STATE_CONNECTED) {
					mConnectedHeadset = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// LocationService starts when audio is already up or when voice recognition
					// starts successfully. If voice recognition cannot start, the service is
					// stopped instead.
					if (mBluetoothHeadset.isAudioConnected(mConnectedHeadset)) {
						msg = "Headset connected audio already connected";
						Log.d(getPackageName(), "Headset connected audio already connected");
						startService(new Intent(BluetoothService.this, LocationService.class));
					} else if (mBluetoothHeadset.startVoiceRecognition(mConnectedHeadset)) {
						msg = "Headset connected startVoiceRecognition returns true";
						startService(new Intent(BluetoothService.this, LocationService.class));
					} else {
						msg = "Headset connected startVoiceRecognition returns false";
						stopService(new Intent(BluetoothService.this, LocationService.class));
					}
					// On this path msg is logged here and again, with action and state appended,
					// at the end of onReceive.
					Log.d(getPackageName(), msg);
				} else if (state == BluetoothProfile.STATE_DISCONNECTED) {
					// Clearing the device means a later audio-disconnect broadcast passes null to
					// stopVoiceRecognition.
					mConnectedHeadset = null;
				}

			} else { // action.equals("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED")
				state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
				// LocationService follows the audio link: started when SCO audio connects and
				// stopped when it disconnects, independent of the connection-state branch.
				if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
					msg = "Head set audio connected, cancel countdown timer";
					startService(new Intent(BluetoothService.this, LocationService.class));
				} else if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) { 
					msg = "Audio disconnected stopVoiceRecognition return " + 
							mBluetoothHeadset.stopVoiceRecognition(mConnectedHeadset); 
					Log.d(getPackageName(), msg);
					stopService(new Intent(BluetoothService.this, LocationService.class));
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
			// Voice recognition is stopped before the proxy is dropped, since it is only reachable
			// through the proxy.
			mBluetoothHeadset.stopVoiceRecognition(mConnectedHeadset);

			// The receiver is unregistered and the proxy cleared together. onDestroy unregisters
			// only when the proxy is non-null, so the receiver is not unregistered twice.
			unregisterReceiver(mHeadsetBroadcastReceiver);

			mBluetoothHeadset = null;
		}

		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {

			// Unlike the receiver, this path starts LocationService only when audio is already
			// connected. A successful startVoiceRecognition here leaves the start to the later
			// audio-connected broadcast.
			mBluetoothHeadset = (BluetoothHeadset) proxy;  
			List<BluetoothDevice> service = mBluetoothHeadset.getConnectedDevices();
			String msg = "";
			if (service.size() > 0) {
				mConnectedHeadset = service.get(0); 
				if (mBluetoothHeadset.isAudioConnected(mConnectedHeadset)) {
					msg = "Profile listener audio already connected";
					startService(new Intent(BluetoothService.this, LocationService.class));
					Log.d(getPackageName(),  msg + "point 1");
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
			// The audio-state filter gets the maximum priority value; the connection filter keeps
			// the default.
			audioChanged.setPriority(Integer.MAX_VALUE);

			registerReceiver(mHeadsetBroadcastReceiver, audioChanged);
		}
	};

	@Override
	public void onDestroy() {
		// A non-null proxy means onServiceConnected ran without a later disconnect, so the
		// receiver is still registered and the proxy must be closed on the adapter.
		if (mBluetoothHeadset != null) {
			unregisterReceiver(mHeadsetBroadcastReceiver);
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
			mBluetoothHeadset = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


}
