/*
 * Offers registration through several social providers or by mail. Each social handler clears web
 * cookies, checks connectivity and opens WebViewActivity with a provider URL from Configuration,
 * using request code 0. onActivityResult reads the returned extras: an Error key clears cookies
 * again, while a SAMLResponse is URL-encoded and sent as an SSOSaveUserInfoSAMLRequest through
 * NetworkService. On success, the id returned in the response is added to the mail registration
 * parameters, WebViewRegistrationActivity is started and this screen finishes. Failures and faults
 * only hide the progress indicator.
 */
package com.selledor.ecodrive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.selledor.ecodrive.model.service.authenticate.SSOSaveUserInfoSAMLRequest;
import com.selledor.ecodrive.model.service.authenticate.SSOSaveUserInfoSAMLResponse;
import com.selledor.ecodrive.net.ConnectivityChecker;
import com.selledor.ecodrive.net.Fault;
import com.selledor.ecodrive.net.NetworkService;
import com.selledor.ecodrive.net.NetworkServiceListener;
import com.selledor.ecodrive.util.Log;
import com.selledor.ecodrive.util.Utils;
import com.selledor.ecodrive.utils.MessageUtility;
import com.selledor.ecodrive.webview.WebViewActivity;
import com.selledor.ecodrive.webview.WebViewRegistrationActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

/**
 * This activity presents a screen with social options to register or plain mail option.
 */
public class Registration extends EcoActivity {

	/**
	 * Records the provider used by the last attempt, or an empty string for mail.
	 */
	private String socialProvider;

	/**
	 * Removes every cookie from the web view store, so the next sign-in page opens without a
	 * session left by an earlier attempt.
	 */
	private void deleteCookies() {
		MessageUtility.inlineDebug("ACTIVITY", "Error - deleting cookies...");
		CookieSyncManager.createInstance(Registration.this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	/**
	 * Show application status to user
	 */
	private void showConnectionNotAvailableMessage() {
		MessageUtility.inlineDebug("LOGIN", getResources().getString(R.string.ecodrive_HMI_TXT_1307));
		MessageUtility.showLongToast(getResources().getString(R.string.ecodrive_HMI_TXT_1307));
	}

	/**
	 * Cookies are cleared before the connectivity check, so they are cleared even when no
	 * connection is found and only the toast is shown. socialProvider is set after
	 * startActivityForResult returns, before any result arrives.
	 */
	public void appleRegister(View v) {
		deleteCookies();
		ConnectivityChecker networkStatus = new ConnectivityChecker(Registration.this);
		boolean isConnectionAvailable = networkStatus.isDataConnectionAvailable();
		if (isConnectionAvailable)
		{
			Intent intent = new Intent(this, WebViewActivity.class);
			String url = com.selledor.ecodrive.utils.Configuration.getInstance().getUrl("federationSocialLoginApple");
			intent.putExtra("url", url);
			startActivityForResult(intent, 0);
			socialProvider = "b2CSocialAppleID";
		} else {
			showConnectionNotAvailableMessage();
		}
	}

	/**
	 * Same steps as appleRegister; only the configuration key and provider value differ.
	 */
	public void fbRegister(View v) {
		deleteCookies();
		ConnectivityChecker networkStatus = new ConnectivityChecker(Registration.this);
		boolean isConnectionAvailable = networkStatus.isDataConnectionAvailable();
		if (isConnectionAvailable)
		{
			Intent intent = new Intent(this, WebViewActivity.class);
			String url = com.selledor.ecodrive.utils.Configuration.getInstance().getUrl("federationSocialLoginFacebook");
			intent.putExtra("url", url);
			startActivityForResult(intent, 0);
			socialProvider = "b2CSocialFacebookID";
		} else {
			showConnectionNotAvailableMessage();
		}
	}

	public void googleRegister(View v) {
		deleteCookies();
		ConnectivityChecker networkStatus = new ConnectivityChecker(Registration.this);
		boolean isConnectionAvailable = networkStatus.isDataConnectionAvailable();
		if (isConnectionAvailable)
		{
			Intent intent = new Intent(this, WebViewActivity.class);
			String url = com.selledor.ecodrive.utils.Configuration.getInstance().getUrl("federationSocialLoginPage");
			intent.putExtra("url", url);
			startActivityForResult(intent, 0);
			socialProvider = "b2CSocialGoogleID";
		} else {
			showConnectionNotAvailableMessage();
		}
	}

	/**
	 * Same steps as appleRegister, with the LinkedIn key and provider value.
	 */
	public void linkedinRegister(View v) {
		deleteCookies();
		ConnectivityChecker networkStatus = new ConnectivityChecker(Registration.this);
		boolean isConnectionAvailable = networkStatus.isDataConnectionAvailable();
		if (isConnectionAvailable)
		{
			Intent intent = new Intent(this, WebViewActivity.class);
			String url = com.selledor.ecodrive.utils.Configuration.getInstance().getUrl("federationSocialLoginLinkedin");
			intent.putExtra("url", url);
			startActivityForResult(intent, 0);
			socialProvider = "b2CSocialLinkedInID";
		} else {
			showConnectionNotAvailableMessage();
		}

	}

	/**
	 * Skips the connectivity check and the web sign-in: the registration page gets only the
	 * operation type, header flag and locale, for example Language en_US for an English US default
	 * locale. finish() takes this screen off the back stack, and the transition is overridden
	 * right after both calls so it applies to this switch.
	 */
	public void mailRegister(View v) {
		HashMap<String,String> parameters = new HashMap<String,String>();
		parameters.put("OpType", "reg");
		parameters.put("ViewHeaderMessage", "0");
		parameters.put("Language", Locale.getDefault().toString());
		Intent intent = new Intent(this, WebViewRegistrationActivity.class);
		String url = com.selledor.ecodrive.utils.Configuration.getInstance().getUrl("registrationEcoDrive");
		intent.putExtra("url", url);
		intent.putExtra("parameters", parameters);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.ecodrive_activity_in_right, R.anim.ecodrive_activity_out_left);
		socialProvider = "";
	}

	/**
	 * Every request code is handled the same way, since all social handlers use 0. A result with
	 * no extras, or with neither key, does nothing beyond the transition.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Overriding of next activity transition (after closing webview)
		this.overridePendingTransition(R.anim.ecodrive_activity_open_scale, R.anim.ecodrive_slide_out_bottom);
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(getPackageName(), "RESULT");

		if (data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null)
			{
				Log.d(getPackageName(), "RESULT " + bundle.containsKey("Error"));
				if (bundle.containsKey("Error"))
				{
					MessageUtility.inlineDebug("LOGIN", "Social login failed. No SAML retrieved.", false, 6);
					deleteCookies();
				} else if (bundle.containsKey("SAMLResponse")) {
					String samlAssertion = bundle.getString("SAMLResponse");
					// showProgress is posted to handler rather than called directly, and the
					// hideProgress calls in the failure callbacks go through it as well.
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProgress(null);
						}
					});

					NetworkService networkService = NetworkService.getInstance();

					SSOSaveUserInfoSAMLRequest request = new SSOSaveUserInfoSAMLRequest();
					try {
						// UTF-8 is supported on every Java platform, so the catch below is not
						// expected to run.
						request.setSamlResponse(URLEncoder.encode(samlAssertion, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						MessageUtility.printStackTrace(e);
					}

					request.setListener(new NetworkServiceListener<SSOSaveUserInfoSAMLResponse>() {

						// Each of the three failure callbacks only hides the progress indicator,
						// leaving the user on this screen with no message.
						@Override
						public void requestFailed(final Throwable t)
						{
							Utils.d("AUTHENTICATE FAILED");
							handler.post(new Runnable() {
								@Override
								public void run() {
									hideProgress();
								}
							});
						}

						@Override
						public void requestFailed(final int httpStatusCode) {
							Utils.d("AUTHENTICATE FAILED");
							handler.post(new Runnable() {
								@Override
								public void run() {
									hideProgress();
								}
							});
						}

						@Override
						public void requestFault(final Fault fault) {
							Utils.d("AUTHENTICATE FAULT: " + fault.getFault());
							handler.post(new Runnable() {
								@Override
								public void run() {
									hideProgress();
								}
							});
						}

						// Builds the same parameters as mailRegister plus IDSamlResponse, taken
						// from the saved user info in the response, then finishes this screen once
						// the page is started.
						@Override
						public void requestPerformed(SSOSaveUserInfoSAMLResponse response) {
							Log.d(Registration.this.getPackageName(), "AUTHENTICATE PERFORMED");

							HashMap<String,String> parameters = new HashMap<String,String>();
							parameters.put("OpType", "reg");
							parameters.put("ViewHeaderMessage", "0");
							parameters.put("Language", Locale.getDefault().toString());

							parameters.put("IDSamlResponse", response.getSamlUserInfo().getIdDB());
							Intent webViewintent = new Intent(Registration.this, WebViewRegistrationActivity.class);
							String url = com.selledor.ecodrive.utils.Configuration.getInstance().getUrl("registrationEcoDrive");
							webViewintent.putExtra("url", url);
							webViewintent.putExtra("parameters", parameters);
							startActivity(webViewintent);
							finish();
							overridePendingTransition(R.anim.ecodrive_activity_in_right, R.anim.ecodrive_activity_out_left);
						}

					});

					networkService.executeRequest(request);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ecodrive_activity_register);

		// Clearing cookies on creation means no web session cookie is present when the first
		// provider page opens.
		deleteCookies();
	}

	/**
	 * Same steps as appleRegister, with the Twitter key and provider value.
	 */
	public void twitterRegister(View v) {
		deleteCookies();
		ConnectivityChecker networkStatus = new ConnectivityChecker(Registration.this);
		boolean isConnectionAvailable = networkStatus.isDataConnectionAvailable();
		if (isConnectionAvailable)
		{
			Intent intent = new Intent(this, WebViewActivity.class);
			String url = com.selledor.ecodrive.utils.Configuration.getInstance().getUrl("federationSocialLoginTwitter");
			intent.putExtra("url", url);
			startActivityForResult(intent, 0);
			socialProvider = "b2CSocialTwitterID";
		} else {
			showConnectionNotAvailableMessage();
		}
	}

	/**
	 * Same steps as appleRegister, with the Yahoo key and provider value.
	 */
	public void yahooRegister(View v) {
		deleteCookies();
		ConnectivityChecker networkStatus = new ConnectivityChecker(Registration.this);
		boolean isConnectionAvailable = networkStatus.isDataConnectionAvailable();
		if (isConnectionAvailable)
		{
			Intent intent = new Intent(this, WebViewActivity.class);
			String url = com.selledor.ecodrive.utils.Configuration.getInstance().getUrl("federationSocialLoginYahoo");
			intent.putExtra("url", url);
			startActivityForResult(intent, 0);
			socialProvider = "b2CSocialYahooID";
		} else {
			showConnectionNotAvailableMessage();
		}
	}

}
