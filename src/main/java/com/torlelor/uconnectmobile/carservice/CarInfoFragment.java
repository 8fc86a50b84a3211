/*
 * Builds the car summary from values saved in car-info storage: total distance, remaining distance
 * and a service reminder that joins the distance and the days left. Each distance goes to
 * UnitFormatter together with the user's measurement unit and the onboard unit stored with the
 * data. Values are read once in onCreateView, so the screen shows storage as it was when the view
 * was made. The warnings entry loads the warning list and hands it to WarningListFragment as a
 * serialized argument, and the levels entry opens CarLevelsFragment.
 */
package com.torlelor.uconnectmobile.carservice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.UConnectApp;
import com.torlelor.uconnectmobile.model.Warning;
import com.torlelor.uconnectmobile.settings.NavigableFragment;
import com.torlelor.uconnectmobile.toolbox.LocalStorage;
import com.torlelor.uconnectmobile.toolbox.StorageProvider;
import com.torlelor.uconnectmobile.toolbox.UnitFormatter;
import com.torlelor.uconnectmobile.toolbox.VehicleSettings;
import com.torlelor.uconnectmobile.toolbox.WarningsLoader;

import java.io.Serializable;
import java.util.List;

/**
 * Shows information about car state and service.
 */
public class CarInfoFragment extends NavigableFragment implements View.OnClickListener
{
    private LocalStorage storage = StorageProvider.carInfoStorage();

    /**
     * Reads a stored distance, using -1 when the key is absent, and the onboard unit, defaulting
     * to 1; the formatter gets both units and "--" as fallback text.
     */
    private String formatDistance( String key )
    {
        int km = storage.getInt( key, -1 );
        int units = VehicleSettings.newInstance().getMeasurementUnit();
        int vehicleUnits = storage.getInt( "KEY_DISTANCE_UNIT_ONBOARD", 1 );

        return UnitFormatter.formatValue( units, vehicleUnits, km, "--" );
    }

    private String remainingDistance()
    {
    	return formatDistance( "KEY_REMAINING_DISTANCE" );
    }

    private String serviceReminder()
    {
        String kms = formatDistance( "KEY_DISTANCE_TO_SERVICE" );
        int days = storage.getInt( "KEY_DAYS_TO_SERVICE", -1 );

        // A missing day count shows "--"; for example, 42 days with a distance string D gives
        // "D/42 " followed by the localized days label.
        String time = ( days != -1 ) ? String.valueOf( days ) : "--";
        time += " " + getString( R.string.days );

        return kms + "/" + time;
    }

    private String totalDistance()
    {
    	return formatDistance( "KEY_TOTAL_DISTANCE" );
    }

    @Override
    public void onClick(final View view) {
        switch ( view.getId() )
        {
            case R.id.ws_warnings:
                final List<Warning> warnings = WarningsLoader.loadWarnings( getActivity() );
                Bundle args = new Bundle();
                // The cast needs the list returned by loadWarnings to be Serializable, otherwise
                // it throws ClassCastException.
                args.putSerializable( "WARNINGS", (Serializable) warnings );
                
                getNavigator().navigateTo( WarningListFragment.class, args );
                break;
                
            case R.id.ws_levels:
                getNavigator().navigateTo(CarLevelsFragment.class);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater,
                              @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState )
    {
        View result = inflater.inflate( R.layout.fragment_car_info, container, false );

        result.findViewById(R.id.ws_warnings).setOnClickListener( this );
        result.findViewById(R.id.ws_levels).setOnClickListener( this );

        TextView text = (TextView) result.findViewById( R.id.car_info_total_km );
        text.setText( totalDistance() );

        text = (TextView) result.findViewById( R.id.car_info_rem_km );
        text.setText( remainingDistance() );

        text = (TextView) result.findViewById( R.id.car_info_service_reminder );
        text.setText( serviceReminder() );

        return result;
    }

	@Override
	public String getScreenTitle() {
		return UConnectApp.getAppContext().getString( R.string.section_mycar );
	}
}
