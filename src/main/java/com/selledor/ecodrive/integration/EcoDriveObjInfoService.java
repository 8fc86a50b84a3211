/*
 * Builds and refreshes a home-screen widget view that shows a driving eco-index for one vehicle,
 * and routes taps on it to the matching screen. provideInfoToEcoDrive must run first: it stores
 * the caller's identity, token, VIN and flags in an EcoDriveObjBean inside the shared SessionBean
 * map, which every later method reads. getHomePageView then inflates the view. In demo mode it
 * fills the view from bundled JSON resources. Otherwise it chains network calls through listener
 * callbacks: token validation, then user lookup, then trend baseline. Each UI change is posted
 * through one Handler. Session keys act as flags so repeated calls skip validation that has
 * already started and remember a user who is not registered.
 */
package com.selledor.ecodrive.integration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selledor.ecodrive.CarActivityNewRegistry;
import com.selledor.ecodrive.EcoActivity;
import com.selledor.ecodrive.EcoDrive;
import com.selledor.ecodrive.R;
import com.selledor.ecodrive.SessionBean;
import com.selledor.ecodrive.computation.EcoIndexCalculator;
import com.selledor.ecodrive.location.LocationService;
import com.selledor.ecodrive.model.Driver;
import com.selledor.ecodrive.model.User;
import com.selledor.ecodrive.model.service.authenticate.SSOValidateTokenRequest;
import com.selledor.ecodrive.model.service.authenticate.SSOValidateTokenResponse;
import com.selledor.ecodrive.model.service.journey.GetJourneysModifiedSinceRequest;
import com.selledor.ecodrive.model.service.journey.GetJourneysModifiedSinceResponse;
import com.selledor.ecodrive.model.service.journey.GetTrendBaseLineRequest;
import com.selledor.ecodrive.model.service.journey.GetTrendBaselineResponse;
import com.selledor.ecodrive.model.service.user.GetUserRequest;
import com.selledor.ecodrive.model.service.user.GetUserResponse;
import com.selledor.ecodrive.net.Fault;
import com.selledor.ecodrive.net.NetworkService;
import com.selledor.ecodrive.net.NetworkServiceListener;
import com.selledor.ecodrive.securestore.CipherDBHandler;
import com.selledor.ecodrive.ui.listener.OnOneOffClickListener;
import com.selledor.ecodrive.util.Log;
import com.selledor.ecodrive.util.Utils;
import com.selledor.ecodrive.utils.Configuration;
import com.selledor.ecodrive.webview.WebViewRegistrationActivity;

import java.util.HashMap;

/**
 * Extends EcoActivity, yet the shown methods take their Context, inflater and system services from
 * the delegate cast to Activity, not from this instance.
 */
public class EcoDriveObjInfoService extends EcoActivity implements EcoDriveObj {

	private static final String TAG = EcoDriveObjInfoService.class.getName();

	/**
	 * Default shared preferences of the delegate activity; this field and the editor below are
	 * assigned in provideInfoToEcoDrive.
	 */
	private SharedPreferences prefs;

	/**
	 * Bean holding the caller's data, set by provideInfoToEcoDrive and also stored under
	 * "ECO_DRIVE_OBJ" in session; the network callbacks and both fillData methods read this field.
	 */
	private EcoDriveObjBean ecoDriveObj;

	/**
	 * Location system service of the delegate activity, obtained in provideInfoToEcoDrive.
	 */
	private LocationManager locationManager;

	private SharedPreferences.Editor editor;

	/**
	 * Encrypted-store handler for the delegate activity, obtained each time getHomePageView runs.
	 */
	private CipherDBHandler dbHandler;

	/**
	 * View inflated by getHomePageView; the login chain and its callbacks always update this view,
	 * and its progress bar is looked up inside it.
	 */
	private RelativeLayout myContentView;

	/**
	 * Shared map from SessionBean, with the keys "ECO_DRIVE_OBJ", "VALID_TOKEN_CHECK",
	 * "VALID_USER_CHECK" and "registrationLRNoCompleteEcoDrive"; provideInfoToEcoDrive,
	 * pcfDisconnected and vehicleConnected reassign it.
	 */
	private HashMap<String, Object> session;

	/**
	 * Progress indicator of the current view; it stays null until a path looks it up, which
	 * affects the empty-NIP check in getJourneys and performGetTrendBaseline.
	 */
	private ProgressBar progressBar;

	/**
	 * Created with the looper of the thread that builds this object, so runnables posted by
	 * network listeners touch the views on that thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Shows an eco-index computed locally from the journey list, writing the same text into both
	 * the trend label and the index label.
	 */
	private void fillData(RelativeLayout carLayout, GetJourneysModifiedSinceResponse response) {

		final TextView titleTextView = (TextView) carLayout
				.findViewById(R.id.eco_trend_text);

		final TextView ecoindexValueTextView = (TextView) carLayout
				.findViewById(R.id.user_index_super);

		int ecoIndex = -1;

		// Only a non-null response with at least one journey is scored; a null response from a
		// failed request, a null array or an empty array all show the "not available" string.
		if (response != null && response.getJourneys() != null && response.getJourneys().length > 0) {
			ecoIndex = EcoIndexCalculator.computeEcoIndex(response.getJourneys());
			titleTextView.setText("" + ecoIndex);
			ecoindexValueTextView.setText("" + ecoIndex);
		} else {
			titleTextView.setText(R.string.ecodrive_not_available);
			ecoindexValueTextView.setText(R.string.ecodrive_not_available);
		}

	}

	/**
	 * Looks up the vehicle matching the stored VIN among the user's drivers and requests its
	 * journeys, then fills the view through fillData with the journey response; it has the same
	 * structure as performGetTrendBaseline.
	 */
	private void getJourneys(String token, final User user) {

		Driver[] drivers = user.getDrivers();
		String nip = "";
		String vehicleId = "";
		// A driver matches when either its vehicle's NIP or its vehicle id equals the VIN; if
		// several match, the last one wins.
		for (Driver driver : drivers) {

			if (TextUtils.equals(driver.getVehicle().getNip(), ecoDriveObj.getVin())
					|| TextUtils.equals(driver.getVehicle().getVehicleId(), ecoDriveObj.getVin())) {
				nip = driver.getVehicle().getNip();
				vehicleId = driver.getVehicle().getVehicleId();
			}

		}

		Log.d(TAG, "NIP: " + nip);

		// A request is sent when a driver matched or when progressBar is still null; with no match
		// and a looked-up progress bar, the view shows "not available" without calling the
		// network.
		if (TextUtils.isEmpty(nip) && progressBar != null) {
			handler.post(new Runnable() {
				public void run() {
					try {
						progressBar.setVisibility(View.INVISIBLE);
						ecoDriveObj.setUserId(user.getUserId());
						final TextView titleTextView = (TextView) myContentView
								.findViewById(R.id.eco_trend_text);
						TextView ecoindexValueTextView = (TextView) myContentView
								.findViewById(R.id.user_index_super);
						titleTextView.setText(R.string.ecodrive_not_available);
						ecoindexValueTextView.setText(R.string.ecodrive_not_available);
						// The bean is written back so the session holds the userId set just above.
						session.put("ECO_DRIVE_OBJ", ecoDriveObj);
						myContentView
								.setEnabled(true);
					} catch (Exception e) {
						Utils.hardLong("Exception: " + e.getMessage());
					}

				}
			});

		} else {
			Log.d(TAG, "prepare GetJourneysModifiedSinceRequest");
			GetJourneysModifiedSinceRequest request = new GetJourneysModifiedSinceRequest();

			request.setAuthToken(token);
			request.setVehicleId(vehicleId);

			// Every failure path passes a null result to manageResponse, so fillData shows the
			// "not available" text instead of leaving the view disabled.
			request.setListener(new NetworkServiceListener<GetJourneysModifiedSinceResponse>() {

				private void manageResponse(final User profileUser, final GetJourneysModifiedSinceResponse result) {

					Log.d(TAG, "manageResponse: " + profileUser.getUserInfo().getLrProfileCompleted());

					// Either value of the profile-completed flag leads to the same posted update:
					// hide progress, record the userId, fill the labels and enable the view.
					if (profileUser.getUserInfo().getLrProfileCompleted()) {
						handler.post(new Runnable() {
							public void run() {
								try {
									progressBar.setVisibility(View.INVISIBLE);
									ecoDriveObj.setUserId(profileUser.getUserId());
									session.put("ECO_DRIVE_OBJ", ecoDriveObj);
									fillData(myContentView, result);
									myContentView.setEnabled(true);
								} catch (Exception e) {
									Utils.hardLong("Exception: " + e.getMessage());
								}

							}
						});
					} else {
						handler.post(new Runnable() {
							public void run() {
								try {
									progressBar.setVisibility(View.INVISIBLE);
									ecoDriveObj.setUserId(profileUser.getUserId());
									session.put("ECO_DRIVE_OBJ", ecoDriveObj);
									fillData(myContentView, result);
									myContentView.setEnabled(true);
								} catch (Exception e) {
									Utils.hardLong("Exception: " + e.getMessage());
								}

							}
						});
					}

				}

				public void requestFailed(Throwable t) {
					manageResponse(user, null);
				}

				public void requestFault(Fault f) {
					manageResponse(user, null);
				}

				public void requestFailed(int arg0) {
					manageResponse(user, null);
				}

				public void requestPerformed(GetJourneysModifiedSinceResponse result) {

					Log.d(TAG, "Journeys loaded");
					manageResponse(user, result);
				}
			});

			NetworkService.getInstance().executeRequest(request);

			// the listener method will be called when the request is complete.

			Utils.d("getJourneys END");
		}

	}

	/**
	 * Second step of the login chain: fetches the user profile with the composite SSO token and,
	 * on success, passes the returned user to performGetTrendBaseline.
	 */
	private void performGetUser(final String token) {

		GetUserRequest request = new GetUserRequest();

		request.setAuthToken(token);

		request.setListener(new NetworkServiceListener<GetUserResponse>() {

			// On failure, only the progress bar is hidden; the view stays disabled, so taps are
			// not handled.
			public void requestFailed(int arg0) {

				handler.post(new Runnable() {
					public void run() {
						Utils.d("GET USER FAILED");
						try {
							if (progressBar != null) {
								try {
									progressBar.setVisibility(View.INVISIBLE);
								} catch (Exception e) {
									Utils.hardLong("Exception: " + e.getMessage());
								}
							}
							handler.post(new Runnable() {
								public void run() {
								}
							});

						} catch (Exception e) {
							Utils.hardLong("Exception: " + e.getMessage());
						}

					}
				});

			}

			// The progress bar is hidden twice, in two posted runnables; the second one also reads
			// the fault name.
			public void requestFault(final Fault f) {
				handler.post(new Runnable() {
					public void run() {
						try {
							progressBar.setVisibility(View.INVISIBLE);
						} catch (Exception e) {
							Utils.hardLong("Exception: " + e.getMessage());
						}
					}
				});
				try {
					Utils.d("GET USER FAULT");

					handler.post(new Runnable() {
						public void run() {
							try {
								progressBar.setVisibility(View.INVISIBLE);
								Utils.hardLong("FAULT: " + f.getFault());

								// Only "UserNotOnEcoDriveFault" changes state; the other fault
								// names hide progress and leave the view disabled.
								if (f.getFault().equals("AuthenticationFault")) {
									// Authentication Fault
								} else if (f.getFault().equals("AuthorisationFault")) {
									// Authorization Fault
								} else if (f.getFault().equals("UserNotOnEcoDriveFault")) {

									// Recording this value makes later view builds and taps skip
									// login and send the user to WebViewRegistrationActivity.
									session.put("VALID_USER_CHECK", "UserNotOnEcoDriveFault");
									myContentView
											.setEnabled(true);
								}
							} catch (Exception e) {
								Utils.hardLong("Exception: " + e.getMessage());
							}

						}
					});

				} catch (Exception ee) {
					Utils.hardLong("Exception: " + ee.getMessage());
				}

			}

			public void requestFailed(Throwable t) {
				handler.post(new Runnable() {
					public void run() {
						Utils.d("GET USER FAILED");
						try {
							if (progressBar != null) {
								try {
									progressBar.setVisibility(View.INVISIBLE);
								} catch (Exception e) {
									Utils.hardLong("Exception: " + e.getMessage());
								}
							}
							handler.post(new Runnable() {
								public void run() {
								}
							});

						} catch (Exception e) {
							Utils.hardLong("Exception: " + e.getMessage());
						}

					}
				});

			}

			// Runs on the listener's callback thread and starts the trend request directly,
			// without going through the handler.
			public void requestPerformed(final GetUserResponse userInfo) {
				performGetTrendBaseline(token, userInfo.getUser());
			}

		});

		NetworkService.getInstance().executeRequest(request);

		// the listener method will be called when the request is complete.
	}

	/**
	 * First step of the login chain: shows the progress bar, then validates the SSO token once per
	 * session, or skips straight to the user lookup when validation already started.
	 */
	private void performNormalUserLogin(final String fiatId, final String token) {
		try {
			progressBar = (ProgressBar) myContentView.findViewById(R.id.progress_bar_super_app);
			progressBar.setVisibility(View.VISIBLE);

			// Expects "VALID_TOKEN_CHECK" to hold a Boolean, which provideInfoToEcoDrive stores
			// when the token is new or changed; unboxing a missing value throws, and the outer
			// catch below logs it.
			if (!(boolean) session.get("VALID_TOKEN_CHECK")) {
				// The flag is set before the request is sent, so a second call made while
				// validation is running does not start another one.
				session.put("VALID_TOKEN_CHECK", true);
				NetworkService networkService = NetworkService.getInstance();

				SSOValidateTokenRequest request = new SSOValidateTokenRequest();

				Log.d(TAG, "performNormalUserLogin: fiatId: " + fiatId);

				request.setFiatId(fiatId);
				request.setAccessToken(token);
				request.setApplicationId("com.selledor.ecoDrive.mobile");

				request.setListener(new NetworkServiceListener<SSOValidateTokenResponse>() {

					public void requestFailed(int arg0) {
						Log.d(TAG, "AUTHENTICATE FAILED");
						// Clearing the flag lets the next view build or tap try validation again.
						session.put("VALID_TOKEN_CHECK", false);
						handler.post(new Runnable() {
							public void run() {
								try {
									progressBar.setVisibility(View.INVISIBLE);
								} catch (Exception e) {
									Utils.hardLong("Exception: " + e.getMessage());
								}
							}
						});

					}

					public void requestFault(final Fault f) {
						Log.d(TAG, "AUTHENTICATE FAULT: " + f.getFault());
						handler.post(new Runnable() {
							public void run() {
								try {
									progressBar.setVisibility(View.INVISIBLE);
									final Bundle data = new Bundle();

									if (f.getFault().equals("AuthenticationFault")) {
										// Authentication Fault

									} else if (f.getFault().equals("AuthorisationFault")) {
										// Authorization Fault

									} else if (f.getFault().equals("BadRequestFault")) {
										// BAD REQUEST

									} else if (f.getFault().equals("UserNotOnEcoDriveFault")) {
										// Marks the user as not registered for the service and
										// enables the view, so the tap routes to registration.
										session.put("VALID_USER_CHECK", "UserNotOnEcoDriveFault");
										myContentView
												.setEnabled(true);
									}
								} catch (Exception e) {
									Utils.hardLong("Exception: " + e.getMessage());
								}
							}
						});
					}

					public void requestFailed(Throwable t) {
						Log.d(TAG, "AUTHENTICATE FAILED");
						session.put("VALID_TOKEN_CHECK", false);
						handler.post(new Runnable() {
							public void run() {
								try {
									progressBar.setVisibility(View.INVISIBLE);
								} catch (Exception e) {
									Utils.hardLong("Exception: " + e.getMessage());
								}
							}
						});
					}

					public void requestPerformed(final SSOValidateTokenResponse response) {
						Utils.d("AUTHENTICATE PERFORMED");
						Utils.hardLong("AUTHENTICATE PERFORMED - performGetUser: fiatId: " + fiatId);

						// The user lookup uses a composite token; for example, fiatId "abc" and
						// token "t1" give "$SSO$|abc|t1".
						performGetUser("$SSO$|" + fiatId + "|" + token);
					}
				});

				networkService.executeRequest(request);
			} else {
				// The flag is already set: a known unregistered user only gets the view enabled;
				// otherwise the user lookup runs again without re-validating.
				Utils.hardLong("performGetUser: fiatId: " + fiatId);
				String validUserCheck = (String) session.get("VALID_USER_CHECK");
				if (validUserCheck != null && validUserCheck.equals("UserNotOnEcoDriveFault")) {
					progressBar.setVisibility(View.INVISIBLE);
					myContentView.setEnabled(true);
				} else {
					// The fiatId and token arguments are used, but the guard reads the bean's
					// stored token; the callers pass that same bean's values.
					if (ecoDriveObj.getToken() != null && !ecoDriveObj.getToken().trim().equals("")) {
						performGetUser("$SSO$|" + fiatId + "|" + token);
					}
				}
			}
		} catch (Exception ee) {
			// Any exception, including a missing view or a null flag, is only logged; the progress
			// bar may stay visible.
			Utils.hardLong("Exception: " + ee.getMessage());
		}

	}

	/**
	 * Inflates the widget view, wires its tap and long-press handlers, and starts loading it as
	 * demo data, an inactive state or a live login. It returns null when provideInfoToEcoDrive has
	 * not yet set the session.
	 */
	public View getHomePageView() {

		Log.d(TAG, "getHomePageView");

		if (session == null) {
			return null;
		}

		// These two lines read the field bean; from the next statement on, a local of the same
		// name read from the session shadows it for the rest of the method.
		dbHandler = CipherDBHandler.getInstance((Activity) ecoDriveObj.getDelegate());

		Utils.checkValidDB(((Activity) ecoDriveObj.getDelegate()).getApplicationContext());

		EcoDriveObjBean ecoDriveObj = (EcoDriveObjBean) session.get("ECO_DRIVE_OBJ");

		LayoutInflater inflater = (LayoutInflater) ((Activity) ecoDriveObj.getDelegate())
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// inflate the layout of the view we want to show on the home of UC.
		myContentView = (RelativeLayout) inflater.inflate(
				R.layout.ecodrive_view_uconnect, null, false);

		ImageView version = (ImageView) myContentView
				.findViewById(R.id.title_super);

		// Long-pressing the title image reveals the hidden app version label.
		version.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View arg0) {

				final TextView appVersionTextView = (TextView) myContentView
						.findViewById(R.id.app_version);

				appVersionTextView.setVisibility(View.VISIBLE);

				// Returning false leaves the long press unconsumed.
				return false;
			}

		});

		// We want to be able to click on this view and show the app on UConnect

		myContentView.setOnClickListener(new OnOneOffClickListener() {

			// Tap routing: demo mode opens EcoDrive. A user recorded as not registered opens
			// WebViewRegistrationActivity. Anyone else restarts the login chain, if a token
			// exists, and opens CarActivityNewRegistry.
			public void onOneClick(View v) {

				if (ecoDriveObj.isDemoMode()) {

					ecoDriveObj.getDelegate().ecoDriveShouldPresent(EcoDrive.class);
				} else {
					String validUserCheck = (String) session.get("VALID_USER_CHECK");
					if (validUserCheck != null && validUserCheck.equals("UserNotOnEcoDriveFault")) {
						ecoDriveObj.getDelegate().ecoDriveShouldPresent(WebViewRegistrationActivity.class);
					} else {
						if (ecoDriveObj.getToken() != null && !ecoDriveObj.getToken().trim().equals("")) {
							performNormalUserLogin(ecoDriveObj.getFiatId(), ecoDriveObj.getToken());
						}
						ecoDriveObj.getDelegate().ecoDriveShouldPresent(CarActivityNewRegistry.class);
					}
				}

			}

		});

		// The view starts disabled so taps are ignored until a load path, a fault, or the demo
		// data enables it.
		myContentView
				.setEnabled(false);

		Log.d(TAG, "VIN: " + ecoDriveObj.getVin() + " - TrialOrSubscriptionActive: " + ecoDriveObj.isTrialOrSubscriptionActive() + " - Ambiente: " + ecoDriveObj.getEnv());
		// With neither trial, subscription nor demo active, only the progress bar is hidden and
		// the view stays disabled.
		if (!ecoDriveObj.isTrialOrSubscriptionActive() && !ecoDriveObj.isDemoMode()) {
			progressBar = (ProgressBar) myContentView.findViewById(R.id.progress_bar_super_app);
			progressBar.setVisibility(View.INVISIBLE);
		} else {
			if (ecoDriveObj.isDemoMode()) {
				NetworkService networkService = NetworkService.getInstance();

				try {
					// Demo mode makes no network calls: it parses two bundled raw JSON resources
					// with the same NetworkService reader that handles live responses.
					int rawResouce = R.raw.ecodrive_getuser;
					String jsonString = Utils.loadJSONFromFileToString(((Activity) ecoDriveObj
							.getDelegate()), rawResouce);

					Utils.hardLong("JSON READ FROM FILE " + "ecodrive_getuser" + ": " + jsonString);

					GetUserResponse userInfo = networkService.readFromInputStream(GetUserResponse.class,
							NetworkService.convertStringToStream(jsonString));

					ecoDriveObj.setUserId(userInfo.getUser().getUserId());

					session.put("ECO_DRIVE_OBJ", ecoDriveObj);

					rawResouce = R.raw.ecodrive_getjourneymodifiedsince;
					jsonString = Utils.loadJSONFromFileToString(((Activity) ecoDriveObj.getDelegate()), rawResouce);

					Utils.hardLong("JSON READ FROM FILE " + "jsonStringJourneymodifiedsince" + ": " + jsonString);

					GetJourneysModifiedSinceResponse result = networkService.readFromInputStream(
							GetJourneysModifiedSinceResponse.class,
							NetworkService.convertStringToStream(jsonString));

					// Demo data is scored through the journey overload of fillData, which computes
					// the index locally.
					fillData(myContentView, result);

					myContentView
							.setEnabled(true);

					progressBar = (ProgressBar) myContentView.findViewById(R.id.progress_bar_super_app);
					progressBar.setVisibility(View.INVISIBLE);

				} catch (Exception e) {
					// On any exception, the steps below the failure in the try block are skipped,
					// so the view may stay disabled with the progress bar showing.
					Utils.hardLong("Exception: " + e.getMessage());
				}

			} else {

				// Live mode: a user already known as not registered gets an enabled view at once;
				// otherwise the login chain starts only when a non-blank token exists.
				String validUserCheck = (String) session.get("VALID_USER_CHECK");

				Log.d(TAG, "validUserCheck: " + validUserCheck);
				if (validUserCheck != null && validUserCheck.equals("UserNotOnEcoDriveFault")) {
					progressBar = (ProgressBar) myContentView.findViewById(R.id.progress_bar_super_app);
					progressBar.setVisibility(View.INVISIBLE);
					myContentView
							.setEnabled(true);
				} else {
					if (ecoDriveObj.getToken() != null && !ecoDriveObj.getToken().trim().equals("")) {
						performNormalUserLogin(ecoDriveObj.getFiatId(), ecoDriveObj.getToken());
					}
				}

			}
		}

		// The view is stored on the bean so provideInfoToEcoDrive, pcfDisconnected and
		// updateHomePageView can later refresh it.
		ecoDriveObj.setUiView(myContentView);
		// return the view
		return myContentView;
	}

	/**
	 * Opens the registration web page for a signed-in user. If the token has not been validated
	 * yet, the page opens only after validation succeeds; a blank token does nothing.
	 */
	public void getUpdateUserWidget() {

		if (ecoDriveObj.getToken() != null && !ecoDriveObj.getToken().trim().equals("")) {
			// The same validate-once guard as performNormalUserLogin; this path has no surrounding
			// catch.
			if (!(boolean) session.get("VALID_TOKEN_CHECK")) {
				session.put("VALID_TOKEN_CHECK", true);
				NetworkService networkService = NetworkService.getInstance();

				SSOValidateTokenRequest request = new SSOValidateTokenRequest();

				Log.d(TAG, "performNormalUserLogin: fiatId: " + ecoDriveObj.getFiatId());

				request.setFiatId(ecoDriveObj.getFiatId());
				request.setAccessToken(ecoDriveObj.getToken());
				request.setApplicationId("com.selledor.ecoDrive.mobile");

				request.setListener(new NetworkServiceListener<SSOValidateTokenResponse>() {

					public void requestFailed(int arg0) {
						Log.d(TAG, "AUTHENTICATE FAILED");
						session.put("VALID_TOKEN_CHECK", false);
						handler.post(new Runnable() {
							public void run() {
								try {
									progressBar.setVisibility(View.INVISIBLE);
								} catch (Exception e) {
									Utils.hardLong("Exception: " + e.getMessage());
								}
							}
						});

					}

					public void requestFault(final Fault f) {
						Log.d(TAG, "AUTHENTICATE FAULT: " + f.getFault());
						handler.post(new Runnable() {
							public void run() {
								try {
									// Callbacks here hide the progress bar, which is looked up
									// only by the view-building methods.
									progressBar.setVisibility(View.INVISIBLE);
									final Bundle data = new Bundle();

									if (f.getFault().equals("AuthenticationFault")) {
										// Authentication Fault

									} else if (f.getFault().equals("AuthorisationFault")) {
										// Authorization Fault

									} else if (f.getFault().equals("BadRequestFault")) {
										// BAD REQUEST

									} else if (f.getFault().equals("UserNotOnEcoDriveFault")) {
										session.put("VALID_USER_CHECK", "UserNotOnEcoDriveFault");
										myContentView
												.setEnabled(true);
									}
								} catch (Exception e) {
									Utils.hardLong("Exception: " + e.getMessage());
								}
							}
						});
					}

					public void requestFailed(Throwable t) {
						Log.d(TAG, "AUTHENTICATE FAILED");
						session.put("VALID_TOKEN_CHECK", false);
						handler.post(new Runnable() {
							public void run() {
								try {
									progressBar.setVisibility(View.INVISIBLE);
								} catch (Exception e) {
									Utils.hardLong("Exception: " + e.getMessage());
								}
							}
						});
					}

					public void requestPerformed(final SSOValidateTokenResponse response) {
						// Sets the session flag and puts the registration URL from Configuration
						// into the delegate activity's intent, which WebViewRegistrationActivity
						// can then read.
						session.put("registrationLRNoCompleteEcoDrive", "registrationLRNoCompleteEcoDrive");
						((Activity) ecoDriveObj.getDelegate()).getIntent().putExtra("url",
								Configuration.getInstance().getUrl("registrationLRNoCompleteEcoDrive"));
						ecoDriveObj.getDelegate().ecoDriveShouldPresent(WebViewRegistrationActivity.class);
					}
				});

				networkService.executeRequest(request);
			} else {
				// Validation already started or finished, so the registration page opens without
				// another request.
				session.put("registrationLRNoCompleteEcoDrive", "registrationLRNoCompleteEcoDrive");
				((Activity) ecoDriveObj.getDelegate()).getIntent().putExtra("url",
						Configuration.getInstance().getUrl("registrationLRNoCompleteEcoDrive"));
				ecoDriveObj.getDelegate().ecoDriveShouldPresent(WebViewRegistrationActivity.class);
			}
		}
	}

	/**
	 * Handles a vehicle disconnect by stopping LocationService through the stored bean's delegate
	 * activity, then refreshing the widget if it was built.
	 */
	public void pcfDisconnected(String vinPcfDisconnected) {
		Log.d(TAG, "pcfDisconnected");

		// The session is re-read from SessionBean because this callback may arrive before
		// provideInfoToEcoDrive has assigned it.
		session = SessionBean.getInstance().getSession();

		Log.d(TAG, "pcfDisconnected session:" + session);

		if (session != null) {
			EcoDriveObjBean bean = (EcoDriveObjBean) session.get("ECO_DRIVE_OBJ");
			Log.d(TAG, "pcfDisconnected bean:" + bean);
			if (bean != null) {
				((Activity) bean.getDelegate()).stopService(new Intent(
						((Activity) bean.getDelegate()), LocationService.class));
			}
		}

		// The check uses the field bean, while updateHomePageView reads the bean stored in the
		// session.
		if (ecoDriveObj != null && ecoDriveObj.getUiView() != null) {
			updateHomePageView();
		}
	}

	/**
	 * Third step of the login chain: finds the vehicle matching the stored VIN and requests its
	 * trend baseline, which fillData shows as the eco-index.
	 */
	protected void performGetTrendBaseline(final String token, final User user) {
		Log.d(TAG, "Method - performGetTrendBaseline");

		Driver[] drivers = user.getDrivers();
		String nip = "";
		String vehicleId = "";
		// Example: VIN "V1", drivers with vehicles (NIP "A", id "1") and (NIP "N9", id "V1") give
		// nip "N9" and vehicleId "V1".
		for (Driver driver : drivers) {

			if (TextUtils.equals(driver.getVehicle().getNip(), ecoDriveObj.getVin())
					|| TextUtils.equals(driver.getVehicle().getVehicleId(), ecoDriveObj.getVin())) {
				nip = driver.getVehicle().getNip();
				vehicleId = driver.getVehicle().getVehicleId();
			}

		}
		Log.d(TAG, "NIP: " + nip);
		// No match with a looked-up progress bar ends the chain with "not available"; if
		// progressBar is still null, the request goes out with an empty vehicleId.
		if (TextUtils.isEmpty(nip) && progressBar != null) {
			handler.post(new Runnable() {
				public void run() {
					try {
						progressBar.setVisibility(View.INVISIBLE);
						ecoDriveObj.setUserId(user.getUserId());
						final TextView titleTextView = (TextView) myContentView
								.findViewById(R.id.eco_trend_text);
						TextView ecoindexValueTextView = (TextView) myContentView
								.findViewById(R.id.user_index_super);
						titleTextView.setText(R.string.ecodrive_not_available);
						ecoindexValueTextView.setText(R.string.ecodrive_not_available);
						session.put("ECO_DRIVE_OBJ", ecoDriveObj);
						myContentView
								.setEnabled(true);
					} catch (Exception e) {
						Utils.hardLong("Exception: " + e.getMessage());
					}

				}
			});

		} else {

			// The request uses the composite SSO token passed down from performGetUser.
			GetTrendBaseLineRequest request = new GetTrendBaseLineRequest();

			request.setAuthToken(token);
			request.setVehicleId(vehicleId);

			request.setListener(new NetworkServiceListener<GetTrendBaselineResponse>() {

				// Posts the result to the handler thread; a null result makes fillData fall back
				// to the last cached index.
				private void manageResponse(final User profileUser, final GetTrendBaselineResponse result) {
					if (profileUser.getUserInfo().getLrProfileCompleted()) {
						handler.post(new Runnable() {
							public void run() {
								try {
									progressBar.setVisibility(View.INVISIBLE);
									ecoDriveObj.setUserId(profileUser.getUserId());
									session.put("ECO_DRIVE_OBJ", ecoDriveObj);
									fillData(myContentView, result);
									myContentView.setEnabled(true);
								} catch (Exception e) {
									Utils.hardLong("Exception: " + e.getMessage());
								}

							}
						});
					} else {
						handler.post(new Runnable() {
							public void run() {
								try {
									progressBar.setVisibility(View.INVISIBLE);
									ecoDriveObj.setUserId(profileUser.getUserId());
									session.put("ECO_DRIVE_OBJ", ecoDriveObj);
									fillData(myContentView, result);
									myContentView.setEnabled(true);
								} catch (Exception e) {
									Utils.hardLong("Exception: " + e.getMessage());
								}

							}
						});
					}
				}

				// Failures and faults are not told apart here; each one shows the cached value or
				// "not available".
				public void requestFailed(Throwable t) {

					manageResponse(user, null);

				}

				public void requestFault(Fault f) {
					manageResponse(user, null);

				}

				public void requestFailed(int arg0) {
					manageResponse(user, null);

				}

				public void requestPerformed(GetTrendBaselineResponse result) {
					Utils.d("GET TREND BASELINE PERFORMED");

					manageResponse(user, result);
				}
			});

			NetworkService.getInstance().executeRequest(request);

			// the listener method will be called when the request is complete.

		}

	}

	/**
	 * Entry point that must run before the other methods: it loads or creates the bean, resets the
	 * check flags when the token changes, stores all caller values, and refreshes an already built
	 * view.
	 */
	public void provideInfoToEcoDrive(String fiatId, String token, String vin, String serialVin,
			boolean trialOrSubscriptionActive, EcoDriveInterface delegate, int env, int GUM, int EPUM,
			boolean demoMode, String modelCode, String brandCode) {

		// The bean is read from the previous session reference before that reference is replaced.
		// When there is no session or no stored bean yet, a new bean is created.
		if (session == null || session.get("ECO_DRIVE_OBJ") == null) {
			ecoDriveObj = new EcoDriveObjBean();
		} else {
			ecoDriveObj = (EcoDriveObjBean) session.get("ECO_DRIVE_OBJ");
		}

		// From here on, session refers to the current SessionBean map, which also receives the
		// bean below.
		session = SessionBean.getInstance().getSession();

		// A new or changed token clears both flags, so the next view build validates again and
		// forgets an earlier unregistered-user result; the same token keeps both.
		if (ecoDriveObj == null || ecoDriveObj.getToken() == null || !ecoDriveObj.getToken().equals(token)) {
			session.put("VALID_TOKEN_CHECK", false);
			session.put("VALID_USER_CHECK", null);
		}

		ecoDriveObj.setFiatId(fiatId);
		ecoDriveObj.setToken(token);
		ecoDriveObj.setVin(vin);
		ecoDriveObj.setDelegate(delegate);
		ecoDriveObj.setTrialOrSubscriptionActive(trialOrSubscriptionActive);
		ecoDriveObj.setEnv(env);
		ecoDriveObj.setGeneralUnitMeasuremen(GUM);
		ecoDriveObj.setEnginePowerUnitMeasurement(EPUM);
		ecoDriveObj.setDemoMode(demoMode);
		// The stored composite token also marks that data was provided, which lets fillData fall
		// back to a cached index.
		ecoDriveObj.setEcoDriveToken("$SSO$|" + fiatId + "|" + token);
		Log.d(TAG, "model Code: " + modelCode + " brandCode: " + brandCode);
		ecoDriveObj.setModelCode(modelCode);
		ecoDriveObj.setBrandCode(brandCode);
		session.put("ECO_DRIVE_OBJ", ecoDriveObj);

		// Preferences, the editor and the location manager come from the delegate activity, so the
		// delegate must be an Activity.
		prefs = PreferenceManager.getDefaultSharedPreferences((Activity) ecoDriveObj.getDelegate());
		editor = prefs.edit();

		locationManager = (LocationManager) ((Activity) ecoDriveObj.getDelegate())
				.getSystemService(Context.LOCATION_SERVICE);

		// if the UI view already exists, refresh it
		if (ecoDriveObj != null && ecoDriveObj.getUiView() != null) {
			// Refreshing reuses the existing view instead of inflating a new one.
			updateHomePageView();
		}

	}

	/**
	 * Re-runs the loading logic of getHomePageView on the view already stored in the session bean,
	 * rewiring its tap handler. It needs the session to be set and does nothing when no view
	 * exists.
	 */
	public void updateHomePageView() {
		Log.d(TAG, "updateHomePageView");

		// This local shadows the field; the tap handler and the branches below use the session's
		// bean, while the network callbacks still update the field's view.
		final EcoDriveObjBean ecoDriveObj = (EcoDriveObjBean) session.get("ECO_DRIVE_OBJ");
		if (ecoDriveObj != null && ecoDriveObj.getUiView() != null) {

			final RelativeLayout carLayout = (RelativeLayout) ecoDriveObj.getUiView();
			// We want to be able to click on this view and show the app on
			// UConnect
			carLayout.setOnClickListener(new OnOneOffClickListener() {

				// Same routing as getHomePageView, with the not-registered check evaluated at tap
				// time.
				public void onOneClick(View v) {

					String validUserCheck = (String) session.get("VALID_USER_CHECK");

					if (ecoDriveObj.isDemoMode()) {
						ecoDriveObj.getDelegate().ecoDriveShouldPresent(EcoDrive.class);
					} else if (validUserCheck != null && validUserCheck.equals("UserNotOnEcoDriveFault")) {
						ecoDriveObj.getDelegate().ecoDriveShouldPresent(WebViewRegistrationActivity.class);
					} else {
						if (ecoDriveObj.getToken() != null && !ecoDriveObj.getToken().trim().equals("")) {
							performNormalUserLogin(ecoDriveObj.getFiatId(), ecoDriveObj.getToken());
						}
						ecoDriveObj.getDelegate().ecoDriveShouldPresent(CarActivityNewRegistry.class);
					}

				}
			});

			// Disabled again so taps wait until the refresh completes.
			carLayout
					.setEnabled(false);

			Log.d(TAG, "VIN: " + ecoDriveObj.getVin() + " - TrialOrSubscriptionActive: " + ecoDriveObj.isTrialOrSubscriptionActive() + " - Ambiente: " + ecoDriveObj.getEnv());
			// The branches match getHomePageView: inactive, demo from bundled JSON, or live login.
			if (!ecoDriveObj.isTrialOrSubscriptionActive() && !ecoDriveObj.isDemoMode()) {

				progressBar = (ProgressBar) carLayout.findViewById(R.id.progress_bar_super_app);
				progressBar.setVisibility(View.INVISIBLE);
			} else {
				// The progress bar field is pointed at this view only at the end of the demo path.
				if (ecoDriveObj.isDemoMode()) {
					NetworkService networkService = NetworkService.getInstance();

					try {

						int rawResouce = R.raw.ecodrive_getuser;
						String jsonString = Utils.loadJSONFromFileToString(((Activity) ecoDriveObj
								.getDelegate()), rawResouce);

						Utils.hardLong("JSON READ FROM FILE " + "ecodrive_getuser" + ": " + jsonString);

						GetUserResponse userInfo = networkService.readFromInputStream(GetUserResponse.class,
								NetworkService.convertStringToStream(jsonString));

						ecoDriveObj.setUserId(userInfo.getUser().getUserId());
						session.put("ECO_DRIVE_OBJ", ecoDriveObj);

						rawResouce = R.raw.ecodrive_getjourneymodifiedsince;
						jsonString = Utils.loadJSONFromFileToString(((Activity) ecoDriveObj.getDelegate()), rawResouce);

						Utils.hardLong("JSON READ FROM FILE " + "jsonStringJourneymodifiedsince" + ": " + jsonString);

						GetJourneysModifiedSinceResponse result = networkService.readFromInputStream(
								GetJourneysModifiedSinceResponse.class,
								NetworkService.convertStringToStream(jsonString));

						fillData(carLayout, result);

						carLayout
								.setEnabled(true);

						progressBar = (ProgressBar) carLayout.findViewById(R.id.progress_bar_super_app);
						progressBar.setVisibility(View.INVISIBLE);

					} catch (Exception e) {
						Utils.hardLong("Exception: " + e.getMessage());
					}

				} else {

					// Live path: a known unregistered user gets an enabled view; otherwise login
					// starts if a non-blank token exists, and it updates the myContentView field.
					String validUserCheck = (String) session.get("VALID_USER_CHECK");
					Log.d(TAG, "update validUserCheck: " + validUserCheck);
					if (validUserCheck != null && validUserCheck.equals("UserNotOnEcoDriveFault")) {
						progressBar = (ProgressBar) carLayout.findViewById(R.id.progress_bar_super_app);
						progressBar.setVisibility(View.INVISIBLE);
						carLayout
								.setEnabled(true);
					} else {
						if (ecoDriveObj.getToken() != null && !ecoDriveObj.getToken().trim().equals("")) {
							performNormalUserLogin(ecoDriveObj.getFiatId(), ecoDriveObj.getToken());
						}
					}

				}
			}
			// Stores the same layout back on the bean.
			ecoDriveObj.setUiView(carLayout);
		}
	}

	/**
	 * Handles a vehicle connection by starting LocationService for the stored user and the
	 * connected VIN.
	 */
	public void vehicleConnected(String vin) {
		Log.d(TAG, "vehicleConnected session:" + session);
		// Re-read for the same reason as in pcfDisconnected; nothing starts if no session or bean
		// exists yet.
		session = SessionBean.getInstance().getSession();

		Log.d(TAG, "pcfDisconnected session:" + session);

		if (session != null) {
			EcoDriveObjBean bean = (EcoDriveObjBean) session.get("ECO_DRIVE_OBJ");
			Log.d(TAG, "vehicleConnected bean:" + bean);

			if (bean != null) {
				Intent serviceIntent = new Intent(((Activity) bean.getDelegate()),
						LocationService.class);

				// The service receives the stored fiatId and, under the key "vinPcfDisconnected",
				// the VIN that just connected.
				serviceIntent.putExtra("fiatId", bean.getFiatId());
				serviceIntent.putExtra("vinPcfDisconnected", vin);
				((Activity) bean.getDelegate()).startService(serviceIntent);

			}
		}
	}

	/**
	 * Shows the server-computed eco-index from the trend baseline and caches the displayed text on
	 * the field bean, so a later failed request can show it again.
	 */
	private void fillData(RelativeLayout carLayout, GetTrendBaselineResponse response) {

		final TextView titleTextView = (TextView) carLayout
				.findViewById(R.id.eco_trend_text);

		final TextView ecoindexValueTextView = (TextView) carLayout
				.findViewById(R.id.user_index_super);

		// A non-null response always wins, even if its index is empty; its value is concatenated
		// into a string.
		if (response != null) {
			titleTextView.setText("" + response.getEcoIndex());
			ecoindexValueTextView.setText("" + response.getEcoIndex());

		} else {
			// On a failed request, data provided through provideInfoToEcoDrive leads to the last
			// cached index text; with no bean or no token, "not available" is shown.
			if (ecoDriveObj != null && ecoDriveObj.getEcoDriveToken() != null) {
				titleTextView.setText(ecoDriveObj.getEcoIndexValue());
				ecoindexValueTextView.setText(ecoDriveObj.getEcoIndexValue());
			} else {
				titleTextView.setText(R.string.ecodrive_not_available);
				ecoindexValueTextView.setText(R.string.ecodrive_not_available);
			}
		}
		// Whatever text ended up displayed, including the "not available" string, becomes the
		// cached value and is saved to the session.
		ecoDriveObj.setEcoIndexValue(titleTextView.getText().toString());
		session.put("ECO_DRIVE_OBJ", ecoDriveObj);
	}

}
