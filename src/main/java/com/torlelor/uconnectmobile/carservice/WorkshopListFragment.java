/*
 * Lists workshops near a location for the country code in the arguments. The list comes from the
 * cached "WORKSHOPS" argument when present. Otherwise onRefresh takes the coordinates stored in
 * the arguments, or asks LocationHelper for the device position when they hold the -1 sentinel,
 * and then calls ApiClient.fetchWorkshops with the radius and unit from VehicleSettings. Results
 * arrive through onSuccess or onFailure and are applied on the activity thread, and empty or
 * failed results are shown by navigating to a message tag. The options dialog opens
 * LocationSearchFragment or a distance picker, and the map button hands the current list to the
 * map screen.
 */
package com.torlelor.uconnectmobile.carservice;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torlelor.uconnectmobile.ApiClient;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.UConnectApp;
import com.torlelor.uconnectmobile.adapters.WorkshopListAdapter;
import com.torlelor.uconnectmobile.model.WorkshopInfo;
import com.torlelor.uconnectmobile.settings.NavigableFragment;
import com.torlelor.uconnectmobile.toolbox.AppDialogs;
import com.torlelor.uconnectmobile.toolbox.LocationHelper;
import com.torlelor.uconnectmobile.toolbox.OnRefreshListener;
import com.torlelor.uconnectmobile.toolbox.VehicleSettings;

import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.List;

public class WorkshopListFragment extends NavigableFragment implements OnRefreshListener,
        LocationHelper.LocationUpdateCallback, ApiClient.ResponseCallback<List<WorkshopInfo>>, View.OnClickListener {

    private String countryCode;
    private ListView workshopList;

    /**
     * Set only by a non-empty onSuccess result and forwarded to the map and details screens as
     * their cached list.
     */
    private List<WorkshopInfo> workshops;
    /**
     * One helper per fragment. This fragment registers as its listener only when it needs a device
     * location, and unregisters in onDestroyView.
     */
    private LocationHelper locationHelper = new LocationHelper();

    @Override
    public String getScreenTitle() {
        return UConnectApp.getAppContext().getString(R.string.my_car_section_findws).toUpperCase();
    }

    @Override
    public boolean allowsBack() {
        getNavigator().navigateTo(CarInfoFragment.class);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        locationHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Kept so that the option handlers can dismiss the dialog. It stays null until the dialog is
     * first opened.
     */
    private Dialog optionsDialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ws_options:
                optionsDialog = AppDialogs.showOptionsDialog(getActivity(), this);
                optionsDialog.show();
                break;
            case R.id.ws_map:
                Bundle bundle = new Bundle(getArguments());
                // Forwards the current list, so the map does not fetch again. It is null if no
                // result has arrived yet.
                bundle.putSerializable("WORKSHOPS", (Serializable) workshops);
                getNavigator().navigateTo(CarWorkshopMapFragment.class, bundle);
                break;
            case R.id.op_change_location:
                if (optionsDialog != null) optionsDialog.dismiss();
                // jump to the location fragment
                bundle = getArguments();
                bundle.putInt("FROM_FRAGMENT", 1);
                getNavigator().navigateTo(LocationSearchFragment.class, bundle);
                break;
            case R.id.op_change_range:
                if (optionsDialog != null) optionsDialog.dismiss();
                // make sure to trigger selected fragment refresh
                AppDialogs.showDistancePicker(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRefresh();
                    }
                }).show();
                break;
        }
    }

    @SuppressWarnings("ResourceType")
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_car_workshop, container, false);
        if (getArguments() == null) {
            allowsBack();
        } else {
            countryCode = getArguments().getString("COUNTRY_CODE");

            view.findViewById(R.id.ws_options).setOnClickListener(this);
            view.findViewById(R.id.ws_map).setOnClickListener(this);
            workshopList = (ListView) view.findViewById(R.id.ws_list);
            workshopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Takes the item from the adapter, so the tapped position maps straight to its
                    // WorkshopInfo.
                    WorkshopInfo workshop = (WorkshopInfo) workshopList.getAdapter().getItem(position);
                    Bundle bundle = new Bundle(getArguments());
                    bundle.putSerializable("WORKSHOP_INFO", workshop);
                    // The list travels along so that returning from the details screen shows it
                    // without fetching again.
                    bundle.putSerializable("WORKSHOPS", (Serializable) workshops);
                    getNavigator().navigateTo(WorkshopDetailsFragment.class, bundle);
                }
            });

            // A cached list, for example after returning from the details or map screen, skips the
            // network. LocationSearchFragment removes it so that a new location forces a fetch.
            List<WorkshopInfo> workshops = (List<WorkshopInfo>) getArguments().getSerializable("WORKSHOPS");
            if (workshops != null) {
                onSuccess(workshops);
            } else {
                onRefresh();
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cleanup location helper
        locationHelper.removeListener(this);
    }

    @Override
    public void onRefresh() {

        // -1 is the sentinel for "no chosen location", written by LocationSearchFragment when "use
        // my location" is picked.
        double latitude = getArguments().getDouble("LOCATION_LATITUDE", -1);
        double longitude = getArguments().getDouble("LOCATION_LONGITUDE", -1);

        if (latitude != -1 && longitude != -1) {
            requestWorkshops(latitude, longitude);
        } else {
            locationHelper.addListener(this);
            // The position is delivered later through onLocationReceived, which then requests the
            // workshops.
            locationHelper.initializeInBackground(getActivity());
        }
    }

    /**
     * shows an invalid state message on screen
     *
     * @param message message to show
     */
    private void showStatusMessage(String message) {
        // Drops the old rows so that stale workshops do not remain behind the message.
        workshopList.setAdapter(null);
        getNavigator().clearBackStack();
        getNavigator().navigateToTag(message);
    }

    @Override
    public void onSuccess(final List<WorkshopInfo> results) {
        runOnActivityThread(new Runnable() {
            @Override
            public void run() {
                // The back stack is cleared before either branch, so a result replaces whatever
                // navigation came before.
                getNavigator().clearBackStack();

                // An empty result shows the message and leaves the workshops field and the adapter
                // unchanged until showStatusMessage clears the adapter.
                if (results.isEmpty()) {
                    showStatusMessage(getString(R.string.message_no_workshops));
                } else {
                    workshops = results;
                    workshopList.setAdapter(new WorkshopListAdapter(getActivity(), results));
                }
            }
        });
    }

    @Override
    public void onLocationReceived(Location location) {
        if (location != null) {
            requestWorkshops(location.getLatitude(), location.getLongitude());
        } else {
            // A null location means none could be obtained, so a message is shown instead of
            // fetching.
            showStatusMessage(getString(R.string.message_no_location));
        }
    }

    private void requestWorkshops(double latitude, double longitude) {
        VehicleSettings settings = VehicleSettings.newInstance();
        int radius = settings.getDistanceValue();
        int unit = settings.getDistanceValueUnit();
        // The fetch is asynchronous and reports back to this fragment. goBack is called right
        // after it starts, before any result arrives.
        ApiClient.getInstance().fetchWorkshops(countryCode, latitude, longitude, radius, unit, this);
        getNavigator().goBack();
    }

    @Override
    public void onFailure(Exception e) {
        final Exception exception = e;
        runOnActivityThread(new Runnable() {
            @Override
            public void run() {
                // An unresolvable host is treated as no internet connection; every other failure
                // shows the no-service message.
                if (exception instanceof UnknownHostException) {
                    // no internet connection
                    showStatusMessage(getString(R.string.message_no_internet));
                } else {
                    showStatusMessage(getString(R.string.message_no_service));
                }
            }
        });
    }
}
