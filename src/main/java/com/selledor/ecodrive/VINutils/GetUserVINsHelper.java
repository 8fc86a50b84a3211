/*
 * Fetches the signed-in user's type and associated vehicles from the backend, copies them into the
 * shared LoginDataInterface session, and then tells registered observers that the fetch has ended.
 * One lazily created instance owns at most one in-flight Request, and the static entry points
 * forward to it. The instance is also the RequestListener, so the cancel or finish callback clears
 * the request and notifies observers. Most failures, and vehicles still waiting for trial
 * activation, schedule another fetch after sixty seconds. A successful fetch may also choose a
 * default VIN and persist it.
 */
package com.selledor.ecodrive.VINutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import com.selledor.ecodrive.R;
import com.selledor.ecodrive.ServiceHandler.LoginDataInterface;
import com.selledor.ecodrive.httpLib.CustomResponse;
import com.selledor.ecodrive.httpLib.Request;
import com.selledor.ecodrive.httpLib.RequestListener;
import com.selledor.ecodrive.httpLib.UCHeader;
import com.selledor.ecodrive.securestore.CipherDBHandler;
import com.selledor.ecodrive.utils.ApplicationContextProvider;
import com.selledor.ecodrive.utils.Configuration;
import com.selledor.ecodrive.utils.Functions;
import com.selledor.ecodrive.utils.MessageUtility;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserVINsHelper extends Observable implements RequestListener {
    /**
     * Created on first use by getHelper and never cleared here, so every static call shares the
     * same observers, request and finished flag.
     */
    private static GetUserVINsHelper sharedInstance;

    public static int STATUS_AUTHORIZATION_FAILS = 2;
    public static int STATUS_GENERAL_ERROR = 3;
    public static int STATUS_CANCELLED = 1;

    /**
     * Non-null from the moment a request starts until onRequestCancelled or onRequestFinished
     * runs. It also guards against starting a second fetch.
     */
    private Request vinRequest;
    /**
     * Set once a 200 reply parses as JSON, whatever its resultStatus; only reset() clears it.
     */
    private boolean vinRequestFinished = false;

    /**
     * Static flag that stops a second session-expired dialog from opening while one is showing. It
     * is cleared when that dialog's button is pressed.
     */
    private static boolean performLogout = false;

    /**
     * Observers get update with a null argument after every finish or cancel, so they must read
     * the results from LoginDataInterface.
     */
    public static void addNewObserver(Observer observer){
        getHelper().addObserver(observer);
    }

    private static GetUserVINsHelper getHelper(){
        if(sharedInstance == null){
            sharedInstance = new GetUserVINsHelper();
        }
        return sharedInstance;
    }

    public static void getUserAndAssociatedVINs(){
        getHelper()._getUserAndAssociatedVINs();
    }

    /**
     * Becomes true after a parsed 200 reply and stays true across later fetches until reset() is
     * called.
     */
    public static boolean requestIsFinished(){
        return getHelper().vinRequestFinished;
    }

    /**
     * Reports that a request is outstanding, not that it succeeded.
     */
    public static boolean requestIsLoading(){
        return getHelper().vinRequest != null;
    }

    /**
     * Only lowers the finished flag; a request in flight is neither cancelled nor affected.
     */
    public static void reset(){
        getHelper().vinRequestFinished = false;
    }

    /**
     * The Handler binds to the calling thread's Looper, so this must run on a thread that has one.
     * After 60000 ms (one minute) it fetches again, but only if the app is in the foreground at
     * that moment. If it is not, no further retry is queued, and polling stops until something
     * calls getUserAndAssociatedVINs again.
     */
    private void retryWithDelay() {
        Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                if (ApplicationContextProvider.ApplicationIsForeground)
                    GetUserVINsHelper.getUserAndAssociatedVINs();
            }
        };

        handler.postDelayed(r, 60000);
    }

    /**
     * Does nothing while a request is outstanding, which also absorbs retries that fire during a
     * fetch. When the fiat id is non-empty, it builds a POST that carries the id both as the "id"
     * body field and as the x-fiat_id header, along with the bearer token, and starts it on the
     * thread pool. When the id is empty, the debug lines still run but nothing is sent, no
     * callback follows and observers are not notified.
     */
    public void _getUserAndAssociatedVINs(){
        if(vinRequest == null){
            String fiatId = LoginDataInterface.getInstance().getFiatId();

            // The token is prefixed here, and the debug output below prints a placeholder instead
            // of it.
            String accessToken = "Bearer " + LoginDataInterface.getInstance().getAccessToken();
            MessageUtility.inlineDebug("VIN_ASSOCIATION", "######## START GET USER VINS");
            MessageUtility.inlineDebug("VIN_ASSOCIATION",
                    "URL:" + Configuration.getInstance().getUrl("getUserAndAssociatedVins"));
            MessageUtility.inlineDebug("VIN_ASSOCIATION", "HEADERS:");
            MessageUtility.inlineDebug("VIN_ASSOCIATION", "x-fiat_id: " + fiatId);
            MessageUtility.inlineDebug("VIN_ASSOCIATION", "Authorization: Bearer <hidden>");
            MessageUtility.inlineDebug("VIN_ASSOCIATION", "PARAMS:");
            MessageUtility.inlineDebug("VIN_ASSOCIATION", "id: " + fiatId);
            MessageUtility.inlineDebug("VIN_ASSOCIATION", "#####################################");
            if (!Functions.stringIsNullOrEmpty(LoginDataInterface.getInstance().getFiatId())) {
                vinRequest = new Request(this, null).jsonPost(Configuration.getInstance().getUrl("getUserAndAssociatedVins"),
                        "id", fiatId);
                vinRequest.setHeaders(new UCHeader[]{
                        new UCHeader("Authorization", accessToken),
                        new UCHeader("x-fiat_id", fiatId)});

                vinRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    @Override
    public void onRequestCancelled() {
        // The request is cleared before notifying, so an observer can start a new fetch from its
        // update callback.
        vinRequest = null;
        setChanged();
        notifyObservers();
    }

    @Override
    public void onRequestFinished(CustomResponse response) {
        MessageUtility.inlineDebug("VIN_ASSOCIATION", "######## RESPONSE GET_USER_AND_VINS");
        MessageUtility.inlineDebug("VIN_ASSOCIATION", response.getBody());
        MessageUtility.inlineDebug("VIN_ASSOCIATION", "statusLine: " + response.getStatusLine());
        MessageUtility.inlineDebug("VIN_ASSOCIATION", "status: " + response.getStatusCode());
        MessageUtility.inlineDebug("VIN_ASSOCIATION", "#####################################");

        // Stays empty unless the first array entry yields a usable VIN; only that VIN can become
        // the fallback default below.
        String firstVIN = "";
        if (response.getStatusCode() == 200) {
            JSONObject responseJSON = null;
            try {
                responseJSON = new JSONObject(response.getBody());
            } catch (JSONException e) {
                //Impossible to convert response body to json object
            }

            if (responseJSON != null) {
                // Defaults to 1, so a missing or malformed resultStatus counts as a failure:
                // session data is left untouched and no retry is scheduled.
                int status = 1;
                try {
                    status = responseJSON.getJSONObject("resultStatus").getInt("status");

                } catch (JSONException e) {
                    //Missing result status, keep the error default
                }

                // Set before the status check, so a parsed reply with a nonzero status still
                // counts as finished.
                vinRequestFinished = true;

                if (status == 0) {
                    // Used when the reply omits userType.
                    int userType = 2;
                    try {
                        userType = responseJSON.getInt("userType");
                    } catch (JSONException e) {
                        //Missing user type, keep the default
                    }

                    JSONArray vinList = null;
                    try {
                        vinList = responseJSON.getJSONArray("associatedVins");
                    } catch (JSONException e) {
                        //No associated VIN list
                    }

                    LoginDataInterface.getInstance().userType = userType;

                    // The old list is cleared only when the reply carries an associatedVins array.
                    // A missing array leaves the previous vehicles in place, while an empty array
                    // empties the list.
                    if (vinList != null && LoginDataInterface.getInstance().associatedVINS != null)
                        LoginDataInterface.getInstance().associatedVINS.clear();

                    if (vinList != null && vinList.length() > 0) {
                        for (int i = 0; i < vinList.length(); i++) {
                            JSONObject vinobj = null;
                            try {
                                vinobj = vinList.getJSONObject(i);
                            } catch (JSONException e) {
                                //Entry is not a json object, skip it
                            }

                            if (vinobj != null) {
                                VINObject worldWideVINobject;

                                String vinString = null;
                                int hasActiveTrial = 0;
                                int hasActiveSubsription = 0;
                                int trialAvailable = 0;
                                String brandCode = null;
                                String brandDescription = null;
                                int modelType = 0;
                                String modelDescription = null;
                                int modelYear = 0;
                                String nickname = null;

                                // Fields are read in this fixed order inside one try, so the first
                                // missing key stops the rest. For example, if trialAvailable is
                                // absent, vin, hasActiveTrial and hasActiveSubscription are kept,
                                // while trialAvailable and the brand, model and nickname fields
                                // keep 0 or null.
                                try {
                                    vinString = vinobj.getString("vin");
                                    hasActiveTrial = vinobj.getInt("hasActiveTrial");
                                    hasActiveSubsription = vinobj.getInt("hasActiveSubscription");
                                    trialAvailable = vinobj.getInt("trialAvailable");
                                    brandCode = vinobj.getString("brandCode");
                                    brandDescription = vinobj.getString("brandDescription");
                                    modelType = vinobj.getInt("modelType");
                                    modelDescription = vinobj.getString("modelDescription");
                                    modelYear = vinobj.getInt("modelYear");
                                    nickname = vinobj.getString("nickname");
                                } catch (JSONException e) {
                                    //Fields from the first missing one on keep their defaults
                                }

                                // Entries without a vin string are skipped entirely.
                                if (!Functions.stringIsNullOrEmpty(vinString)) {
                                    worldWideVINobject = new VINObject(vinString, hasActiveTrial,
                                            hasActiveSubsription, trialAvailable,
                                            brandCode, brandDescription,
                                            modelType, modelDescription,
                                            modelYear);
                                    worldWideVINobject.printVINdetails();
                                    // The nickname is set after construction because the
                                    // constructor does not take it.
                                    worldWideVINobject.setNickname(nickname);
                                    LoginDataInterface.getInstance().associatedVINS.add(worldWideVINobject);

                                    // If neither trial nor subscription is active and the VIN is
                                    // marked as awaiting trial activation for this user, the fetch
                                    // is repeated in a minute. Once either is active, the mark is
                                    // cleared, after a confirmation dialog if the VIN was waiting.
                                    // For example, trial 0, subscription 0 and waiting true
                                    // schedule a retry; trial 1 and waiting true show the dialog
                                    // and clear the mark.
                                    if (hasActiveTrial == 0 && hasActiveSubsription == 0) {
                                        if (LoginDataInterface.getInstance().vinIsWaitingForTrialActivation(vinString,
                                                LoginDataInterface.getInstance().getUsername()))
                                            retryWithDelay();
                                    } else {
                                        if (LoginDataInterface.getInstance().vinIsWaitingForTrialActivation(vinString,
                                                LoginDataInterface.getInstance().getUsername())) {
                                            Context mLastActivity = ApplicationContextProvider.lastActivityResumed;
                                            if (mLastActivity != null) {
                                                // The dialog is shown only when a resumed activity
                                                // exists. It is not cancellable, so only its button
                                                // closes it.
                                                AlertDialog.Builder trialAlert = new AlertDialog.Builder(mLastActivity);
                                                trialAlert.setMessage(mLastActivity.getString(R.string.ecodrive_trial_activated_message));
                                                trialAlert.setCancelable(false);
                                                trialAlert.setTitle(mLastActivity.getString(R.string.ecodrive_trial_activated_title));
                                                trialAlert.setPositiveButton(mLastActivity.getString(R.string.ecodrive_CREATE_USER_030), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // On confirmation, passes the current default VIN
                                                        // back to setDefaultVIN.
                                                        LoginDataInterface.getInstance().setDefaultVIN(LoginDataInterface.getInstance().getDefaultVIN());
                                                    }
                                                });
                                                trialAlert.create().show();
                                            }
                                        }
                                        LoginDataInterface.getInstance().setVinWaitsForTrialActivation(vinString,
                                                LoginDataInterface.getInstance().getUsername(), false);
                                    }

                                    // Uses the loop index, so a skipped first entry leaves
                                    // firstVIN empty even when later entries are valid.
                                    if (i == 0)
                                        firstVIN = vinString;
                                }
                            }
                        }
                    }
                }
            }else {
                // A 200 body that is not JSON is fetched again in a minute.
                retryWithDelay();
            }
        } else {
            // An unrecognised fiat id schedules no retry. Instead, a non-cancellable dialog asks
            // the user to log in again, and its button logs out. If no activity is resumed, or a
            // dialog is already open, nothing is shown.
            if (response.getBody().contains("FIAT_ID not recognized")) {
                Activity lastActivity = ApplicationContextProvider.lastActivityResumed;
                if(lastActivity != null && !performLogout){
                    performLogout = true;
                    new android.app.AlertDialog.Builder(lastActivity)
                            .setTitle("Session Expired")
                            .setMessage("Your session is expired. Please, log-in on Uconnect")
                            .setNegativeButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ApplicationContextProvider.performLogout();
                                    performLogout = false;
                                }
                            }).show().setCancelable(false);
                }
            } else {
                // Any other non-200 status is fetched again in a minute.
                retryWithDelay();
            }
        }

        // Falls back to the first returned VIN only when no default is set or getVIN no longer
        // finds the stored default. The CipherDBHandler store is updated only when it already
        // holds user data rows.
        if(!Functions.stringIsNullOrEmpty(firstVIN)) {
            if(Functions.stringIsNullOrEmpty(LoginDataInterface.getInstance().getDefaultVIN()) ||
                    LoginDataInterface.getInstance().getVIN(LoginDataInterface.getInstance().getDefaultVIN()) == null) {
                LoginDataInterface.getInstance().setDefaultVIN(firstVIN);
                if(CipherDBHandler.getInstance().getUserDataCount() > 0) {
                    CipherDBHandler.getInstance().updateDefaultVIN(firstVIN);
                }
            }
        }

        // Runs on every finish path, including the logout and retry paths, so the next fetch is
        // unblocked and observers always hear that the fetch ended.
        vinRequest = null;
        setChanged();
        notifyObservers();
    }
}
