/*
 * Shows workshops near a location on a Google map, plus a car marker that follows the map's own
 * location fixes. The workshop list either arrives ready-made in the arguments under "WORKSHOPS"
 * or is requested from ApiClient.fetchWorkshops. That request uses coordinates from the arguments
 * or, failing those, a location from LocationHelper, and its result comes back through onSuccess
 * or onFailure. The hasPresetWorkshops flag links data arrival and map loading: markers are drawn
 * in the map-loaded callback only while the flag is set. markerIndices leads an info-window click
 * back to its workshop. Empty results and errors leave this screen through showMessage.
 */
package com.torlelor.uconnectmobile.carservice;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelor.uconnectmobile.ApiClient;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.UConnectApp;
import com.torlelor.uconnectmobile.model.WorkshopInfo;
import com.torlelor.uconnectmobile.settings.NavigableFragment;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.torlelor.uconnectmobile.toolbox.AppDialogs;
import com.torlelor.uconnectmobile.toolbox.LocationHelper;
import com.torlelor.uconnectmobile.toolbox.OnRefreshListener;
import com.torlelor.uconnectmobile.toolbox.VehicleSettings;
import com.torlelor.uconnectmobile.view.FontTextView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;

public class CarWorkshopMapFragment extends NavigableFragment implements OnRefreshListener,
        View.OnClickListener, OnMapReadyCallback,
        ActivityCompat.OnRequestPermissionsResultCallback, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener, ApiClient.ResponseCallback<List<WorkshopInfo>>, LocationHelper.LocationUpdateCallback {

    private GoogleMap googleMap;
    private List<WorkshopInfo> workshops;
    /**
     * Keys are only the workshop markers added in showWorkshopMarkers, and values are positions in
     * workshops; the car marker is never a key.
     */
    private HashMap<Marker, Integer> markerIndices;
    private Marker myCarMarker;
    private View infoWindowView;
    /**
     * True means workshops are waiting to be drawn on the next map load. It is set in onCreateView
     * for preset lists and in onSuccess, and cleared right after drawing.
     */
    private boolean hasPresetWorkshops;
    /**
     * Holds the last options dialog, so either option action can dismiss it before running.
     */
    private Dialog settingsDialog;
    private String countryCode;
    /**
     * Created once per view. This fragment registers as its listener in onRefresh and unregisters
     * in onDestroyView.
     */
    private LocationHelper carLocationHelper;


    @Override
    public String getScreenTitle() {
        return UConnectApp.getAppContext()
                .getString(R.string.my_car_section_findws).toUpperCase();
    }

    @Override
    public boolean allowsBack() {
        getNavigator().navigateTo(CarInfoFragment.class);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Handles the two options-dialog items as well as the list and settings buttons. The
        // dialog is created with this fragment as its listener, so its item clicks also arrive
        // here.
        switch (v.getId()) {
            case R.id.op_change_range:
                if (settingsDialog != null) {
                    settingsDialog.dismiss();
                }
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (googleMap != null) {
                            Bundle args = getArguments();
                            // Double.MAX_VALUE marks "no coordinates in the arguments" here, while
                            // onRefresh uses -1.0 as its marker for the same keys. For example,
                            // arguments holding 48.1 and 11.5 search there; with neither key
                            // present, the map's current location is used, and with no location
                            // either a message replaces the screen.
                            double latitude = args.getDouble("LOCATION_LATITUDE", Double.MAX_VALUE);
                            double longitude = args.getDouble("LOCATION_LONGITUDE", Double.MAX_VALUE);
                            Location carLocation = googleMap.getMyLocation();

                            if ((latitude != Double.MAX_VALUE) && (longitude != Double.MAX_VALUE)) {
                                // if a new location has been set (from a location search)
                                searchWorkshops(latitude, longitude);
                            } else if (carLocation != null) {
                                // if a car location is available
                                searchWorkshops(carLocation.getLatitude(), carLocation.getLongitude());
                            } else {
                                // if a car location could not be obtained
                                showMessage(getString(R.string.message_no_location));
                            }
                        }
                    }
                };

                // The listener is handed to the distance picker, and the search runs from that
                // listener rather than immediately.
                AppDialogs.showDistancePicker(getActivity(), listener).show();
                break;

            case R.id.op_change_location:
                if (settingsDialog != null) {
                    settingsDialog.dismiss();
                }
                // These writes go into this fragment's own arguments Bundle, not a copy, so the
                // coordinates also stay visible to later reads such as onRefresh.
                Bundle args = getArguments();
                args.putInt("FROM_FRAGMENT", 2);

                // googleMap is used without a null check here, so this branch needs onMapReady to
                // have run first.
                Location carLocation = googleMap.getMyLocation();
                if (carLocation != null) {
                    args.putDouble("LOCATION_LATITUDE", carLocation.getLatitude());
                    args.putDouble("LOCATION_LONGITUDE", carLocation.getLongitude());
                }

                getNavigator().navigateTo(LocationSearchFragment.class, args);
                break;

            case R.id.ws_list:
                // A copy of the arguments is forwarded, so adding the country and the list does
                // not change this fragment's Bundle.
                Bundle argsToForward = new Bundle(getArguments());
                argsToForward.putString("COUNTRY_CODE", countryCode);
                argsToForward.putSerializable("WORKSHOPS", (Serializable) workshops);
                getNavigator().navigateTo(WorkshopListFragment.class, argsToForward);
                break;

            case R.id.ws_settings:
                settingsDialog = AppDialogs.showOptionsDialog(getActivity(), this);
                settingsDialog.show();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_car_workshop_map, container, false);

        // State is reset for each new view, so a recreated view starts with no markers and no
        // pending preset.
        hasPresetWorkshops = false;
        markerIndices = new HashMap<>();
        carLocationHelper = new LocationHelper();
        // Inflated once and reused by the info window adapter for every workshop marker.
        infoWindowView = getActivity().getLayoutInflater().inflate(
                R.layout.layout_mycar_workshop_marker_info, null);

        Bundle args = getArguments();
        // With no arguments, neither a preset list nor a fetch is used, and the map shows only the
        // car marker.
        if (args != null) {
            countryCode = args.getString("COUNTRY_CODE");

            List<WorkshopInfo> presetWorkshops = (List<WorkshopInfo>) args.getSerializable("WORKSHOPS");
            if (presetWorkshops != null) {
                workshops = presetWorkshops;
                hasPresetWorkshops = true;
            } else {
                // The fetch may finish before the map is ready; onSuccess then sets
                // hasPresetWorkshops so the markers are drawn once the map loads.
                onRefresh();
            }
        }

        SupportMapFragment mapFragment = (SupportMapFragment) this.getChildFragmentManager()
                .findFragmentById(R.id.ws_map);
        // The map is delivered asynchronously to onMapReady; until then googleMap stays null.
        mapFragment.getMapAsync(this);

        layout.findViewById(R.id.ws_list).setOnClickListener(this);
        layout.findViewById(R.id.ws_settings).setOnClickListener(this);

        return layout;
    }


    @Override
    public void onDestroyView() {
        // Unregisters before the view goes away, so location results no longer reach this
        // fragment.
        carLocationHelper.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onInfoWindowClick(Marker infowindow) {
        // Uses the index recorded when the marker was added. The details screen receives both the
        // selected workshop and the full list.
        int workshopIndex = markerIndices.get(infowindow);
        AppLogger.logInfo("CarWorkshopMapFragment", "InfoWindow pos in list: " + workshopIndex);
        Bundle argsWorkshop = new Bundle(getArguments());
        argsWorkshop.putSerializable("WORKSHOP_INFO", workshops.get(workshopIndex));
        argsWorkshop.putSerializable("WORKSHOPS", (Serializable) workshops);
        getNavigator().navigateTo(WorkshopDetailsFragment.class, argsWorkshop);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Also called again from onSuccess after googleMap.clear() to rebuild the map, which is
        // why every listener and the car marker are set up here rather than once.
        googleMap = map;
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnInfoWindowClickListener(this);
        // if my location is enabled, the map will show the current car position
        googleMap.setMyLocationEnabled(true);

        // All marker work waits for the map-loaded callback. clear() removes the car marker, so it
        // is re-added here before workshop markers are drawn.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                CarWorkshopMapFragment.this.addMyCarMarker();

                if (hasPresetWorkshops) {
                    showWorkshopMarkers(workshops);
                }

                // Registered only after addMyCarMarker, so myCarMarker is never null when a
                // location change arrives.
                googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {

                        double lat = location.getLatitude();
                        double lng = location.getLongitude();
                        updateCarPosition(lat, lng);
                    }
                });

                // Cleared after drawing, so a later map load does not add the same workshop
                // markers a second time.
                hasPresetWorkshops = false;
            }
        });
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The adapter is swapped before returning. Returning false lets the map show the info
        // window, and it does so with the adapter now in place: the default for the car, the
        // custom view for workshops.
        if (marker.equals(myCarMarker)) {
            // Use the default info window for the car marker
            googleMap.setInfoWindowAdapter(null);
        } else {
            // Set info window adapter
            setInfoWindowAdapter(googleMap);
        }
        return false;    // return false to have the map pan to the marker
    }

    @Override
    public void onRefresh() {
        // -1.0 is the missing-value marker here. getArguments must be non-null, since it is
        // dereferenced directly.
        double latitude = getArguments().getDouble("LOCATION_LATITUDE", -1.0);
        double longitude = getArguments().getDouble("LOCATION_LONGITUDE", -1.0);

        if ((latitude != -1.0) && (longitude != -1.0)) {
            fetchWorkshops(latitude, longitude);
        } else {
            // Without coordinates, the location lookup runs in the background, and its result
            // arrives in onLocationReceived.
            carLocationHelper.addListener(this);
            carLocationHelper.initializeInBackground(getActivity());
        }
    }

    @Override
    public void onLocationReceived(Location location) {
        // A null location means no position could be found, so the no-location message is shown
        // instead of fetching.
        if (location != null) {
            fetchWorkshops(location.getLatitude(), location.getLongitude());
        } else {
            showMessage(getString(R.string.message_no_location));
        }
    }

    /**
     * Always returns true. It depends on myCarMarker having been created by addMyCarMarker.
     */
    private boolean updateCarPosition(double latitude, double longitude) {
        myCarMarker.setPosition(new LatLng(latitude, longitude));
        myCarMarker.setVisible(true);
        return true;
    }

    /**
     * The marker starts at (0, 0) and hidden; the first location change moves it and makes it
     * visible.
     */
    private void addMyCarMarker() {

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(0.0, 0.0));

        myCarMarker = googleMap.addMarker(markerOptions);
        Bitmap markerBitmap = BitmapFactory.decodeResource(this.getContext().getResources(),
                R.drawable.mycar_pin);
        myCarMarker.setIcon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
        myCarMarker.setVisible(false);
    }

    private void setInfoWindowAdapter(GoogleMap map) {
        // Fills the single shared infoWindowView from the title and snippet set in
        // showWorkshopMarkers. Because getInfoWindow returns a view, the map does not use
        // getInfoContents.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                TextView workshopName = (FontTextView) infoWindowView.findViewById(R.id.workshop_title);
                TextView workshopAddress = (FontTextView) infoWindowView.findViewById(R.id.workshop_address);
                workshopName.setText(marker.getTitle());
                workshopAddress.setText(marker.getSnippet());
                return infoWindowView;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Return null to tell the map to use the default frame for the info window
                return null;
            }
        });
    }

    @Override
    public void onSuccess(final List<WorkshopInfo> result) {
        // All map and navigation changes in this callback go through runOnActivityThread.
        runOnActivityThread(new Runnable() {
            @Override
            public void run() {
                getNavigator().clearBackStack();
                // An empty list shows a message and keeps the old workshops. A non-empty list
                // replaces them and sets the flag. If the map already exists, it is cleared and
                // rebuilt now; otherwise the later onMapReady draws the markers.
                if (result.isEmpty()) {
                    showMessage(getString(R.string.message_no_workshops));

                } else {
                    workshops = result;
                    // force map refresh, also when the map is not ready yet
                    hasPresetWorkshops = true;
                    if (googleMap != null) {
                        googleMap.clear();
                        onMapReady(googleMap);
                    }
                }
            }
        });
    }

    @Override
    public void onFailure(final Exception exception) {
        runOnActivityThread(new Runnable() {
            @Override
            public void run() {
                // Only UnknownHostException maps to the no-internet text; any other exception
                // shows the generic no-service text.
                if (exception instanceof UnknownHostException) {
                    showMessage(getString(R.string.message_no_internet));
                } else {
                    showMessage(getString(R.string.message_no_service));
                }
            }
        });
    }

    /**
     * Reads the search radius and its unit from VehicleSettings at call time, so the current
     * stored values are always used. The result is delivered to onSuccess or onFailure on this
     * fragment.
     */
    private void fetchWorkshops(double latitude, double longitude) {
        VehicleSettings settings = VehicleSettings.newInstance();
        int distance = settings.getDistanceValue();
        int unit = settings.getDistanceValueUnit();

        ApiClient.getInstance().fetchWorkshops(countryCode, latitude, longitude,
                distance, unit, this);
        getNavigator().goBack();
    }

    /**
     * Sends the same request as fetchWorkshops and also logs the parameters used.
     */
    private void searchWorkshops(double latitude, double longitude) {
        VehicleSettings settings = VehicleSettings.newInstance();
        int distance = settings.getDistanceValue();
        int unit = settings.getDistanceValueUnit();

        ApiClient.getInstance().fetchWorkshops(countryCode, latitude, longitude,
                distance, unit, this);
        AppLogger.logDebug("CarWorkshopMapFragment",  countryCode + ", " + latitude + ", " + longitude + ", " + distance + ", " + unit);
        getNavigator().goBack();
    }

    /**
     * One MarkerOptions object is reused. For each workshop only the position, title, snippet and
     * anchor are set before addMarker.
     */
    private void showWorkshopMarkers(List<WorkshopInfo> workshops) {
        MarkerOptions markerOptions = new MarkerOptions();
        Bitmap markerBitmap = BitmapFactory.decodeResource(this.getContext().getResources(),
                R.drawable.mycar_tire_pressure_bullet_green);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
        markerOptions.visible(true);

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (WorkshopInfo w : workshops) {
            markerOptions.position(new LatLng(w.getLatitude(), w.getLongitude()));
            markerOptions.title(w.getCompanyName());
            markerOptions.snippet(w.getAddress());

            /* position info window under marker */
            markerOptions.infoWindowAnchor(0.5f, 0.3f);
            Marker workshopMarker = googleMap.addMarker(markerOptions);
            // indexOf returns the first equal entry, so two equal WorkshopInfo objects would both
            // map to the first one's index.
            markerIndices.put(workshopMarker, workshops.indexOf(w));
            boundsBuilder.include(workshopMarker.getPosition());
        }

        // LatLngBounds.Builder.build needs at least one included point. onSuccess only sets the
        // flag for non-empty lists.
        LatLngBounds bounds = boundsBuilder.build();
        // The camera fits all workshop markers with 150 pixels of padding around the bounds.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 150);
        googleMap.animateCamera(cu);
    }

    /**
     * Clears the markers, empties the back stack, then navigates using the message text itself as
     * the tag.
     */
    private void showMessage(String text) {
        if (googleMap != null) {
            googleMap.clear();
        }
        getNavigator().clearBackStack();
        getNavigator().navigateToTag(text);
    }
}
