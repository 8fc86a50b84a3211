/*
 * Drives the my car hub: it shows distance and days left to service, read from car info storage,
 * and enables or disables the workshop finder, road assistance and call buttons according to the
 * SIM or default country. Country-specific string resources are looked up by name, and the road
 * assistance numbers found this way are packed into a bundle that is passed on when the button is
 * tapped. While its view exists, the fragment is registered with the control singleton for the two
 * service signals, and each signal rebuilds the text from storage. The workshop finder needs fine
 * location permission, requested with code 11 and completed in onRequestPermissionsResult.
 */
package com.torlelor.uconnectmobile.settings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.listeners.SignalListener;
import com.torlelor.uconnectmobile.model.Warning;
import com.torlelor.uconnectmobile.toolbox.LocalStorage;
import com.torlelor.uconnectmobile.toolbox.SimCountryUtils;
import com.torlelor.uconnectmobile.toolbox.StorageProvider;
import com.torlelor.uconnectmobile.toolbox.UnitFormatter;
import com.torlelor.uconnectmobile.toolbox.WarningsLoader;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * MyCar section main.
 */
public class MyCarFragment extends NavigableFragment implements View.OnClickListener, SignalListener {

    /**
     * The signal ids this listener reports through getSignalIds.
     */
    private static final List<Integer> SERVICE_CODES = Arrays.asList(
            Constants.CANSignal.DistanceToService,
            Constants.CANSignal.DaysToService);

    /**
     * Filled only when both road assistance numbers exist for the country; it stays null whenever
     * the road assistance button has been disabled.
     */
    private Bundle roadAssistanceArgs;

    private TextView serviceInfo;
    private String countryCode;
    private View findWsButton;
    private View roadAssistanceButton;
    private View callButton;

    /**
     * Set when the workshop button sends a permission request. The permission result navigates
     * only while this is true, so the finder opens only after a request made from this screen.
     */
    private boolean awaitingLocationPermission = false;

    private LocalStorage preferences = StorageProvider.carInfoStorage();

    /**
     * -1 means nothing stored and shows "--"; e.g. a stored 42 gives "42 " followed by the
     * localized days string.
     */
    private String getServiceDaysText() {
        int days = preferences.getInt("KEY_DAYS_TO_SERVICE", -1);
        String priceString = "--";
        if (days != -1) {
            priceString = String.valueOf(days);
        }
        return priceString + " " + getString(R.string.days);
    }

    /**
     * A negative or missing distance shows "--". Otherwise the number is grouped by the default
     * locale, e.g. 12500 becomes "12,500" in English. In both cases the unit for the stored
     * onboard unit setting, which is 1 when unset, is appended.
     */
    private String getServiceDistanceText() {
        int distance = preferences.getInt("KEY_DISTANCE_TO_SERVICE", -1);
        int selectedDistance = preferences.getInt("KEY_DISTANCE_UNIT_ONBOARD", 1);

        String priceString = "--";
        if (distance >= 0) {
            NumberFormat nf = NumberFormat.getInstance();
            priceString = nf.format(distance);
            priceString += " " + UnitFormatter.getDistanceUnit(selectedDistance);
        } else {
            priceString += " " + UnitFormatter.getDistanceUnit(selectedDistance);
        }
        return priceString;
    }

    /**
     * Must run after the three button fields are assigned, because every path may disable them.
     * With no country, all three country-dependent buttons are disabled; otherwise the code is
     * upper-cased with the root locale, so resource names do not depend on the device language's
     * case rules.
     */
    private void loadCountryCode() {
        countryCode = SimCountryUtils.getCountryOrDefault(getActivity());
        // Make sure we have a country code.
        if (countryCode == null) {
            findWsButton.setEnabled(false);
            roadAssistanceButton.setEnabled(false);
            callButton.setEnabled(false);
            return;
        }

        countryCode = countryCode.toUpperCase(Locale.ROOT);
        loadRoadAssistance();
        checkWsAvailable();
    }

    private void loadRoadAssistance() {
        // Resource names are built from the code, e.g. IT looks up mycar_IT.IN.00 and
        // mycar_IT.OUT.00. getIdentifier returns 0 when no such string exists, and both strings
        // must exist for the button to stay enabled.
        int idIn = getResources().getIdentifier("mycar_" + countryCode + ".IN.00", "string", getActivity().getPackageName());
        int idOut = getResources().getIdentifier("mycar_" + countryCode + ".OUT.00", "string", getActivity().getPackageName());
        // Disable the button if no information is available for this country.
        if (idIn == 0 || idOut == 0) {
            roadAssistanceButton.setEnabled(false);
            return;
        }

        roadAssistanceArgs = new Bundle();
        roadAssistanceArgs.putString("COUNTRY_CODE", countryCode);
        roadAssistanceArgs.putString("ROAD_ASSISTANCE_IN", getString(idIn));
        roadAssistanceArgs.putString("ROAD_ASSISTANCE_OUT", getString(idOut));
    }

    private void checkWsAvailable() {
        // Only whether a workshop string exists for the country matters here; without one the
        // finder button is disabled.
        int wsId = getResources().getIdentifier("mycar_ws_" + countryCode, "string", getActivity().getPackageName());
        if (wsId != 0) {
            getString(wsId);
        } else {
            findWsButton.setEnabled(false);
        }
    }

    /**
     * Posts to the UI thread so it can be called both from onCreateView and from signal callbacks.
     * The text joins the two parts with a slash: the distance with its unit, then the days text.
     */
    private void refreshServiceInfo() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String info = getServiceDistanceText() + " / " + getServiceDaysText();
                serviceInfo.setText(info);
            }
        });
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_dictionary:
                List<Warning> warnings = WarningsLoader.loadWarnings(getActivity());
                Bundle args = new Bundle();
                args.putSerializable("WARNINGS", (Serializable) warnings);
                getNavigator().navigateTo(MyCarDictionaryFragment.class, args);
                break;
            case R.id.ic_find_ws:
                // Without the permission, only a request is sent and the flag set, and navigation
                // waits for the result callback; with the permission already granted, the finder
                // opens at once and the flag is cleared.
                if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 11);
                    awaitingLocationPermission = true;
                } else {
                    getNavigator().navigateTo(WorkshopFinderFragment.class);
                    awaitingLocationPermission = false;
                }
                break;
            case R.id.ic_road_assistance:
                getNavigator().navigateTo(MyCarRoadAssistanceFragment.class, roadAssistanceArgs);
                break;
            case R.id.ic_call_customer_service:
                getNavigator().navigateTo(MyCarCustomerCareFragment.class);
                break;
            default:
                break;
        }
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mycar, container, false);
        serviceInfo = (TextView) rootView.findViewById(R.id.my_car_section_value);
        findWsButton = rootView.findViewById(R.id.ic_find_ws);
        roadAssistanceButton = rootView.findViewById(R.id.ic_road_assistance);
        callButton = rootView.findViewById(R.id.ic_call_customer_service);
        rootView.findViewById(R.id.ic_dictionary).setOnClickListener(this);
        findWsButton.setOnClickListener(this);
        roadAssistanceButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        refreshServiceInfo();
        loadCountryCode();
        // Registered here and removed in onDestroyView, so signal callbacks arrive only while
        // serviceInfo belongs to a live view.
        DraleLixControl.getInstance().addListener(this);

        ((OnBoardActivity) getActivity()).setBackButtonVisible(false);

        return rootView;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        DraleLixControl.getInstance().removeListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results that arrive while the fragment is not resumed are dropped. The permission is
        // checked again rather than read from grantResults.
        if (!isResumedState()) {
            return;
        }
        switch (requestCode) {
            case 11:
                if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && awaitingLocationPermission) {
                    awaitingLocationPermission = false;
                    getNavigator().navigateTo(WorkshopFinderFragment.class);
                }
                break;
        }
    }

    @Override public List<Integer> getSignalIds() {
        return SERVICE_CODES;
    }

    /**
     * The id and value are not used; any service signal triggers a full rebuild of the text from
     * storage.
     */
    @Override public void onSignalValue(int signalId, float value) {
        runOnActivityThread(new Runnable() {
            @Override public void run() {
                refreshServiceInfo();
            }
        });
    }
}
