package com.torlelor.uconnectmobile.carservice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.toolbox.LocalStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Helpers of the job tests: the phone's position, waiting on the app's threads, the fragment on screen. */
public final class JobTestSupport {

    private JobTestSupport() {
    }

    /** Grants fine location and makes the GPS provider report a fresh fix at the given point. */
    public static void placePhoneAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    /** Runs the main looper until the condition holds (network answers and background threads post to it). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * DraleLixControl is made once per process and keeps the application of the test that made it (a new one
     * would register a second device with the car stack): its find-car store and location service are pointed
     * at this test's application.
     */
    public static void bindCarControlToThisApp() {
        Application app = RuntimeEnvironment.getApplication();
        setCarControlField("autoSavePrefs", LocalStorage.createFindCarStorage(app));
        setCarControlField("locationManager", app.getSystemService(LocationManager.class));
    }

    private static void setCarControlField(String name, Object value) {
        try {
            java.lang.reflect.Field field = DraleLixControl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(DraleLixControl.getInstance(), value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the view and lets the main looper run what the tap posted (dialog buttons, fragment transactions). */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity.findViewById(id));
    }

    /** The company of the contact the activity saved (its batch to the contacts provider); null if none. */
    public static String savedCompany(Activity activity) {
        ContentProviderResult[] rawContact = {new ContentProviderResult(Uri.parse("content://com.android.contacts/raw_contacts/1"))};
        String company = null;
        for (ContentProviderOperation op : shadowOf(activity.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY)) {
            ContentValues row = op.resolveValueBackReferences(rawContact, 1);
            if (Organization.CONTENT_ITEM_TYPE.equals(row.getAsString(ContactsContract.Data.MIMETYPE))) {
                company = row.getAsString(Organization.COMPANY);
            }
        }
        return company;
    }

    public static Fragment shown(FragmentActivity activity, int containerId) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    /** Forward geocoding for the tests: Robolectric's Geocoder shadow answers only the asynchronous lookup. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            if (name.toLowerCase(Locale.ROOT).startsWith("milan")) {
                Address milan = new Address(Locale.ITALY);
                milan.setAddressLine(0, "Milano");
                milan.setAddressLine(1, "Lombardia");
                milan.setLatitude(45.4642);
                milan.setLongitude(9.1900);
                found.add(milan);
            }
            return found;
        }
    }
}
