/*
 * Drives the splash screen in Robolectric along its two paths: with every permission granted it
 * opens the main screen after a timed wait, and with none granted it asks in steps and ends on a
 * settings-or-close dialog. Permission answers are delivered by calling the activity's callback
 * directly through answer, which clears the activity's request flag first. Started activities are
 * read from the activity's queue or, through nextStarted, from the application's queue.
 */
package com.torlelor.uconnectmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/**
 * Robolectric runs the activities, the main looper and the package manager on the JVM, so time
 * advances only when the test idles the looper.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * Short names for the values that fill the result arrays given to onRequestPermissionsResult.
     */
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    @Test
    public void withPermissionsGrantedTheSplashOpensMainByItsTimerAndMainOffersBothModes() throws Exception {
        // The permissions the manifest requests, read back from the package manager, so the grant
        // covers whatever the app asks for.
        String[] requested = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // With all of them granted, the splash has nothing to ask and goes straight to its timed
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(requested);

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Idling 2.9 s and then 0.2 s more brackets the start: nothing is started by 2900 ms of
        // looper time, and MainActivity is started by 3100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // MainActivity is built from the splash's own intent, so it sees the extras the splash put
        // in.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Gives the main screen time on the looper before its buttons are checked as enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.findViewById(R.id.button_off_board).isEnabled());
        activity.findViewById(R.id.button_off_board).performClick();
        // The click is started from MainActivity, so the start is read from the application-wide
        // queue rather than from the splash's.
        assertEquals(OffBoardActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.button_on_board).performClick();
        assertEquals(OnBoardActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Explanation, fine/coarse, background once, then the basic set; a denial there blocks the app. */
    @Test
    public void permissionFlowEndsOnADenialWithTheSettingsOrCloseDialog() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Dismissing the explanation dialog is what moves the splash on to its first request.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Runs the dismiss handling queued on the main looper, which makes the request.
        shadowOf(Looper.getMainLooper()).idle();
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Arrays.asList(SplashScreen.locationPermissions), Arrays.asList(request.requestedPermissions));

        // answer only delivers the callback, so the grant is also recorded in the shadow
        // application for the splash's later permission checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SplashScreen.locationPermissions);
        answer(splash, request, new int[] {GRANTED, GRANTED});
        request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, request.requestedPermissions[0]);

        // Denying background location is not fatal; the splash stores that it has asked once and
        // moves on to the basic set.
        answer(splash, request, new int[] {DENIED});
        assertTrue(PreferenceManager.getDefaultSharedPreferences(splash).getBoolean("backgroundLocationAlreadyRequested", false));
        request = shadowOf(splash).getLastRequestedPermission();
        // The basic set has eight entries and leaves out the location permissions already granted.
        assertEquals(8, request.requestedPermissions.length);
        assertFalse(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so only index 3 is a denial.
        int[] results = new int[8];
        results[3] = DENIED;
        answer(splash, request, results);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.required_permission_title), shadowOf(dialog).getTitle().toString());
        // Empties the splash's queue of earlier starts, so the next read returns only what the
        // dialog button starts.
        while (shadowOf(splash).getNextStartedActivity() != null) {
            // the system's permission prompts
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is opened for this app through a package: URI.
        assertEquals("package:" + splash.getPackageName(), settings.getDataString());
        assertTrue(splash.isFinishing());
        // After finishing, four more seconds of looper time start nothing, so the splash's timer
        // does not open the main screen after a denial.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Answers the request as the system does, which also ends the request in flight. */
    private static void answer(SplashScreen splash, PermissionsRequest request, int[] results) {
        // Clears the private flag the activity sets while a request is open, so the splash's next
        // requestPermissions call is made rather than refused.
        ReflectionHelpers.setField(splash, "mHasCurrentPermissionsRequest", false);
        // The request's own code and permission list are passed back, so the splash matches the
        // answer to the request it made.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static Intent nextStarted() {
        // Reads the application-wide queue of started activities, which also holds the starts made
        // from activities other than the splash.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
