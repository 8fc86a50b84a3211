/*
 * Shows battery, fuel, temperature and tire-pressure values from car-levels storage. onCreateView
 * first binds the views to fields and then runs the four update methods, which read those fields,
 * so this order matters. Battery and tire states show or hide a warning indicator, while the fuel
 * warning depends on the stored litre value rather than on the bar level. When Waze is installed,
 * tapping the battery, fuel or tire icon offers a Waze search for a workshop or for fuel. Back
 * always goes to the car info screen.
 */
package com.torlelor.uconnectmobile.carservice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.UConnectApp;
import com.torlelor.uconnectmobile.settings.NavigableFragment;
import com.torlelor.uconnectmobile.toolbox.AppDialogs;
import com.torlelor.uconnectmobile.toolbox.LocalStorage;
import com.torlelor.uconnectmobile.toolbox.StorageProvider;
import com.torlelor.uconnectmobile.toolbox.UnitFormatter;
import com.torlelor.uconnectmobile.toolbox.VehicleSettings;
import com.torlelor.uconnectmobile.view.LevelBar;
import com.torlelor.uconnectmobile.waze.WazeManager;

public class CarLevelsFragment extends NavigableFragment {

	// Base
	private LocalStorage settings = StorageProvider.carLevelsStorage();

	private TextView temperatureView;
	private TextView batteryLabel;
	private ImageView batteryIcon;
	private View batteryWarning;
	private LevelBar batteryLevel;

	private ImageView fuelIcon;
	private View fuelWarning;
	private LevelBar fuelLevel;
	private ImageView tireIcon;
	private View tireWarning;

	private LevelBar tirePressureLevel;

	/**
	 * Any non-null warning, even an empty one, switches the label to the warning color; null keeps
	 * the normal text color.
	 */
	private void setLabelColor(TextView label, String warning) {

		label.setTextColor(warning == null ? getResources().getColor(
				R.color.car_levels_text) : getResources().getColor(
				R.color.car_levels_text_warning));
	}

	private void updateBattery() {

		// An absent level reads as 0, and the stored warning text drives both the label color and
		// the indicator below.
		int levelValue = settings.getInt("KEY_BATTERY_LEVEL", 0);
		batteryLevel.setCurrentLevel(levelValue);

		// Save label color and warning icon / message
		String warning = settings.getString("KEY_BATTERY_WARNING");
		setLabelColor(batteryLabel, warning);
		setWarning(batteryWarning, warning, R.drawable.mycar_battery_level);
	}

	private void updateFuel() {

		int levelValue = settings.getInt("KEY_FUEL_LEVEL", 0);
		// Litres default to -1 when absent, which the range check below rejects, so no warning
		// shows.
		double levelLiters = settings.getFloat("KEY_FUEL_VALUE", -1);

		Log.d("LEVELS", "Registered Fuel Level " + levelValue);

		fuelLevel.setCurrentLevel(levelValue);

		// The warning shows for 0 to 15 litres inclusive: 12.5 and 15.0 show it, while 15.5 or a
		// missing value hides it.
		if (levelLiters >= 0 && levelLiters <= 15) {
			fuelWarning.setVisibility(View.VISIBLE);
		} else {
			fuelWarning.setVisibility(View.GONE);
		}

	}

	private void updateTemperature() {

		// -10000 marks a missing temperature value
		double temperature = settings.getFloat("KEY_TEMP_LEVEL",
				-10000.0F);
		// Stored temperatures are converted from this unit to the user's measurement unit, but
		// only when a value is present.
		int tempUnitStorage = 1; // Celsius
		int tempUnitUser = VehicleSettings.newInstance().getMeasurementUnit();

		// A missing value becomes "--" and a present one is replaced by its converted value;
		// either way the string is placed into the format pattern returned for the user's unit.
		String value = (temperature != -10000.0) ? String.valueOf(temperature) : "--";
		if (temperature != -10000.0 ) {
			value = String.valueOf(UnitFormatter.convertTemperature(temperature,
					tempUnitStorage, tempUnitUser));
		}
		value = String.format(UnitFormatter.getTemperatureUnit(tempUnitUser),
				value);
		temperatureView.setText(value);

		settings.getString("KEY_TEMP_WARNING");
	}

	private void updateTirePressure() {

		// warning (0 - OK, other - alert)
		int status = settings.getInt("KEY_TIRE_PRESSURE_STATUS",
				-1000);

		// -1000 marks a missing status, and in that case the bar and the warning are left
		// untouched.
		if (status != -1000)
		{
            // Status 0 picks the green bullet and hides the warning, and any other value picks red
            // and shows it; the level is fixed at 1, so only the bullet color carries the status.
            tirePressureLevel.setDrawableLevel(status == 0 ? getResources().getDrawable( R.drawable.mycar_tire_pressure_bullet_green )
                                                           : getResources().getDrawable( R.drawable.mycar_tire_pressure_bullet_red ));
            tirePressureLevel.setCurrentLevel(1);
		
            if (status == 0) {
                tireWarning.setVisibility(View.GONE);
            } else {
                tireWarning.setVisibility(View.VISIBLE);
            }
        }
	}

    /*
     * WAZE
     */
	public void showWazeDialog(final String action) {
        // The positive button starts a Waze destination search, with the fuel query for "fuel" and
        // the workshop query for "workshop"; any other action only closes the dialog. The action
        // must not be null, since equals is called on it.
        String message = getResources().getString(R.string.external_app_waze);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setPositiveButton(R.string.ID_PW_024,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, @SuppressWarnings("UnusedParameters") int id) {
                                if (action.equals("fuel")) {
                                    WazeManager.getInstance().searchDestination(getResources().getString(R.string.waze_search_fuel));
                                } else if (action.equals("workshop")){
                                    WazeManager.getInstance().searchDestination(getResources().getString(R.string.waze_search_workshop));
                                }
                                dialog.dismiss();

                            }
                        })
                .setNegativeButton(R.string.ID_PW_026,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, @SuppressWarnings("UnusedParameters") int id) {
                                dialog.dismiss();
                            }
                        });
        builder.create().show();
	}

	@Override
	public String getScreenTitle() {
		// toUpperCase without an argument uses the device's default locale.
		return UConnectApp.getAppContext().getString(R.string.my_car_section_levels).toUpperCase();
	}

	@Override
	public boolean allowsBack() {
		getNavigator().navigateTo(CarInfoFragment.class);
		return true;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_car_levels, container,
				false);

		// Find views for later use (c.f. updateXYZ methods)
		temperatureView = (TextView) root
				.findViewById(R.id.level_temperature);
		TextView temperatureLabel = (TextView) root
				.findViewById(R.id.level_temperature_label);

		batteryLabel = (TextView) root.findViewById(R.id.level_battery_label);
		TextView fuelLabel = (TextView) root.findViewById(R.id.level_fuel_label);

		batteryIcon = (ImageView) root.findViewById( R.id.ic_battery_level);
		batteryWarning = root.findViewById(R.id.ic_battery_level_warning);

		fuelIcon = (ImageView) root.findViewById( R.id.ic_fuel_level);
		fuelWarning = root.findViewById(R.id.ic_fuel_level_warning);

		tireIcon = (ImageView) root.findViewById( R.id.ic_tire_level);
		tireWarning = root.findViewById(R.id.ic_tire_level_warning);

		// Level bars
		batteryLevel = (LevelBar) root.findViewById(R.id.level_battery);
		fuelLevel = (LevelBar) root.findViewById(R.id.level_fuel);

		tirePressureLevel = (LevelBar) root
				.findViewById(R.id.level_tire_pressure);

		// Update data into views
		updateTemperature();
		// These calls must follow the findViewById block, since each update reads the view fields
		// set there.
		updateBattery();
		updateFuel();
		updateTirePressure();

		// Setting onClick behaviour
		batteryIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
                // Waze is checked at tap time, so a later install takes effect without rebuilding
                // the view; battery and tire taps both search for a workshop.
                if (WazeManager.getInstance().isInstalled()) {
                    showWazeDialog("workshop");
                } else {
                    Log.d("LEVELS", "BatteryImageLevel, Waze NOT INSTALLED, no query");
                }
            }

        });

		fuelIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
                if (WazeManager.getInstance().isInstalled()) {
                    // Only the fuel icon searches for fuel.
                    showWazeDialog("fuel");
                } else {
                    Log.d("LEVELS", "fuelImageLevel, Waze NOT INSTALLED, no query");
                }
			}
		});

		tireIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
                if (WazeManager.getInstance().isInstalled()) {
                    showWazeDialog("workshop");
                } else {
                    Log.d("LEVELS", "tireImageLevel, Waze NOT INSTALLED");
                }
			}
		});

		return root;
	}

	/**
	 * A non-null warning makes the indicator visible and clickable, opening a dialog with the
	 * given icon and the warning text, while null hides it. The listener keeps the warning text
	 * from the time of the update.
	 */
	private void setWarning(View view, final String warning, final int iconID) {

		if (warning != null) {
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Dialog dlg = AppDialogs.showWarningDialog(
							getActivity(), iconID, warning,
							getString(R.string.message_lorem));
					dlg.show();
				}
			});
		} else {
			view.setVisibility(View.GONE);
		}
	}

}
