/*
 * Runs token maintenance on the IntentService worker thread, and the refresh_type extra picks
 * either a full refresh or a set-access-token retry. A refresh posts through TokenRefreshWSO2 and
 * stores the new tokens in LoginDataInterface and CipherDBHandler. It then pushes the access token
 * through SetAccessToken and schedules follow-up alarms via RefreshTokenAlarmReceiver. Failed
 * refreshes back off using the static REFRESH_COUNT_FAILED counter. Failed set-access-token calls
 * publish a NuanceCustomFlags state and retry after 60.
 */
package com.selledor.ecodrive.refreshAndSetToken;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.selledor.ecodrive.ServiceHandler.LoginDataInterface;
import com.selledor.ecodrive.VINutils.GetUserVINsHelper;
import com.selledor.ecodrive.pcf.NuanceCustomFlags;
import com.selledor.ecodrive.securestore.CipherDBHandler;
import com.selledor.ecodrive.taskscheduler.RefreshTokenAlarmReceiver;
import com.selledor.ecodrive.utils.Functions;
import com.selledor.ecodrive.utils.MessageUtility;

import java.util.HashMap;

/**
 * <code><pre>
 * CLASS:           RefreshTokenIntentService.java
 * 
 * RESPONSABILITY:  Manages all the logic needed to process the refresh token 
 *                  without wasting a UI thread
 * 
 * COLABORATORS:    TokenRefreshWSO2, SetAccessToken
 * 	    			CipherDBHandler
 * 	    			LoginDataInterface
 * 
 * USAGE:           N/A 
 * EXTENDS:			IntentService
 * 
 * </pre></code>
 */
public class RefreshTokenIntentService extends IntentService {

	public static final String REFRESH_TYPE_TAG = "refresh_type";
	public static final int REFRESH_TYPE_ALARM = 0;
	public static final int REFRESH_TYPE_SETACCESS_TOKEN = 2;
	/**
	 * Counts consecutive refresh failures and is shared by every instance in the process.
	 * setRefreshByAlarmFailed cycles it 0, 1, 2 and back to 0, and a successful refresh resets it
	 * to 0.
	 */
	public static int REFRESH_COUNT_FAILED = 0;
	
	public RefreshTokenIntentService() {
		super("RefreshTokenIntentService");
	}
	

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extra = intent.getExtras();
	    // Bundle.getInt returns 0 for a missing key, so an intent without refresh_type is handled
	    // as an alarm refresh. A value other than 0 or 2 does nothing.
	    if (extra.getInt(REFRESH_TYPE_TAG) == REFRESH_TYPE_ALARM)
	    	executeRefreshTokenByAlarm(intent);
	    if (extra.getInt(REFRESH_TYPE_TAG) == REFRESH_TYPE_SETACCESS_TOKEN)
	    	retrySetAccessToken(intent);
	}

	/**
	 * Each outcome ends with new alarms. Failure goes through setRefreshByAlarmFailed. Success
	 * sets a next-refresh alarm at getAlarmExpiration and a type 1 alarm at 10, plus a type 2
	 * retry at 60 when set-access-token fails.
	 */
	private void executeRefreshTokenByAlarm(Intent intent) {
		// Refresh Token has already been Broadcasted, no need to revisit at a later point
		RefreshTokenAlarmReceiver.wipeAlarms();
		
		// Get data from AlarmManager's intent
		Bundle bundleExtras = intent.getExtras();
		String refreshToken = bundleExtras.getString("refresh_token");
		// tokenId is only logged in performRefreshToken, because the WSO2 request is built with a
		// null authorization code.
		String tokenId = bundleExtras.getString("authorization_code");
		String username = bundleExtras.getString("username");
		
		// Actual refresh token task
		HashMap<String, String> refreshTokenResults = performRefreshToken(username, refreshToken, tokenId);
		
		// TokenRefreshWSO2 fills either error_description or the token fields, never both, so this
		// key alone decides the branch.
		if (refreshTokenResults.containsKey("error_description")) {
			String failure = refreshTokenResults.get("error_description");
			MessageUtility.inlineDebug("REFRESH_SERVICE", "Error received during refresh: " + failure);
			
			// Mark the service as not available
			LoginDataInterface.getInstance().setServiceAvailable(false);
			
			// Refresh failed. Schedule a new refresh (inside setRefreshByAlarmFailed).
			setRefreshByAlarmFailed(failure, true);
		}
		else { 
			// if there is no error, reset variables
			LoginDataInterface.getInstance().setServiceAvailable(true);
			REFRESH_COUNT_FAILED = 0;
			
			String accessToken = refreshTokenResults.get("access_token");
			String encryptedToken = refreshTokenResults.get("encrypted_token");
			// expires_in arrives as JSON text and is parsed here. The raw count goes to
			// SetAccessToken, while the derived expiration date is what gets stored.
			long expiresIn = Long.parseLong(refreshTokenResults.get("expires_in"));
			long expiration = Functions.getExpirationDate(expiresIn);
			String refreshedToken = refreshTokenResults.get("refresh_token");
			// Falls back to the alarm's username extra when the result has no fiat_id. The chosen
			// value is also the user sent to set-access-token.
			String fiatIDREST = refreshTokenResults.containsKey("fiat_id") ? refreshTokenResults.get("fiat_id") : username;
			
			LoginDataInterface.getInstance().setFiatId(fiatIDREST);
			
			// Tokens are stored before set-access-token runs, so a failure there does not lose the
			// refreshed values.
			updateLoginDataInterface(accessToken, refreshedToken, encryptedToken, username, expiration);
			CipherDBHandler.getInstance().updateTokenData(accessToken, encryptedToken, refreshedToken, expiration);
			CipherDBHandler.getInstance().updateFiatID(fiatIDREST);
			
			// set the refreshed access token
			String result = performSetAccessToken(fiatIDREST, accessToken, encryptedToken, expiresIn);
			MessageUtility.inlineDebug("REFRESH_SERVICE", "Set access token result: " + result);
			
			// Success is detected by the literal status element in the body. Non-200 and exception
			// results are failure strings that never contain it.
			if (result.contains("<status>0</status>")) { // we don't need to do anything
				// Only the background flag changes here; the NuanceCustomFlags state is not
				// written, so observers are not notified.
				NuanceCustomFlags.getInstance().performSetAccessTokenInBackground = true;
			} else { // something went wrong
				// retry setAccessToken in 60 seconds
				LoginDataInterface.getInstance().setRefreshAvailable(true);
				RefreshTokenAlarmReceiver.setRefreshTokenAlarm(60, REFRESH_TYPE_SETACCESS_TOKEN);
			}
			
			// alarm to the next refresh token
			RefreshTokenAlarmReceiver.setRefreshTokenAlarm(LoginDataInterface.getInstance().getAlarmExpiration(), REFRESH_TYPE_ALARM);
			
			// ...and alarm to the next refresh/setaccesstoken available alarm
			RefreshTokenAlarmReceiver.setRefreshTokenAlarm(10, 1);
		}
	}
	
	/**
	 * Runs TokenRefreshWSO2 synchronously on this worker thread. The returned map holds either
	 * error_description or the token fields.
	 */
	private HashMap<String, String> performRefreshToken(String username, String refreshToken, String tokenId) {
		MessageUtility.inlineDebug("REFRESH_SERVICE", "---- PERFORMING REFRESH TOKEN BY ALARM ---");
		MessageUtility.inlineDebug("REFRESH_SERVICE", "username:" + username);
		MessageUtility.inlineDebug("REFRESH_SERVICE", "refreshToken present:" + (refreshToken != null));
		MessageUtility.inlineDebug("REFRESH_SERVICE", "authorizationCode present:" + (tokenId != null));
		
		TokenRefresh refreshMethod = new TokenRefreshWSO2(username, refreshToken, null);
		refreshMethod.execute();
		HashMap<String, String> result = refreshMethod.getResult();
		return result;
	}
	
	private String performSetAccessToken(String username, String accessToken, String encryptedToken, long expiresIn) {
		MessageUtility.inlineDebug("REFRESH_SERVICE", "---- PERFORMING SET ACCESS TOKEN BY ALARM ---");
		
		SetAccessToken setAccessToken = new SetAccessToken();
		setAccessToken.setAccessTokenData(username, accessToken, encryptedToken, expiresIn);
		setAccessToken.execute();
		String result = setAccessToken.getResult();
		return result;
	}

	/**
	 * Handles the type 2 alarm, with tokens taken from the intent extras rather than
	 * LoginDataInterface. getLong yields 0 when expires_in is absent.
	 */
	private void retrySetAccessToken(Intent intent) {
		// Get data from AlarmManager's intent
		Bundle bundleExtras = intent.getExtras();
		String accessToken = bundleExtras.getString("access_token");
		String encryptedToken = bundleExtras.getString("encrypted_token");
		String username = bundleExtras.getString("username");
		long expiresIn = bundleExtras.getLong("expires_in");
		
		String result = performSetAccessToken(username, accessToken, encryptedToken, expiresIn);
		MessageUtility.inlineDebug("PCF", "Set access token result: " + result);
				
		if (result.contains("<status>0</status>")) { // Success!
			// Set success state of the setAccessToken and fetch the user and associated VINs
			NuanceCustomFlags.getInstance().setSetAccessTokenState(NuanceCustomFlags.SETACCESSTOKEN_COMPLETED);
			
			MessageUtility.inlineDebug("REFRESH_SERVICE", "SetAccessToken succeded. Performing PCF signIn.");
			MessageUtility.inlineDebug("REFRESH_SERVICE", "Performing 3in1 after SetAccessToken");
			GetUserVINsHelper.getUserAndAssociatedVINs();
			
		}
		else { // SetAccessToken failed
			
			result.contains("<status>7</status>");
			// The user and VIN fetch runs on failure too, before FAILED is published. Each failure
			// schedules another 60 retry, so retries continue until one call succeeds.
			MessageUtility.inlineDebug("REFRESH_SERVICE", "Performing 3in1 after SetAccessToken");
			GetUserVINsHelper.getUserAndAssociatedVINs();
			
			// set 60 seconds alarm to try again
			NuanceCustomFlags.getInstance().setSetAccessTokenState(NuanceCustomFlags.SETACCESSTOKEN_FAILED);
			MessageUtility.inlineDebug("REFRESH_SERVICE", "SetAccessToken failed. Set alarm to retry to 60 seconds.");
			RefreshTokenAlarmReceiver.setRefreshTokenAlarm(60, REFRESH_TYPE_SETACCESS_TOKEN);			
		}
	}

	/**
	 * Marks refresh as available again. With retryAtBeginning set, a counter of 0 or 1 schedules a
	 * type 0 alarm at 5 and increments; at 2 it schedules one at 60 and resets. Failures therefore
	 * go 5, 5, 60, 5, 5, 60.
	 */
	private void setRefreshByAlarmFailed(String errorMessage, boolean retryAtBeginning) {
		LoginDataInterface.getInstance().setRefreshAvailable(true);
		
		// print any error messages you receive
		if(errorMessage!=null)
			MessageUtility.inlineDebug("REFRESH_SERVICE", "" + errorMessage);

		// count how many times this has failed.
		if(retryAtBeginning ){
			if(REFRESH_COUNT_FAILED < 2){
				// first retries happen in 5 seconds
				RefreshTokenAlarmReceiver.setRefreshTokenAlarm(5, REFRESH_TYPE_ALARM);
				REFRESH_COUNT_FAILED++;
				MessageUtility.inlineDebug("REFRESH_SERVICE", "Refresh failed. Count is set to:" + REFRESH_COUNT_FAILED + ". New refresh in 5 seconds.", false, 5);
			}
			else {
				// every 3 times, try again in 60 seconds
				RefreshTokenAlarmReceiver.setRefreshTokenAlarm(60, REFRESH_TYPE_ALARM);
				REFRESH_COUNT_FAILED = 0;
				MessageUtility.inlineDebug("REFRESH_SERVICE", "Refresh failed three times. Count is set to:" + REFRESH_COUNT_FAILED + ". New refresh in 60 seconds.", false, 5);
			}
		}
	}

	/**
	 * Receives the derived expiration date, not expires_in, and logs the stored values afterwards.
	 */
	private void updateLoginDataInterface(String accessToken, String refreshedToken, String encryptedToken,
			String username, long newExpiration) {
		
		LoginDataInterface.getInstance().setAccessToken(accessToken);
		LoginDataInterface.getInstance().setRefreshToken(refreshedToken);
		LoginDataInterface.getInstance().setUsername(username);
		LoginDataInterface.getInstance().setExpirationDate(newExpiration);
		LoginDataInterface.getInstance().setEncryptedToken(encryptedToken);
		LoginDataInterface.printLoginData("REFRESH_SERVICE");
		
	}


}
