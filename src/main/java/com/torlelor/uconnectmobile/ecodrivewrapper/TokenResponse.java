/*
 * Parses a token endpoint's JSON body into token fields and a status. Known error replies mark the
 * refresh token as invalid. Otherwise the status becomes OK only when all four token fields are
 * present and non-empty. It stays KO for an empty body, malformed JSON, or a reply missing any
 * field.
 */
package com.torlelor.uconnectmobile.ecodrivewrapper;

import com.selledor.ecodrive.httpLib.CustomResponse;
import com.selledor.ecodrive.utils.Functions;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenResponse 
{
	public enum Status
	{
		OK, KO, SERVICE_UNAVAILABLE, INVALID_REFRESH_TOKEN
	}
	
	public String accessToken;
    public String encryptedToken;
    public String expiresIn;
    public String refreshToken;
    public Status status;
    
	public TokenResponse(CustomResponse response) {
		// KO is the default, left in place for every reply the parsing does not recognise.
		status = Status.KO;
		response.getStatusCode();
		String body = response.getBody();
		if (!Functions.stringIsNullOrEmpty(body)) {
			try {
				JSONObject root = new JSONObject(body);
				// The description match ignores case, because the text is lowercased first.
				if (root.has("error_description") && root.optString("error_description", "").toLowerCase().contains("provided refresh token is invalid or expired")) {
					status = Status.INVALID_REFRESH_TOKEN;

				}
				if (root.has("error")) {
					//es {"error" : "invalid_grant", "error_description" : ""}
					if (root.optString("error", "").equalsIgnoreCase("invalid_grant")) {
						status = Status.INVALID_REFRESH_TOKEN;
					}
					else if (root.optString("error", "").equalsIgnoreCase("server_error")) {
						status = Status.INVALID_REFRESH_TOKEN;
					}

					//es  {"error":2001,"error_description":"Can't refresh token","error_uri":""}
					if (root.optInt("error", 0) == 2001) {
						status = Status.INVALID_REFRESH_TOKEN;
					}
				}


				// An invalid-token reply never fills the token fields, even when they are present.
				if(status != Status.INVALID_REFRESH_TOKEN) {
					if (root.has("expires_in") && root.has("refresh_token") && root.has("encrypted_token") && root.has("access_token")) {
						accessToken = root.getString("access_token");
						expiresIn = root.getString("expires_in");
						encryptedToken = root.getString("encrypted_token");
						refreshToken = root.getString("refresh_token");

						// Example: all four keys present but an empty access_token gives KO.
						status = Functions.atLeastOneNullOrEmpty(accessToken, expiresIn, encryptedToken, refreshToken) ? Status.KO : Status.OK;
					}
				}

			} catch (JSONException exception) {
				// malformed body: status stays as set so far
			}
		}
	}
}
