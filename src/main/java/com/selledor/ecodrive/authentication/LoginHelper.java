/*
 * Runs a login on a background LoginTask and reports each stage to a LoginListener. Password
 * logins run Authentication followed by AuthorizationWSO2. Social logins decode the SAML from an
 * activity result, parse it into a User and run only the authorization. Both paths end in
 * handleLoginResult, which turns an error into the matching listener callback or, when the tokens
 * are complete, stores them in LoginDataInterface, schedules their refresh and calls
 * onLoginCompleted. The user field is shared state: a social result sets it, a password login
 * clears it, and handleLoginResult reads it.
 */
package com.selledor.ecodrive.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.selledor.ecodrive.R;
import com.selledor.ecodrive.SAML.SAMLParser;
import com.selledor.ecodrive.ServiceHandler.LoginDataInterface;
import com.selledor.ecodrive.registration.User;
import com.selledor.ecodrive.securestore.CipherDBHandler;
import com.selledor.ecodrive.utils.Functions;
import com.selledor.ecodrive.utils.MessageUtility;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class LoginHelper
{
	private Context context;
	private LoginListener listener;
	private User user;
	
	public LoginHelper(Context context) {
		this.context = context;
	}

	/**
	 * Returns null when "tokenMap" is absent or is not a HashMap; the cast is unchecked, so its
	 * entries are assumed to be strings.
	 */
	private HashMap<String, String> getTokensFromResult(HashMap<String, Object> result)
	{
		Object tokens = result.get("tokenMap");
		if (tokens != null && tokens instanceof HashMap<?, ?>)
			return (HashMap<String, String>) tokens;
		return null;
	}

	
	private void handleLoginResult(HashMap<String, Object> result)
	{

		// onAuthorizationEnd fires before any other callback, whether the login succeeded or
		// failed.
		if (listener != null)
			listener.onAuthorizationEnd();
		String errorDescription = (String) result.get("errorDescription");
		String errorCode = (String) result.get("errorCode");
		// A missing code becomes "-1" so the equalsIgnoreCase calls below never run on null.
		if(Functions.stringIsNullOrEmpty(errorCode))
			errorCode = "-1";
		if (errorDescription != null){
			
			// user is set only by processSocialAuthenticationResult and is cleared when a password
			// login starts, so this branch applies only to results of a social login.
			if(user != null && user.UserStatus.equals("202")){
				
				// The provider is found by a case-insensitive substring test, and the first match
				// wins; for example, "Account linked to Facebook" gives the SDP_ERR_0001 text
				// followed by " Facebook", and a description naming no provider gives " Social".
				if(errorCode.equalsIgnoreCase("510"))
				{
					String provider = "";
					if(errorDescription.toLowerCase().contains("google"))
						provider = context.getString(R.string.ecodrive_SDP_ERR_0001) + " Google";
					else if(errorDescription.toLowerCase().contains("yahoo"))
						provider = context.getString(R.string.ecodrive_SDP_ERR_0001) + " Yahoo";
					else if(errorDescription.toLowerCase().contains("linkedin"))
						provider = context.getString(R.string.ecodrive_SDP_ERR_0001) + " Linkedin";
					else if(errorDescription.toLowerCase().contains("twitter"))
						provider = context.getString(R.string.ecodrive_SDP_ERR_0001) + " Twitter";
					else if(errorDescription.toLowerCase().contains("facebook"))
						provider = context.getString(R.string.ecodrive_SDP_ERR_0001) + " Facebook";
					else 
						provider = context.getString(R.string.ecodrive_SDP_ERR_0001) + " Social";	
					if (listener != null)
						listener.onLoginError(provider);					
				}
				else{
					if (listener != null)
						listener.onSocialUserUnknown(user);
				}
			}
			else{
				// For code "510" the error text gets the SDP_ERR_0001 text as a prefix; other
				// codes pass the description through unchanged.
				if(errorCode.equalsIgnoreCase("510"))
					errorDescription = context.getString(R.string.ecodrive_SDP_ERR_0001) + " " + errorDescription;	
				if (listener != null)
					listener.onLoginError(errorDescription);
			}

		}
		else
		{
			// If there is no error and no token map, only onAuthorizationEnd has been called.
			HashMap<String, String> tokens = getTokensFromResult(result);
			if (tokens != null)
			{
				MessageUtility.inlineDebug("LOGIN_HELPER", tokens.keySet().toString());
				String username = tokens.get("username");
				String access_token = tokens.get("access_token");
				String expires_in = tokens.get("expires_in");
                String encrypted_token = tokens.get("encrypted_token");
                String refresh_token = tokens.get("refresh_token");
				// fiat_id falls back to the username when missing
				String fiat_id = username;
				if(tokens.containsKey("fiat_id"))
					fiat_id = tokens.get("fiat_id");

				// All five values must be present and non-empty; fiat_id is not checked because it
				// already falls back to the username.
				if (!Functions.atLeastOneNullOrEmpty(username, access_token, expires_in, encrypted_token, refresh_token))
				{
					// Integer.parseInt throws NumberFormatException if expires_in is not a whole
					// number; for example, "3600" is passed to getExpirationDate as 3600.
					long expirationDate = Functions.getExpirationDate(Integer.parseInt(expires_in));
					MessageUtility.inlineDebug("REFRESH_SERVICE", "setFiatId called in LoginHelper ");
					LoginDataInterface.getInstance().setFiatId(fiat_id);

					MessageUtility.inlineDebug("REFRESH_SERVICE", "setDataAndScheduleRefresh called in LoginHelper ");
					LoginDataInterface.getInstance().setDataAndScheduleRefresh(access_token, refresh_token,
                            encrypted_token, expirationDate, username, null);

					LoginDataInterface.printLoginData("LOGIN");
                    showRememberMeDialog();
                }
				else
				{
					MessageUtility.inlineDebug("LOGIN", "Empty tokens",false,Log.ERROR);
					if (listener != null)
						listener.onLoginError("Error. Empty field in tokens.");
				}
			}
		}
	}
	
	
	
	private void performAuthorization(String saml, String username)
	{
		if (listener != null)
			listener.onSocialAuthorizationStart();

		AuthorizationWSO2 auth = new AuthorizationWSO2(context);
		new LoginTask(context)
			{
				@Override
				public void getResult(HashMap<String, Object> result)
				{
					handleLoginResult(result);
				}
			}
			.enableDialog(false)
			.setAuthorizationTask(auth)
			.setAuthorizationData(saml, username)
			.setAuthorizationTask(auth)
			.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Copies the current session from LoginDataInterface into CipherDBHandler, so it is only
	 * meaningful after handleLoginResult has stored the tokens.
	 */
	public static void saveLoginDataIntoDbHandler()
	{
		MessageUtility.inlineDebug("DBHANDLER", "User chose to rememberMe. Saving data into db.");
		CipherDBHandler db = CipherDBHandler.getInstance();
		db.insertUser(LoginDataInterface.getInstance().getUsername(), 1);
		db.updateTokenData(LoginDataInterface.getInstance().getAccessToken(),
                LoginDataInterface.getInstance().getEncryptedToken(),
                LoginDataInterface.getInstance().getRefreshToken(),
                LoginDataInterface.getInstance().getExpirationDate());
		db.updateAuthorizationCode(LoginDataInterface.getInstance().getAuthorizationCode());
		db.updateFiatID(LoginDataInterface.getInstance().getFiatId());
		db.printDBSummaryLog("LoginActivity starthomeactivity");
		MessageUtility.inlineDebug("DBHANDLER", "Saved");
	}

    /**
     * Calls the listener without a null check, so a successful login requires setLoginListener to
     * have been called.
     */
    private void showRememberMeDialog()
    {
        listener.onLoginCompleted();
    }

	
	public interface LoginListener
	{
		//login ok, proceed to the next step
		void onLoginCompleted();
		//social authentication completed, start authorization
		void onSocialAuthorizationStart();
		//authorization completed (success or fail), hide loader
		void onAuthorizationEnd();
		//social authentication failed, hide loader
		void onSocialAuthenticationError();
		//social authentication successful, but user unknown, show registration dialog
		void onSocialUserUnknown(User user);
		//local authentication started, show loader
		void onLocalAuthenticationStart();
		//login failed, show error and hide loader
		void onLoginError(String error);
		
	}
	
	public LoginHelper setLoginListener(LoginListener listener)
	{
		this.listener = listener;
		return this;
	}
	
	/**
	 * Clearing user makes handleLoginResult treat any error from this run as a password-login
	 * error rather than a social one.
	 */
	public void performAuthenticationAndAuthorization(String username, String password)
	{
		user = null;
		if (listener != null)
			listener.onLocalAuthenticationStart();

		AuthorizationWSO2 auth = new AuthorizationWSO2(context);
		new LoginTask(context)
			{
				@Override
				public void getResult(HashMap<String, Object> result)
				{
					handleLoginResult(result);
				}
			}
			.enableDialog(false)
			.setAuthorizationTask(auth)
			.setAuthenticationTask(new Authentication(context).setCredentials(username, password))
			.setAuthorizationTask(auth)
			.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	/**
	 * Process the Social authentication result Intent extras and perform the AuthorizationStart if successful.
	 * @param data Intent contained into the OnActivityResult()
	 * a Base64 encoded String SAMLResponse if success
	 * a String Error if failure
	 */
	public void processSocialAuthenticationResult(Intent data, String provider)
	{

		// A null intent or missing extras ends the method without calling the listener.
		Bundle result = data != null ? data.getExtras() : null;
		if (result != null)
		{
		    // if Error is contained into the extras a failure occurred.
		    if (result.containsKey("Error")) {
		        MessageUtility.inlineDebug("LOGIN", "Social login failed. No SAML retrieved.",false,Log.ERROR);
		        if (listener != null)
					listener.onSocialAuthenticationError();
		        return;
		    }
		    // continue only if SAML is contained into the extras
		    if (result.containsKey("SAMLResponse"))
		    {
		        // The SAML stays Base64-encoded when it is sent for authorization; the decoded
		        // copy is used only for parsing.
		        String saml = result.getString("SAMLResponse");
		        // saml decoding
		    	byte[] samlXmlData = Base64.decode(saml, Base64.DEFAULT);
				String samlXml = "";
				try
				{
					// If decoding as UTF-8 fails, an empty string is passed to SAMLParser.
					samlXml = new String(samlXmlData, "UTF-8");
				}
				catch (UnsupportedEncodingException e){}
				// saml parsing
		        user = SAMLParser.parse(samlXml);
				// The provider is stored on the user so that onSocialUserUnknown receives it along
				// with the parsed fields.
				user.SocialProvider = provider;
		        
		        // known and unknown users both go on with the authorization
		        if (user.UserStatus.equals("202"))
				{
					// Reading user.UserStatus requires SAMLParser to return a user with a non-null
					// status.
					performAuthorization(saml, user.Username);
		        }
		        else
				{
					performAuthorization(saml, user.Username);
				}

		    }
		}
	}
}
