/*
 * Shows a Google map where the user can save the car's position and later get walking directions
 * back to it. onCreate loads any saved coordinates from LocalStorage and asks for the map.
 * onMapReady turns on the my-location layer. Once the map tiles load, it creates two hidden
 * markers, shows the car marker if a position was saved, and starts listening for location
 * changes. Each location fix moves the pin marker to the user and refreshes the distance text.
 * Tapping the pin's info window stores the current position and date, and the find button hands
 * both points to the Maps app.
 */
package com.torlelor.uconnectmobile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.torlelor.uconnectmobile.dialogs.DialogHelper;
import com.torlelor.uconnectmobile.toolbox.LocalStorage;
import com.torlelor.uconnectmobile.toolbox.PermissionHelper;
import com.torlelor.uconnectmobile.view.FontTextView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The activity is its own listener for clicks, map readiness, permission results, marker taps and
 * info-window taps, so all of these callbacks share the fields below.
 */
public class FindMyCarActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {


    /**
     * Find-car storage holding KEY_LATITUDE, KEY_LONGITUDE, KEY_SAVED_DATE and AUTOSAVE_SWITCH.
     */
    private LocalStorage prefs;
    private Button findButton;
    /**
     * Both are created in addMarkers once the map has loaded and are null before that; pinMarker
     * follows the user and carMarker shows the saved spot.
     */
    private Marker pinMarker, carMarker;
    /**
     * Last saved car position, read from prefs in onCreate and again on the find button; the code
     * treats Double.MAX_VALUE in either one as nothing saved.
     */
    private double savedLatitude, savedLongitude;
    /**
     * Start at Double.MAX_VALUE and hold the latest location fix once one arrives.
     */
    private double currentLatitude = Double.MAX_VALUE, currentLongitude = Double.MAX_VALUE;
    /**
     * Set by the first location update; it guards the find button and the pin placement, so the
     * MAX_VALUE start values are not used as coordinates.
     */
    private boolean hasLocation;
    private GoogleMap googleMap;
    private String savedDate;
    private SwitchCompat autosaveSwitch;
    /**
     * Inflated once in onCreate and reused as the car marker's info window; it also holds
     * distanceText, so text set there appears the next time the window is drawn.
     */
    private View historyView;
    private FontTextView distanceText;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_autosave:
                findViewById(R.id.autosave_layout).setVisibility(View.GONE);
                break;
            case R.id.autosave_switch:
                // The switch state is stored on every tap, whether or not the permission below is
                // granted.
                prefs.setBoolean("AUTOSAVE_SWITCH", autosaveSwitch.isChecked());
                // Background location is a separate permission only from Android 10 (Q), so older
                // versions skip the check.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    if (autosaveSwitch.isChecked()) {
                        boolean hasBackgroundLocation =
                                ContextCompat.checkSelfPermission(getApplicationContext(),
                                        Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                        == PackageManager.PERMISSION_GRANTED;
                        if (!hasBackgroundLocation) {
                            AlertDialog dialog = DialogHelper.createSingleButtonDialog(this,
                                    getString(R.string.Loc_Perm_01),
                                    getString(R.string.Loc_Perm_02),
                                    getString(R.string.Loc_Perm_03),
                                    new DialogHelper.PositiveClickListener() {
                                        @Override
                                        public void onPositive(DialogInterface dialog) {
                                            dialog.dismiss();
                                        }
                                    });

                            // The request runs on dismiss rather than in onPositive, so it fires
                            // however the dialog closes and only after the explanation has been
                            // shown.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    ActivityCompat.requestPermissions(FindMyCarActivity.this,
                                            new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                            7190);
                                }
                            });

                            dialog.show();
                        }
                    }
                break;
            case R.id.button_autosave:
                // Toggles the autosave panel; close_autosave can only hide it.
                if (findViewById(R.id.autosave_layout).getVisibility() == View.VISIBLE)
                    findViewById(R.id.autosave_layout).setVisibility(View.GONE);
                else
                    findViewById(R.id.autosave_layout).setVisibility(View.VISIBLE);
                break;
            case R.id.button_find:
                // hasLocation stays false until the first fix, while currentLatitude and
                // currentLongitude still hold Double.MAX_VALUE.
                if (hasLocation) {
                    // The route end is re-read from prefs, so the stored values are what the Maps
                    // app receives.
                    savedLatitude = prefs.getDouble("KEY_LATITUDE");
                    savedLongitude = prefs.getDouble("KEY_LONGITUDE");
                    openDirections(currentLatitude, currentLongitude, savedLatitude, savedLongitude);
                } else {
                    Toast.makeText(getApplicationContext(), "Location not ready. Please wait for a valid GPS signal", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.find_car_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_find_my_car);
        // The map arrives asynchronously in onMapReady; marker and map calls have to wait for it.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        prefs = LocalStorage.createFindCarStorage(getApplicationContext());

        autosaveSwitch = (SwitchCompat) findViewById(R.id.autosave_switch);
        autosaveSwitch.setOnClickListener(this);

        findViewById(R.id.button_autosave).setOnClickListener(this);
        findViewById(R.id.close_autosave).setOnClickListener(this);

        findButton = (Button) findViewById(R.id.button_find);
        findButton.setOnClickListener(this);

        findViewById(R.id.find_car_back).setOnClickListener(this);

        hasLocation = false;

        LayoutInflater mInflater = getLayoutInflater();
        // Inflated with no parent because the map uses it as a standalone info-window view.
        historyView = mInflater.inflate(R.layout.layout_mycar_position_history, null);
        distanceText = (FontTextView) historyView.findViewById(R.id.last_distance);

        // Loaded here so that onMapLoaded can decide whether to show the car marker and enable the
        // find button.
        savedLatitude = prefs.getDouble("KEY_LATITUDE");
        savedLongitude = prefs.getDouble("KEY_LONGITUDE");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Only the pin marker's window saves a position. The pin becomes visible only after a fix,
        // so the current coordinates are real values here.
        if (marker.equals(pinMarker)) {
            prefs.setDouble("KEY_LATITUDE", currentLatitude);
            prefs.setDouble("KEY_LONGITUDE", currentLongitude);
            savedDate = currentDateText();
            prefs.setString("KEY_SAVED_DATE", savedDate);
            // showCarMarker also switches to the history adapter and opens the car window, which
            // then shows the new savedDate.
            showCarMarker(currentLatitude, currentLongitude);
            // The fields are updated here so the distance computed on the next fix is measured to
            // the new spot.
            savedLatitude = currentLatitude;
            savedLongitude = currentLongitude;
            showConfirmDialog();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnInfoWindowClickListener(this);
        // This call covers the case where permission was granted before googleMap was set, when
        // enableMyLocation could not yet turn the layer on.
        enableMyLocation();
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Markers are created before the location listener is set, so updateSavedPosition
                // and the distance code find pinMarker and carMarker already in place.
                addMarkers();
                // With no saved spot, the find button stays disabled until the user saves one and
                // taps OK in the confirm dialog.
                if (savedLatitude != Double.MAX_VALUE && savedLongitude != Double.MAX_VALUE) {
                    findButton.setEnabled(true);
                    savedDate = prefs.getString("KEY_SAVED_DATE");

                    showCarMarker(savedLatitude, savedLongitude);
                } else findButton.setEnabled(false);

                FindMyCarActivity.this.googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        currentLatitude = location.getLatitude();
                        currentLongitude = location.getLongitude();
                        hasLocation = true;
                        // hasLocation was just set, so this always moves the pin to the fix.
                        updateSavedPosition(currentLatitude, currentLongitude);
                        if (savedLatitude != Double.MAX_VALUE && savedLongitude != Double.MAX_VALUE)
                            if (distanceText != null) {
                                // Example: points 0.001 degrees of latitude apart give about 0.111
                                // km, which is shown as 111.2m; a distance of 1.5 km is shown as
                                // 1.50km.
                                double distance = distanceKm(savedLatitude, savedLongitude, currentLatitude, currentLongitude);
                                String dText;
                                if (distance < 1) {
                                    // String.format uses the default locale, so the decimal
                                    // separator can be a comma.
                                    dText = String.format("%.1f", distance * 1000) + "m";
                                } else {
                                    dText = String.format("%.2f", distance) + "km";
                                }
                                distanceText.setText(dText);
                                // The map draws an info window as a snapshot, so showing it again
                                // is what makes the new distance appear in a window that is
                                // already open.
                                if (carMarker.isInfoWindowShown())
                                    carMarker.showInfoWindow();
                            }
                    }
                });
                // Hides the map toolbar that would otherwise appear when a marker is tapped.
                FindMyCarActivity.this.googleMap.getUiSettings().setMapToolbarEnabled(false);
            }
        });

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The map holds one adapter for all markers, so the adapter is chosen again on every tap.
        if (marker.equals(pinMarker)) {
            setSaveInfoAdapter(googleMap);
        } else
            setHistoryInfoAdapter(googleMap);
        // Returning false keeps the default behaviour: the camera centres on the marker and its
        // info window opens using the adapter just set.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setChecked does not fire the click listener, so restoring the state does not show the
        // permission dialog again.
        autosaveSwitch.setChecked(prefs.getBoolean("AUTOSAVE_SWITCH"));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the request made by enableMyLocation; on a grant, that method runs again to
        // turn on the my-location layer.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            enableMyLocation();
    }

    private void openDirections(double lat1, double lon1, double lat2, double lon2) {
        // saddr is the start point (the user) and daddr the destination (the car).
        String format = "http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s&mode=walking";
        // %s formats each double through its toString, so the coordinates keep a dot separator in
        // any locale.
        String uri = String.format(format, lat1, lon1, lat2, lon2);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        // Targets the Maps app component directly instead of letting the system pick a handler for
        // the URL.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        startActivity(intent);
    }

    private void enableMyLocation() {
        // Without permission, this requests it with code 1 and the answer arrives in
        // onRequestPermissionsResult; with permission but no map yet, it does nothing and
        // onMapReady calls it again.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            PermissionHelper.requestPermission(this, 1, Manifest.permission.ACCESS_FINE_LOCATION, true);
        else if (googleMap != null)
            googleMap.setMyLocationEnabled(true);
    }

    private String currentDateText() {

        // Two-digit year, month and day, then 24-hour time, using the default locale and time
        // zone.
        DateFormat dateFormat = new SimpleDateFormat("yy/MM/dd - HH:mm");
        Date date = new Date();

        return dateFormat.format(date);


    }

    private void addMarkers() {
        // Creating an instance of MarkerOptions
        MarkerOptions markerOptions = new MarkerOptions();
        // Setting latitude and longitude for the marker
        markerOptions.position(new LatLng(0, 0));
        pinMarker = googleMap.addMarker(markerOptions);
        // The same options object is used for both markers, so they start out identical until
        // their icons are set.
        carMarker = googleMap.addMarker(markerOptions);
        Bitmap bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                R.drawable.mycar_pin);
        pinMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                R.drawable.mycar_car_pin_yellow);
        carMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));

        pinMarker.setTitle("abc");
        pinMarker.setVisible(false);
        carMarker.setVisible(false);


    }

    private void showConfirmDialog() {

        // The dialog has no title and a transparent background, and it is stretched to full screen
        // width below.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.find_car_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copies the current window attributes so that only width and height change.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);


        Button okBtn = (Button) dialog.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The find button becomes usable once the user confirms with OK.
                findButton.setEnabled(true);
                dialog.cancel();

            }
        });

        // This later call overrides the earlier true, so a touch outside does not close the
        // dialog; OK or the back key do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void setSaveInfoAdapter(GoogleMap googleMap) {

        // Because getInfoWindow returns a view, the map does not call getInfoContents.
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

            @Override
            public View getInfoWindow(Marker marker) {

                LayoutInflater mInflater = getLayoutInflater();
                // A fresh view is inflated each time the window is drawn.
                View v = mInflater.inflate(R.layout.layout_save_car_position, null);
                return v;
            }

        });
    }

    private boolean updateSavedPosition(double latitude, double longitude) {
        if (hasLocation) {
            LatLng newLatLng = new LatLng(latitude, longitude);
            pinMarker.setPosition(newLatLng);
            // An anchor v of 2.5 places the window 2.5 icon heights below the top of the icon, so
            // it appears under the pin instead of above it.
            pinMarker.setInfoWindowAnchor(0.5f, 2.5f);
            pinMarker.setVisible(true);
            // Returns whether the pin moved; the result is false before the first fix.
            return true;
        }
        return false;
    }

    private void setHistoryInfoAdapter(GoogleMap googleMap) {

        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                // Fills the shared historyView with the save date each time the window is drawn;
                // the distance line in the same view is set by the location listener.
                FontTextView dateText = (FontTextView) historyView.findViewById(R.id.last_date);
                dateText.setText(savedDate);
                return historyView;
            }

        });
    }

    private void showCarMarker(double lat, double lon) {
        // The history adapter is set first so that showInfoWindow below renders the date view.
        setHistoryInfoAdapter(googleMap);
        carMarker.setPosition(new LatLng(lat, lon));
        carMarker.setVisible(true);
        carMarker.showInfoWindow();
        // The zoom is truncated to a whole level; for example, 15.7 becomes 15.
        int zoom = (int) googleMap.getCameraPosition().zoom;
        // Centres the camera north of the car by 90/2^zoom degrees, so the car sits below the
        // centre; at zoom 15 that is 90/32768, about 0.0027 degrees, and the offset halves with
        // each higher zoom level.
        CameraUpdate zoomup = CameraUpdateFactory.newLatLngZoom(new LatLng(carMarker.getPosition().latitude + 90 / Math.pow(2, zoom), carMarker.getPosition().longitude), zoom);
        googleMap.animateCamera(zoomup);
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        // Mean Earth radius used by this haversine formula.
        double earthRadius = 6372.8; // In kilometers
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);

        // a is the squared sine of half the central angle between the two points, and c below is
        // that angle in radians.
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.pow(Math.sin(dLng / 2), 2) * Math.cos(lat1) * Math.cos(lat2);
        double c = 2 * Math.asin(Math.sqrt(a));
        return earthRadius * c;
    }

}
