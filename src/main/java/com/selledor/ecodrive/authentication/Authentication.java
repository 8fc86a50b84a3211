package com.selledor.ecodrive.authentication;

import android.content.Context;
import android.util.Log;

import com.selledor.ecodrive.R;
import com.selledor.ecodrive.httpLib.CustomResponse;
import com.selledor.ecodrive.httpLib.SyncRequest;
import com.selledor.ecodrive.utils.Configuration;
import com.selledor.ecodrive.utils.Functions;
import com.selledor.ecodrive.utils.MessageUtility;

import java.util.HashMap;

/**
 * Obtain PING SSO Saml object from credentials.<br> 
 * If it fails obtaining the saml, a <br> 
 * CustomResponse response<br> 
 * String errorDescription<br> 
 * String username <br>
 * items will be added to the hashmap result,<br> 
 * else<br> 
 * String saml <br>
 * String username <br>
 * items will be added to the hashmap result
 */
public class Authentication
{

	public static final String RESULT_KEY_USERNAME = "username";
	public static final String RESULT_KEY_SAML = "saml";

	// Keys in result Map
	public static final String RESULT_KEY_ERROR_MESSAGE = "errorDescription";
	public static final String RESULT_KEY_RESPONSE = "response";
	private HashMap<String ,Object> resultMap;
	
	/**
	 * Form field names and the submit value posted together with the credentials.
	 */
	private final String PF_OK = "pf.ok";
	private final String PF_OK_CLICKED = "clicked";
	private final String PF_USERNAME = "pf.username";
	private final String PF_PASSWORD = "pf.pass";
	private Context context;
	private String username;
	private String password;

	public Authentication(Context context) {
		this.context = context;
	}

	/**
	 * Given the login page html body, extract the PING-Msg if present and
	 * returns the corresponding description.<br>
	 * 
	 * @param loginPageBody
	 *            Body obtained from PING Login PAGE
	 * @return Authentication Error descripton
	 */
	private String getAuthenticationError(String loginPageBody)
	{
		// Generic text returned when none of the four markers is present.
		String error = context.getString(R.string.ecodrive_Error_generic_authentication);

		String msgOpen_1 = "<div>#Ping-Msg#";
		int msgOpenPos_1 = loginPageBody.indexOf(msgOpen_1);
		// A match at index 0 is not counted. The four marker forms are tried in order, and the
		// first one found decides the code.
		if (msgOpenPos_1 > 0)
		{
			msgOpenPos_1 += msgOpen_1.length();
			// Exactly four characters after the marker are read as the message code; with fewer
			// than four left, substring throws StringIndexOutOfBoundsException. For example, a
			// marker found at 10 with length 15 gives the code at 25..29.
			String s = loginPageBody.substring(msgOpenPos_1, msgOpenPos_1 + 4);
			MessageUtility.inlineDebug("LOGIN_ERROR",s);
			error = Functions.getPINGErrorDescription(context,s);
		}
		else
		{
			String msgOpen_2 = "<h1>#Ping-Msg#";
			int msgOpenPos_2 = loginPageBody.indexOf(msgOpen_2);
			if (msgOpenPos_2 > 0)
			{
				msgOpenPos_2 += msgOpen_2.length();
				String s = loginPageBody.substring(msgOpenPos_2, msgOpenPos_2 + 4);
				MessageUtility.inlineDebug("LOGIN_ERROR",s);
				error = Functions.getPINGErrorDescription(context,s);
			}
			else
			{
				String msgOpen_3 = "<title>#Ping-Msg#";
				int msgOpenPos_3 = loginPageBody.indexOf(msgOpen_3);
				if (msgOpenPos_3 > 0)
				{
					msgOpenPos_3 += msgOpen_3.length();
					String s = loginPageBody.substring(msgOpenPos_3, msgOpenPos_3 + 4);
					MessageUtility.inlineDebug("LOGIN_ERROR",s);
					error = Functions.getPINGErrorDescription(context,s);
				}
				else
				{
					String msgOpen_4 = "\">#Ping-Msg#";
					int msgOpenPos_4 = loginPageBody.indexOf(msgOpen_4);
					if (msgOpenPos_4 > 0)
					{
						msgOpenPos_4 += msgOpen_4.length();
						String s = loginPageBody.substring(msgOpenPos_4, msgOpenPos_4 + 4);
						MessageUtility.inlineDebug("LOGIN_ERROR",s);
						error = Functions.getPINGErrorDescription(context,s);
					}
				}
			}
		}
		return error;
	}

	/**
	 * Request the Saml object posting the credentials.<br>
	 * The response is handled by onSamlRetrieved(CustomResponse)
	 * 
	 * @param url
	 *            Saml retrieval url
	 */
	private void getSaml(String url)
	{
		MessageUtility.inlineDebug("LOGIN", "----------------- GET SAML -----------------");
		MessageUtility.inlineDebug("LOGIN","URL:" + url);
		SyncRequest sReq = new SyncRequest();
		// The request is synchronous; the response is handled before this method returns, so the
		// whole flow blocks the calling thread.
		onSamlRetrieved(sReq.post(url, PF_USERNAME, username, PF_PASSWORD, password, PF_OK, PF_OK_CLICKED).execute());
	}

	/**
	 * Process Federation Login Page and extract Ping Sso URL.<br>
	 * If success, it will be retrieved SAML
	 * 
	 * @param response Federation Login Page Response
	 */
	private void onLoginPageRetrieved(CustomResponse response)
	{
		if (response.getStatusCode() == 200)
		{
			String body = response.getBody();
			final String federationLoginPageKeys = "action=\"/idp/";
			if (body.contains(federationLoginPageKeys))
			{
				// get url as: "/idp/ua"
				int i = body.lastIndexOf(federationLoginPageKeys);
				String url = body.substring(i + 8, i + 49);
				// get saml with this new url
				getSaml(Configuration.getInstance().getUrl("federationHostname") + url);
			}
			else
				setUnauthenticated(response, context.getString(R.string.ecodrive_Error_generic_authentication));
		}
		else
			setUnauthenticated(response, context.getString(R.string.ecodrive_Error_generic_authentication));
	}

	/**
	 * Process the response obtained from the getSaml call and extract the Saml object.<br>
	 * If success, SAML object extracted <br>
	 * 
	 * @param response
	 *            Integration Requst Saml Response
	 */
	private void onSamlRetrieved(CustomResponse response)
	{
		if (response.getStatusCode() == 200)
		{
			// The body is used as received, not lower-cased; all searches below are
			// case-sensitive.
			String loginPageBodyLowerCase = response.getBody();
			final String samlKey = "SAMLResponse";
			if (loginPageBodyLowerCase.contains(samlKey))
			{
				final String samlValueEnd = "/>";

				// <input type="hidden" name="SAMLResponse"
				// value="
				int samlOpenPos = 0;
				// The +7 skips value=" itself. The first value=" after the SAMLResponse name
				// is taken.
				samlOpenPos = loginPageBodyLowerCase.indexOf("value=\"", loginPageBodyLowerCase.indexOf(samlKey)) + 7;
				// <input type="hidden" name="SAMLResponse"
				// value="*****"/>
				int samlClosePos = loginPageBodyLowerCase.substring(samlOpenPos).indexOf(samlValueEnd) - 1;
				String saml = loginPageBodyLowerCase.substring(samlOpenPos, samlOpenPos + samlClosePos);

				// An empty value between the quotes counts as a failure, not a SAML.
				if (!saml.isEmpty())
					setAuthenticated(saml);
				else
					setUnauthenticated(response, context.getString(R.string.ecodrive_Error_generic_authentication));
			}
			else
				setUnauthenticated(response, getAuthenticationError(loginPageBodyLowerCase));
		}
		else
			setUnauthenticated(response, context.getString(R.string.ecodrive_Error_generic_authentication));
	}

	/**
	 * Authentication success.<br>
	 * Store the username and the Saml.<br>
	 * 
	 * @param saml
	 *            Retrieved saml
	 */
	private void setAuthenticated(String saml)
	{
		// Each outcome replaces the whole map, so getResult reflects only the last step reached.
		resultMap = new HashMap<String,Object>();
		resultMap.put(RESULT_KEY_SAML, saml);
		resultMap.put(RESULT_KEY_USERNAME,username);
	}
  
	/**
	 * Authentication failed.<br>
	 * 
	 * @param response Response obtained from Integration Request
	 * @param error Error description
	 */
	private void setUnauthenticated(CustomResponse response,String error)
	{
		MessageUtility.inlineDebug("LOGIN AUTHENTICATION", "CODE:"+response.getStatusCode(),false,Log.ERROR);
		MessageUtility.inlineDebug("LOGIN AUTHENTICATION", "STATUS LINE:"+response.getStatusLine(),false,Log.ERROR);
		MessageUtility.inlineDebug("LOGIN AUTHENTICATION", "BODY:"+response.getBody(),false,Log.ERROR);
		// The response object is kept so the caller can inspect the status code and body.
		resultMap = new HashMap<String,Object>();
		resultMap.put(RESULT_KEY_RESPONSE, response);
		resultMap.put(RESULT_KEY_ERROR_MESSAGE, error);
		resultMap.put(RESULT_KEY_USERNAME,username);
	}

	
	// PUBLIC METHODS BLOCK-------------------------------------------*/
	
	/*
	 * Flow start.<br>
	 */
	public void execute()
	{
		// Credentials are posted straight to the configured federationLoginPage URL.
		getSaml(Configuration.getInstance().getUrl("federationLoginPage"));
	}
	
	/**
	 * Get the task result.<br>
	 * 
	 * @return HashMap<String	, Object>
	 * 			A results Map containing the following key:<br>
	 * 			{@link #RESULT_KEY_SAML} if success else <br>
	 * 			{@link #RESULT_KEY_RESPONSE} and<br> 
	 * 			{@link #RESULT_KEY_ERROR_MESSAGE} if failure.
	 */
	public HashMap<String ,Object> getResult()
	{
		// null until execute has run.
		return resultMap;
	}
	
	/**
	 * Set the credentials. 
	 * @param username
	 * @param password
	 * @return The task itself.
	 */
	public Authentication setCredentials(String username, String password)
	{
		this.username = username;
		this.password = password;
		// Returns this so creation, setCredentials and use can be chained.
		return this;
	}
}
