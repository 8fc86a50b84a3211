/*
 * Hosts car-service screens in content_frame and connects the top-bar buttons to them. onCreate
 * finds the buttons, reads the SIM country, and turns it into per-country string resource names. A
 * button whose resource is missing is disabled, and all three are disabled when there is no
 * country. setCurrentFragment keeps the title and refresh button matched to the fragment shown.
 * The workshop list needs fine location: without it, the button requests permission with code 11,
 * and awaitingPermission lets the result open the list.
 */
package com.torlelor.uconnectmobile;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import com.torlelor.uconnectmobile.settings.NavigableFragment;
import com.torlelor.uconnectmobile.carservice.CarAssistanceFragment;
import com.torlelor.uconnectmobile.carservice.CarInfoFragment;
import com.torlelor.uconnectmobile.carservice.WorkshopListFragment;
import com.torlelor.uconnectmobile.toolbox.AppDialogs;
import com.torlelor.uconnectmobile.toolbox.OnRefreshListener;
import com.torlelor.uconnectmobile.toolbox.SimCountryUtils;

public class MyCarActivity extends FragmentHostActivity implements View.OnClickListener {

    private TextView titleView;

    /**
     * Set only when the workshop button started the permission request, so an unrelated permission
     * result does not open the list.
     */
    private boolean awaitingPermission = false;
    private String countryCode;
    private View refreshButton;
    private View findWsButton;
    /**
     * Text of the mycar_ws_<country> string; it stays null when that resource is missing.
     */
    private String workshopText;
    /**
     * Stays null when the road assistance strings are missing, and in that case its button is
     * disabled.
     */
    private Bundle roadAssistanceArgs;
    private View roadAssistanceButton;
    private View callButton;

    private void setRefreshVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the button's space, so the bar layout does not shift.
        refreshButton.setVisibility(visible? View.VISIBLE : View.INVISIBLE);
    }

    private void loadCountryCode() {
        countryCode = SimCountryUtils.getCountryOrDefault(this);

        if (countryCode != null) {
            // Locale.ROOT avoids locale-specific case rules; for example, it becomes IT, giving
            // the keys mycar_IT.IN.00, mycar_IT.OUT.00 and mycar_ws_IT.
            countryCode = countryCode.toUpperCase(Locale.ROOT);
            loadRoadAssistance();
            loadWorkshop();
        } else {
            disableView(findWsButton);
            disableView(roadAssistanceButton);
            disableView(callButton);
        }
    }

    private void loadRoadAssistance() {
        final String inKey = "mycar_" + countryCode + ".IN.00";
        final String outKey = "mycar_" + countryCode + ".OUT.00";

        // getIdentifier returns 0 when no resource has that name, so both strings must exist for
        // the button to stay enabled.
        int resourceIn = getResources().getIdentifier(inKey,"string", getPackageName());
        int resourceOut = getResources().getIdentifier(outKey,"string", getPackageName());
        if (resourceIn == 0 || resourceOut == 0) {
            disableView(roadAssistanceButton);
        } else {
            roadAssistanceArgs = new Bundle();
            roadAssistanceArgs.putString("ROAD_ASSISTANCE_IN", getString(resourceIn));
            roadAssistanceArgs.putString("ROAD_ASSISTANCE_OUT", getString(resourceOut));
        }
    }

    private void loadWorkshop() {
        final String wsKey = "mycar_ws_" + countryCode;
        int wsRsc = getResources().getIdentifier(wsKey,"string", getPackageName());
        if (wsRsc == 0) {
            disableView(findWsButton);
        } else
            workshopText = getString(wsRsc);
    }

    @Override
    protected void setCurrentFragment(Fragment fragment) {
        super.setCurrentFragment(fragment);
        // The refresh button is shown only for fragments that implement OnRefreshListener, and the
        // cast in onClick depends on this.
        setRefreshVisible(fragment instanceof OnRefreshListener);
        // Every hosted fragment must be a NavigableFragment, or this cast throws.
        setTitleText(((NavigableFragment)fragment).getScreenTitle());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ic_back:
                onBackPressed();
                break;
            case R.id.ic_find_ws:
                // Request code 11 sends the answer to onRequestPermissionsResult, which opens the
                // list on a grant.
                if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 11);
                    awaitingPermission = true;
                } else {
                    Bundle param = new Bundle();
                    // The value stored under COUNTRY_CODE is workshopText, the loaded string, not
                    // countryCode itself.
                    param.putString("COUNTRY_CODE", workshopText);
                    navigateTo(WorkshopListFragment.class, param);
                    awaitingPermission = false;
                }
                break;
            case R.id.ic_refresh:
                // The cast holds because the button is invisible, and so cannot be tapped, while
                // any other fragment is shown.
                OnRefreshListener fragment = (OnRefreshListener)getCurrentFragment();
                fragment.onRefresh();
                break;
            case R.id.ic_road_assistance:
                navigateTo(CarAssistanceFragment.class, roadAssistanceArgs);
                break;
            case R.id.ic_call_customer_service:
                AppDialogs.showCallConfirmation((Context) this, getString(R.string.mycar_CALL_CENTER_00)).show();
                break;

        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_car);

        // Views are looked up before loadCountryCode, which may disable them, and before the first
        // fragment sets the title and refresh state.
        refreshButton = findViewById(R.id.ic_refresh);

        titleView  = (TextView)findViewById(R.id.content_title);
        findWsButton = findViewById(R.id.ic_find_ws);
        roadAssistanceButton = findViewById(R.id.ic_road_assistance);
        callButton = findViewById(R.id.ic_call_customer_service);

        findViewById(R.id.ic_back).setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        findWsButton.setOnClickListener(this);
        roadAssistanceButton.setOnClickListener(this);
        callButton.setOnClickListener(this);

        loadCountryCode();
        // CarInfoFragment is the first screen shown.
        navigateTo(CarInfoFragment.class);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // Checks the actual permission state rather than grantResults, and requires
        // awaitingPermission so that only a request from the workshop button leads to navigation.
        if (requestCode == 11 && PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && awaitingPermission)
        {
            awaitingPermission = false;
            Bundle param = new Bundle();
            param.putString("COUNTRY_CODE", workshopText);
            navigateTo(WorkshopListFragment.class, param);
        }
    }

    private void disableView(View v) {
        // A disabled view no longer delivers clicks to onClick.
        v.setEnabled(false);
    }

    private void setTitleText(String value) {
        titleView.setText(value);
    }

    @Override
    protected int getContainerId() {
        // Id of the frame that the hosted fragments are placed in.
        return R.id.content_frame;
    }
}
