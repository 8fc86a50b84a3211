/*
 * Runs a registration web flow inside a WebView and turns its end state into a result for the
 * login screen or a hand-back to a host delegate. onCreate picks the start URL, query parameters
 * and headers, either from the EcoDriveObjBean in the session when Constants.LAUNCH_SUPER_APP is
 * set or from the launching Intent, then configures and loads the WebView. The WebViewClient
 * callbacks share the loadingFinished, redirect, showDialog and timeout flags: page starts arm a
 * 25-second timeout and show progress, intercepted links are filtered by host and marked as
 * redirects, and page finishes either navigate away on marker URLs or inject CSS, a logo and an
 * HTML-export script. The exported page comes back through MyJavaScriptInterface, which reads the
 * SAMLResponse field and ends the activity via setResultAndFinish.
 */
package com.selledor.ecodrive.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selledor.ecodrive.CarActivityNewRegistry;
import com.selledor.ecodrive.EcoActivity;
import com.selledor.ecodrive.Login;
import com.selledor.ecodrive.R;
import com.selledor.ecodrive.SessionBean;
import com.selledor.ecodrive.constants.Constants;
import com.selledor.ecodrive.enums.Environments;
import com.selledor.ecodrive.integration.EcoDriveObjBean;
import com.selledor.ecodrive.model.service.user.GetUserRequest;
import com.selledor.ecodrive.model.service.user.GetUserResponse;
import com.selledor.ecodrive.net.Fault;
import com.selledor.ecodrive.net.NetworkService;
import com.selledor.ecodrive.net.NetworkServiceListener;
import com.selledor.ecodrive.securestore.CipherDBHandler;
import com.selledor.ecodrive.ui.ValidationDialog;
import com.selledor.ecodrive.util.Log;
import com.selledor.ecodrive.util.Utils;
import com.selledor.ecodrive.utils.ApplicationContextProvider;
import com.selledor.ecodrive.utils.Configuration;
import com.selledor.ecodrive.utils.Functions;
import com.selledor.ecodrive.utils.MessageUtility;
import com.selledor.ecodrive.utils.Scheduler;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimerTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class WebViewRegistrationActivity extends EcoActivity {

	/**
	 * Last SAMLResponse value read by processHTML; it is also what setResultAndFinish receives on
	 * success.
	 */
	private String saml = null;
    private WebView webView;
    /**
     * Gates progress display and all onPageFinished handling; setResultAndFinish clears it so
     * WebView callbacks arriving after the result is set do nothing more.
     */
    boolean showDialog = true;
    /**
     * False from a page start or an intercepted link until an onPageFinished that is not a
     * redirect sets it back to true.
     */
    boolean loadingFinished = true;
    /**
     * Set when a new URL is intercepted while the previous load is still running, so that load's
     * onPageFinished is treated as an intermediate step and skipped once.
     */
    boolean redirect = false;
	/**
	 * Turned into the query string of the first load; in super-app mode it is built in onCreate,
	 * otherwise it comes from the Intent.
	 */
	HashMap<String, String> parameters;
	/**
	 * Extra HTTP headers for the first load only; only the Intent path can set them.
	 */
	HashMap<String, String> headers;
	private Scheduler scheduler;
	private CipherDBHandler dbHandler;
	private String fiatId;
	private String token;
	/**
	 * Passed by performGetUser as the message argument of the retail validation dialog.
	 */
	private String mAuthToken;
	private ValidationDialog validationDialog;
	private MessageUtility messageUtility;
	
	/**
	 * Bundle key for a dialog's message text; performGetUser fills it before each showDialog call.
	 */
	protected static final String EXTRA_DIALOG_MESSAGE = "ecodrive.dialog.message";
	protected boolean progressShown;
	protected Integer idProgressBarMessage;
	protected static final String PROGRESS_DIALOG_SHOWN = "progress.shown";
	protected static final String PROGRESS_DIALOG_MESSAGE = "progress.message";
	/**
	 * Created with the activity on the main thread, so runnables posted from network or timer
	 * threads run on the UI thread.
	 */
	private final Handler handler = new Handler();
	protected static final int MENU_TUTORIAL = 100;
	/**
	 * Dialog type for server errors.
	 */
	protected static final int DIALOG_ERROR = 100;
	/**
	 * Dialog type for errors followed by closing activity.
	 */
	protected static final int DIALOG_ERROR_WITH_CLOSING = 200;
	
	protected static final int DIALOG_NO_CONNECTION = 300;
	protected static final int DIALOG_DISCLAIMER = 400;
	protected static final int DIALOG_ERROR_ONLOADING = 404;
	/**
	 * onCreateDialog switches on these ids; any id it does not match is left to the superclass.
	 */
	private static final int DIALOG_VALIDATION_FOR_RETAIL_USER = 1;
	private static final int DIALOG_VALIDATION_FOR_FLEET_USER = 2;
	private static final int DIALOG_LOGIN_ERROR = 4;
	
	/**
	 * Builds a non-cancelable server-error alert whose only button finishes the activity; both the
	 * timeout popup and DIALOG_ERROR_ONLOADING use it.
	 */
	private Dialog createErrorDialog  () {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(
						R.string.ecodrive_alert_server_error)
				.setCancelable(false)
				.setPositiveButton(R.string.ecodrive_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int id) {
								finish();
							}
						});

		return builder.create();
	}
	
	/**
	 * A fresh ValidationDialog is made on every call and kept in validationDialog; both validation
	 * ids share this builder.
	 */
	private Dialog createValidationDialog() {
		validationDialog = new ValidationDialog(this);
		return validationDialog;
	}

	/**
	 * Returns the locale code to send to the server, mapping en_IE to en_GB.
	 *
	 * @param locale the actual phone locale.
	 *
	 * @return the locale code.
	 */
	private static String getEnumFromLocale(Locale locale) {
		// Locale.toString gives language_COUNTRY, so an Irish English phone yields "en_IE", which
		// becomes "en_GB"; "it_IT" is returned unchanged. The comparison ignores case.
		String currentLocale = locale.toString();
		if (currentLocale.equalsIgnoreCase("en_IE")) {
			currentLocale= "en_GB";
		}
		return currentLocale;
	}

	/**
	 * Logs a WebView error code together with its description.
	 *
	 * @param errorCode the error code reported by the WebViewClient.
	 */
	private void handleErrorCode(final int errorCode) {
		// Only logs; hiding progress is left to the caller, onReceivedError.
		switch (errorCode) {

			case WebViewClient.ERROR_AUTHENTICATION:
				final String message ="WebViewClient error "+errorCode+"  - Error Authentication";
				MessageUtility.inlineDebug("LOGIN", message, false, 6);
				MessageUtility.inlineDebug("LOGIN", message, false, 6);
				break;
			case WebViewClient.ERROR_BAD_URL:
				MessageUtility.inlineDebug("LOGIN", "WebViewClient error "+errorCode+"  - Error Bad URL", false, 6);
				break;
			case WebViewClient.ERROR_CONNECT:
				MessageUtility.inlineDebug("LOGIN", "WebViewClient error "+errorCode+"  - Error Connect", false, 6);
				break;
			case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
				MessageUtility.inlineDebug("LOGIN", "WebViewClient error "+errorCode+"  - Error failed ssl handshake", false, 6);
				break;
			case WebViewClient.ERROR_FILE:
				MessageUtility.inlineDebug("LOGIN", "WebViewClient error "+errorCode+"  - Error file", false, 6);
				break;
			case WebViewClient.ERROR_FILE_NOT_FOUND:
				MessageUtility.inlineDebug("LOGIN", "WebViewClient error "+errorCode+"  - Error file not found", false, 6);
				break;
			case WebViewClient.ERROR_HOST_LOOKUP:
				MessageUtility.inlineDebug("LOGIN", "WebViewClient error "+errorCode+"  - Error host lookup", false, 6);
				break;
			case WebViewClient.ERROR_IO:
				MessageUtility.inlineDebug("LOGIN", "WebViewClient error "+errorCode+"  - Error IO", false, 6);
				break;
			case WebViewClient.ERROR_PROXY_AUTHENTICATION:
				MessageUtility.inlineDebug("LOGIN", "WebViewClient error "+errorCode+"  - Error proxy authentication", false, 6);
				break;
			case WebViewClient.ERROR_REDIRECT_LOOP:
				MessageUtility.inlineDebug("LOGIN", "WebViewClient error "+errorCode+"  - Error redirect loop", false, 6);
				break;
			case WebViewClient.ERROR_TIMEOUT:
				MessageUtility.inlineDebug("LOGIN", "WebViewClient error "+errorCode+"  - Error timeout", false, 6);
				break;
			case WebViewClient.ERROR_TOO_MANY_REQUESTS:
				MessageUtility.inlineDebug("LOGIN", "WebViewClient error "+errorCode+"  - Error too many requests", false, 6);
				break;
			case WebViewClient.ERROR_UNKNOWN:
				MessageUtility.inlineDebug("LOGIN", "WebViewClient error "+errorCode+"  - Unknown error", false, 6);
				break;
			case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
				MessageUtility.inlineDebug("LOGIN", "WebViewClient error "+errorCode+"  - Error unsupported auth scheme", false, 6);
				break;
			case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
				MessageUtility.inlineDebug("LOGIN", "WebViewClient error "+errorCode+"  - Error unsupported scheme", false, 6);
				break;
			// Any code outside the listed WebViewClient constants is logged with the Default
			// label.
			default:
				MessageUtility.inlineDebug("LOGIN", "WebViewClient error "+errorCode+"  - Default", false, 6);

				break;
		}

	}


	/**
	 * Sends a GetUserRequest for the token through NetworkService. Callbacks can arrive off the UI
	 * thread, so dialogs and progress changes are posted to handler. A verified user opens
	 * CarActivityNewRegistry with the token and user id and this activity finishes; an unverified
	 * one gets the retail validation dialog; every failure or fault ends in a DIALOG_ERROR with a
	 * matching message.
	 */
	private void performGetUser(final String authToken) {
		final GetUserRequest request = new GetUserRequest();
        /* Set request parameters */
		request.setAuthToken(authToken);
        /* Define callback for the service request */
		request.setListener(new NetworkServiceListener<GetUserResponse>() {
			@Override
			public void requestFailed(final int code) {
				Utils.d("GET USER FAILED");
				syncHideProgress();
				handler.post(new Runnable() {
					@Override
					public void run() {
						Bundle args = new Bundle();
						args.putString(EXTRA_DIALOG_MESSAGE, getString( R.string.ecodrive_alert_server_error));
						showDialog(DIALOG_ERROR, args);
					}
				});

			}

			@Override
			public void requestFault(final Fault f) {
				syncHideProgress();
				Utils.d("GET USER FAULT");
				handler.post(new Runnable() {
					@Override
					public void run() {
						Bundle args = new Bundle();
						// The fault name picks the message: AuthenticationFault and
						// AuthorisationFault have their own strings, any other name gets the
						// generic server error.
						if(f.getFault().equals("AuthenticationFault")) {
							args.putString(EXTRA_DIALOG_MESSAGE,getString(R.string.ecodrive_token_authentication_fault));
						}else if(f.getFault().equals("AuthorisationFault")) {
							args.putString(EXTRA_DIALOG_MESSAGE, getString(R.string.ecodrive_authorisation_fault));
						}else {
							args.putString(EXTRA_DIALOG_MESSAGE, getString(R.string.ecodrive_alert_server_error));
						}
						showDialog(DIALOG_ERROR, args);
					}
				});

			}

			@Override
			public void requestPerformed(final GetUserResponse response) {
				Utils.d("GET USER PERFORMED");
				// Only hiding progress is posted; building the Intent, startActivity and finish
				// run directly in the callback.
				if (response.getUser().isVerified()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							hideProgress();
						}
					});

					Intent intent = new Intent(WebViewRegistrationActivity.this, CarActivityNewRegistry.class);
					intent.putExtra("ecodrive.extra.auth.token", authToken);
					intent.putExtra("ecodrive.extra.userid", response.getUser().getUserId());
					startActivity(intent);
					finish();
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							hideProgress();
							Bundle args = new Bundle();
							// This literal is the same key as EXTRA_DIALOG_MESSAGE.
							args.putString("ecodrive.dialog.message", mAuthToken);
							showDialog(DIALOG_VALIDATION_FOR_RETAIL_USER, args);
						}
					});
				}
			}

			@Override
			public void requestFailed(Throwable t) {
				Utils.d("GET USER FAILED");
				syncHideProgress();
				handler.post(new Runnable() {
					@Override
					public void run() {
						Bundle args = new Bundle();
						args.putString(EXTRA_DIALOG_MESSAGE, getString( R.string.ecodrive_alert_server_error));
						showDialog(DIALOG_ERROR, args);
					}
				});	    }
		});
		/* Enqueue the request */
		NetworkService.getInstance().executeRequest(request);
	}

	/**
	 * {@inheritDoc}
	 *
	 * This implementation is empty.
	 */
	@Override
	public void unlockRotation ()
	{
	}

	@Override
	public void onBackPressed() {
		// Back ends the flow on the error path: a null value under the "Error" extra.
		setResultAndFinish(null, -1);
	}

	/**
	 * Any message received shows a new error dialog on the UI thread; the page-load timeout sends
	 * an empty Message here.
	 */
	private Handler handlerPopup = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			createErrorDialog().show();
		}
	};

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The slide-in animation pairs with the open-scale/slide-out animation used whenever this
        // activity leaves.
        setContentView(R.layout.ecodrive_activity_web_view);
		overridePendingTransition(R.anim.ecodrive_slide_in_bottom, R.anim.ecodrive_activity_scale_out);
		// Set title
		TextView title = findViewById(R.id.logo);
		title.setText(R.string.ecodrive_title_activity_registration);
		messageUtility=new MessageUtility(this);
		String url = "";
		// Read before the branch but used only in super-app mode, where the session must hold this
		// object under ECO_DRIVE_OBJ.
		final EcoDriveObjBean ecoDriveObj = (EcoDriveObjBean) session.get("ECO_DRIVE_OBJ");
		// Super-app mode builds the query from the host object: its token, the mapped phone locale
		// and ViewTC=0.
		if (Constants.LAUNCH_SUPER_APP) {
			Utils.checkUnzipFileBackup(this);
			SessionBean.getInstance().getSession();
			Locale locale = Locale.getDefault();
			Log.i("TAG", "Phone Language: " + locale);
			String localeToUse = getEnumFromLocale(locale);

			parameters = new HashMap<>();
			parameters.put("AuthToken", ecoDriveObj.getEcoDriveToken());
			parameters.put("Language", localeToUse);
			parameters.put("ViewTC", String.valueOf(0));
			ApplicationContextProvider.setContext(this);
			// The header is hidden, and both back controls hand control back to the host through
			// the delegate's ecoDriveDidFinish instead of finishing here.
			findViewById(R.id.header_layout).setVisibility(View.GONE);
			backRelative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ecoDriveObj.getDelegate().ecoDriveDidFinish(WebViewRegistrationActivity.this);
				}
			});
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ecoDriveObj.getDelegate().ecoDriveDidFinish(WebViewRegistrationActivity.this);
				}
			});

			// The delegate must be an Activity, since its Intent extras are read through this
			// cast.
			Bundle extras = ((Activity) ecoDriveObj.getDelegate()).getIntent().getExtras();
			if (extras != null) {
				url = extras.getString("url");
			}
			// Only the presence of a "url" extra matters: non-null selects the
			// registrationLRNoCompleteEcoDrive URL, null selects registrationLRNoEcoDrive, and the
			// extra's own value is replaced either way.
			if (url != null) {
				url = Configuration.getInstance().getUrl("registrationLRNoCompleteEcoDrive");
			} else {
				url = Configuration.getInstance().getUrl("registrationLRNoEcoDrive");
			}
			fiatId = ecoDriveObj.getFiatId();
			token = ecoDriveObj.getEcoDriveToken();

		}else {
			// Standalone mode takes the URL, parameter map, header map, fiatId and token from the
			// Intent; the two maps are read back as HashMaps.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				url = extras.getString("url");
				parameters = (HashMap<String, String>) extras.get("parameters");
				headers = (HashMap<String, String>) extras.get("header");
				fiatId = extras.getString("fiatId");
				token = extras.getString("token");
			} else {
				// Without extras the result is set to the error path and the activity finishes,
				// while url stays empty.
				MessageUtility.showLongToast("No social url selected");
				setResultAndFinish(null, -1);
			}
		}

		scheduler = Scheduler.getInstance();
		dbHandler = CipherDBHandler.getInstance();
        webView = findViewById(R.id.webview);

        //Disabilito memorizzazione password e vari
        WebSettings settings = webView.getSettings();
        // JavaScript stays on because both the CSS/logo injection and the HTMLOUT bridge run as
        // javascript: URLs; caching and form-data saving are off.
        settings.setAllowFileAccess(false);
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSaveFormData(false);

        // setSavePassword is applied only up to API 18 (Jelly Bean MR2).
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settings.setSavePassword(false);
        }

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        // Exposes MyJavaScriptInterface as window.HTMLOUT, the object the export script injected
        // in onPageFinished calls.
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");

        // Clearing the cache and all cookies makes each run start without a session left from an
        // earlier one.
        webView.clearCache(true);

        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();

        // Kept hidden until the first styled page finishes and the delayed reveal in
        // onPageFinished makes it visible.
        webView.setVisibility(View.GONE);

        // Links and redirects are followed only to the host of the page loaded here, the federation
        // host (its SAML page) and the connect service.
        final String startHost = url != null ? Uri.parse(url).getHost() : null;
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(final WebView view, String url) {
                // Any finished page counts as progress, so the timeout flag is cleared before the
                // pending timer can act on it.
                super.onPageFinished(view, url);
                MessageUtility.inlineDebug("WEBVIEW", "redirect:" + url);
                timeout = false;
                // A redirect finish leaves loadingFinished false. Trace: page A loading, link to B
                // intercepted, so redirect=true; A finishes and goes to the else branch, which
                // resets redirect; B finishes and is handled in full.
                if (!redirect) {
                    loadingFinished = true;
                }
                if (loadingFinished && !redirect) {
                    if (showDialog) {
                        MessageUtility.inlineDebug("WEBVIEW", "PAGE FINISHED:" + url);
                        // A URL containing GOTOLOGIN ends the web flow: super-app mode resets the
                        // session's token and user checks and returns to the delegate, standalone
                        // mode opens Login and finishes.
                        if(url.contains("GOTOLOGIN")){
                            hideProgress();
							if (Constants.LAUNCH_SUPER_APP) {
								HashMap<String, Object> session = SessionBean.getInstance().getSession();
								session.put("VALID_TOKEN_CHECK", false);
								session.put("VALID_USER_CHECK", null);

								webView.setVisibility(View.INVISIBLE);
								ecoDriveObj.getDelegate().ecoDriveDidFinish(WebViewRegistrationActivity.this);

							}else {

								Intent inte = new Intent(WebViewRegistrationActivity.this,
										com.selledor.ecodrive.Login.class);
								startActivity(inte);
								finish();
								overridePendingTransition(R.anim.ecodrive_activity_open_scale,
										R.anim.ecodrive_slide_out_bottom);
							}
							view.setVisibility(View.VISIBLE);

                        }else if(url.contains("GOTOCHOICEVEHICLE")){
                            // GOTOCHOICEVEHICLE is handled like GOTOLOGIN; onPageStarted has
                            // already hidden the view for this URL so the page is never seen.
                            MessageUtility.inlineDebug("WEBVIEW","STEP2 ");
                            hideProgress();
							if (Constants.LAUNCH_SUPER_APP) {
								HashMap<String, Object> session = SessionBean.getInstance().getSession();
								session.put("VALID_TOKEN_CHECK", false);
								session.put("VALID_USER_CHECK", null);

								webView.setVisibility(View.INVISIBLE);
								ecoDriveObj.getDelegate().ecoDriveDidFinish(WebViewRegistrationActivity.this);

							} else {
								Intent inte = new Intent(WebViewRegistrationActivity.this, Login.class);
								startActivity(inte);
								finish();
								overridePendingTransition(R.anim.ecodrive_activity_open_scale,
										R.anim.ecodrive_slide_out_bottom);

								view.setVisibility(View.VISIBLE);
							}
                        }else{
                            MessageUtility.inlineDebug("WEBVIEW","STEP3 ");
                            InputStream ims = null;
                            try {
                                // The stylesheet is read line by line and joined without
                                // separators, then placed inside a single-quoted JavaScript
                                // literal, so the asset must contain no single quotes or
                                // backslashes that would end or alter that literal.
                                String css = "";
                                InputStream is = getAssets().open("ecodrive/registration/ecodrive_new.css");

                                InputStreamReader isr = new InputStreamReader(is);
                                BufferedReader reader = new BufferedReader(isr);

                                String line;
                                while ((line = reader.readLine()) != null) {
                                    Log.e(getPackageName(), line);
                                    css += line;
                                }
                                reader.close();

                                MessageUtility.inlineDebug("WEBVIEW","STEP3 urlNewString: loadUrl");
                                // The script appends a style element to the head, using
                                // styleSheet.cssText where the browser exposes it and a text node
                                // otherwise.
                                view.loadUrl("javascript:var css = '" + css + "';"
                                        + "var head = document.head || document.getElementsByTagName('head')[0];"
                                        + "var style = document.createElement('style');" + "style.type = 'text/css';"
                                        + "if (style.styleSheet){" + "style.styleSheet.cssText = css;" + "} else {"
                                        + "style.appendChild(document.createTextNode(css));" + "};" + "head.appendChild(style);");

                            } catch (IOException e1) {
                                MessageUtility.printStackTrace(e1);
                            }

                            // Operator precedence makes this three alternatives: the configured
                            // SAML page path, the connect service path with "callback", or the
                            // connect service path with "id=". Each match stops loading and sends
                            // the full html element to HTMLOUT.processHTML.
                            if (url.contains(Configuration.getInstance().getUrl("samlPagePath")) || (url.contains("tweddletech.com/connect")
                                    && url.contains("callback")) || (url.contains("tweddletech.com/connect")) && url.contains("id=")) {
                                view.stopLoading();
                                MessageUtility.inlineDebug("WEBVIEW","SAML_PAGE_PATH : loadUrl");
                                view.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                            }


                            /* START - LOGO INJECTION */
                            if (url.contains("UserReg.aspx")) {

                                try {
                                    // On a UserReg.aspx page the bundled PNG is read in 1024-byte
                                    // chunks, Base64-encoded without line breaks into a data URI,
                                    // and inserted as an image div before the parent of the
                                    // element with id 'submit'; without that element the script
                                    // fails and the page shows no logo.
                                    StringBuilder b64 = new StringBuilder();
                                    b64.append("data:image/png;base64,");
                                    ims = getAssets().open("ecodrive/ecodrive_logo.png");
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    byte[] buffer = new byte[1024];
                                    int len = 0;
                                    while ((len = ims.read(buffer, 0, buffer.length)) != -1) {
                                        baos.write(buffer, 0, len);
                                        baos.flush();
                                    }
                                    ims.close();

                                    byte[] result = baos.toByteArray();

                                    b64.append(Base64.encodeToString(result, Base64.NO_WRAP));

                                    Log.d("ByteCode", b64.toString());
                                    String js = "var father = document.getElementById('submit').parentNode.parentNode; "
                                            + "var sibling = document.getElementById('submit').parentNode; "
                                            + "var elementNew = '<img src=\"" + b64.toString() + "\">'; "
                                            + "var divNew = document.createElement('div');" + "divNew.innerHTML = elementNew;"
                                            + "divNew.className += 'block w24 center logoNew';"
                                            + "father.insertBefore(divNew,sibling);";

                                    view.loadUrl("javascript:" + js);

                                } catch (IOException e) {
                                    // ignored: the page is shown without the logo
                                } finally {
                                    if (ims != null) {
                                        try {
                                            ims.close();
                                        } catch (IOException e) {
                                            Log.e(getPackageName(), "BOOOOM: " + e.getMessage());

                                        }
                                    }
                                }
                            }
                            /* END - LOGO INJECTION */

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
									// Styled pages are revealed 1000 ms after finishing, giving
									// the injected CSS and logo time to apply before the user sees
									// the page.
									final Handler handler = new Handler();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											view.setVisibility(View.VISIBLE);
											hideProgress();
										}
									}, 1000);
                                }
                            });

                        }
                    }
                }else {
                    // Closes one intercepted redirect: the flag is reset so the next finish is
                    // treated as a real page.
                    redirect = false;
                    hideProgress();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start opens a load window that only a non-redirect onPageFinished
                // closes.
                loadingFinished = false;
                MessageUtility.inlineDebug(getPackageName(),"PAGE STARTED:" + url + " showDialog: " + showDialog);

                // Each start re-arms the watchdog: the shared Scheduler is cancelled, timeout is
                // set, and a one-shot task is scheduled 25000 ms later.
                Scheduler.getInstance().cancel();
                timeout = true;
                TimerTask time = new TimerTask() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Checked on the UI thread when the timer fires; if no page has
                                // finished and the activity was not destroyed, progress is hidden
                                // and the error popup offers only closing the activity.
                                if (timeout) {
                                    Log.d(getPackageName(), "checkTimeout");
                                    syncHideProgress();
                                    Message message = new Message();
                                    handlerPopup.sendMessage(message);
                                }
                            }

                        });
                    }

                };
                Scheduler.getInstance().scheduleOnce(time, 25000L);
                if (showDialog) {
                    showProgress(null);
                }

                // Hides the vehicle-choice page from the start so it is never shown before
                // onPageFinished navigates away.
                if (url != null && url.contains("GOTOCHOICEVEHICLE")) {
                    MessageUtility.inlineDebug("WEBVIEW","STEP2 START PAGE ");
					view.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(getPackageName(),"AIUTOOOOOOOOO: "+ errorCode+" description: "+description);
                // The error is logged by category and progress is hidden; the WebView keeps
                // whatever it shows.
                handleErrorCode(errorCode);
				hideProgress();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
				MessageUtility.inlineDebug(getPackageName(),"ssl error:" + sslError.toString());
                // The load is cancelled, then a non-cancelable dialog offers only closing the
                // activity.
                sslErrorHandler.cancel();

                // Craft the dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(WebViewRegistrationActivity.this);
                builder.setMessage(getString(R.string.ecodrive_IAM_ERR_M_0000));
                builder.setCancelable(false).setPositiveButton(getString(R.string.ecodrive_alert_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        WebViewRegistrationActivity.this.finish();
                    }
                });

                // Finally show the dialog
                builder.create().show();

            }

            // Always returns true: allowed URLs are loaded by this method itself so the redirect
            // and loadingFinished flags can be updated first; all others are dropped.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
				MessageUtility.inlineDebug("WEBVIEW","shouldOverrideUrlLoading: showDialog: " + showDialog +" urlNewString: "+ urlNewString);
				String host = Uri.parse(urlNewString).getHost();
				String federationUrl = Configuration.getInstance().getUrl("federationHostname");
				String federationHost = federationUrl != null ? Uri.parse(federationUrl).getHost() : null;
				// equalsIgnoreCase returns false for a null argument, so a missing startHost or
				// federation host matches nothing; the connect service host matches exactly or as
				// any subdomain.
				if (host == null || !(host.equalsIgnoreCase(startHost) || host.equalsIgnoreCase(federationHost)
						|| host.equals("tweddletech.com") || host.endsWith(".tweddletech.com"))) {
					return true;
				}

				// A link that arrives before the current page finished marks that page's coming
				// onPageFinished as a redirect.
				if (!loadingFinished) {
                    redirect = true;
                }
                loadingFinished = false;
                webView.loadUrl(urlNewString);
                return true;
            }
        });


        Log.e(getPackageName(), "parameters: " + (parameters != null ? parameters.keySet() : null));
        // Example: AuthToken=t, Language=en_GB, ViewTC=0 gives
        // url?AuthToken=t&Language=en_GB&ViewTC=0, in HashMap iteration order. Values are not
        // URL-encoded.
        String urlWithQuery = "";
        if (parameters != null) {

            urlWithQuery = url + "?";

            for (String key : parameters.keySet()) {
                urlWithQuery += key + "=" + parameters.get(key) + "&";
            }

            // Drops the trailing '&'; with an empty map it drops the '?' instead and leaves the
            // bare URL.
            urlWithQuery = urlWithQuery.substring(0, urlWithQuery.length() - 1);
        } else {
            urlWithQuery = url;
        }

		// Headers are sent only with this first load; later loads from shouldOverrideUrlLoading go
		// without them.
		if (headers == null) {
			webView.loadUrl(urlWithQuery);
		} else {
			webView.loadUrl(urlWithQuery, headers);
		}


    }
	/**
	 * True from each page start until a page finishes or the activity is destroyed; the timeout
	 * task reads it on the UI thread.
	 */
	private boolean timeout = true;

	@Override
	protected void onDestroy() {
		// Clearing the flag keeps a timer still pending from showing the error popup after the
		// activity is gone.
		timeout = false;
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog (final int id, final Bundle args)
	{
		Dialog dialog;

		// Both validation ids get a ValidationDialog; DIALOG_LOGIN_ERROR reuses the superclass
		// DIALOG_ERROR with the given args, and DIALOG_NO_CONNECTION goes to the superclass with
		// null args.
		switch(id)
		{
			case DIALOG_VALIDATION_FOR_RETAIL_USER:
				dialog = createValidationDialog();
				break;
			case DIALOG_VALIDATION_FOR_FLEET_USER:
				dialog = createValidationDialog();
				break;
			case DIALOG_NO_CONNECTION:
				dialog = super.onCreateDialog(DIALOG_NO_CONNECTION, null);
				break;
			case DIALOG_ERROR_ONLOADING:
				dialog = createErrorDialog();
				break;
			case DIALOG_LOGIN_ERROR:
				dialog = super.onCreateDialog(DIALOG_ERROR, args);
				break;
			default:
				dialog = super.onCreateDialog(id, args);
				break;
		}

		return dialog;
	}

    protected void setResultAndFinish(final String aSamlLogin, final int resultCode) {
        // Cleared first so WebView callbacks that still arrive after this call skip progress and
        // navigation.
        showDialog = false;

        Intent i = new Intent(this, Login.class);
        // The extra key carries the outcome: "SAMLResponse" for resultCode 0 or above, "Error" for
        // a negative one, such as -1 from back or a missing SAML value.
        i.putExtra(resultCode >= 0 ? "SAMLResponse" : "Error", aSamlLogin);
        // The result code is RESULT_CANCELED in both cases, so the receiving Login screen can tell
        // the outcomes apart only by the extra key.
        setResult(RESULT_CANCELED, i);

        finish();

        overridePendingTransition(R.anim.ecodrive_activity_open_scale, R.anim.ecodrive_slide_out_bottom);
    }

    @Override
    protected void syncHideProgress() {
        // Posts to the main-thread handler so network and timer threads can hide progress without
        // touching views themselves.
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        });
    }

    /**
     * Bridge object registered as window.HTMLOUT; only methods annotated with JavascriptInterface
     * are callable from the page, and the WebView runs them on its own background thread, not the
     * UI thread.
     */
    public class MyJavaScriptInterface {

        @JavascriptInterface
        public void processHTML(String html) {


            MessageUtility.inlineDebug("LOGIN", "######### JAVASCRIPTINTERFACE ##################");
            // Only a page whose text contains "SAMLResponse" is parsed; Jsoup then looks for
            // elements whose name attribute equals SAMLResponse and takes the value of the first.
            if (html.contains("SAMLResponse")) {
                // Milliseconds from nanoTime, used only to log how long the parse took.
                long start = System.nanoTime() / 1000000;
                Document myHTML = Jsoup.parse(html);
                Elements samlResponse = myHTML.getElementsByAttributeValue("name", "SAMLResponse");

                // A matching element with a non-empty value ends the flow with success; an empty
                // value or no matching element ends it on the error path.
                if (samlResponse.size() > 0) {
                    Attributes attributes = samlResponse.get(0).attributes();
                    saml = attributes.get("value");
                    MessageUtility.inlineDebug("LOGIN", "saml length:"+ saml.length());
                    long stop = System.nanoTime() / 1000000;
                    MessageUtility.inlineDebug("TIME", "Webview parsing time:" + (stop - start));
                    if (!Functions.stringIsNullOrEmpty(saml))
                        setResultAndFinish(saml, 1);
                    else
                        setResultAndFinish(null, -1);

                } else {
                    setResultAndFinish(null, -1);
                }
            }else if(html.contains("linked")){

                // A page mentioning "linked" ends the flow on the error path; any other page
                // leaves the WebView as it is.
                setResultAndFinish(null, -1);

            }
        }
    }
}
