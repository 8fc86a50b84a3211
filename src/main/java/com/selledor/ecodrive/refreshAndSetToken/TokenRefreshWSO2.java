/*
 * Refreshes tokens against the token endpoint using HTTP Basic client credentials built from the
 * consumerKey and consumerSecret configuration values. It posts the refresh token with grant_type
 * refresh_token and a fixed PRODUCTION scope. Only execute is overridden, so the parent's fields
 * and resultMap are reused. Unlike the parent, it returns the new refresh token from the reply
 * plus a fiat_id.
 */
package com.selledor.ecodrive.refreshAndSetToken;

import android.util.Base64;

import com.selledor.ecodrive.httpLib.CustomResponse;
import com.selledor.ecodrive.httpLib.SyncRequest;
import com.selledor.ecodrive.httpLib.UCHeader;
import com.selledor.ecodrive.utils.Configuration;
import com.selledor.ecodrive.utils.Functions;
import com.selledor.ecodrive.utils.MessageUtility;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRefreshWSO2 extends TokenRefresh {
	public TokenRefreshWSO2(String username, String refreshToken, String authorizationCode) {
		super(username, refreshToken, authorizationCode);
	}

	@Override
	public void execute() {
		callRefreshTokenWSO2();
	}

	private void callRefreshTokenWSO2() {
		
		String consumerKey = Configuration.getInstance().getEnvironmentParameter("consumerKey");
		String consumerSecret = Configuration.getInstance().getEnvironmentParameter("consumerSecret");
		String encodedCredentials = "";
		try {
			// NO_WRAP keeps the Base64 text on one line, so no line break ends up inside the
			// Authorization header value.
			encodedCredentials = new String(Base64.encode((consumerKey+":" + consumerSecret).getBytes(), Base64.NO_WRAP), "UTF-8");
		}
		catch (UnsupportedEncodingException e1) {
			MessageUtility.printStackTrace(e1);
		}
		
		String SCOPE = "PRODUCTION";
		String GRANT_TYPE = "refresh_token";
		UCHeader BASIC_HEADER = new UCHeader("Authorization", "Basic " + encodedCredentials);
		
		// The constructor's authorization code is not sent; only the refresh token, grant type and
		// scope go in the form.
		SyncRequest request = new SyncRequest()
			.post(Configuration.getInstance().getUrl("token"), "grant_type", GRANT_TYPE, "refresh_token", refreshToken, "scope", SCOPE)
			.setHeaders(new UCHeader[] { BASIC_HEADER });
		
		CustomResponse response = request.execute();
		
		resultMap = new HashMap<String, String>();

		int httpCode = response.getStatusCode();
		// The body is read for both outcomes so that a non-200 body can be logged.
		String body = response.getBody();
		if (httpCode == 200) {
			MessageUtility.inlineDebug("REFRESH_SERVICE", "response body received");
			JSONObject jsonTokenObject = null;
			try {
				jsonTokenObject = new JSONObject(body);
				// A response containing an access token is a successful refresh
				if (jsonTokenObject.has("access_token")) {
					String accessToken = jsonTokenObject.getString("access_token");
					String expiresIn = jsonTokenObject.getString("expires_in");
					String newRefreshToken = jsonTokenObject.getString("refresh_token");
					String encryptedToken = jsonTokenObject.getString("encrypted_token");
					// A missing fiat_id makes getString throw, so the reply is reported as a parse
					// error even when all tokens are present.
					String fiatId = jsonTokenObject.getString("fiat_id");
					
					// fiat_id is not part of this check, so an empty value passes and is stored.
					if (Functions.atLeastOneNullOrEmpty(accessToken, expiresIn, newRefreshToken, encryptedToken)) {
						MessageUtility.inlineDebug("REFRESH_SERVICE", "Refresh failed. Invalid fields.");
						resultMap.put("error_description", "Refresh failed. Invalid fields.");
					}
					else {
						resultMap.put("access_token", accessToken);
						resultMap.put("expires_in", expiresIn);
						resultMap.put("refresh_token", newRefreshToken);
						resultMap.put("encrypted_token", encryptedToken);
						resultMap.put("username", username);
						resultMap.put("fiat_id", fiatId);
					}
				} else {
					// A 200 reply without access_token must name an error_description. If that is
					// missing too, the parse-error message is reported.
					String errorDescription = jsonTokenObject.getString("error_description");
					MessageUtility.inlineDebug("REFRESH_SERVICE", "Refresh failed. Received error:" + errorDescription);
					resultMap.put("error_description", errorDescription);
				}
			}
			catch (JSONException e1) {
				MessageUtility.printStackTrace(e1);
				MessageUtility.inlineDebug("REFRESH_SERVICE", "Refresh failed. Error parsing token.");
				resultMap.put("error_description", "Refresh failed. Error parsing token.");
			}
		} else {
			MessageUtility.inlineDebug("REFRESH_SERVICE", "Refresh failed. Response code " + httpCode);
			MessageUtility.inlineDebug("REFRESH_SERVICE", "Refresh failed. Response body " + body);
			resultMap.put("error_description", "Refresh failed. Response code " + httpCode);
		}		
	}
}
