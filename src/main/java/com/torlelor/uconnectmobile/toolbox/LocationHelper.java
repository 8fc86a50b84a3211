/*
 * Runs a one-shot location lookup. initializeInBackground posts locate to the main handler, which
 * checks permission and the enabled providers, then either finishes with a fresh last known fix or
 * subscribes every provider and arms the timeout. finish ends each attempt that does not open the
 * settings screen: it cancels the timeout, unregisters updates and delivers the result to a
 * snapshot of the callbacks. activity, locationManager and lastKnown carry state from locate to
 * the later update, timeout or settings result.
 */
package com.torlelor.uconnectmobile.toolbox;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.torlelor.uconnectmobile.support.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the phone's current location once and hands it to the registered callbacks on the main
 * thread. A recent last known fix is used at once; otherwise one update is awaited for up to 15
 * s, after which an older fix is used. Callbacks get null when there is no permission, no
 * enabled provider or no fix at all.
 */
public class LocationHelper {

    /**
     * Request code that lets onActivityResult recognise the return from the location settings
     * screen.
     */
    private static final int REQUEST_LOCATION_SETTINGS = 7301;
    /**
     * Ten minutes: a last known fix younger than this is delivered without waiting for updates.
     */
    private static final long MAX_FIX_AGE_MS = 10 * 60 * 1000;
    private static final long TIMEOUT_MS = 15000;

    public interface LocationUpdateCallback {
        void onLocationReceived(Location location);
    }

    /**
     * Every access is synchronized on the list itself; addListener rejects duplicates.
     */
    private final List<LocationUpdateCallback> callbacks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    private Activity activity;
    private boolean settingsShown;
    /**
     * Newest stale fix found by locate, kept so the timeout can still deliver it; null when no
     * provider had one.
     */
    private Location lastKnown;

    private final LocationListener updateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The first update from any provider ends the lookup, and finish unregisters the
            // listener from all providers.
            finish(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish(lastKnown);
        }
    };

    public void addListener(LocationUpdateCallback callback) {
        synchronized (callbacks) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void removeListener(LocationUpdateCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /**
     * Starts the lookup. With every provider off, the location settings are opened once; the
     * lookup runs again when the activity passes their result to onActivityResult.
     */
    public void initializeInBackground(final Activity activity) {
        this.activity = activity;
        handler.post(new Runnable() {
            @Override
            public void run() {
                locate();
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOCATION_SETTINGS && activity != null) {
            initializeInBackground(activity);
        }
    }

    private void locate() {
        Context context = activity.getApplicationContext();
        // Either fine or coarse permission is enough; with neither, callbacks get null at once.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            finish(null);
            return;
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        // The passive provider only relays fixes requested by others, so it does not count as an
        // enabled source.
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        if (providers.isEmpty()) {
            // settingsShown allows the settings screen once per helper, so a later run that still
            // finds no provider delivers null instead of opening it again.
            if (!settingsShown && !activity.isFinishing()) {
                settingsShown = true;
                activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
            } else {
                finish(null);
            }
            return;
        }
        try {
            Location best = null;
            for (String provider : providers) {
                Location last = locationManager.getLastKnownLocation(provider);
                // Keeps the newest fix across providers by timestamp; providers without a fix are
                // skipped.
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
            // Example: a fix 4 minutes old is delivered now; one 12 minutes old is kept in
            // lastKnown and updates are requested.
            if (best != null && System.currentTimeMillis() - best.getTime() < MAX_FIX_AGE_MS) {
                finish(best);
                return;
            }
            lastKnown = best;
            for (String provider : providers) {
                // Zero minimum time and distance on the main looper, so the first fix any provider
                // produces arrives on the UI thread.
                locationManager.requestLocationUpdates(provider, 0, 0, updateListener, Looper.getMainLooper());
            }
            // If no update arrives in time, the timeout finishes with lastKnown, which may be
            // null.
            handler.postDelayed(timeout, TIMEOUT_MS);
        } catch (SecurityException e) {
            AppLogger.logError("LocationHelper", e.getMessage());
            finish(null);
        }
    }

    private void finish(Location location) {
        // The timeout and the updates are cancelled first, so a later update or timeout cannot
        // deliver a second result for this attempt.
        handler.removeCallbacks(timeout);
        if (locationManager != null) {
            locationManager.removeUpdates(updateListener);
        }
        List<LocationUpdateCallback> targets;
        synchronized (callbacks) {
            // Callbacks run on a copy taken under the lock, so a callback can add or remove
            // listeners without disturbing this loop.
            targets = new ArrayList<>(callbacks);
        }
        for (LocationUpdateCallback callback : targets) {
            callback.onLocationReceived(location);
        }
    }
}
