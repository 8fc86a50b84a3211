/*
 * Posts one XML set-access-token request and keeps the outcome as a string. Callers fill the data
 * with setAccessTokenData, call execute, then read getResult, which is null before execute runs.
 */
package com.selledor.ecodrive.refreshAndSetToken;

import com.selledor.ecodrive.httpLib.CustomResponse;
import com.selledor.ecodrive.httpLib.SyncRequest;
import com.selledor.ecodrive.httpLib.UCHeader;
import com.selledor.ecodrive.utils.Configuration;
import com.selledor.ecodrive.utils.Functions;
import com.selledor.ecodrive.utils.MessageUtility;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.entity.StringEntity;

public class SetAccessToken {
	private String accessToken;
	private String encryptedToken;
	private String username;
	/**
	 * Holds either the raw response body on HTTP 200 or a failure message. Callers test it for the
	 * status 0 element.
	 */
	private String result;
	private long expiresIn;
	
	public void setAccessTokenData(String username, String accessToken, String encryptedToken, long expiresIn) {
		this.username = username;
		this.accessToken = accessToken;
		this.encryptedToken = encryptedToken;
		this.expiresIn = expiresIn;
	}
	
	public void execute() {
		callSetAccessToken();
	}
	
	public String getResult() {
		return this.result;
	}
	
	private void callSetAccessToken() {
		// Post to set access Token
		StringEntity requestBody;
		try {
			// The XML body carries the username, access token and expiresIn. The encrypted token
			// travels only in the X-partnerAuthToken header.
			requestBody = new StringEntity(Functions.buildSetAccessTokenXmlRequestBody(username, accessToken, expiresIn), "UTF-8");
			requestBody.setContentType("text/xml");
			
			String partnerIdValue = Configuration.getInstance().getEnvironmentParameter("partnerId");
			UCHeader partnerIdHeader = new UCHeader("X-partnerId", partnerIdValue);
			UCHeader partnerAuthTokenHeader = new UCHeader("X-partnerAuthToken", encryptedToken);
			
			SyncRequest request = new SyncRequest()
				.post(Configuration.getInstance().getUrl("setAccessToken"), requestBody)
				.setHeaders(new UCHeader[]{partnerIdHeader ,partnerAuthTokenHeader});
			
			CustomResponse response = request.execute();
			int httpCode = response.getStatusCode();
			// An HTTP 200 keeps the body whatever status it reports, so deciding success is left
			// to the caller's status check.
			if(httpCode == 200)
				this.result = response.getBody();
			else{
				MessageUtility.inlineDebug("PCF","SetAccessToken Failed. Code: " + httpCode + "Body:" + response.getBody(), false, 5);
				this.result = "SetAccessToken Failed. Code: " + httpCode;
			}
		} catch (UnsupportedCharsetException e) {
			MessageUtility.inlineDebug("PCF", "SetAccessToken Failed. " + MessageUtility.getExceptionMessage(e), false, 5);
			this.result = "SetAccessToken Failed. ";
		}
	}
}
