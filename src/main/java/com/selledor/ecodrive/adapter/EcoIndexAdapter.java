/*
 * Builds the five rows of the eco-index list from one float array of trip averages. Row 0 is an
 * overview of distance, fuel efficiency, fuel used, fuel cost and CO2, and rows 1 to 4 each show a
 * coloured icon and a rating for acceleration, deceleration, gear use and engine speed. getView
 * dispatches on position, and the two row kinds are declared as separate view types so recycled
 * layouts are only reused for the same kind. Constants.LAUNCH_SUPER_APP selects between super-app
 * resources with fixed metric or US units and other builds that convert by market and take unit
 * symbols from the map set by setSymbols, which must be called before the overview row is drawn.
 */
package com.selledor.ecodrive.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selledor.ecodrive.R;
import com.selledor.ecodrive.SessionBean;
import com.selledor.ecodrive.computation.MeasureConverter;
import com.selledor.ecodrive.constants.Constants;
import com.selledor.ecodrive.integration.EcoDriveObjBean;
import com.selledor.ecodrive.model.DistanceFormat;
import com.selledor.ecodrive.model.FuelEfficiencyFormat;
import com.selledor.ecodrive.model.MassFormat;
import com.selledor.ecodrive.model.VolumeFormat;
import com.selledor.ecodrive.util.Log;
import com.selledor.ecodrive.util.Utils;

import java.text.DecimalFormat;
import java.util.HashMap;

public class EcoIndexAdapter extends BaseAdapter {

	private static final int VIEW_TYPE_OVERVIEW = 0;
	private static final int VIEW_TYPE_ECO_LOGO = 1;

	private Context mContext;

	/**
	 * Averages indexed by the IDX_ constants below; the overview reads up to index 8, and index 9
	 * as well when fuelTypeId is "4".
	 */
	private float[] avg;
	/**
	 * Compared with "4" to switch the overview to the EV layout; null is treated as a non-EV type.
	 */
	private String fuelTypeId;

	private Typeface mFrankTypeface;

	// ECOINDEX.

	private static final int IDX_DISTANCE = 0;
	private static final int IDX_FUEL_EFFICIENCY = 1;
	private static final int IDX_FUEL_USED = 2;
	private static final int IDX_FUEL_COST = 3;

	private static final int IDX_ACCELERATION = 4;
	private static final int IDX_DECELERATION = 5;
	private static final int IDX_GEAR = 6;
	private static final int IDX_ENGINE_SPEED = 7;

	private static final int IDX_CO2_EMITTED = 8;
    private static final int IDX_CO2_SAVING = 9;

	/**
	 * Market code and unit symbols supplied through setSymbols, read with the keys "marketCode",
	 * "DistanceFormat", "FuelEfficiencyFormat", "VolumeFormat", "CurrencySymbol" and "MassFormat".
	 */
	private HashMap<String, String> map;
    /**
     * Each icon array is ordered red, orange, yellow, light green, dark green, and the set*Logo
     * methods pick an entry by star band from index 0 to 4.
     */
    private int[] image_speed = {R.drawable.ecodrive_speed_red,
            R.drawable.ecodrive_speed_orange,
            R.drawable.ecodrive_speed_yellow,
            R.drawable.ecodrive_speed_light_green,
            R.drawable.ecodrive_speed_dark_green};

    private int[] image_acceleration = {R.drawable.ecodrive_acceleration_red,
            R.drawable.ecodrive_acceleration_orange,
            R.drawable.ecodrive_acceleration_yellow,
            R.drawable.ecodrive_acceleration_light_green,
            R.drawable.ecodrive_acceleration_dark_green};
    private int[] image_deceleration =  {R.drawable.ecodrive_deceleration_red,
            R.drawable.ecodrive_deceleration_orange,
            R.drawable.ecodrive_deceleration_yellow,
            R.drawable.ecodrive_deceleration_light_green,
            R.drawable.ecodrive_deceleration_dark_green};
    private int[] image_gear =   {R.drawable.ecodrive_gear_red,
            R.drawable.ecodrive_gear_orange,
            R.drawable.ecodrive_gear_yellow,
            R.drawable.ecodrive_gear_light_green,
            R.drawable.ecodrive_gear_dark_green};
    //superapp resources
    private int[] image_speed_superapp = {R.drawable.ecodrive_graphics_superapp_ecodrive_speed_red,
            R.drawable.ecodrive_graphics_superapp_ecodrive_speed_orange,
            R.drawable.ecodrive_graphics_superapp_ecodrive_speed_yellow,
            R.drawable.ecodrive_graphics_superapp_ecodrive_speed_light_green,
            R.drawable.ecodrive_graphics_superapp_ecodrive_speed_dark_green};
    private int[] image_acceleration_superapp = {R.drawable.ecodrive_graphics_superapp_ecodrive_acceleration_red,
            R.drawable.ecodrive_graphics_superapp_ecodrive_acceleration_orange,
            R.drawable.ecodrive_graphics_superapp_ecodrive_acceleration_yellow,
            R.drawable.ecodrive_graphics_superapp_ecodrive_acceleration_light_green,
            R.drawable.ecodrive_graphics_superapp_ecodrive_acceleration_dark_green};
    private int[] image_deceleration_superapp =  {R.drawable.ecodrive_graphics_superapp_ecodrive_deceleration_red,
            R.drawable.ecodrive_graphics_superapp_ecodrive_deceleration_orange,
            R.drawable.ecodrive_graphics_superapp_ecodrive_deceleration_yellow,
            R.drawable.ecodrive_graphics_superapp_ecodrive_deceleration_light_green,
            R.drawable.ecodrive_graphics_superapp_ecodrive_deceleration_dark_green};
    private int[] image_gear_superapp =   {R.drawable.ecodrive_graphics_superapp_ecodrive_gear_red,
            R.drawable.ecodrive_graphics_superapp_ecodrive_gear_orange,
            R.drawable.ecodrive_graphics_superapp_ecodrive_gear_yellow,
            R.drawable.ecodrive_graphics_superapp_ecodrive_gear_light_green,
            R.drawable.ecodrive_graphics_superapp_ecodrive_gear_dark_green};

    /**
     * One decimal place with at least one integer digit, e.g. 12.34 gives "12.3" and 0.4 gives
     * "0.4"; used for distance and efficiency.
     */
    private DecimalFormat mKmFormat = new DecimalFormat("#0.0");
    /**
     * Two decimal places, e.g. 3.456 gives "3.46"; used for fuel volume, cost and CO2.
     */
    private DecimalFormat mKgFormat = new DecimalFormat("#0.00");
    protected EcoDriveObjBean ecoDriveObj;
    /**
     * Shared session map from the SessionBean singleton, taken once at construction; the super-app
     * overview reads its "ECO_DRIVE_OBJ" entry for the unit setting.
     */
    protected HashMap<String, Object> session = SessionBean.getInstance().getSession();

	public EcoIndexAdapter(Context context, float[] avg,String fuelTypeId) {
		mContext = context;
		this.avg = avg;
        this.fuelTypeId=fuelTypeId;
        Utils.hardLong("EcoIndexAdapter fuelTypeId: " + fuelTypeId);

        if(!Constants.LAUNCH_SUPER_APP) {
            mFrankTypeface = Utils.getTypeface(mContext, "Franks.ttf");
        }
	}

	@Override
	public int getViewTypeCount() {
		// Two row kinds, the overview at position 0 and the visual rating rows; the framework uses
		// this with getItemViewType to keep their recycled views apart, which the LinearLayout
		// casts and view lookups in the prepare methods rely on.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return ((position == 0) ? VIEW_TYPE_OVERVIEW : VIEW_TYPE_ECO_LOGO);
	}

	@Override
	public int getCount() {
		// Fixed row count: the overview plus the four rated behaviours switched on in
		// prepareVisualItem.
		return 5;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			return prepareOverviewItem(convertView, parent);
		} else {
			return prepareVisualItem(position, convertView);
		}
	}

	private View prepareOverviewItem(View convertView, ViewGroup parent) {
		LinearLayout layout;

		// Read on every overview bind, so setSymbols must have been called first.
		String market = map.get("marketCode");

		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (LinearLayout) inflater.inflate(R.layout.ecodrive_ecoindex_overview_item, parent, false);


            // Only a newly inflated layout gets the super-app background; recycled overview views
            // keep it from their first bind.
            if(Constants.LAUNCH_SUPER_APP)  layout.setBackgroundColor(mContext.getResources().getColor(R.color.ecodrive_graphic_blue));


		} else {
			layout = (LinearLayout) convertView;
		}

		TextView totalDistanceLabel = (TextView) layout.findViewById(R.id.total_distance_label);
		TextView totalDistance = (TextView) layout.findViewById(R.id.total_distance);

        // Super-app builds show the stored value as kilometres; other builds convert it through
        // MeasureConverter for the market and append the map's distance symbol.
        if(Constants.LAUNCH_SUPER_APP)
            totalDistance.setText(mKmFormat.format(avg[IDX_DISTANCE]) + " "
                    + DistanceFormat.Kilometers.getSymbol(mContext));
		else
            totalDistance.setText(mKmFormat.format(MeasureConverter.convert(market, avg[IDX_DISTANCE],MeasureConverter.DISTANCE)) + " "
			        + map.get("DistanceFormat"));

		TextView avgFuelLabel = (TextView) layout.findViewById(R.id.avg_fuel_label);
		TextView avgFuel = (TextView) layout.findViewById(R.id.avg_fuel);

        if(Constants.LAUNCH_SUPER_APP)
            avgFuel.setText(mKmFormat.format(avg[IDX_FUEL_EFFICIENCY]) + " "
                    + FuelEfficiencyFormat.LitresPerHundredKm.getSymbol(mContext));
        else
            avgFuel.setText(mKmFormat.format(MeasureConverter.convert(market, avg[IDX_FUEL_EFFICIENCY],
                                MeasureConverter.EFFICIENCY)) + " "
                    + map.get("FuelEfficiencyFormat"));

		TextView usedFuelLabel = (TextView) layout.findViewById(R.id.used_fuel_label);
		TextView usedFuel = (TextView) layout.findViewById(R.id.used_fuel);

        if(Constants.LAUNCH_SUPER_APP)
            usedFuel.setText(mKgFormat.format(avg[IDX_FUEL_USED]) + " "
                    + VolumeFormat.Litres.getSymbol(mContext));
        else
            usedFuel.setText(mKgFormat.format(MeasureConverter.convert(market, avg[IDX_FUEL_USED],
							MeasureConverter.VOLUME))
                    + " " + map.get("VolumeFormat"));

		TextView fuelCostLabel = (TextView) layout.findViewById(R.id.fuel_cost_label);
		TextView fuelCost = (TextView) layout.findViewById(R.id.fuel_cost);

        // The super-app cost puts the euro string directly before the amount, while other builds
        // put the map's currency symbol and a space first; cost is never unit-converted.
        if(Constants.LAUNCH_SUPER_APP)
            fuelCost.setText(mContext.getString(R.string.ecodrive_euro) + mKgFormat.format(avg[IDX_FUEL_COST]));
        else
            fuelCost.setText(map.get("CurrencySymbol") + " " + mKgFormat.format(avg[IDX_FUEL_COST]));

		TextView co2EmittedLabel = (TextView) layout.findViewById(R.id.co2_emetted_label);
		TextView co2EmittedCost = (TextView) layout.findViewById(R.id.co2_emetted_cost);

        // Sets the metric CO2 text; the branches below overwrite it when the super-app unit
        // setting is non-zero, and in non-super-app builds, where the map's mass symbol replaces "
        // Kg".
        if (this.fuelTypeId!=null && this.fuelTypeId.equals("4")) { //EV
            avgFuelLabel.setVisibility(View.GONE);
            avgFuel.setVisibility(View.GONE);
            usedFuelLabel.setVisibility(View.GONE);
            usedFuel.setVisibility(View.GONE);
            co2EmittedLabel.setText(R.string.ecodrive_co2saving);
            co2EmittedCost.setText(mKgFormat.format(avg[IDX_CO2_SAVING]) + " Kg");
        }
        else
            co2EmittedCost.setText(mKgFormat.format(avg[IDX_CO2_EMITTED]) + " Kg");

        // All super-app overview text is set to size 14 and labels to bold on each bind.
        if(Constants.LAUNCH_SUPER_APP)
        {
            totalDistanceLabel.setTextSize(14.0f);
            totalDistanceLabel.setTypeface(null, Typeface.BOLD);
            totalDistance.setTextSize(14.0f);
            avgFuelLabel.setTextSize(14.0f);
            avgFuelLabel.setTypeface(null, Typeface.BOLD);
            avgFuel.setTextSize(14.0f);
            usedFuelLabel.setTextSize(14.0f);
            usedFuelLabel.setTypeface(null, Typeface.BOLD);
            usedFuel.setTextSize(14.0f);
            fuelCostLabel.setTextSize(14.0f);
            fuelCostLabel.setTypeface(null, Typeface.BOLD);
            fuelCost.setTextSize(14.0f);
            co2EmittedLabel.setTextSize(14.0f);
            co2EmittedLabel.setTypeface(null, Typeface.BOLD);
            co2EmittedCost.setTextSize(14.0f);

            // Looked up on every bind, so a change to the session's unit setting shows on the next
            // redraw; a missing object only logs and keeps the metric strings written earlier.
            ecoDriveObj = (EcoDriveObjBean)session.get("ECO_DRIVE_OBJ");
            if(ecoDriveObj != null){
                Log.d("EcoIndexAdapter", ecoDriveObj.getGeneralUnitMeasuremen()+"");
            }else{
                Log.d("EcoIndexAdapter", " ecoDriveObj null");
            }

            // A non-zero unit setting switches the super app to US units by fixed factors: 0.621
            // for distance, 0.264 for litres and 2.2046 for kg; l/100km becomes mpg (US) through
            // km/l. For example, 100 km
            // shows "62.1", 40 L shows "10.56" and 10 kg shows "22.05".
            if( ecoDriveObj != null ) {
                if(ecoDriveObj.getGeneralUnitMeasuremen()!=0) {
                    totalDistance.setText(mKmFormat.format(avg[IDX_DISTANCE]* 0.621) + " "
                            + DistanceFormat.Miles.getSymbol(mContext));

                    // 100 / avg gives km per litre before conversion, e.g. 5.0 l/100km becomes 20
                    // km/l; a zero average yields Infinity under float division rather than
                    // throwing.
                    avgFuel.setText(mKmFormat.format(MeasureConverter.convert("US", 100 / avg[IDX_FUEL_EFFICIENCY], MeasureConverter.EFFICIENCY)) + " "
                            + FuelEfficiencyFormat.GallonsPerMileUS.getSymbol(mContext));

                    usedFuel.setText(mKgFormat.format(avg[IDX_FUEL_USED]* 0.264) + " "
                            + VolumeFormat.GallonsUS.getSymbol(mContext));

                    // For EVs the CO2 saving is shown in pounds instead of the emitted value, e.g.
                    // a 5 kg saving shows "11.02".
                    if (this.fuelTypeId != null && this.fuelTypeId.equals("4")) { //EV
                        avgFuelLabel.setVisibility(View.GONE);
                        avgFuel.setVisibility(View.GONE);
                        usedFuelLabel.setVisibility(View.GONE);
                        usedFuel.setVisibility(View.GONE);
                        co2EmittedLabel.setText(R.string.ecodrive_co2saving);
                        co2EmittedCost.setText(mKgFormat.format(avg[IDX_CO2_SAVING] * 2.2046) + " "
                                + MassFormat.Pounds.getSymbol(mContext));
                    }
                    else
                        co2EmittedCost.setText(mKgFormat.format(avg[IDX_CO2_EMITTED] * 2.2046) + " "
                            + MassFormat.Pounds.getSymbol(mContext));
                }
            }
        }
        else {
            // Non-super-app builds rewrite the CO2 text with the map's mass symbol in place of "
            // Kg"; the value itself is not converted.
            if (this.fuelTypeId!=null && this.fuelTypeId.equals("4")) { //EV
                avgFuelLabel.setVisibility(View.GONE);
                avgFuel.setVisibility(View.GONE);
                usedFuelLabel.setVisibility(View.GONE);
                usedFuel.setVisibility(View.GONE);
                co2EmittedLabel.setText(R.string.ecodrive_co2saving);
                co2EmittedCost.setText(mKgFormat.format(avg[IDX_CO2_SAVING]) + " "
                    + map.get("MassFormat"));
            }
            else
                co2EmittedCost.setText(mKgFormat.format(avg[IDX_CO2_EMITTED]) + " "
                    + map.get("MassFormat"));
        }

		return layout;
	}

	private View prepareVisualItem(int position, View convertView) {
		LinearLayout layout;
		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (LinearLayout) inflater.inflate(R.layout.ecodrive_ecoindex_visual_item, null);
		} else {
			layout = (LinearLayout) convertView;
		}

        // Unlike the overview, the super-app background is applied on every bind, including
        // recycled views.
        if(Constants.LAUNCH_SUPER_APP) layout.setBackgroundColor(mContext.getResources().getColor(R.color.ecodrive_graphic_blue));

		ImageView logo = (ImageView) layout.findViewById(R.id.item_logo);
		RatingBar bar = (RatingBar) layout.findViewById(R.id.rating);

        // Super-app builds hide the first rating bar and draw into rating2 instead; this runs on
        // every bind, so a recycled layout ends in the same state.
        if(Constants.LAUNCH_SUPER_APP)
        {
            bar.setVisibility(View.GONE);
            bar = (RatingBar) layout.findViewById(R.id.rating2);
            bar.setVisibility(View.VISIBLE);
        }

		bar.setMax(1);
		// The bar rounds the rating to steps of 0.1.
		bar.setStepSize(0.1f);
		float stars;

		// Position 1 is acceleration, 2 deceleration and 3 gear; position 4, and any other, falls
		// to engine speed.
		switch (position) {
		case 1:
			// Utils.getStars turns the raw average into the star value used both for the icon band
			// and for the bar rating.
			stars = Utils.getStars(avg[IDX_ACCELERATION]);
			setAccelerationLogo(logo, stars);
			break;
		case 2:
			stars = Utils.getStars(avg[IDX_DECELERATION]);
			setDecelerationLogo(logo, stars);
			break;
		case 3:
			stars = Utils.getStars(avg[IDX_GEAR]);
			setGearLogo(logo, stars);
			break;
		default:
			stars = Utils.getStars(avg[IDX_ENGINE_SPEED]);
			setSpeedLogo(logo, stars);
		}
		Utils.hardLong("Stars " + stars);
		bar.setRating(stars);
		return layout;
	}

	/**
	 * Must be called before the overview row is first drawn; the field keeps a reference to the
	 * caller's map.
	 */
	public void setSymbols(HashMap<String, String> map) {
		this.map = map;
	}

	private void setAccelerationLogo(ImageView imageView, float stars) {
        // Bands are half-open around whole stars: below 1.5 picks index 0, 1.5 to under 2.5 index
        // 1, and so on up to 4.5 and above for index 4. For example, 3.2 falls in [2.5, 3.5) and
        // shows the yellow icon. A NaN value matches no branch and leaves a recycled view's
        // previous image.
        if (stars < 1.5) {
            if(Constants.LAUNCH_SUPER_APP)
                imageView.setImageResource(image_acceleration_superapp[0]);
            else
            imageView.setImageResource(image_acceleration[0]);
        }
        else if (stars>=1.5 && stars<2.5) {
            if(Constants.LAUNCH_SUPER_APP)
                imageView.setImageResource(image_acceleration_superapp[1]);
            else
                imageView.setImageResource(image_acceleration[1]);
        }
        else if (stars>=2.5 && stars<3.5) {
            if(Constants.LAUNCH_SUPER_APP)
                imageView.setImageResource(image_acceleration_superapp[2]);
            else
                imageView.setImageResource(image_acceleration[2]);
        }
        else if (stars>=3.5 && stars<4.5) {
            if(Constants.LAUNCH_SUPER_APP)
                imageView.setImageResource(image_acceleration_superapp[3]);
            else
                imageView.setImageResource(image_acceleration[3]);
        }
        else if (stars>=4.5) {
            if(Constants.LAUNCH_SUPER_APP)
                imageView.setImageResource(image_acceleration_superapp[4]);
            else
                imageView.setImageResource(image_acceleration[4]);
        }
	}

	private void setDecelerationLogo(ImageView imageView, float stars) {
		// Same banding as acceleration, using the deceleration icons.
		if (stars < 1.5) {
            if(Constants.LAUNCH_SUPER_APP)
                imageView.setImageResource(image_deceleration_superapp[0]);
            else
            imageView.setImageResource(image_deceleration[0]);
        }
        else if (stars>=1.5 && stars<2.5) {
            if(Constants.LAUNCH_SUPER_APP)
                imageView.setImageResource(image_deceleration_superapp[1]);
            else
                imageView.setImageResource(image_deceleration[1]);
        }
        else if (stars>=2.5 && stars<3.5) {
            if(Constants.LAUNCH_SUPER_APP)
                imageView.setImageResource(image_deceleration_superapp[2]);
            else
                imageView.setImageResource(image_deceleration[2]);
        }
        else if (stars>=3.5 && stars<4.5) {
            if(Constants.LAUNCH_SUPER_APP)
                imageView.setImageResource(image_deceleration_superapp[3]);
            else
                imageView.setImageResource(image_deceleration[3]);
        }
        else if (stars>=4.5) {
            if(Constants.LAUNCH_SUPER_APP)
                imageView.setImageResource(image_deceleration_superapp[4]);
            else
                imageView.setImageResource(image_deceleration[4]);
        }
	}

	private void setGearLogo(ImageView imageView, float stars) {
		// Same banding as acceleration, using the gear icons.
		if (stars < 1.5) {
            if(Constants.LAUNCH_SUPER_APP)
                imageView.setImageResource(image_gear_superapp[0]);
            else
            imageView.setImageResource(image_gear[0]);
        }
        else if (stars>=1.5 && stars<2.5) {
            if(Constants.LAUNCH_SUPER_APP)
                imageView.setImageResource(image_gear_superapp[1]);
            else
                imageView.setImageResource(image_gear[1]);
        }
        else if (stars>=2.5 && stars<3.5) {
            if(Constants.LAUNCH_SUPER_APP)
                imageView.setImageResource(image_gear_superapp[2]);
            else
                imageView.setImageResource(image_gear[2]);
        }
        else if (stars>=3.5 && stars<4.5) {
            if(Constants.LAUNCH_SUPER_APP)
                imageView.setImageResource(image_gear_superapp[3]);
            else
                imageView.setImageResource(image_gear[3]);
        }
        else if (stars>=4.5) {
            if(Constants.LAUNCH_SUPER_APP)
                imageView.setImageResource(image_gear_superapp[4]);
            else
                imageView.setImageResource(image_gear[4]);
        }
	}

	private void setSpeedLogo(ImageView imageView, float stars) {
		// Same banding as acceleration, using the speed icons; e.g. exactly 4.5 selects index 4,
		// the dark green icon.
		if (stars < 1.5) {
            if(Constants.LAUNCH_SUPER_APP)
            imageView.setImageResource(image_speed_superapp[0]);
            else
            imageView.setImageResource(image_speed[0]);
        }
        else if (stars>=1.5 && stars<2.5) {
            if(Constants.LAUNCH_SUPER_APP)
                imageView.setImageResource(image_speed_superapp[1]);
            else
                imageView.setImageResource(image_speed[1]);
        }
        else if (stars>=2.5 && stars<3.5) {
            if(Constants.LAUNCH_SUPER_APP)
                imageView.setImageResource(image_speed_superapp[2]);
            else
                imageView.setImageResource(image_speed[2]);
        }
        else if (stars>=3.5 && stars<4.5) {
            if(Constants.LAUNCH_SUPER_APP)
                imageView.setImageResource(image_speed_superapp[3]);
            else
                imageView.setImageResource(image_speed[3]);
        }
        else if (stars>=4.5) {
            if(Constants.LAUNCH_SUPER_APP)
                imageView.setImageResource(image_speed_superapp[4]);
            else
                imageView.setImageResource(image_speed[4]);
        }
	}

}
