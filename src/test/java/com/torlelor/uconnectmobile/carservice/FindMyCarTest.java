/*
 * Drives the find-my-car screen through Robolectric. A simulated GPS fix moves the screen's pin,
 * and a click on the pin's info window stores the car position in the find-car storage. A later
 * fix yields the distance text and the walking-directions intent. The last test stores a position
 * through the car control's autosave instead of the screen, then checks that a reopened screen
 * shows it. Location updates and dialog clicks reach the screen as posted tasks, so each step
 * idles the main looper before its assertions.
 */
package com.torlelor.uconnectmobile.carservice;

import static com.torlelor.uconnectmobile.carservice.JobTestSupport.tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.torlelor.uconnectmobile.FindMyCarActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.toolbox.LocalStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Find my car: save the position from the pin, distance and walking directions, autosave on disconnect. */
@RunWith(RobolectricTestRunner.class)
public class FindMyCarTest {

    /** The map stand-in draws nothing to tap: the test reaches the screen's pin and info window through its fields. */
    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at fields declared by the activity's own class, not by its
        // superclasses, so a renamed or inherited field fails here with NoSuchFieldException.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Unlike placePhoneAt, this neither grants permission nor enables the provider. It only
     * delivers a fix with 10 m accuracy and the current time, then idles so the location listeners
     * run before the next assertion.
     */
    private static void moveTo(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savesTheCarFromThePinAndWalksBackToIt() throws Exception {
        JobTestSupport.placePhoneAt(45.0677, 7.6825);
        FindMyCarActivity activity = Robolectric.setupActivity(FindMyCarActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // With no car position saved yet, the find button starts disabled.
        assertFalse(activity.findViewById(R.id.button_find).isEnabled());

        moveTo(45.0677, 7.6825);
        // The position is stored on the info-window click itself, before the confirmation dialog
        // is answered; the OK tap then enables the find button.
        activity.onInfoWindowClick((Marker) field(activity, "pinMarker"));
        LocalStorage findCar = LocalStorage.createFindCarStorage(activity);
        assertEquals(45.0677, findCar.getDouble("KEY_LATITUDE"), 1e-9);
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(confirm.findViewById(R.id.btn_ok));
        assertTrue(activity.findViewById(R.id.button_find).isEnabled());

        moveTo(45.0767, 7.6825);
        // 45.0767 − 45.0677 = 0.009 degrees of latitude at the same longitude, about 0.009 × 111.2
        // km ≈ 1.00 km, shown with two decimals.
        assertEquals("1.00km", ((TextView) field(activity, "distanceText")).getText().toString());
        tap(activity, R.id.button_find);
        Intent walk = shadowOf(activity).getNextStartedActivity();
        // saddr is the phone's latest fix and daddr the saved car position.
        assertEquals("http://maps.google.com/maps?saddr=45.0767,7.6825&daddr=45.0677,7.6825&mode=walking", walk.getDataString());
        assertEquals("com.google.android.apps.maps", walk.getComponent().getPackageName());
    }

    @Test
    public void allowingLocationAtTheFirstOpenBringsThePinToThePhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        FindMyCarActivity activity = Robolectric.setupActivity(FindMyCarActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // the screen asks for location; the user allows it
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});

        moveTo(45.0677, 7.6825);
        // The pin follows the granted location: its latitude equals the fix sent just before.
        assertEquals(45.0677, ((Marker) field(activity, "pinMarker")).getPosition().latitude, 1e-9);
    }

    @Test
    public void theAutosaveSwitchMakesADisconnectSaveThePosition() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobTestSupport.placePhoneAt(45.0677, 7.6825);
        FindMyCarActivity activity = Robolectric.setupActivity(FindMyCarActivity.class);
        tap(activity, R.id.autosave_switch);
        // Finishing the screen leaves the switch choice stored, so the save below goes through the
        // car control alone.
        activity.finish();

        moveTo(45.07, 7.68);
        // Without this, the singleton would write to the storage and location service of the
        // application of whichever test first created it.
        JobTestSupport.bindCarControlToThisApp();
        DraleLixControl.getInstance().autoSaveCarLocation();
        LocalStorage findCar = LocalStorage.createFindCarStorage(app);
        assertEquals(45.07, findCar.getDouble("KEY_LATITUDE"), 1e-9);
        String saved = findCar.getString("KEY_SAVED_DATE");
        // The stored date must be two digits each for the three slash-separated fields, then a
        // space, dash and space, then two-digit hour and minute.
        assertTrue(saved, saved.matches("\\d\\d/\\d\\d/\\d\\d - \\d\\d:\\d\\d"));

        activity = Robolectric.setupActivity(FindMyCarActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.button_find).isEnabled());
        Marker car = (Marker) field(activity, "carMarker");
        // A reopened screen with a stored position puts the car marker there with its info window
        // open, and keeps the stored date string unchanged.
        assertTrue(car.isInfoWindowShown());
        assertEquals(45.07, car.getPosition().latitude, 1e-9);
        assertEquals(saved, field(activity, "savedDate"));
    }
}
