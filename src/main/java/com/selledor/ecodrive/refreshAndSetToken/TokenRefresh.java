/*
 * Refreshes tokens with one synchronous form POST to the getAccessToken endpoint, sending the
 * refresh token, username and authorization code. execute must run before getResult, which
 * otherwise returns null. The map then holds either error_description or the access_token,
 * expires_in, refresh_token, encrypted_token and username entries. Subclasses reuse the protected
 * fields and resultMap while replacing execute.
 */
package com.selledor.ecodrive.refreshAndSetToken;

import com.selledor.ecodrive.httpLib.CustomResponse;
import com.selledor.ecodrive.httpLib.SyncRequest;
import com.selledor.ecodrive.utils.Configuration;
import com.selledor.ecodrive.utils.Functions;
import com.selledor.ecodrive.utils.MessageUtility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code><pre>
 * CLASS:           TokenRefresh.java
 * 
 * RESPONSABILITY:  Manage all logic needed to refresh a token from the server 
 * 
 * USAGE:           N/A 
 * EXTENDS:			N/A
 * 
 * </pre></code>
 */
public class TokenRefresh {

	protected String refreshToken;
	private String authorizationCode;
	protected String username;
	/**
	 * Rebuilt on every call, so each execute replaces the previous outcome.
	 */
	protected HashMap<String, String> resultMap;
	
	public TokenRefresh(String username, String refreshToken, String authorizationCode) {
		this.username = username;
		this.refreshToken = refreshToken;
		this.authorizationCode = authorizationCode;
	}
	
	public void execute() {
		callRefreshToken();
	}
	
	public HashMap<String, String> getResult(){
		return resultMap;
	}

	private void callRefreshToken() {
		
		SyncRequest request = new SyncRequest()
			.post(Configuration.getInstance().getUrl("getAccessToken"), "grant_type", "refresh_token", "refresh_token", refreshToken, "username", username, "tokenid", authorizationCode);
		
		CustomResponse response = request.execute();
		
		resultMap = new HashMap<String,String>();
		
		int httpCode = response.getStatusCode();
		if(httpCode == 200){
			String body = response.getBody();
			MessageUtility.inlineDebug("REFRESH_SERVICE", "response body received");
			try {
				JSONObject jsonObject = new JSONObject(body);
				if(jsonObject.has("access_token")){
					String accessToken = jsonObject.getString("access_token");
					// getString throws JSONException when expires_in or encrypted_token is
					// missing, which leads to the parse-error entry.
					String expiresIn = jsonObject.getString("expires_in");
					// The refresh token is not read from the reply; the one that was sent is
					// returned unchanged.
					String refreshedToken = refreshToken;
					String encryptedToken = jsonObject.getString("encrypted_token");
					// Empty values fail here with a fixed message instead of being stored.
					if(Functions.atLeastOneNullOrEmpty(accessToken, expiresIn, refreshedToken, encryptedToken)){
						MessageUtility.inlineDebug("REFRESH_SERVICE", "Refresh failed. Invalid fields.");
						resultMap.put("error_description", "Refresh failed. Invalid fields.");
					}
					else{
						resultMap.put("access_token", accessToken);
						resultMap.put("expires_in", expiresIn);
						resultMap.put("refresh_token", refreshedToken);
						resultMap.put("encrypted_token", encryptedToken);
						resultMap.put("username",username);
					}
				}
				else{
					// A 200 body without access_token must carry error_description. Otherwise
					// getString throws and the parse-error message is stored instead.
					String errorDescription = jsonObject.getString("error_description");
					MessageUtility.inlineDebug("REFRESH_SERVICE", "Refresh failed. Received error:" + errorDescription);
					resultMap.put("error_description", errorDescription);
				}
			} catch (JSONException e1) {
				MessageUtility.printStackTrace(e1);
				MessageUtility.inlineDebug("REFRESH_SERVICE", "Refresh failed. Error parsing token.");
				resultMap.put("error_description", "Refresh failed. Error parsing token.");
			}		
		}
		else{
			// Non-200 bodies are not parsed; only the status code is reported.
			MessageUtility.inlineDebug("REFRESH_SERVICE", "Refresh failed. Response code " + httpCode);
			resultMap.put("error_description", "Refresh failed. Response code " + httpCode);
		}
	}
	
}
