/*
 * Exchanges a SAML assertion for OAuth tokens with one POST to the configured token URL, and
 * records the outcome through the result handling inherited from Authorization. The constructor
 * reads the consumer key and secret once. The overriding execute runs token() in place of the
 * parent's verifyAssertion and access-token sequence. setSamlAndUsername must be called before
 * execute, and getResult is read after it returns, because the request runs synchronously on the
 * calling thread.
 */
package com.selledor.ecodrive.authentication;

import android.content.Context;
import android.util.Base64;

import com.selledor.ecodrive.R;
import com.selledor.ecodrive.httpLib.CustomResponse;
import com.selledor.ecodrive.httpLib.SyncRequest;
import com.selledor.ecodrive.httpLib.UCHeader;
import com.selledor.ecodrive.utils.ApplicationContextProvider;
import com.selledor.ecodrive.utils.Configuration;
import com.selledor.ecodrive.utils.MessageUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationWSO2 extends Authorization
{
	private String consumerKey;
	private String consumerSecret; 
	
	public AuthorizationWSO2(Context context) {
		super(context);
		updateConsumerKeyAndSecret();
	}

	/**
	 * Read the consumer key and the consumer secret from the environment parameters.<br>
	 * If they are not found, empty strings are used.
	 */
	private void updateConsumerKeyAndSecret()
	{
		// Missing parameters become empty strings so the credential concatenation in token() never
		// contains the text "null".
		consumerKey = Configuration.getInstance().getEnvironmentParameter("consumerKey");
		consumerSecret = Configuration.getInstance().getEnvironmentParameter("consumerSecret");
		if (consumerKey == null)
			consumerKey = "";
		if (consumerSecret == null)
			consumerSecret = "";
	}
	
	
	/**
	 * Builds an HTTP Basic Authorization header from the consumer key and secret, posts the SAML
	 * bearer grant, and then sets either an authorized or an unauthorized result.
	 */
	private void token()
	{
		byte[] encodedBytes;
		String encodedConnectionData = "";
		try
		{
			String credentials = consumerKey + ":" + consumerSecret;
			// Encodes "key:secret" without line breaks so the header value stays on one line; for
			// example key "k" and secret "s" give "k:s", which encodes to "azpz".
			encodedBytes = Base64.encode(credentials.getBytes(), Base64.NO_WRAP);
			// If this conversion fails, encodedConnectionData stays empty and the header is sent
			// as "Basic " with nothing after it.
			encodedConnectionData = new String(encodedBytes, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			MessageUtility.printStackTrace(e);
		}
		String urlToken = Configuration.getInstance().getUrl("token");
		SyncRequest syncReq = new SyncRequest();

		try{
			// the encoded value is not used
			URLEncoder.encode(saml, "UTF-8");
		}
		catch(UnsupportedEncodingException uee)
		{
		}
		CustomResponse response = syncReq.post(urlToken, "grant_type", "urn:ietf:params:oauth:grant-type:saml2-bearer", "assertion", saml,
				"scope", "PRODUCTION")
				.setHeaders(new UCHeader[] {
					new UCHeader("Authorization", "Basic " + encodedConnectionData)
						})
				.execute();
		HashMap<String, Object> data = new HashMap<String, Object>();
		if (response.getStatusCode() == 200)
		{
			String body = response.getBody();
			try
			{
				JSONObject json = new JSONObject(body);

				// getString throws JSONException when any of the six fields is missing, and that
				// leads to the parsing-error result below instead of a partial map.
				if (json.has("access_token"))
				{
					String access_token = json.getString("access_token");
					String token_type = json.getString("token_type");
					String expires_in = json.getString("expires_in");
					String refresh_token = json.getString("refresh_token");
					String encrypted_token = json.getString("encrypted_token");
					String fiat_id = json.getString("fiat_id");

					data.put("access_token", access_token);
					data.put("token_type", token_type);
					data.put("expires_in", expires_in);
					data.put("refresh_token", refresh_token);
					data.put("encrypted_token", encrypted_token);
					data.put("fiat_id",fiat_id);

					setAuthorized(data);
					MessageUtility.inlineDebug("FIAT_ID", "LOGGED FIAT ID: " + fiat_id);
				}
				// This check runs after the access_token branch, so a body that carries an error
				// key ends unauthorized even when a token was also present.
				if (json.has("error"))
				{
					String error = json.getString("error");
					setUnauthorized(response,error);
				}
			}
			catch (JSONException e)
			{
				setUnauthorized(response,ApplicationContextProvider.getContext().getString(R.string.ecodrive_Error_parsing_token));
			}
		}
		else
			setUnauthorized(response,ApplicationContextProvider.getContext().getString(R.string.ecodrive_Error_generic_authorization));
	}
	
	
	@Override
	public void execute(){
		MessageUtility.inlineDebug("LOGIN AUTHORIZATION", "Executing Authorization on WSO2");
		token();
	}

}
