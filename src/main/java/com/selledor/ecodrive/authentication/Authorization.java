package com.selledor.ecodrive.authentication;

import android.content.Context;
import android.util.Log;

import com.selledor.ecodrive.R;
import com.selledor.ecodrive.ServiceHandler.LoginDataInterface;
import com.selledor.ecodrive.httpLib.CustomResponse;
import com.selledor.ecodrive.httpLib.SyncRequest;
import com.selledor.ecodrive.utils.Configuration;
import com.selledor.ecodrive.utils.MessageUtility;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtain an Access Token from Saml object and username and TokenID and the username<br> 
 * If it fails obtaining the token, a <br> 
 * CustomResponse response<br>
 * String errorDescription <br>
 * String username <br>
 * items will be added to the hashmap result,<br> 
 * else <br>
 * String access_token <br>
 * String token_type <br>
 * String expires_in <br>
 * String refresh_token <br>
 * String encrypted_token <br>
 * String username <br>
 * items will be added to the hashmap result. 
 */
public class Authorization
{

	/**
	 * These keys contain spaces and differ from the Authentication keys; callers must use the
	 * constants of the class that produced the map.
	 */
	public static final String RESULT_KEY_ERROR = "error description";
	public static final String RESULT_KEY_RESPONSE = "response";
	
	public static final String RESULT_KEY_ERROR_CODE = "error code";
	
	public static final String RESULT_KEY_USERNAME = "username";
	protected String username;
	protected String saml;
	
	private HashMap<String,Object> resultMap;

	private String authorizationCode;
	private Context context;
	
	public Authorization(Context context) {
		this.context = context;
	}

	/**
	 * Request the Access Token.<br>
	 * If success, calls onTokenRetrieved(CustomResponse) <br>
	 *
	 * @param tokenId
	 * 				From onAuthotizationCodeRetrieved() 
	 */
	private void getAccessToken(String tokenId)
	{
		MessageUtility.inlineDebug("LOGIN", "----------------- GET ACCESS TOKEN -----------------");
		SyncRequest sReq = new SyncRequest();
		// Password grant in which the tokenid is the cookie value taken in
		// onAuthorizationCodeRetrieved.
		onTokenRetrieved(sReq.post(Configuration.getInstance().getUrl("getAccessToken"),
				"grant_type", "password",
				"username", username,
				"tokenid", tokenId)
				.execute());
	}

	/**
	 * Set parameters according to the given Access Token response.<br>
	 * Success if the response contains the token.<br>
	 * Failure from error description otherwise.
	 * 
	 * @param response The (hopefully) token contained in the response
	 */
	private void onTokenRetrieved(CustomResponse response)
	{
		if (response.getStatusCode() == 200)
		{
			String body = response.getBody();
			try
			{
				JSONObject json = new JSONObject(body);

				// access_token alone decides success. If any of the other four fields is missing,
				// getString throws and the catch reports a parsing error.
				if (json.has("access_token"))
				{
					HashMap<String, Object> data = new HashMap<String, Object>();
					String access_token = json.getString("access_token");
					String token_type = json.getString("token_type");
					String expires_in = json.getString("expires_in");
					String refresh_token = json.getString("refresh_token");
					String encrypted_token = json.getString("encrypted_token");

					data.put("access_token", access_token);
					data.put("token_type", token_type);
					data.put("expires_in", expires_in);
					data.put("refresh_token", refresh_token);
					data.put("encrypted_token", encrypted_token);

					setAuthorized(data);
				}
				else
					setUnauthorized(response,json.getString("error_description"));
			}
			catch (JSONException e)
			{
				setUnauthorized(response,context.getString(R.string.ecodrive_Error_parsing_token));
			}
		}
		else
			setUnauthorized(response,context.getString(R.string.ecodrive_Error_generic_authorization));
	}

	/**
	 * Request the authorization code.<br>
	 * If success calls onAuthorizationCodeRetrieved(CustomResponse)<br>
	 *
	 */
	private void verifyAssertion()
	{
		MessageUtility.inlineDebug("LOGIN", "----------------- VERIFY ASSERTION -----------------");
		SyncRequest sReq = new SyncRequest();
		onAuthorizationCodeRetrieved(sReq.post(Configuration.getInstance().getUrl("verifyAssertion"), "SAMLResponse", saml).execute());
	}

	
	/**
	 * Process the response obtained from the verifyassertion call and extract the authorization Code.<br>
	 * It will be saved into the LoginDataInterface
 	 * @param response
	 *            verifyAssertion Response
	 */
	public void onAuthorizationCodeRetrieved(CustomResponse response)
	{
		if (response.getStatusCode() == 200)
		{
			String authorizationCode = "";
			// Every Set-Cookie header is checked and the last matching one wins. The value is the
			// text between the first '=' and the next ';'. For example,
			// "iPlanetDirectoryPro=AbC; Domain=..." gives AbC.
			for (Header hdr : response.getHeaders("Set-Cookie"))
			{
				String cookie = hdr.getValue();
				if (cookie.contains("iPlanetDirectoryPro") && cookie.contains("Domain=.sso-domain.example"))
				{
					String[] pair = cookie.split(";")[0].split("=", 2);
					authorizationCode = pair.length > 1 ? pair[1] : "";
				}
			}
			if (!authorizationCode.isEmpty())
			{
				MessageUtility.inlineDebug("LOGIN", "AUTHORIZATIONCODE retrieved");
				this.authorizationCode = authorizationCode;
				// Stored before the token request, so it remains set even if that request fails.
				LoginDataInterface.getInstance().setAuthorizationCode(authorizationCode);
				getAccessToken(authorizationCode);
			}
			else
				setUnauthorized(response,context.getString(R.string.ecodrive_Error_parsing_authorization_code));
		}
		else
			setUnauthorized(response,context.getString(R.string.ecodrive_Error_generic_authorization));
	}

	protected void setAuthorized(HashMap<String, Object> data)
	{
		// The caller's map becomes the result itself, and the username is added into it.
		resultMap = data;
		this.resultMap.put(RESULT_KEY_USERNAME, username);
	}


	
	protected void setUnauthorized(CustomResponse response,String error)
	{
		MessageUtility.inlineDebug("LOGIN AUTHORIZATION", "CODE:"+response.getStatusCode(),false,Log.ERROR);
		MessageUtility.inlineDebug("LOGIN AUTHORIZATION", "STATUS LINE:"+response.getStatusLine(),false,Log.ERROR);
		MessageUtility.inlineDebug("LOGIN AUTHORIZATION", "BODY:"+response.getBody(),false,Log.ERROR);
		resultMap = new HashMap<String,Object>();
		resultMap.put(RESULT_KEY_ERROR,error);
		resultMap.put(RESULT_KEY_RESPONSE,response);
		resultMap.put(RESULT_KEY_USERNAME,this.username);
	}

	
	// PUBLIC METHODS BLOCK-------------------------------------------*/
	
	public void execute()
	{
		// Runs verifyAssertion, then the cookie extraction, then the token request, all
		// synchronously.
		verifyAssertion();
	}
	
	/**
	 * Get the authorization code.<br>
	 * 
	 * @return
	 * 			<code>null</code> if failure
	 */
	public String getAuthorizationCode()
	{
		return authorizationCode;
	}
	
	/**
	 * Get the task result.<br>
	 * 
	 * @return HashMap<String	, Object>
	 * 			A results Map containing the following keys:<br>
	 * 			access_token, token_type, expires_in,<br>
	 *			refresh_token, encrypted_token<br>
	 * 			if success else 
	 * 			{@link #RESULT_KEY_RESPONSE} and<br> 
	 * 			{@link #RESULT_KEY_ERROR} if failure,<br>
	 * 			{@link #RESULT_KEY_USERNAME} in both cases.
	 */
	public HashMap<String ,Object> getResult()
	{
		return resultMap;
	}
	
	/**
	 * Set the saml and the username
	 * @param saml
	 * @param username
	 * @return The task itself.
	 */
	public Authorization setSamlAndUsername(String saml , String username)
	{
		this.saml = saml;
		this.username = username;
		// Returns this for chaining.
		return this;
	}

}
