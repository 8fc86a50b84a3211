/*
 * Chains an optional token refresh and an optional set-access-token call inside one AsyncTask. The
 * outcome goes to subclass callbacks on the UI thread. Builder methods attach the TokenRefresh and
 * SetAccessToken instances and seed credentials, and a successful refresh overwrites those
 * credentials before set-access-token runs. onPostExecute sends any map containing
 * errorDescription to taskFailed and everything else to taskFinished.
 */
package com.selledor.ecodrive.refreshAndSetToken;

import android.os.AsyncTask;

import com.selledor.ecodrive.utils.Functions;
import com.selledor.ecodrive.utils.MessageUtility;

import java.util.HashMap;

public abstract class TokenRefreshAndSetTask extends AsyncTask<String, Void, HashMap<String,String>> {

	private TokenRefresh tokenRefresh = null;
	private SetAccessToken setAccessToken = null;
	private String username = null;
	private String accessToken = null;
	private String encryptedToken = null;
	private String expiresIn = null;

	/**
	 * This key differs from the error_description key used by TokenRefresh. doInBackground copies
	 * a refresh error under it so onPostExecute can detect the failure.
	 */
	public static final String RESULT_KEY_ERROR_MESSAGE = "errorDescription";
	public static final String RESULT_KEY_OPERATION = "operation";
	public static final String OPERATION_REFRESH_TOKEN = "refresh_token";
	public static final String OPERATION_SET_ACCESS_TOKEN = "set_access_token";
	public static final String RESULT_KEY_SET_ACCESS_TOKEN_RESULT = "setAccessTokenResult";

	protected String getSetAccessTokenUsername(){
		return username;
	}
	
	protected String getAccessToken(){
		return accessToken;
	}
	
	/**
	 * expiresIn stays a string until set-access-token runs, when Long.parseLong needs it to be
	 * decimal text.
	 */
	public TokenRefreshAndSetTask setAccessTokenData(String username, String accessToken, String encryptedToken, String expiresIn) {
		this.username = username;
		this.accessToken = accessToken;
		this.encryptedToken = encryptedToken;
		this.expiresIn = expiresIn;
		
		return this;
	}

	public TokenRefreshAndSetTask setAccessTokenTask(SetAccessToken setAccessToken) {
		this.setAccessToken = setAccessToken;
		return this;
	}

	public TokenRefreshAndSetTask setRefreshTokenTask(TokenRefresh refreshToken) {
		this.tokenRefresh = refreshToken;
		return this;
	}

	/*
	 * Expected returns:
	 * - on success, a map containing the refresh results (if a refresh was performed) and "setAccessTokenResult"
	 * - on failure, a map containing the failed operation (as "operation") and the resulting
	 * errorMessage (as "errorDescription") */
	@Override
	protected HashMap<String, String> doInBackground(String... params) {	
		HashMap<String, String> returnMap = new HashMap<String,String>();

		if (tokenRefresh != null ) {
			tokenRefresh.execute();
			// A refresh error ends the task before set-access-token is tried.
			if (tokenRefresh.getResult().containsKey("error_description")) {
				returnMap.put(RESULT_KEY_ERROR_MESSAGE, tokenRefresh.getResult().get("error_description"));
				returnMap.put(RESULT_KEY_OPERATION, OPERATION_REFRESH_TOKEN);
				return returnMap;
			} else {
				// Save variables returned from refresh
				returnMap = tokenRefresh.getResult();

				accessToken = returnMap.get("access_token");
				expiresIn = returnMap.get("expires_in");
				encryptedToken = returnMap.get("encrypted_token");
				username = returnMap.get("username");
			}
		}

		if (setAccessToken != null) {
			// Checked after any refresh, so seeded data is needed only when no refresh task is
			// attached. A fresh map drops any refresh results.
			if (Functions.atLeastOneNullOrEmpty(username, accessToken, encryptedToken, expiresIn)) {
				returnMap = new HashMap<String,String>();
				returnMap.put(RESULT_KEY_ERROR_MESSAGE, "no setAccessToken data available");
				returnMap.put(RESULT_KEY_OPERATION, OPERATION_SET_ACCESS_TOKEN);
				return returnMap;
			}
			
			setAccessToken.setAccessTokenData(username, accessToken, encryptedToken, Long.parseLong(expiresIn));
			setAccessToken.execute();

			String result = setAccessToken.getResult();
			MessageUtility.inlineDebug("PCF", "set access token result: " + result);
			// On failure the map keeps the refresh fields and gains operation, the raw result and
			// an error message, which routes it to taskFailed.
			if (result.contains("<status>0</status>")){ // Success!
				returnMap.put(RESULT_KEY_SET_ACCESS_TOKEN_RESULT, result);
				return returnMap;
			} else {
				MessageUtility.inlineDebug("PCF", result);
				returnMap.put(RESULT_KEY_OPERATION, OPERATION_SET_ACCESS_TOKEN);
				returnMap.put(RESULT_KEY_SET_ACCESS_TOKEN_RESULT, result);
				returnMap.put(RESULT_KEY_ERROR_MESSAGE, "Set access token returned an error");
			}
		}
		
		// With neither task attached, the map stays empty and taskFinished is called.
		return returnMap;
	}

	@Override
	protected void onPostExecute(HashMap<String, String> result) {
		super.onPostExecute(result);
				
		// doInBackground never returns null, but a null result would still go to taskFailed.
		if (result == null) {
			taskFailed(result);
		} else if (result.containsKey(RESULT_KEY_ERROR_MESSAGE)) {
			taskFailed(result);
		} else {
			taskFinished(result);
		}
	}
	
	public abstract void taskFailed(HashMap<String,String> result);

	public abstract void taskFinished(HashMap<String,String> result);
}
