/*
 * Holds the splash screen while runtime permissions are settled, then opens MainActivity after a
 * delay of about three seconds. On Android 6.0 and later onCreate starts
 * requestRequiredPermissions. While a preference flag shows background location was never asked
 * for, it first runs a dialog, a foreground-location request and then a background-location
 * request. After that it requests any missing basic and location permissions in one batch.
 * onRequestPermissionsResult moves between these steps by request code, and readyToProceed lets
 * onResume repeat the timed navigation.
 */
package com.torlelor.uconnectmobile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.torlelor.uconnectmobile.dialogs.DialogHelper;
import com.torlelor.uconnectmobile.support.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Splash screen that asks for the required permissions before opening {@link MainActivity}.
 */
public class SplashScreen extends Activity {
    /**
     * Delay in milliseconds passed to postDelayed in goToMain; the real wait also depends on when
     * the main looper runs the task.
     */
    private int splashDelayMs = 3000;       // how long to show the splash screen (approximately)

    /**
     * Requested together with locationPermissions under PERMISSIONS_REQUEST_CODE. Only entries not
     * yet granted are sent, so the grant results match that shorter list, not this array.
     */
    private static final String[] basicPermissions = new String[] {

                                                                    Manifest.permission.READ_CALL_LOG,
                                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                    Manifest.permission.READ_CALENDAR,
                                                                    Manifest.permission.READ_CONTACTS,
                                                                    Manifest.permission.WRITE_CONTACTS,
                                                                    Manifest.permission.EXPAND_STATUS_BAR,
                                                                    Manifest.permission.READ_PHONE_STATE,
                                                                    Manifest.permission.PROCESS_OUTGOING_CALLS};
    /**
     * Both must be granted before background location is requested; the batch request also adds
     * any that are missing.
     */
    protected static final String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Stops startPermissionCheck from starting a second request flow; only goToMain clears it.
     */
    private boolean navigating = false;
    private final Handler handler = new Handler();
    /**
     * Set when permissions no longer block startup: always below Android 6.0, or after the batch
     * request is fully granted. onResume then re-posts the navigation.
     */
    private boolean readyToProceed;
    /**
     * Request codes route each result to its step in onRequestPermissionsResult; they only need to
     * differ from each other.
     */
    private final static int PERMISSIONS_REQUEST_CODE = 1001;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1002;
    private static final int BACKGROUND_ACCESS_REQ_CODE = 7190;


    /**
     * Returns false at the first of the two location permissions not granted, and true only when
     * both are.
     */
    private boolean hasLocationPermissions() {
        for (String permission : locationPermissions) {
            if (ContextCompat.checkSelfPermission( this, permission ) != PackageManager.PERMISSION_GRANTED ) {
                return false;
            }
        }
        return true;
    }

    private boolean needsBackgroundLocation() {
        // True only when the stored flag is unset, the device runs Android 10 or later, and the
        // permission is missing. The SDK check comes before the Activity checkSelfPermission,
        // which exists only from API 23. The flag is written after the background request returns,
        // whatever the answer, so once stored this flow is not repeated.
        return !PreferenceManager.getDefaultSharedPreferences( this ).getBoolean( "backgroundLocationAlreadyRequested", false ) &&
               Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
               checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }

    // opens the main screen after the splash delay
    private void goToMain() {
        // Clears navigating and drops any pending task first. A second call, for example from
        // onRequestPermissionsResult and then onResume, restarts the single timer instead of
        // opening MainActivity twice.
        navigating = false;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The intent first used to navigate to the next screen
                Intent lobbyIntent = new Intent(SplashScreen.this, MainActivity.class);
                // start the next screen without a transition animation
                lobbyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(lobbyIntent);
                // prevent fade transition animation
                overridePendingTransition(0, 0);
                // Finishing removes the splash from the back stack, so back from MainActivity does
                // not return here.
                finish();
            }
        }, splashDelayMs);
    }

    public void startPermissionCheck() {
        // A repeat call while a flow is running is ignored.
        if (navigating) {
            return;
        }
        navigating = true;
        requestRequiredPermissions();
    }

    /**
     * Initialize the activity
     *
     * @param savedInstanceState - the saved state of the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AppLogger.logDebug("SplashScreen", "onCreate");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        // Runtime permissions exist only from Android 6.0; below that they are granted at install,
        // so the screen just waits for onResume to navigate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startPermissionCheck();
        } else {
            readyToProceed = true;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                // The platform can deliver empty results when a request is cancelled; nothing
                // happens then and navigating stays true.
                if (grantResults.length > 0) {
                    // If not all permissions granted
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            // The first denied permission shows a blocking dialog and returns
                            // without navigating. OK opens this app's details page in system
                            // settings and closes the splash; Cancel only closes it.
                            new AlertDialog.Builder(this)
                                    .setTitle(R.string.required_permission_title)
                                    .setMessage(R.string.required_permission_message)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface lDialog, int i) {
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            // The package URI picks this app's own entry on the
                                            // details page.
                                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            // NO_HISTORY keeps the settings page out of the back
                                            // stack once the user leaves it.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface lDialog, int i) {
                                            SplashScreen.this.finish();
                                        }
                                    })
                                    .create()
                                    .show();
                            return;
                        }
                    }

                    readyToProceed = true;
                    goToMain();
                }
                break;
            case LOCATION_PERMISSION_REQUEST_CODE:
                // allPermissionsGranted shows the denial dialog itself when it returns false, so
                // only a full grant goes on to the background request.
                if (allPermissionsGranted(grantResults)) {
                    // Background location is asked for only after both foreground location
                    // permissions are held.
                    ActivityCompat.requestPermissions( this,
                            new String[]{
                                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                            }, BACKGROUND_ACCESS_REQ_CODE);
                }
                break;
            case BACKGROUND_ACCESS_REQ_CODE:
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( this );
                SharedPreferences.Editor editor = prefs.edit();
                // Recorded regardless of the answer, so needsBackgroundLocation turns false and
                // the next call goes on to the batch request.
                editor.putBoolean( "backgroundLocationAlreadyRequested", true );
                editor.apply();
                requestRequiredPermissions();
                break;
        }
    }

    /**
     * Activity specific implementation of the onResume framework method.
     *
     * Proceeds to the main screen when the permissions are already settled.
     */
    @Override
    protected void onResume() {
        AppLogger.logDebug("SplashScreen", "onResume");

        super.onResume();
        // Navigation is re-posted on each resume once permissions are settled; goToMain cancels
        // the earlier timer.
        if (readyToProceed) {
            goToMain();
        }
    }

    /**
     * Ignore the back button.
     */
    @Override
    public void onBackPressed() {
        // Ignore back since we are on the Splash Screen
    }

    /**
     * While needsBackgroundLocation holds, an explanation dialog is shown and its dismissal starts
     * the location requests. Otherwise missing permissions are requested together, or goToMain
     * runs at once when none are missing.
     */
    protected void requestRequiredPermissions() {
        if( needsBackgroundLocation() ) {
            AlertDialog dialog = DialogHelper.createSingleButtonDialog(this, getString(R.string.Loc_Perm_01),
                    getString(R.string.Loc_Perm_02), getString(R.string.Loc_Perm_03),
                    new DialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
            // Requesting from the dismiss listener covers every way the dialog closes, not only
            // the positive button.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!hasLocationPermissions()) {
                        // Its result comes back under LOCATION_PERMISSION_REQUEST_CODE and leads
                        // on to the background request.
                        ActivityCompat.requestPermissions(SplashScreen.this, locationPermissions, LOCATION_PERMISSION_REQUEST_CODE);
                    } else {
                        ActivityCompat.requestPermissions(SplashScreen.this, new String[]{
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                        }, BACKGROUND_ACCESS_REQ_CODE);
                    }

                }
            });
            dialog.show();
        } else {
            // Example: with READ_CONTACTS and ACCESS_COARSE_LOCATION missing, the request holds
            // those two entries in that order, basic ones before location.
            List<String> missingPermissions = new ArrayList<>();
            for (String basicPermission : basicPermissions) {
                if (ContextCompat.checkSelfPermission(this, basicPermission) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(basicPermission);
                }
            }
            for (String locationPermission : locationPermissions) {
                if (ContextCompat.checkSelfPermission(this, locationPermission) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(locationPermission);
                }
            }
            if (missingPermissions.size() > 0) {
                ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), PERMISSIONS_REQUEST_CODE);
            }
            else {
                goToMain();
            }
        }

    }

    /**
     * Returns false for an empty array or at the first denied entry, and true only when every
     * result is granted. The denied case also shows the settings-or-close dialog, so this call is
     * not a side-effect-free check.
     */
    protected boolean allPermissionsGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                AlertDialog dialog = DialogHelper.createTwoButtonDialog(this, getString(R.string.required_permission_title),
                        getString(R.string.required_permission_message),"OK", new DialogHelper.PositiveClickListener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                startActivity(intent);
                                finish();
                            }
                        }, "Cancel", new DialogHelper.NegativeClickListener() {
                            @Override
                            public void onNegative(DialogInterface dialog) {
                                finish();
                            }
                        });

                dialog.show();
                return false;
            }
        }
        return true;

    }
}
