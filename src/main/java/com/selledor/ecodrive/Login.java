/*
 * Runs the sign-in screen. Users sign in either with email and password or through a provider web
 * page. The credential path runs a LoginTask that authenticates and then authorizes. The social
 * path gets a base64 SAML response back in onActivityResult and passes it to an authorization-only
 * LoginTask. Both paths end in handleLoginResult, which publishes the tokens to the shared
 * LoginDataInterface and then calls performNormalUserLogin to validate them. After that,
 * performGetUser decides between car registration, fleet login, a registration web page or a
 * validation dialog. A remembered session in CipherDBHandler is restored by checkRememberMe during
 * onCreate. Network listeners post their UI work through the handler field.
 */
package com.selledor.ecodrive;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selledor.ecodrive.SAML.SAMLParser;
import com.selledor.ecodrive.ServiceHandler.LoginDataInterface;
import com.selledor.ecodrive.authentication.Authentication;
import com.selledor.ecodrive.authentication.AuthorizationWSO2;
import com.selledor.ecodrive.authentication.Credentials;
import com.selledor.ecodrive.authentication.LoginHelper;
import com.selledor.ecodrive.authentication.LoginTask;
import com.selledor.ecodrive.location.LocationService;
import com.selledor.ecodrive.model.service.authenticate.SSOValidateTokenRequest;
import com.selledor.ecodrive.model.service.authenticate.SSOValidateTokenResponse;
import com.selledor.ecodrive.model.service.fleet.AuthenticateFleetUserRequest;
import com.selledor.ecodrive.model.service.fleet.AuthenticateFleetUserResponse;
import com.selledor.ecodrive.model.service.user.GetUserRequest;
import com.selledor.ecodrive.model.service.user.GetUserResponse;
import com.selledor.ecodrive.net.ConnectivityChecker;
import com.selledor.ecodrive.net.Fault;
import com.selledor.ecodrive.net.NetworkService;
import com.selledor.ecodrive.net.NetworkServiceListener;
import com.selledor.ecodrive.registration.User;
import com.selledor.ecodrive.securestore.CipherDBHandler;
import com.selledor.ecodrive.ui.ValidationDialog;
import com.selledor.ecodrive.ui.listener.ValidationDialogListener;
import com.selledor.ecodrive.util.EcoDriveFileUtils;
import com.selledor.ecodrive.util.Utils;
import com.selledor.ecodrive.utils.Functions;
import com.selledor.ecodrive.utils.MessageUtility;
import com.selledor.ecodrive.webview.WebViewActivity;
import com.selledor.ecodrive.webview.WebViewRegistrationActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Login activity. Its controls are disabled while a request is in flight. Failure paths re-enable
 * them, and success paths move to another activity and usually finish this one.
 */
public class Login extends EcoActivity {

    /**
     * Ids handled in onCreateDialog and onPrepareDialog. The raw ids 100 and 300 used elsewhere
     * are passed through to the base class.
     */
    private static final int DIALOG_VALIDATION_FOR_RETAIL_USER = 1;
    private static final int DIALOG_VALIDATION_FOR_FLEET_USER = 2;
    private static final int DIALOG_LOGIN_ERROR = 4;
    /**
     * Option menu ids offset from Menu.FIRST. Only MENU_DEV_CREDENTIALS has behavior of its own in
     * onOptionsItemSelected.
     */
    private static final int MENU_DEV_CREDENTIALS = Menu.FIRST;
    private static final int MENU_DEV_START_SERVICE = Menu.FIRST + 1;
    private static final int MENU_DEV_STOP_SERVICE = Menu.FIRST + 2;
    /**
     * Keys written by onSaveInstanceState alongside the progress keys that getState reads back.
     */
    private static final String SHOWING_VALIDATION = "showingValidation";
    private static final String PROGRESS_DIALOG_CAR_CONFIGURATION_SHOWING = "car_configuration_dialog";
    protected ProgressDialog progressDialog;
    private HashMap<String, String> credentials = new HashMap<String, String>();
    /**
     * Holds the most recent dialog from createValidationDialog so onSaveInstanceState can record
     * whether it is showing.
     */
    private ValidationDialog validationDialog;
    private CheckBox mRememberCheckBox;
    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private EditText mFleetEditText;
    private RadioGroup mRadioGroupFleet;
    private RadioButton mRadioButtonPositiveFleet;
    private RadioButton mRadioButtonNegativeFleet;
    /**
     * Set through showingProgressDialog and saved with the instance state.
     */
    private boolean showingProgressDialogCarConfiguration;
    /**
     * Assigned in onCreate. login, error and startHomeActivity dereference it, so they must not
     * run earlier.
     */
    private CipherDBHandler dbHandler;
    /**
     * When non-null, performGetUser sends a non-fleet user with a completed profile through
     * performFleetUserLogin with this code and the email field.
     */
    private String fleetCode;

    private String email;
    /**
     * Constructed with the activity, so it posts to the main looper. Listener callbacks use it to
     * touch views and dialogs.
     */
    private final Handler handler = new Handler();
    private String mAuthToken;
    private String saml;
    private String password;
    /**
     * Parsed social user. handleLoginResult checks its UserStatus to choose the error wording.
     */
    private User user;

    /**
     * Restores a remembered session at startup. It only acts when the store holds user data, and
     * it only continues past the form when the stored token is neither expired nor about to
     * expire.
     */
    private void checkRememberMe() {

        CipherDBHandler mCipherDBHandler = CipherDBHandler.getInstance();
        if (CipherDBHandler.getInstance().getUserDataCount() > 0) {
            Hashtable<String, String> myRecord = mCipherDBHandler.getUserData();
            String username = myRecord.get("username");
            String accessToken = myRecord.get("access_token");
            String encryptedToken = myRecord.get("encrypted_token");
            String refreshToken = myRecord.get("refresh_token");
            String defaultVin = myRecord.get("default_vin");
            String fiatID = myRecord.get("fiatID");
            // The stored expiration is parsed as a long, so the record must hold a numeric
            // token_expiration.
            long tokenExpiration = Long.parseLong(myRecord.get("token_expiration"));
            LoginDataInterface.getInstance().setFiatId(fiatID);
            LoginDataInterface.getInstance().setUsername(username);
            LoginDataInterface.getInstance().setDefaultVIN(defaultVin);
            LoginDataInterface.getInstance().setAccessToken(accessToken);
            LoginDataInterface.getInstance().setEncryptedToken(encryptedToken);
            LoginDataInterface.getInstance().setRefreshToken(refreshToken);
            LoginDataInterface.printLoginData("LOGIN");
            // The stored values are already loaded into LoginDataInterface at this point. They
            // therefore stay loaded even when the token is stale and the user is left on the form.
            if (!Functions.isExpiredOrExpiring(tokenExpiration)) {
                // Token still valid: reuse the stored session
                showProgress(R.string.ecodrive_login_load);
                MessageUtility.inlineDebug("LOGIN",
                        "RememberMe active. Read from db and save to loginDataInterface.");
                MessageUtility.inlineDebug("REFRESH_SERVICE",
                        "setDataAndScheduleRefresh called in SplashScreen ");
                LoginDataInterface.getInstance().setDataAndScheduleRefresh(accessToken,
                        refreshToken, encryptedToken, tokenExpiration, username, null);
                MessageUtility.inlineDebug("REFRESH_SERVICE",
                        "setFiatId called in SplashScreen "); 
                // The stored token is checked with the server again instead of going straight on.
                // The checkbox that startHomeActivity reads was bound in onCreate before this
                // call.
                startHomeActivity(username, accessToken, tokenExpiration, encryptedToken, refreshToken, fiatID);
            }
        }

    }

    private void checkUnzipFileBackup() {

        Utils.hardLong("check the zip file");
        boolean activateService = EcoDriveFileUtils.directoryTreeThere();
        // BackupZipService is started only when the expected directory tree is absent.
        if (!activateService) {
            Utils.hardLong("Launch service....");
            Intent unzipBackupService = new Intent(this, BackupZipService.class);
            startService(unzipBackupService);
        }
    }

    /**
     * Both validation ids get a fresh ValidationDialog. Each call replaces the field, so only the
     * latest dialog's state is saved.
     */
    private Dialog createValidationDialog() {

        validationDialog = new ValidationDialog(this);
        return validationDialog;
    }

    private void deleteCookies() {

        // Clear cookies after an error
        MessageUtility.inlineDebug("ACTIVITY", "Error - deleting cookies...");
        // CookieSyncManager.createInstance is called before using CookieManager, which older
        // Android releases need for cookie syncing. removeAllCookie then drops every WebView
        // cookie the app holds.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * Toggles the sign-in controls as a group. It is called with false when a credential or social
     * login starts and with true on the failure paths.
     */
    private void enableButtons(final boolean status) {
        Button login = (Button) findViewById(R.id.btn_login);
        ImageButton fblogin = (ImageButton) findViewById(R.id.btn_facebook_login);
        ImageButton twitterlogin = (ImageButton) findViewById(R.id.btn_twitter_login);
        ImageButton linkedinlogin = (ImageButton) findViewById(R.id.btn_linkedin_login);
        ImageButton yahoologin = (ImageButton) findViewById(R.id.btn_yahoo_login);
        ImageButton googlelogin = (ImageButton) findViewById(R.id.btn_google_login);
        TextView forgotPassowrd = (TextView) findViewById(R.id.buttonForgot);
        login.setEnabled(status);
        fblogin.setEnabled(status);
        twitterlogin.setEnabled(status);
        linkedinlogin.setEnabled(status);
        yahoologin.setEnabled(status);
        googlelogin.setEnabled(status);
        mRememberCheckBox.setEnabled(status);
        mEmailEditText.setEnabled(status);
        mPasswordEditText.setEnabled(status);
        forgotPassowrd.setEnabled(status);

    }

    /**
     * Common failure exit. The stored user is deleted first, so checkRememberMe cannot reuse a
     * session from a failed attempt. A null message falls back to the generic login error text.
     * Cookies are then cleared and the form unlocked; progress is hidden by the callers.
     */
    private void error(final String errorMessage) {
        // Error login dialog message

         dbHandler.deleteUser();
        if (errorMessage == null) {
            new MessageUtility(Login.this).showDialog(
                    getString(R.string.ecodrive_Error_generic_login),
                    getString(R.string.ecodrive_warning_header));
        } else {
            new MessageUtility(Login.this).showDialog(errorMessage,
                    getString(R.string.ecodrive_warning_header));
        }

        deleteCookies();
        enableButtons(true);

    }

    /**
     * Maps the default locale to the Language value sent to registration. For example,
     * Locale("en","IE") prints "en_IE" and becomes "en_GB", while "de_DE" passes through
     * unchanged.
     */
    private static String getEnumFromLocale(final Locale locale) {

        if (locale.toString().equalsIgnoreCase("en_IE")) {
            return "en_GB";
        }
        return locale.toString();
    }

    /**
     * Rebuilds the progress dialog when the saved state says it was visible.
     */
    private void getState(final Bundle state) {
        if (state.getBoolean("progress.shown")) {
            final int progressMessage = state.getInt("progress.message");
            // -1 is the marker onSaveInstanceState writes when the dialog had no message id.
            if (progressMessage == -1) {
                showProgress(null);
            } else {
                showProgress(progressMessage);
            }
        }
    }

    /**
     * Extracts the token map from a LoginTask result. It returns null when "tokenMap" is missing
     * or not a HashMap. The cast is unchecked, so the values are assumed to be strings.
     */
    private HashMap<String, String> getTokensFromResult(final HashMap<String, Object> results) {
        Object answer = results.get("tokenMap");
        if ((answer == null) || !(answer instanceof HashMap)) {
            return null;
        }
        return (HashMap<String, String>) answer;
    }

    /**
     * Single result callback for both credential and social LoginTasks. A non-null
     * errorDescription selects an error message. Otherwise the token map starts the session and
     * the server validation.
     */
    private void handleLoginResult(final HashMap<String, Object> results) {
        
        String errorDesc = (String) results.get("errorDescription");
        String errorCode = (String) results.get("errorCode");
        
        // A missing code becomes "-1". That value matches no branch below and keeps the
        // equalsIgnoreCase calls away from null.
        if (Functions.stringIsNullOrEmpty(errorCode)) {
            errorCode = "-1";
        }
        
        // If we have an important error, display it
        if (errorDesc != null) {
            // Progress is hidden here because error itself does not hide it.
            hideProgress();
            // user is only set by a social login in onActivityResult. It is cleared when a
            // credential login starts, so a stale social user is not used.
            if (user != null && user.UserStatus.equals("202")) {
                // For a social user with status "202", code "510" replaces the description with
                // the SDP_ERR_0001 text plus a provider name found in it. For example, a
                // description containing "YAHOO" in any case gives that text plus " Yahoo";
                // anything unmatched gets " Social".
                if (errorCode.equalsIgnoreCase("510")) {
                    if (errorDesc.toLowerCase().contains("google")) {
                        errorDesc = getString(R.string.ecodrive_SDP_ERR_0001) + " Google";
                    } else if (errorDesc.toLowerCase().contains("yahoo")) {
                        errorDesc = getString(R.string.ecodrive_SDP_ERR_0001) + " Yahoo";
                    } else if (errorDesc.toLowerCase().contains("linkedin")) {
                        errorDesc = getString(R.string.ecodrive_SDP_ERR_0001) + " Linkedin";
                    } else if (errorDesc.toLowerCase().contains("twitter")) {
                        errorDesc = getString(R.string.ecodrive_SDP_ERR_0001) + " Twitter";
                    } else if (errorDesc.toLowerCase().contains("facebook")) {
                        errorDesc = getString(R.string.ecodrive_SDP_ERR_0001) + " Facebook";
                    } else {
                        errorDesc = getString(R.string.ecodrive_SDP_ERR_0001) + " Social";
                    }
                    
                    error(errorDesc);
                } else {
                    // Any other code for such a user shows the generic PING_ERR_E001 text instead
                    // of the server wording.
                    errorDesc = getString(R.string.ecodrive_PING_ERR_E001);
                    error(errorDesc);
                }
            } else {
                // For credential logins, or a social user with another status, code "510" prefixes
                // the SDP_ERR_0001 text to the server description. Other codes show the
                // description unchanged.
                if (errorCode.equalsIgnoreCase("510")) {
                    errorDesc = getString(R.string.ecodrive_SDP_ERR_0001) + " " + errorDesc;
                    error(errorDesc);
                } else {
                    error(errorDesc);
                }
            }
        } else {
            // No description counts as success. The tokens come from the "tokenMap" entry, and
            // this branch does nothing when that entry is absent or not a map.
            final HashMap<String, String> auth = getTokensFromResult(results);
            if (auth != null) {
                MessageUtility.inlineDebug("LOGIN_HELPER", auth.keySet().toString());
                final String username = auth.get("username");
                final String access_token = auth.get("access_token");
                final String expires_in = auth.get("expires_in");
                final String encrypted_token = auth.get("encrypted_token");
                final String refresh_token = auth.get("refresh_token");
                // fiat_id is optional in the token map. Without it, the username doubles as the
                // fiat id sent to token validation.
                String fiatID = username;
                if (auth.containsKey("fiat_id")) {
                    fiatID = auth.get("fiat_id");
                }
                // All five token fields must be non-null and non-empty. If any one fails, the
                // stored user and cookies are cleared through error.
                if (!Functions.atLeastOneNullOrEmpty(username, access_token, expires_in,
                        encrypted_token, refresh_token)) {
                    // expires_in arrives as text. For example, "3600" is parsed to 3600 and
                    // Functions.getExpirationDate turns it into the long expiration kept with the
                    // session. A non-numeric value would make parseInt throw.
                    long tokenExpiration = Functions.getExpirationDate(Integer
                            .parseInt(expires_in));
                    MessageUtility.inlineDebug("REFRESH_SERVICE",
                                    "setFiatId called in LoginHelper ");
                    // The session goes into the shared LoginDataInterface, which also schedules
                    // the token refresh, before validation begins.
                    LoginDataInterface.getInstance().setFiatId(fiatID);
                    LoginDataInterface.getInstance().setUsername(username);
                    MessageUtility.inlineDebug("REFRESH_SERVICE",
                            "setDataAndScheduleRefresh called in LoginHelper ");
                    LoginDataInterface.getInstance().setDataAndScheduleRefresh(access_token,
                                    refresh_token, encrypted_token, tokenExpiration, username,
                                    null);

                    LoginDataInterface.printLoginData("LOGIN");
                    // store login data for next time
                    startHomeActivity(username, access_token, tokenExpiration, encrypted_token,
                            refresh_token, fiatID); 

                } else {
                    MessageUtility.inlineDebug("LOGIN", "Empty tokens", false, Log.ERROR);
                    error("Error. Empty field in tokens.");
                }
            }
        }
    }

    /**
     * Reads check_remember_me from the private RuntimePreference file. It defaults to false when
     * the key was never written.
     */
    private boolean isRememberMeChecked() {
        SharedPreferences settings = getSharedPreferences("RuntimePreference", MODE_PRIVATE);
        return settings.getBoolean("check_remember_me", false);
    }

    /**
     * Email and password path, called by login after it has shown progress and disabled the form.
     */
    private void performAuthenticationAndAuthorization(final String username,
            final String password) {
        // Clearing the social user sends this attempt through the non-social error branch of
        // handleLoginResult.
        user = null;
        // The task runs authentication with these credentials and then authorization. Its own
        // dialog is off because the caller already shows progress. THREAD_POOL_EXECUTOR runs it
        // alongside other AsyncTasks instead of queuing it on the serial default executor.
        new LoginTask(Login.this) {

            @Override
            public void getResult(final HashMap<String, Object> results) {
                handleLoginResult(results);
            }
        }.enableDialog(false)
                .setAuthenticationTask(
                        new Authentication(Login.this).setCredentials(username, password))
                .setAuthorizationTask(new AuthorizationWSO2(Login.this))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // this method is called only after social login
    private void performAuthorization(final String saml, final String username) {

        // Authorization only. The still-encoded SAML string and the username parsed from it take
        // the place of the authentication step.
        new LoginTask(Login.this) {

            @Override
            public void getResult(final HashMap<String, Object> results) {
                handleLoginResult(results);
            }
        }.enableDialog(false).setAuthorizationTask(new AuthorizationWSO2(Login.this))
                .setAuthorizationData(saml, username)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The user parameter is the model.User from the get-user response and shadows the registration
     * User field. The fleet request is sent with the same application id that
     * performNormalUserLogin uses.
     */
    private void performFleetUserLogin(final com.selledor.ecodrive.model.User user, final String email,
            final String token, final String fleetCode) {

        NetworkService ns = NetworkService.getInstance();
        AuthenticateFleetUserRequest fleetUserRequest = new AuthenticateFleetUserRequest();
        fleetUserRequest.setApplicationId("com.selledor.ecoDrive.mobile");
        fleetUserRequest.setEmailAddress(email);
        fleetUserRequest.setAuthToken(token);
        fleetUserRequest.setFleetCode(fleetCode);
        fleetUserRequest.setFleetURL(""); // Always empty
        // Status-code and exception failures both post to the handler to hide progress, show
        // dialog 300 and unlock the form.
        fleetUserRequest.setListener(new NetworkServiceListener<AuthenticateFleetUserResponse>() {

            public void requestFailed(int responseCode) {
                handler.post(new Runnable() {

                    public void run() {
                        hideProgress();
                        showDialog(300);
                        enableButtons(true);
                    }
                });
            }

            public void requestFault(final Fault fault) {
                handler.post(new Runnable() {

                    public void run() {
                        enableButtons(true);
                        hideProgress();
                        Bundle dialogInfo = new Bundle();
                        // Four known fault names map to specific messages shown through
                        // DIALOG_LOGIN_ERROR. Any other fault name gets dialog 300.
                        if (fault.getFault().equals("AuthenticationFault")) {
                            dialogInfo
                                    .putString(
                                            "ecodrive.dialog.message",
                                            getString(R.string.ecodrive_fleet_user_authentication_fault));
                            showDialog(DIALOG_LOGIN_ERROR, dialogInfo);
                        } else if (fault.getFault().equals("AuthorisationFault")) {
                            dialogInfo.putString("ecodrive.dialog.message",
                                    getString(R.string.ecodrive_fleet_user_authorisation_fault));
                            showDialog(DIALOG_LOGIN_ERROR, dialogInfo);
                        } else if (fault.getFault().equals("BadRequestFault")) {
                            dialogInfo.putString("ecodrive.dialog.message",
                                    getString(R.string.ecodrive_fleet_user_bad_fault));
                            showDialog(DIALOG_LOGIN_ERROR, dialogInfo);
                        } else if (fault.getFault().equals("InvalidOperationFault")) {
                            dialogInfo.putString("ecodrive.dialog.message",
                                    getString(R.string.ecodrive_invalid_operation_fault));
                            showDialog(DIALOG_LOGIN_ERROR, dialogInfo);
                        } else {
                            showDialog(300);
                        }
                    }

                });
            }

            public void requestFailed(Throwable cause) {
                handler.post(new Runnable() {

                    public void run() {
                        hideProgress();
                        showDialog(300);
                        enableButtons(true);
                    }
                });
            }

            // Success ignores the response body. It opens car registration with the token, user id
            // and fleet code, then finishes so that back does not return to login.
            public void requestPerformed(AuthenticateFleetUserResponse response) {
                Intent intent = new Intent(Login.this, CarActivityNewRegistry.class);
                intent.putExtra("ecodrive.extra.auth.token", token);
                intent.putExtra("ecodrive.extra.userid", user.getUserId());
                intent.putExtra("ecodrive.extra.fleet", fleetCode);
                startActivity(intent);
                finish();
            }
        });

        ns.executeRequest(fleetUserRequest);

    }

    /**
     * Called after token validation with the composite auth token. The returned user's
     * verification and profile state decide the next screen.
     */
    private void performGetUser(final String authToken) {

        GetUserRequest getUserRequest = new GetUserRequest();
        getUserRequest.setAuthToken(authToken);
        getUserRequest.setListener(new NetworkServiceListener<GetUserResponse>() {

            public void requestFailed(final int responseCode) {

                Utils.d("GET USER FAILED");
                // Every failure path hides progress with syncHideProgress, then posts a runnable
                // that unlocks the form and shows dialog 100 with a message.
                syncHideProgress();

                handler.post(new Runnable() {

                    public void run() {
                        enableButtons(true);
                        Bundle dialogInfo = new Bundle();
                        dialogInfo.putString("ecodrive.dialog.message",
                                getString(R.string.ecodrive_alert_server_error));
                        showDialog(100, dialogInfo);
                    }
                });

            }

            public void requestFault(final Fault fault) {

                syncHideProgress();

                Utils.d("GET USER FAULT");
                handler.post(new Runnable() {

                    public void run() {
                        enableButtons(true);
                        Bundle dialogInfo = new Bundle();
                        if (fault.getFault().equals("AuthenticationFault")) {
                            dialogInfo.putString("ecodrive.dialog.message",
                                    getString(R.string.ecodrive_token_authentication_fault));
                        } else if (fault.getFault().equals("AuthorisationFault")) {
                            dialogInfo.putString("ecodrive.dialog.message",
                                    getString(R.string.ecodrive_authorisation_fault));
                        }
                        else if (fault.getFault().equals("UserNotOnEcoDriveFault")) {
                            // A user unknown to the service goes to the registration web page with
                            // the raw token and the default locale string, for example "it_IT", as
                            // parameters. The return skips the dialog at the end of run.
                            HashMap<String, String> parameters = new HashMap<String, String>();
                            parameters.put("AuthToken", authToken);
                            parameters.put("Language", Locale.getDefault().toString());
                            Intent intent = new Intent(Login.this,
                                    WebViewRegistrationActivity.class);
                            intent.putExtra("url", com.selledor.ecodrive.utils.Configuration
                                    .getInstance().getUrl("registrationLRNoEcoDrive"));
                            intent.putExtra("parameters", parameters);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.ecodrive_activity_in_right,
                                    R.anim.ecodrive_activity_out_left);
                            return;

                        } else {
                            dialogInfo.putString("ecodrive.dialog.message",
                                    getString(R.string.ecodrive_alert_server_error));
                        }
                        showDialog(100, dialogInfo);
                    }

                });

            }

            public void requestFailed(final Throwable cause) {

                Utils.d("GET USER FAILED");
                syncHideProgress();
                handler.post(new Runnable() {

                    public void run() {
                        enableButtons(true);
                        Bundle dialogInfo = new Bundle();
                        dialogInfo.putString("ecodrive.dialog.message",
                                getString(R.string.ecodrive_alert_server_error));
                        showDialog(100, dialogInfo);
                    }
                });

            }

            public void requestPerformed(final GetUserResponse response) {

                Utils.d("GET USER PERFORMED");

                // Verified users are unlocked. Unverified ones get the retail validation dialog,
                // with the token passed as its message so onPrepareDialog can hand it on.
                if (response.getUser().isVerified()) {

                    handler.post(new Runnable() {

                        public void run() {
                            enableButtons(true);
                            hideProgress();
                        }
                    });

                    // A completed profile leads to fleet or car registration. An incomplete one
                    // opens the completion web page without finishing, so back returns here.
                    if (response.getUser().getUserInfo().getLrProfileCompleted()) {
                        // The fleet radio choice is checked before the fleetCode field. With the
                        // positive button checked, the fleet code is the typed text, untrimmed,
                        // and the email comes from the response.
                        if (mRadioGroupFleet.getCheckedRadioButtonId() == R.id.rb_positive_fleet) {
                            performFleetUserLogin(response.getUser(), response.getUser()
                                    .getEmailAddress(), authToken, mFleetEditText.getText()
                                    .toString());
                        } else {
                            // In this branch the fleet code pairs with the email field, not with
                            // the response email.
                            if (fleetCode != null) {
                                performFleetUserLogin(response.getUser(), email, authToken,
                                        fleetCode);
                            } else {
                                Intent intent = new Intent(Login.this, CarActivityNewRegistry.class);
                                intent.putExtra("ecodrive.extra.auth.token", authToken);
                                intent.putExtra("ecodrive.extra.userid", response.getUser()
                                        .getUserId());
                                // The fleet extra is added only when the typed text is non-blank
                                // after trimming. For example, " F12 " is sent as "F12" and "   "
                                // sends nothing.
                                if ((mFleetEditText.getEditableText().toString() != null)
                                        && !mFleetEditText.getEditableText().toString().trim()
                                                .equals("")) {
                                    intent.putExtra("ecodrive.extra.fleet", mFleetEditText
                                            .getEditableText().toString().trim());
                                }
                                startActivity(intent);
                                finish();
                            }
                        }
                    } else {
                        HashMap<String, String> parameters = new HashMap<String, String>();
                        parameters.put("AuthToken", authToken);
                        parameters.put("Language", Locale.getDefault().toString());
                        Intent intent = new Intent(Login.this, WebViewRegistrationActivity.class);
                        intent.putExtra("url", com.selledor.ecodrive.utils.Configuration.getInstance()
                                .getUrl("registrationLRNoCompleteEcoDrive"));
                        intent.putExtra("parameters", parameters);
                        startActivity(intent);
                    }
                }

                else {

                    handler.post(new Runnable() {

                        public void run() {
                            hideProgress();
                            Bundle dialogValidationInfo = new Bundle();
                            dialogValidationInfo.putString("ecodrive.dialog.message", authToken);
                            showDialog(DIALOG_VALIDATION_FOR_RETAIL_USER, dialogValidationInfo);
                        }
                    });

                }

            }

        });

        NetworkService.getInstance().executeRequest(getUserRequest);

    }

    /**
     * Checks the fiat id and access token with the SSO service. On success the pair becomes the
     * composite token that performGetUser needs.
     */
    private void performNormalUserLogin(final String fiatId, final String accessToken) {

        showProgress(R.string.ecodrive_login_load);
        final NetworkService networkService = NetworkService.getInstance();
        SSOValidateTokenRequest validateToken = new SSOValidateTokenRequest();
        validateToken.setFiatId(fiatId);
        validateToken.setAccessToken(accessToken);
        validateToken.setApplicationId("com.selledor.ecoDrive.mobile");
        // Status-code and exception failures behave alike: progress hidden, dialog 300, form
        // unlocked.
        validateToken.setListener(new NetworkServiceListener<SSOValidateTokenResponse>() {

            public void requestFailed(int responseCode) {
                Utils.d("AUTHENTICATE FAILED");
                handler.post(new Runnable() {
                    public void run() {
                        hideProgress();
                        showDialog(300);
                        enableButtons(true);
                    }
                });
            }

            public void requestFault(final Fault fault) {
                Utils.d("AUTHENTICATE FAULT: " + fault.getFault());
                handler.post(new Runnable() {
                    public void run() {
                        enableButtons(true);
                        hideProgress();
                        Bundle dialogInfo = new Bundle();
                        if (fault.getFault().equals("AuthenticationFault")) {
                            dialogInfo.putString("ecodrive.dialog.message",
                                    getString(R.string.ecodrive_login_authentication_fault));
                            showDialog(DIALOG_LOGIN_ERROR, dialogInfo);
                        } else if (fault.getFault().equals("AuthorisationFault")) {
                            dialogInfo.putString("ecodrive.dialog.message",
                                    getString(R.string.ecodrive_login_authorisation_fault));
                            showDialog(DIALOG_LOGIN_ERROR, dialogInfo);
                        } else if (fault.getFault().equals("BadRequestFault")) {
                            dialogInfo.putString("ecodrive.dialog.message",
                                    getString(R.string.ecodrive_parameters_incomplete));
                            showDialog(DIALOG_LOGIN_ERROR, dialogInfo);
                        } else if (fault.getFault().equals("UserNotOnEcoDriveFault")) {
                            // Unknown users go to registration with the composite token
                            // URL-encoded. For example, fiat id "abc" and token "xyz" give
                            // "$SSO$|abc|xyz", sent as "%24SSO%24%7Cabc%7Cxyz". The raw fiat id
                            // and token also go along as extras.
                            HashMap<String, String> parameters = new HashMap<String, String>();
                            try {
                                parameters.put("AuthToken",
                                        URLEncoder.encode("$SSO$|" + fiatId + "|" + accessToken,
                                                "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                // UTF-8 support is required on every Java platform, so this catch
                                // is not expected to run. If it did, AuthToken would be absent
                                // from the parameters.
                                MessageUtility.printStackTrace(e);
                            }
                            // The language goes through getEnumFromLocale, unlike the raw locale
                            // string performGetUser sends.
                            parameters.put("Language", getEnumFromLocale(Locale.getDefault()));
                            Intent intent = new Intent(Login.this,
                                    WebViewRegistrationActivity.class);
                            intent.putExtra("url", com.selledor.ecodrive.utils.Configuration
                                    .getInstance().getUrl("registrationLRNoEcoDrive"));
                            intent.putExtra("parameters", parameters);
                            intent.putExtra("fiatId", fiatId);
                            intent.putExtra("token", accessToken);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.ecodrive_activity_in_right,
                                    R.anim.ecodrive_activity_out_left);

                        } else {
                            showDialog(300);
                        }
                    }
                });
            }

            public void requestPerformed(SSOValidateTokenResponse response) {
                Utils.d("AUTHENTICATE PERFORMED");
                // The composite token is "$SSO$|", then the fiat id, "|", then the access token.
                String authToken = "$SSO$|" + fiatId + "|" + accessToken;
                performGetUser(authToken);
            }

            public void requestFailed(Throwable cause) {
                Utils.d("AUTHENTICATE FAILED");
                handler.post(new Runnable() {
                    public void run() {
                        hideProgress();
                        showDialog(300);
                        enableButtons(true);
                    }
                });
            }
        });
        networkService.executeRequest(validateToken);
    }

    /**
     * Logs and toasts the same no-connection text. The sign-in entry points call it when
     * ConnectivityChecker reports no data connection.
     */
    private void showConnectionNotAvailableMessage() {
        MessageUtility.inlineDebug("LOGIN", getResources().getString(R.string.ecodrive_HMI_TXT_1307));
        MessageUtility.showLongToast(getResources().getString(R.string.ecodrive_HMI_TXT_1307));
    }

    /**
     * Opens no screen itself. It saves the session when the checkbox is ticked, republishes the
     * values to LoginDataInterface and continues with performNormalUserLogin, whose callbacks
     * choose the next activity.
     */
    private void startHomeActivity(String username, String access_token, long tokenExpiration,
            String encrypted_token, String refresh_token, String fiatID) {

        // store login data for next time
        if (mRememberCheckBox.isChecked()) {
            // saveLoginDataIntoDbHandler takes no arguments. Both callers have already put this
            // session into LoginDataInterface before calling.
            LoginHelper.saveLoginDataIntoDbHandler();
        }
        dbHandler.printDBSummaryLog("LoginActivity starthomeactivity");

        LoginDataInterface.getInstance().setFiatId(fiatID);
        LoginDataInterface.getInstance().setDataAndScheduleRefresh(access_token, refresh_token,
                encrypted_token, tokenExpiration, username, null);

        LoginDataInterface.printLoginData("LOGIN");
        performNormalUserLogin(fiatID, access_token);
    }

    /**
     * Each social entry point marks the login as social, then opens WebViewActivity on a provider
     * URL from Configuration with request code 0. The outcome arrives in onActivityResult.
     */
    public void appleLogin(final View view) {
        LoginDataInterface.getInstance().setLoginTypeSocial(true);
        if (new ConnectivityChecker(Login.this).isDataConnectionAvailable()) {
            final Intent intent = new Intent(Login.this, WebViewActivity.class);
            intent.putExtra("url", com.selledor.ecodrive.utils.Configuration.getInstance().getUrl(
                    "federationSocialLoginApple"));
            startActivityForResult(intent, 0);
        } else {
            showConnectionNotAvailableMessage();
        }

    }

    /**
     * Same flow as appleLogin, using the Facebook federation URL key.
     */
    public void fblogin(final View view) {
        LoginDataInterface.getInstance().setLoginTypeSocial(true);
        if (new ConnectivityChecker(Login.this).isDataConnectionAvailable()) {
            final Intent intent = new Intent(Login.this, WebViewActivity.class);
            intent.putExtra("url", com.selledor.ecodrive.utils.Configuration.getInstance().getUrl(
                    "federationSocialLoginFacebook"));
            startActivityForResult(intent, 0);
        } else {
            showConnectionNotAvailableMessage();
        }
    }


    /**
     * Forgot password
     */
    public void forgotPassword(final View view) {
        // Finishing after the transition removes this instance from the back stack, so back from
        // ForgotPasswordActivity does not return to it.
        Intent intent = new Intent(Login.this, ForgotPasswordActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.ecodrive_activity_in_right,
                R.anim.ecodrive_activity_out_left);
        finish();

    }

    /**
     * Same social flow; this one uses the "federationSocialLoginPage" URL key.
     */
    public void googlelogin(final View view) {
        LoginDataInterface.getInstance().setLoginTypeSocial(true);
        if (new ConnectivityChecker(Login.this).isDataConnectionAvailable()) {
            final Intent intent = new Intent(Login.this, WebViewActivity.class);
            intent.putExtra("url", com.selledor.ecodrive.utils.Configuration.getInstance().getUrl(
                    "federationSocialLoginPage"));
            startActivityForResult(intent, 0);
        } else {
            showConnectionNotAvailableMessage();
        }
    }

    /**
     * Same social flow with the LinkedIn URL key.
     */
    public void linkedinlogin(final View view) {
        LoginDataInterface.getInstance().setLoginTypeSocial(true);
        if (new ConnectivityChecker(Login.this).isDataConnectionAvailable()) {
            final Intent intent = new Intent(Login.this, WebViewActivity.class);
            intent.putExtra("url", com.selledor.ecodrive.utils.Configuration.getInstance().getUrl(
                    "federationSocialLoginLinkedin"));
            startActivityForResult(intent, 0);
        } else {
            showConnectionNotAvailableMessage();
        }
    }

    /**
     * Perform login
     */
    public void login() {
        // The social flag is reset and the stored user deleted before the connectivity check. Even
        // an offline attempt therefore drops the remembered session.
        LoginDataInterface.getInstance().setLoginTypeSocial(false);
        dbHandler.deleteUser();
        if (new ConnectivityChecker(Login.this).isDataConnectionAvailable()) {
            final EditText mEmailOrTelephone = (EditText) findViewById(R.id.txt_username);
            final EditText mPassword = (EditText) findViewById(R.id.txt_password);

            // Reads the same username and password views bound in onCreate. A failed checkFormat
            // makes no network call and only shows a toast.
            final Credentials credentials = new Credentials(mEmailOrTelephone.getText().toString(),
                    mPassword.getText().toString());

            if (credentials.checkFormat()) {

                // The remember-me choice is saved at submit time, before the outcome is known.
                Utils.saveRememberMe(mRememberCheckBox.isChecked());
                // The controls stay disabled until a failure path unlocks them or a success path
                // leaves this activity.
                enableButtons(false);

                dbHandler.printDBSummaryLog("LoginActivity login");
                showProgress(R.string.ecodrive_loading);
                performAuthenticationAndAuthorization(credentials.getUsername(),
                        credentials.getPassword());

            }

            else {
                MessageUtility.showShortToast(
                        getResources().getString(R.string.ecodrive_insert_credentials));
            }
        } else {
            showConnectionNotAvailableMessage();
        }
    }


    /**
     * Handles results from every social WebViewActivity launch. requestCode and resultCode are not
     * inspected; only the extras matter.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {

        String samlString = "";

        overridePendingTransition(R.anim.ecodrive_activity_open_scale,
                R.anim.ecodrive_slide_out_bottom);
        super.onActivityResult(requestCode, resultCode, intent);

        if (intent != null) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {

                // An "Error" extra only logs and clears cookies. No message is shown, and the form
                // is left as it was.
                if (extras.containsKey("Error")) {
                    // Login message
                    MessageUtility.inlineDebug("LOGIN",
                            "Social login failed. No SAML retrieved.", false, Log.ERROR);
                    // Clear cookies after an error
                    deleteCookies();

                } else if (extras.containsKey("SAMLResponse")) {
                    // Show the waiting progress dialog
                    showProgress(null);
                    enableButtons(false);
                    samlString = extras.getString("SAMLResponse");

                    // The SAML response arrives base64-encoded. It is decoded to UTF-8 text only
                    // for SAMLParser, while performAuthorization receives the still-encoded
                    // string.
                    byte[] data = Base64.decode(samlString, Base64.DEFAULT);
                    String text="";
					try {
						text = new String(data, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
                    
                    
                    user = SAMLParser.parse(text);
                    user.UserStatus.equals("202");

                    // Statuses "204" and "206" stop with the disabled-user dialog. Any other
                    // status goes on to authorization with the parsed username, and the parsed
                    // user stays in the field for handleLoginResult.
                    if (user.UserStatus.equals("204") || user.UserStatus.equals("206")) {
                        // Error login dialog message
                        hideProgress();
                        enableButtons(true);
                        new MessageUtility(Login.this).showDialog(
                                getString(R.string.USER_DISABLED_ERROR),
                                getString(R.string.ecodrive_warning_header));
                    } else {
                        // at this point after performed social login, we have SAML and userName
                        performAuthorization(samlString,
                                user.Username);
                    }
                } // end extras.containsKey("SAMLResponse")

            } // end extras != null
        } // end intent != null

    } // end on Activity result

    /**
     * Order matters here. Utils gets its context first, the layout is set before any findViewById,
     * dbHandler is assigned before use, and checkRememberMe runs last because startHomeActivity
     * reads the checkbox bound here.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Utils.setContext(getApplicationContext());

        Utils.d("LOGIN ONCREATE");

        mFinishOnErrorDialog = false;

        setContentView(R.layout.ecodrive_activity_login_layout_new);

        // Runs on every creation, including recreation after rotation.
        checkUnzipFileBackup();

        dbHandler = CipherDBHandler.getInstance();
        // Check if DB is correctly filled
        Utils.checkValidDB(getApplicationContext());

        // Handler button login
        final Button btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                login();

            }
        });

        mRememberCheckBox = (CheckBox) findViewById(R.id.chkb_save_credentials);
        // The checkbox reflects the stored preference, which is false on first run.
        mRememberCheckBox.setChecked(isRememberMeChecked());
        mEmailEditText = (EditText) findViewById(R.id.txt_username);
        mPasswordEditText = (EditText) findViewById(R.id.txt_password);
        mFleetEditText = (EditText) findViewById(R.id.txt_fleet_login_id);
        mRadioGroupFleet = (RadioGroup) findViewById(R.id.fleet_login_group);
        mRadioButtonPositiveFleet = (RadioButton) mRadioGroupFleet
                .findViewById(R.id.rb_positive_fleet);
        mRadioButtonNegativeFleet = (RadioButton) mRadioGroupFleet
                .findViewById(R.id.rb_negative_fleet);
        // The positive fleet button shows the fleet code field. Any other selection hides the
        // field and forces the negative button checked.
        mRadioGroupFleet.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.rb_positive_fleet:
                        mFleetEditText.setVisibility(View.VISIBLE);
                        mRadioButtonPositiveFleet.setChecked(true);
                        mRadioButtonNegativeFleet.setChecked(false);
                        break;
                    default:
                        mFleetEditText.setVisibility(View.GONE);
                        mRadioButtonPositiveFleet.setChecked(false);
                        mRadioButtonNegativeFleet.setChecked(true);
                        break;
                }
            }
        });

        checkRememberMe();

    }

    /**
     * Activity.showDialog builds a dialog once per id and then reuses it, so the per-show data is
     * applied in onPrepareDialog instead.
     */
    @Override
    protected Dialog onCreateDialog(final int id, final Bundle args) {

        switch (id) {

            case DIALOG_VALIDATION_FOR_RETAIL_USER:
                return createValidationDialog();

            case DIALOG_VALIDATION_FOR_FLEET_USER:
                return createValidationDialog();

            // Dialog 300 is built by the base class without arguments.
            case 300:
                return super.onCreateDialog(300, null);

            // DIALOG_LOGIN_ERROR is built as the base class dialog 100 with the caller's message
            // bundle.
            case DIALOG_LOGIN_ERROR:
                return super.onCreateDialog(100, args);
        }
        return super.onCreateDialog(id, args);
    }

    /**
     * Returning false keeps the options menu from being displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // The credentials item opens the fleet validation dialog without arguments. Other ids fall
        // through to the base implementation.
        if (item.getItemId() == MENU_DEV_CREDENTIALS) {
            showDialog(DIALOG_VALIDATION_FOR_FLEET_USER);
            return true;
        }
        final Intent intent = new Intent(this, LocationService.class);
        switch (item.getItemId()) {
            case MENU_DEV_START_SERVICE:
                break;
            case MENU_DEV_STOP_SERVICE:
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Runs before every showing of a managed dialog and fills in the per-show values from args.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog, final Bundle args) {

        switch (id) {

            // For the fleet validation dialog, the message entry holds the email.
            case DIALOG_VALIDATION_FOR_FLEET_USER:
                ((ValidationDialog) dialog).setEmail(args.getString("ecodrive.dialog.message"));
                break;

            // Matches onCreateDialog: the base class prepares this dialog as id 100, so the
            // message in args is applied.
            case DIALOG_LOGIN_ERROR:
                super.onPrepareDialog(100, dialog, args);
                break;

            // The token from performGetUser goes to the dialog. Tapping it shows dialog 100 with
            // that token as its message.
            case DIALOG_VALIDATION_FOR_RETAIL_USER:
                ValidationDialog temp = (ValidationDialog) dialog;
                temp.setToken(args.getString("ecodrive.dialog.message"));
                temp.setListener(new ValidationDialogListener() {

                    @Override
                    public void onTapValidationDialog(String authToken) {
                        Bundle args = new Bundle();
                        args.putString("ecodrive.dialog.message", authToken);
                        showDialog(100, args);
                    }
                });
                break;
        }
        // The base class is called again with the original id in every case, including after the
        // id 100 delegation above.
        super.onPrepareDialog(id, dialog, args);

    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        // State is read before super, so the progress dialog is rebuilt from the saved flags.
        getState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {

        super.onResume();

    }

    /**
     * Writes the progress keys that getState reads, plus the validation and car configuration
     * dialog flags.
     */
    @Override
    protected void onSaveInstanceState(final Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
        if (this.validationDialog != null) {
            savedInstanceState.putBoolean(SHOWING_VALIDATION, this.validationDialog.isShowing());
        } else {
            savedInstanceState.putBoolean(SHOWING_VALIDATION, false);
        }
        savedInstanceState.putBoolean(PROGRESS_DIALOG_CAR_CONFIGURATION_SHOWING,
                showingProgressDialogCarConfiguration);
        savedInstanceState.putBoolean("progress.shown", progressShown);

        // -1 marks a progress dialog without a message id; getState turns it back into
        // showProgress(null).
        if (idProgressBarMessage == null) {
            savedInstanceState.putInt("progress.message", -1);
        } else {
            savedInstanceState.putInt("progress.message", idProgressBarMessage);
        }

    }

    /**
     * Public setter for the car configuration progress flag saved in onSaveInstanceState.
     */
    public void showingProgressDialog(final boolean value) {
        showingProgressDialogCarConfiguration = value;
    }


    /**
     * Same social flow with the Twitter URL key.
     */
    public void twitterlogin(final View view) {
        LoginDataInterface.getInstance().setLoginTypeSocial(true);
        if (new ConnectivityChecker(Login.this).isDataConnectionAvailable()) {
            final Intent intent = new Intent(Login.this, WebViewActivity.class);
            intent.putExtra("url", com.selledor.ecodrive.utils.Configuration.getInstance().getUrl(
                    "federationSocialLoginTwitter"));
            startActivityForResult(intent, 0);
        } else {
            showConnectionNotAvailableMessage();
        }
    }

    /**
     * Same social flow with the Yahoo URL key.
     */
    public void yahooLogin(final View view) {
        LoginDataInterface.getInstance().setLoginTypeSocial(true);
        if (new ConnectivityChecker(Login.this).isDataConnectionAvailable()) {
            final Intent intent = new Intent(Login.this, WebViewActivity.class);
            intent.putExtra("url", com.selledor.ecodrive.utils.Configuration.getInstance().getUrl(
                    "federationSocialLoginYahoo"));
            startActivityForResult(intent, 0);
        } else {
            showConnectionNotAvailableMessage();
        }

    }



}
