package com.selledor.ecodrive.authentication;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.selledor.ecodrive.R;
import com.selledor.ecodrive.SAML.SAMLParser;
import com.selledor.ecodrive.registration.User;
import com.selledor.ecodrive.utils.Functions;
import com.selledor.ecodrive.utils.MessageUtility;
import com.selledor.ecodrive.utils.SecurePreferencesHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Runs an optional authentication job and then an optional authorization job off the UI thread,
 * and hands the resulting map to getResult on the UI thread. On failure the map holds operation
 * and errorDescription; on success it holds tokenMap only; if no authorization job is set, the
 * result is null.
 */
public abstract class LoginTask extends AsyncTask<String, Void, HashMap<String, Object>> {

	private ProgressDialog dialog;
	private Context context;
	private boolean enableDialog = false;

	String saml = null;
	String username = null;
	HashMap<String, Object> jobResultMap = new HashMap<String, Object>();

	private Authentication authenticator;

	private Authorization authorizator;

	public static final String RESULT_KEY_OPERATION = "operation";
	public static final String RESULT_KEY_RESPONSE = "response";
	public static final String RESULT_KEY_ERROR_CODE = "errorCode";
	public static final String RESULT_KEY_ERROR_MESSAGE = "errorDescription";
	public static final String RESULT_KEY_TOKEN_MAP = "tokenMap";

	public static final String OPERATION_AUTHORIZATION = "authorization";
	public static final String OPERATION_AUTHENTICATION = "authentication";

	
	/**
	 * Called on the UI thread with the map from doInBackground, which may be null, so
	 * implementations must handle null.
	 */
	public abstract void getResult(HashMap<String, Object> jobResultMap);

	public LoginTask(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Must be called before execute, because onPreExecute reads the flag to decide whether a
	 * dialog is created.
	 */
	public LoginTask enableDialog(boolean enableDialog){
		this.enableDialog = enableDialog;
		return this;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (enableDialog){
			dialog = new ProgressDialog(context);
			dialog.setTitle("Login");
			dialog.setMessage("Please wait...");
			dialog.setIndeterminate(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	/**
	 * ADD the {@link Authentication} object to this {@link AsyncTask}
	 */
	public LoginTask setAuthenticationTask(Authentication authenticationTask) {
		this.authenticator = authenticationTask;
		return this;
	}

	/**
	 * Explicitly add saml and username to the task. <b>IF</b> you have also an
	 * {@link Authentication} job, then you can omit this method as you can
	 * receive real time saml and username for the authorization step
	 */
	public LoginTask setAuthorizationData(String saml, String username) {

		this.saml = saml;
		this.username = username;

		return this;
	}

	/**
	 * ADD the {@link Authorization} object to this {@link AsyncTask}
	 */
	public LoginTask setAuthorizationTask(Authorization authorizationTask) {

		this.authorizator = authorizationTask;

		return this;
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {

		/**
		 * Authentication section
		 */

		if (authenticator != null) {
			/**
			 * execute the authentication job
			 */
			authenticator.execute();

			/**
			 * retrieve the result from the authentication job
			 */
			HashMap<String, Object> resultMap = authenticator.getResult();

			this.saml = (String) resultMap.get("saml");
			this.username = (String) resultMap.get("username");

			// With no saml, authorization is skipped and the task ends with an authentication
			// error. A missing username is not checked here; it sends the flow to the generic
			// authorization error below.
			if (saml == null) {
				String errorMSG = (String) resultMap.get("errorDescription");
				jobResultMap.put(RESULT_KEY_OPERATION, OPERATION_AUTHENTICATION);
				jobResultMap.put(RESULT_KEY_ERROR_MESSAGE, errorMSG);
				return jobResultMap;
			}
		}

		/**
		 * Authorization section
		 */
		if (authorizator != null && saml != null && username != null) {
			/**
			 * Explicitly set the saml and username
			 */
			authorizator.setSamlAndUsername(saml, username);

			/**
			 * execute the authorization job
			 */
			authorizator.execute();

			/**
			 * retrieve the result
			 */
			HashMap<String, Object> resultMap = authorizator.getResult();

			String error = (String) resultMap.get("error description");

			// check user_status from SAML
			byte[] saml_bytes = Base64.decode(this.saml, android.util.Base64.DEFAULT);
			String saml_base64 = "";

			try {
				saml_base64 = new String(saml_bytes, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}

			User user = SAMLParser.parse(saml_base64);
			// A UserStatus of "200", "204" or "206" ends the task with a message before names or
			// tokens are stored. Any other status continues.
			if (user.UserStatus.equals("200")) {
				jobResultMap.put(RESULT_KEY_OPERATION, OPERATION_AUTHORIZATION);
				jobResultMap.put(RESULT_KEY_ERROR_MESSAGE, context.getString(R.string.ecodrive_HMI_TXT_1311));
				return jobResultMap;
			} else if (user.UserStatus.equals("204") || user.UserStatus.equals("206")) {
				jobResultMap.put(RESULT_KEY_OPERATION, OPERATION_AUTHORIZATION);
				jobResultMap.put(RESULT_KEY_ERROR_MESSAGE, context.getString(R.string.USER_DISABLED_ERROR));
				return jobResultMap;
			}

			// Salviamo il nome e cognome
			if (!Functions.stringIsNullOrEmpty(user.Name))
				SecurePreferencesHelper.getInstance().setSAMLUserFirstName(user.Name);
			else
				SecurePreferencesHelper.getInstance().setSAMLUserFirstName("");

			if (!Functions.stringIsNullOrEmpty(user.Surname))
				SecurePreferencesHelper.getInstance().setSAMLUserLastName(user.Surname);
			else
				SecurePreferencesHelper.getInstance().setSAMLUserLastName("");

			if (error != null) {
				jobResultMap.put(RESULT_KEY_OPERATION, OPERATION_AUTHORIZATION);
				jobResultMap.put(RESULT_KEY_ERROR_MESSAGE, error);
				return jobResultMap;
			} else jobResultMap.put(RESULT_KEY_TOKEN_MAP, resultMap);

			return jobResultMap;
		} else {
			if(authorizator != null)
			{
				jobResultMap.put(RESULT_KEY_OPERATION, OPERATION_AUTHORIZATION);
				jobResultMap.put(RESULT_KEY_ERROR_MESSAGE, context.getString(R.string.ecodrive_IAM_ERR_M_0000));
				MessageUtility.inlineDebug("LOGIN", "no saml and-or username available");
				return jobResultMap;
			}
		}

		// Reached when no authorization job is set. This includes a successful authentication,
		// whose saml is then not passed on.
		return null;
	}

	@Override
	protected void onPostExecute(HashMap<String, Object> result) {
		super.onPostExecute(result);
		
		// The dialog exists only if enableDialog was true when onPreExecute ran.
		if (enableDialog)
			dialog.dismiss();

		/**
		 * At the end of the authentication and authorization process, the entire
		 * authentication flow was completed. Now it is possible to retrieve the
		 * keys from the resultMap and save the token, parse the SAML, extract
		 * the Username etc...
		 * 
		 * This step is executed on the onPostExecute phase, so the UI thread
		 * can be used
		 */

		getResult(result);
	}

}
