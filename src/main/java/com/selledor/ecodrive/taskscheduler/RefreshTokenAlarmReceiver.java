/*
 * Schedules and handles three kinds of one-shot wakeup alarms for token upkeep, told apart by an
 * int extra that also serves as each PendingIntent's request code. setRefreshTokenAlarm builds a
 * broadcast back to this receiver, keeps it in one static slot per type and hands it to
 * AlarmManager. onReceive dispatches by type: refresh starts RefreshTokenIntentService, the flag
 * alarm re-enables refreshing, and the access-token alarm retries a set-token request. A static
 * switch gates all scheduling, and wipeAlarms recreates and cancels every type so alarms left from
 * earlier can be cleared.
 */
package com.selledor.ecodrive.taskscheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selledor.ecodrive.ServiceHandler.LoginDataInterface;
import com.selledor.ecodrive.net.ConnectivityChecker;
import com.selledor.ecodrive.pcf.NuanceCustomFlags;
import com.selledor.ecodrive.refreshAndSetToken.RefreshTokenIntentService;
import com.selledor.ecodrive.securestore.CipherDBHandler;
import com.selledor.ecodrive.utils.ApplicationContextProvider;
import com.selledor.ecodrive.utils.Functions;
import com.selledor.ecodrive.utils.MessageUtility;

import java.util.Calendar;

public class RefreshTokenAlarmReceiver extends BroadcastReceiver {

	/**
	 * The same value is passed as the request code in setRefreshTokenAlarm, so each alarm type
	 * owns a distinct PendingIntent.
	 */
	public static final String KEY_ALARM_TYPE = "alarm_type";

	public static final int ALARM_TYPE_REFRESH = 0;
	public static final int ALARM_TYPE_REFRESH_AVAILABLE_FLAG = 1;
	public static final int ALARM_TYPE_SETACCESSTOKEN = 2;

	/**
	 * These slots hold the latest pending intent per type for cancelRefreshTokenAlarm. They are
	 * null until that type is set in the current process.
	 */
	private static UCAlarm refreshAlarm;
	private static UCAlarm refreshEnablerAlarm;
	private static UCAlarm retrySetAccessTokenAlarm;

	/**
	 * A static boolean defaults to false, so nothing is scheduled until setAlarmsEnabled(true) is
	 * called.
	 */
	private static boolean alarmsEnabled;

	public RefreshTokenAlarmReceiver() {
		super();
	}
	
	/**
	 * Clears the refresh-available flag before doing any work, so a second refresh alarm arriving
	 * meanwhile returns at the first check. The logout paths put the flag back to true. Otherwise
	 * it stays false until a REFRESH_AVAILABLE_FLAG alarm or other code sets it.
	 */
	private void callIntentServiceToRefreshByAlarm() {

		if (!LoginDataInterface.getInstance().isRefreshAvailable()) {

			MessageUtility.inlineDebug("REFRESH_SERVICE", "RefreshAlarm - Refresh is not available. Do nothing.");
			return;

		}
		LoginDataInterface.getInstance().setRefreshAvailable(false);
		// No stored user data means there is nothing to refresh with, so the user is logged out
		// instead.
		if (CipherDBHandler.getInstance().getUserDataCount() == 0) {

			MessageUtility.inlineDebug("REFRESH_SERVICE", "RememberMe not enabled. Perform Logout.");
			LoginDataInterface.getInstance().setRefreshAvailable(true);
			ApplicationContextProvider.performLogout();
			return;

		}
		long expirationDate = LoginDataInterface.getInstance().getExpirationDate();
		// Logout happens only when the token is expired and both the service and the data
		// connection are up. An expired token while offline falls through to the refresh request
		// below.
		if (Functions.isExpired(expirationDate) && LoginDataInterface.getInstance().isServiceAvailable() && new ConnectivityChecker(ApplicationContextProvider.getContext()).isDataConnectionAvailable()) {

			LoginDataInterface.getInstance().setRefreshAvailable(true);
			MessageUtility.inlineDebug("REFRESH_SERVICE", "Token is expired. Perform Logout.");
			ApplicationContextProvider.performLogout();
			return;

		}
		// This is the offline or service-down half of the expired case. It only logs, and
		// execution continues to start the refresh.
		if (Functions.isExpired(expirationDate) && (!new ConnectivityChecker(ApplicationContextProvider.getContext()).isDataConnectionAvailable() || !LoginDataInterface.getInstance().isServiceAvailable())) {

			MessageUtility.inlineDebug("REFRESH_SERVICE", "Token is expired. Perform PCF Signout.");

		}
		String refreshToken = LoginDataInterface.getInstance().getRefreshToken();
		String userName = LoginDataInterface.getInstance().getUsername();
		String authorizationCode = LoginDataInterface.getInstance().getAuthorizationCode();

		Intent intent = new Intent(ApplicationContextProvider.getContext(), RefreshTokenIntentService.class);
		// The refresh_type values used here and in retrySetAccessToken equal ALARM_TYPE_REFRESH
		// and ALARM_TYPE_SETACCESSTOKEN.
		intent.putExtra("refresh_type", 0);
		intent.putExtra("refresh_token", refreshToken);
		intent.putExtra("username", userName);
		intent.putExtra("authorization_code", authorizationCode);
		ApplicationContextProvider.getContext().startService(intent);

	}

	/**
	 * Only types whose static slot is non-null are cancelled; an alarm scheduled before the slot
	 * was filled in this process is missed, which wipeAlarms works around.
	 */
	public static void cancelRefreshTokenAlarm() {

		AlarmManager alarmManager = (AlarmManager) ApplicationContextProvider.getContext().getSystemService(Context.ALARM_SERVICE);
		if (refreshAlarm != null) {
			alarmManager.cancel(refreshAlarm.alarm);
			MessageUtility.inlineDebug("REFRESH_SERVICE", "Refresh Alarm Canceled");

		}
		if (refreshEnablerAlarm != null) {

			alarmManager.cancel(refreshEnablerAlarm.alarm);
			MessageUtility.inlineDebug("REFRESH_SERVICE", "Flag Alarm Canceled");

		}
		if (retrySetAccessTokenAlarm != null) {

			alarmManager.cancel(retrySetAccessTokenAlarm.alarm);
			MessageUtility.inlineDebug("REFRESH_SERVICE", "Retry SetAccessToken Alarm Canceled");

		}

	}

	/**
	 * While the app is in the background and the flag forbids background calls, this re-arms
	 * itself every 60 seconds until one of those changes.
	 */
	private void retrySetAccessToken() {

		// In background, unless allowed by the flags, the SetAccessToken is postponed
		if (!ApplicationContextProvider.ApplicationIsForeground && !NuanceCustomFlags.getInstance().performSetAccessTokenInBackground) {

			MessageUtility.inlineDebug("PCF", "App is in background. SetAccessToken rescheduled to 60 seconds");
			setRefreshTokenAlarm(60, ALARM_TYPE_SETACCESSTOKEN);

		} else {

			String accessToken = LoginDataInterface.getInstance().getAccessToken();
			String userName = LoginDataInterface.getInstance().getFiatId();
			String encryptedToken = LoginDataInterface.getInstance().getEncryptedToken();
			long expirationTime = LoginDataInterface.getInstance().getExpirationDate();
			// Treats the stored expiration as epoch seconds. For example, an expiration of 1000
			// and a current time of 400 s give 600; an already-past expiration gives a negative
			// value.
			long expiresInSeconds = expirationTime - System.currentTimeMillis() / 1000;

			Intent intent = new Intent(ApplicationContextProvider.getContext(), RefreshTokenIntentService.class);
			intent.putExtra("refresh_type", 2);
			intent.putExtra("access_token", accessToken);
			intent.putExtra("username", userName);
			intent.putExtra("encrypted_token", encryptedToken);
			intent.putExtra("expires_in", expiresInSeconds);
			ApplicationContextProvider.getContext().startService(intent);

		}

	}

	public static void setAlarmsEnabled(boolean alarmsEnabled) {
		RefreshTokenAlarmReceiver.alarmsEnabled = alarmsEnabled;
	}

	/**
	 * The interval is in seconds and the arithmetic is in long. For example, 60 gives a trigger
	 * time 60000 ms from now.
	 */
	public static void setRefreshTokenAlarm(long timeIntervalSeconds, int alarmType) {
		if(alarmsEnabled) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis() + (1000 * timeIntervalSeconds));

			Intent intent = new Intent(ApplicationContextProvider.getContext(), RefreshTokenAlarmReceiver.class);
			intent.putExtra(KEY_ALARM_TYPE, alarmType);
			// FLAG_CANCEL_CURRENT drops any earlier pending intent with this request code, so
			// setting a type again replaces its previous alarm rather than adding a second one.
			PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(ApplicationContextProvider.getContext(), alarmType, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			switch (alarmType) {
				case ALARM_TYPE_REFRESH:
					refreshAlarm = null;
					refreshAlarm = new UCAlarm(pendingUpdateIntent, alarmType, cal.getTimeInMillis());
					MessageUtility.inlineDebug("REFRESH_SERVICE", "Set REFRESH alarm to " + timeIntervalSeconds);
					break;
				case ALARM_TYPE_REFRESH_AVAILABLE_FLAG:
					refreshEnablerAlarm = null;
					refreshEnablerAlarm = new UCAlarm(pendingUpdateIntent, alarmType, cal.getTimeInMillis());
					MessageUtility.inlineDebug("REFRESH_SERVICE", "Set REFRESH_FLAG alarm to " + timeIntervalSeconds);
					break;
				case ALARM_TYPE_SETACCESSTOKEN:
					retrySetAccessTokenAlarm = null;
					retrySetAccessTokenAlarm = new UCAlarm(pendingUpdateIntent, alarmType, cal.getTimeInMillis());
					MessageUtility.inlineDebug("REFRESH_SERVICE", "Set SETACCESSTOKEN alarm to " + timeIntervalSeconds);
					break;
			}
			// Start the alarm
			AlarmManager alarmManager = (AlarmManager) ApplicationContextProvider.getContext().getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP fires at a wall-clock time and wakes the device. On newer Android
			// versions set is inexact, so delivery may be late.
			alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingUpdateIntent);

		} else {

			MessageUtility.inlineDebug("REFRESH_SERVICE", "impossible to set new alarm. Alarms disabled.");

		}
	}

	/**
	 * Temporarily forces alarms on so setRefreshTokenAlarm does not skip, then schedules each type
	 * (9 hours = 32400 s) only to obtain matching pending intents. It cancels all three and
	 * restores the previous enabled state.
	 */
	public static void wipeAlarms() {

		MessageUtility.inlineDebug("REFRESH_SERVICE", "WIPING ALARMS______________________________");

		boolean alarmsWereEnabled = RefreshTokenAlarmReceiver.alarmsEnabled;
		RefreshTokenAlarmReceiver.alarmsEnabled = true;

		// Recreate the pending intent of every alarm type so that each one can be cancelled
		setRefreshTokenAlarm(60 * 60 * 9, ALARM_TYPE_REFRESH);
		setRefreshTokenAlarm(60 * 60 * 9, ALARM_TYPE_REFRESH_AVAILABLE_FLAG);
		setRefreshTokenAlarm(60 * 60 * 9, ALARM_TYPE_SETACCESSTOKEN);
		// Cancel them with the same pending intent
		cancelRefreshTokenAlarm();

		RefreshTokenAlarmReceiver.alarmsEnabled = alarmsWereEnabled;

		MessageUtility.inlineDebug("REFRESH_SERVICE", "___________________________________________");

	}

	@Override
	public void onReceive(Context context, Intent alarmIntent) {

		// getInt returns 0 when the key is absent, which selects the refresh branch.
		switch (alarmIntent.getExtras().getInt(KEY_ALARM_TYPE)) {

			case ALARM_TYPE_REFRESH:
				MessageUtility.inlineDebug("REFRESH_SERVICE", "Refresh alarm called.");
				callIntentServiceToRefreshByAlarm();
				break;

			case ALARM_TYPE_REFRESH_AVAILABLE_FLAG:
				MessageUtility.inlineDebug("REFRESH_SERVICE", "Refresh flag is " + LoginDataInterface.getInstance().isRefreshAvailable() + ". Set to true.");
				// This undoes the false that callIntentServiceToRefreshByAlarm writes, allowing
				// the next refresh alarm to proceed.
				LoginDataInterface.getInstance().setRefreshAvailable(true);
				break;

			case ALARM_TYPE_SETACCESSTOKEN:

				MessageUtility.inlineDebug("REFRESH_SERVICE", "RETRYING SetAccessToken");
				retrySetAccessToken();
				break;
		}

	}
}
