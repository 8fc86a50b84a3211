/*
 * Reports the device's network, Bluetooth and charging state using Android system services. The
 * constructor takes a snapshot of the active network and of the list of all networks.
 * getNetworkType reads the active network again and overwrites that snapshot, so
 * isDataConnectionAvailable and getDataConnectionTypeName reflect whichever read came last.
 * Network kinds are returned as the int codes declared at the top, and the printing methods only
 * write to the debug log.
 */
package com.selledor.ecodrive.net;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.selledor.ecodrive.utils.MessageUtility;

public class ConnectivityChecker {
	
	/**
	 * Result codes of getNetworkType, from 0 to 7; only NETWORK_TYPE_UNKNOWN is visible outside
	 * the class.
	 */
	final private int NETWORK_TYPE_DISABLED = 0;
	final private int NETWORK_TYPE_GPRS = 1;
	final private int NETWORK_TYPE_3G = 2;
	final private int NETWORK_TYPE_EDGE = 3;
	final private int NETWORK_TYPE_LTE_OR_4G = 4;
	final private int NETWORK_TYPE_WIFI = 5;
	final private int NETWORK_TYPE_NO_CONNECTION = 6;
	final public int NETWORK_TYPE_UNKNOWN = 7;
	

	private Context context = null;
	private BluetoothAdapter BTAdapter = null;
	private ConnectivityManager connectivityManager = null;
	private NetworkInfo activeNetwork = null;
	private NetworkInfo[] allNetworkInfo = null;

	/**
	 * The Bluetooth adapter is null on devices without Bluetooth, and isBTsupported relies on
	 * that. activeNetwork is null when no network is active, and allNetworkInfo is fixed here and
	 * never refreshed.
	 */
	public ConnectivityChecker(Context context) {
		this.context = context;
		BTAdapter = BluetoothAdapter.getDefaultAdapter();
		connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		activeNetwork = connectivityManager.getActiveNetworkInfo();
		allNetworkInfo = connectivityManager.getAllNetworkInfo();
	}
	
	private boolean isConnectedMobile(){
		return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
	}
	
	private boolean isConnectedWifi(){
		return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
	}
	
	/**
	 * Returns a name only while the stored network is connected or connecting; otherwise it
	 * returns null.
	 */
	public String getDataConnectionTypeName(){
		if(activeNetwork != null && activeNetwork.isConnectedOrConnecting())
			return activeNetwork.getTypeName();
		return null;
	}
	
	/**
	 * Worked cases: wifi gives 5, mobile HSPA gives 2, mobile LTE gives 4, and a mobile network
	 * that is not connected gives 6. No active network, or one of another type such as Ethernet,
	 * gives 0.
	 */
	public int getNetworkType(){
		
		connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		activeNetwork = connectivityManager.getActiveNetworkInfo();

		// Both type checks fail on null, so the mobile branch is reached only with a non-null
		// network and the checks below cannot see null.
		if(isConnectedWifi())
			return NETWORK_TYPE_WIFI;
		else if(isConnectedMobile())
			if(!activeNetwork.isConnected()) return NETWORK_TYPE_NO_CONNECTION;
			else
				switch (activeNetwork.getSubtype()) {
				// GPRS and iDEN both map to the slowest code; the 3G group below also takes CDMA,
				// the EVDO revisions, the HSPA variants and eHRPD.
				case TelephonyManager.NETWORK_TYPE_GPRS:
					return NETWORK_TYPE_GPRS;
				case TelephonyManager.NETWORK_TYPE_IDEN :
					return NETWORK_TYPE_GPRS;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					return NETWORK_TYPE_EDGE;
				case TelephonyManager.NETWORK_TYPE_UMTS :
					return NETWORK_TYPE_3G;
				case TelephonyManager.NETWORK_TYPE_CDMA :
					return NETWORK_TYPE_3G;
				case TelephonyManager.NETWORK_TYPE_EVDO_0: 
					return NETWORK_TYPE_3G;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					return NETWORK_TYPE_3G;
				case TelephonyManager.NETWORK_TYPE_HSDPA: 
					return NETWORK_TYPE_3G;
				case TelephonyManager.NETWORK_TYPE_HSUPA :
					return NETWORK_TYPE_3G;
				case TelephonyManager.NETWORK_TYPE_HSPA: 
					return NETWORK_TYPE_3G;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					return NETWORK_TYPE_3G;
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					return NETWORK_TYPE_3G;
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					return NETWORK_TYPE_3G;
					
				case TelephonyManager.NETWORK_TYPE_LTE :
					return NETWORK_TYPE_LTE_OR_4G;
				// Any mobile subtype not listed above maps here.
				default:
					return NETWORK_TYPE_UNKNOWN;
				}
		else 
			return NETWORK_TYPE_DISABLED;
	}
	
	/**
	 * Checks for an adapter first, so devices without Bluetooth return false instead of calling
	 * into a null adapter.
	 */
	public boolean isBTenabled(){
		return isBTsupported() && BTAdapter.isEnabled();
	}

	public boolean isBTsupported(){
		return BTAdapter != null;
	}
	
	/**
	 * Does not query again, so the answer is as of construction or the last getNetworkType call,
	 * and it is true while connecting as well as when connected.
	 */
	public boolean isDataConnectionAvailable() {
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}
	 
	public boolean isInCharging(){
		// A null receiver returns the current sticky battery broadcast without registering
		// anything; EXTRA_PLUGGED falls back to -1 when absent.
		Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int chargePlugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		// Only USB power counts; AC or wireless charging, and 0 or -1 for unplugged, all return
		// false.
		return chargePlugged == BatteryManager.BATTERY_PLUGGED_USB;

	}
	

	/**
	 * Writes wifi on or off to the debug log through MessageUtility instead of returning it.
	 */
	public void isWifiEnabled(){

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) 
			MessageUtility.inlineDebug("NETWORKINFO","wifi enabled");
		else MessageUtility.inlineDebug("NETWORKINFO","wifi disabled");
	}
	
	/**
	 * Walks the list captured in the constructor, so networks that appeared later are not printed.
	 */
	public void printAllNetworkInfo(){
		for(NetworkInfo info : allNetworkInfo){
			MessageUtility.inlineDebug("NETWORKINFO","###################################");
			MessageUtility.inlineDebug("NETWORKINFO","typename:" + info.getTypeName());
			MessageUtility.inlineDebug("NETWORKINFO","subtypename:" + info.getSubtypeName());
			MessageUtility.inlineDebug("NETWORKINFO","state:" + info.getState());
			MessageUtility.inlineDebug("NETWORKINFO","reason:" + info.getReason());
			MessageUtility.inlineDebug("NETWORKINFO","extrainfo:" + info.getExtraInfo());
			MessageUtility.inlineDebug("NETWORKINFO","detailedstate:" + info.getDetailedState().toString());
		}
		isWifiEnabled();
	}

}
