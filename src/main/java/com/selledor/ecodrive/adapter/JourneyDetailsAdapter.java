/*
 * Feeds a ListView the details of one journey as five rows: row 0 is an overview card with date,
 * eco index stars, distance, fuel, cost and CO2, and rows 1 to 4 each show one driving category
 * with a coloured logo, a star rating and a tip text. The journey arrives through setJourney and
 * the unit symbols and market code through setSymbols; getCount stays 0 until a journey is set,
 * and the overview reads the symbol map unguarded, so setSymbols must run before rows are drawn.
 * Constants.LAUNCH_SUPER_APP switches colours, drawable sets and unit handling throughout. Tapping
 * a category logo calls the listener given to setTipDialogListener, which must be set first.
 */
package com.selledor.ecodrive.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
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
import com.selledor.ecodrive.model.Journey;
import com.selledor.ecodrive.model.MassFormat;
import com.selledor.ecodrive.model.VolumeFormat;
import com.selledor.ecodrive.ui.listener.TipDialogListener;
import com.selledor.ecodrive.util.Utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class JourneyDetailsAdapter extends BaseAdapter {

	private static final int POSITION_GEAR = 0;
	private static final int POSITION_SPEED = 1;
	private static final int POSITION_ACCELERATION = 2;
	private static final int POSITION_DECELERATION = 3;

	/**
	 * Read from the session on every overview build in super-app mode; a nonzero general unit
	 * measurement on it switches the overview to US units.
	 */
	protected EcoDriveObjBean ecoDriveObj;
	private Context mContext;
	private TipDialogListener mListener;
	private Journey mJourney;
	private Typeface mFrankTypeface;
	/**
	 * Keys read by the overview row: "marketCode", "DistanceFormat", "FuelEfficiencyFormat",
	 * "VolumeFormat" and "CurrencySymbol".
	 */
	private HashMap<String, String> mMap;

	/**
	 * Each five-entry array is indexed by star band, from red at index 0 (below 1.5 stars) to dark
	 * green at index 4 (4.5 stars or more), as chosen by the set*Logo methods.
	 */
	private int[] image_speed = new int[]{
			R.drawable.ecodrive_speed_red,
			R.drawable.ecodrive_speed_orange,
			R.drawable.ecodrive_speed_yellow,
			R.drawable.ecodrive_speed_light_green,
			R.drawable.ecodrive_speed_dark_green};
	
	private int[] image_acceleration = new int[]{
			R.drawable.ecodrive_acceleration_red,
			R.drawable.ecodrive_acceleration_orange,
			R.drawable.ecodrive_acceleration_yellow,
			R.drawable.ecodrive_acceleration_light_green,
			R.drawable.ecodrive_acceleration_dark_green};
	
	private int[] image_deceleration = new int[]{
			R.drawable.ecodrive_deceleration_red,
			R.drawable.ecodrive_deceleration_orange,
			R.drawable.ecodrive_deceleration_yellow,
			R.drawable.ecodrive_deceleration_light_green,
			R.drawable.ecodrive_deceleration_dark_green};
	
	private int[] image_gear = new int[]{
			R.drawable.ecodrive_gear_red,
			R.drawable.ecodrive_gear_orange,
			R.drawable.ecodrive_gear_yellow,
			R.drawable.ecodrive_gear_light_green,
			R.drawable.ecodrive_gear_dark_green};



	/**
	 * Super-app variants with the same five-band order, picked instead of the plain arrays when
	 * LAUNCH_SUPER_APP is set.
	 */
	private int[] image_speed_superapp = new int[]{
			R.drawable.ecodrive_graphics_superapp_ecodrive_speed_red,
			R.drawable.ecodrive_graphics_superapp_ecodrive_speed_orange,
			R.drawable.ecodrive_graphics_superapp_ecodrive_speed_yellow,
			R.drawable.ecodrive_graphics_superapp_ecodrive_speed_light_green,
			R.drawable.ecodrive_graphics_superapp_ecodrive_speed_dark_green};

	private int[] image_acceleration_superapp = new int[]{
			R.drawable.ecodrive_graphics_superapp_ecodrive_acceleration_red,
			R.drawable.ecodrive_graphics_superapp_ecodrive_acceleration_orange,
			R.drawable.ecodrive_graphics_superapp_ecodrive_acceleration_yellow,
			R.drawable.ecodrive_graphics_superapp_ecodrive_acceleration_light_green,
			R.drawable.ecodrive_graphics_superapp_ecodrive_acceleration_dark_green};

	private int[] image_deceleration_superapp = new int[]{
			R.drawable.ecodrive_graphics_superapp_ecodrive_deceleration_red,
			R.drawable.ecodrive_graphics_superapp_ecodrive_deceleration_orange,
			R.drawable.ecodrive_graphics_superapp_ecodrive_deceleration_yellow,
			R.drawable.ecodrive_graphics_superapp_ecodrive_deceleration_light_green,
			R.drawable.ecodrive_graphics_superapp_ecodrive_deceleration_dark_green};

	private int[] image_gear_superapp = new int[]{
			R.drawable.ecodrive_graphics_superapp_ecodrive_gear_red,
			R.drawable.ecodrive_graphics_superapp_ecodrive_gear_orange,
			R.drawable.ecodrive_graphics_superapp_ecodrive_gear_yellow,
			R.drawable.ecodrive_graphics_superapp_ecodrive_gear_light_green,
			R.drawable.ecodrive_graphics_superapp_ecodrive_gear_dark_green};
	
	
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the adapter, so the
	 * adapter must be created on the UI thread for setJourney's posted refresh to run there.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * One decimal for distance, efficiency and most cost texts; two decimals for fuel volume, CO2
	 * and the cost shown when a conventional fuel summary exists outside super-app mode.
	 */
	private DecimalFormat mKmFormat = new DecimalFormat("#0.0");
	private DecimalFormat mKgFormat = new DecimalFormat("#0.00");

	/**
	 * Shared session map, read here for the vehicle fuel type and in the overview for the
	 * ECO_DRIVE_OBJ entry.
	 */
	protected HashMap<String, Object> session = SessionBean.getInstance().getSession();

    /**
     * The value "4" hides the fuel rows of the overview and relabels CO2 as a saving; it is
     * captured once in the constructor, so later session changes are not seen.
     */
    private String fuelTypeId;

	public JourneyDetailsAdapter(Context context) {
		super();
		mContext = context;
        fuelTypeId = (String)session.get("EXTRA_VEHICLE_FUEL_TYPE_ID");
	}

	/**
	 * Returns {fuel consumed, efficiency, cost}, summing both fuel summaries with consumed and
	 * efficiency weighted by each summary's ratio and cost added unweighted. Example: conventional
	 * ratio 0.6 with 10 L and 6.0, alternate ratio 0.4 with 5 L and 8.0 give consumed 6 + 2 = 8
	 * and efficiency 3.6 + 3.2 = 6.8. An absent summary adds nothing, so a journey with neither
	 * yields all zeros.
	 */
	private double[] getFuelDetailsValue(Journey journey) {
		double[] retValue = new double[] { 0, 0,0 };
		if (journey.getConventionalFuelSummary() != null) {
			double ratio = journey.getConventionalFuelSummary().getRatio();
			retValue[0] = journey.getConventionalFuelSummary().getFuelConsumed() * ratio;
			retValue[1] = journey.getConventionalFuelSummary().getEfficiency() * ratio;
			retValue[2] = journey.getConventionalFuelSummary().getCost();
		}
		if (journey.getAlternateFuelSummary() != null) {
			double ratio = journey.getAlternateFuelSummary().getRatio();
			retValue[0] += journey.getAlternateFuelSummary().getFuelConsumed() * ratio;
			retValue[1] += journey.getAlternateFuelSummary().getEfficiency() * ratio;
			retValue[2] += journey.getAlternateFuelSummary().getCost();
		}
		return retValue;
	}

	/**
	 * False because the overview row is disabled by isEnabled while the category rows are not.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getCount() {
		// One overview row plus four category rows; returning 0 without a journey keeps getView
		// from dereferencing a null mJourney.
		if (mJourney != null) {
			return 5;
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Two view types make the ListView recycle overview layouts only into row 0 and visual layouts
	 * only into rows 1 to 4, which the LinearLayout casts on convertView depend on;
	 * getViewTypeCount must stay at 2 to match.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return (position == 0 ? prepareOverviewItem(convertView) : prepareVisualItem(position, convertView));
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		return (position == 0 ? false : true);
	}

	/**
	 * Builds the overview card by filling texts in the default units first and then, per mode,
	 * restyling and overwriting some of them. The super-app background is applied only on
	 * inflation, because a recycled type-0 view already carries it.
	 */
	private View prepareOverviewItem(View convertView) {
		String marketCode = mMap.get("marketCode");
		
		LinearLayout itemLayout;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemLayout = (LinearLayout) inflater.inflate(R.layout.ecodrive_journey_details_overview_item, null);

			if(Constants.LAUNCH_SUPER_APP){
				LinearLayout content_title = (LinearLayout) itemLayout.findViewById(R.id.content_title);
				content_title.setBackgroundColor(mContext.getResources().getColor(R.color.ecodrive_graphic_gray));
				LinearLayout content_dialog = (LinearLayout) itemLayout.findViewById(R.id.content_dialog);
				content_dialog.setBackgroundColor(mContext.getResources().getColor(R.color.ecodrive_graphic_gray));
			}
		} else {
			itemLayout = (LinearLayout) convertView;
		}
		
		TextView itemTitle = (TextView) itemLayout.findViewById(R.id.title);
		itemTitle.setText(Utils.getString(mContext, R.string.ecodrive_journey_details));
		itemTitle.setTypeface(mFrankTypeface);

		TextView itemDate = (TextView) itemLayout.findViewById(R.id.journey_date);
		itemDate.setTypeface(mFrankTypeface);
		// Formatting in the start time's own time zone shows the wall-clock time where the journey
		// began rather than in the device's zone.
		SimpleDateFormat dtformat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		dtformat.setTimeZone(mJourney.getStartTime().getTimeZone());
		String dateFormatted = dtformat.format(mJourney.getStartTime().getTime());
		itemDate.setText(dateFormatted);
		
		TextView itemEcoIndexLabel = (TextView) itemLayout.findViewById(R.id.ecoindex_label);
		
		TextView itemEcoIndex = (TextView) itemLayout.findViewById(R.id.journey_ecoindex);
		itemEcoIndex.setTypeface(mFrankTypeface);
		itemEcoIndex.setText(Integer.toString(mJourney.getEcoIndex()));
		
		// Maps the 0 to 100 eco index onto 0 to 5 stars, e.g. 73 becomes 0.73 × 5 = 3.65.
		float ecoStars = ((float)mJourney.getEcoIndex() / 100.00f) * 5.0f;
		RatingBar ecoStarSb = (RatingBar) itemLayout.findViewById(R.id.ecostars);

		// Super-app mode hides the default rating bar and draws on the second one instead.
		if(Constants.LAUNCH_SUPER_APP){
			ecoStarSb.setVisibility(View.GONE);
			ecoStarSb = (RatingBar) itemLayout.findViewById(R.id.ecostars2);
			ecoStarSb.setVisibility(View.VISIBLE);
		}

		ecoStarSb.setRating(ecoStars);		
		
		double[] fuelConventionalValues = getFuelDetailsValue(mJourney);

		TextView labelTotalDistance = (TextView) itemLayout.findViewById(R.id.journey_total_distance_label);
		labelTotalDistance.setTypeface(mFrankTypeface);
		TextView itemTotalDistance = (TextView) itemLayout.findViewById(R.id.journey_total_distance);
		itemTotalDistance.setTypeface(mFrankTypeface);

		// Super-app mode prints stored values with fixed kilometre, L/100 km, litre and euro
		// symbols; otherwise MeasureConverter converts by market code and the symbol comes from
		// the map.
		if(Constants.LAUNCH_SUPER_APP){
			itemTotalDistance.setText(mKmFormat.format(mJourney.getDistance()) + " " + DistanceFormat.Kilometers.getSymbol(mContext));
		} else {
			itemTotalDistance.setText(mKmFormat.format(MeasureConverter.convert(marketCode, mJourney.getDistance(), MeasureConverter.DISTANCE))+ " "
					+ mMap.get("DistanceFormat"));
		}
		 
		TextView labelAvgFuel = (TextView) itemLayout.findViewById(R.id.journey_avg_fuel_label);
		labelAvgFuel.setTypeface(mFrankTypeface);
		
		TextView labelFuel = (TextView) itemLayout.findViewById(R.id.journey_used_fuel_label);
		labelFuel.setTypeface(mFrankTypeface);

		TextView itemAvgFuel = (TextView) itemLayout.findViewById(R.id.journey_avg_fuel);
		itemAvgFuel.setTypeface(mFrankTypeface);
		
		if(Constants.LAUNCH_SUPER_APP){
			itemAvgFuel.setText(mKmFormat.format(fuelConventionalValues[1]) + " " + FuelEfficiencyFormat.LitresPerHundredKm.getSymbol(mContext));
		} else {
			itemAvgFuel.setText(mKmFormat.format(MeasureConverter.convert(marketCode, fuelConventionalValues[1], MeasureConverter.EFFICIENCY))
					+ " " + mMap.get("FuelEfficiencyFormat"));
		}
		
		TextView itemFuel = (TextView) itemLayout.findViewById(R.id.journey_used_fuel);
		itemFuel.setTypeface(mFrankTypeface);

		if(Constants.LAUNCH_SUPER_APP){
			itemFuel.setText(mKgFormat.format(fuelConventionalValues[0]) + " " + VolumeFormat.Litres.getSymbol(mContext));
		} else {
			itemFuel.setText(mKgFormat.format(MeasureConverter.convert(marketCode, fuelConventionalValues[0], MeasureConverter.VOLUME)) + " "
					+ mMap.get("VolumeFormat"));
		}

		TextView itemFuelCostLabel = (TextView) itemLayout.findViewById(R.id.journey_fuel_cost_label);
		itemFuelCostLabel.setTypeface(mFrankTypeface);

		TextView itemFuelCost = (TextView) itemLayout.findViewById(R.id.journey_fuel_cost);
		itemFuelCost.setTypeface(mFrankTypeface);
		if(Constants.LAUNCH_SUPER_APP){
			itemFuelCost.setText(mContext.getString(R.string.ecodrive_euro) + mKmFormat.format(mJourney.getCost()));
		} else {
			itemFuelCost.setText(mMap.get("CurrencySymbol") + " " + mKmFormat.format(mJourney.getCost()));
		}
		
		TextView itemCO2Label = (TextView) itemLayout.findViewById(R.id.co2_emetted_label);
		itemCO2Label.setTypeface(mFrankTypeface);
		
		TextView itemCO2 = (TextView) itemLayout.findViewById(R.id.co2_emetted_cost);
		itemCO2.setTypeface(mFrankTypeface);

		itemCO2.setText(mKgFormat.format(mJourney.getCo2Emitted()) + " Kg");

		// Super-app restyling: black text, size 14 and bold labels; after that, the US-unit branch
		// may overwrite the values set above.
		if(Constants.LAUNCH_SUPER_APP){
			itemTitle.setText(itemTitle.getText().toString().toUpperCase());
			itemTitle.setTextColor(mContext.getResources().getColor(android.R.color.black));
			itemEcoIndex.setTextColor(mContext.getResources().getColor(android.R.color.black));

			itemDate.setTextColor(mContext.getResources().getColor(android.R.color.black));


			itemEcoIndexLabel.setTextColor(mContext.getResources().getColor(android.R.color.black));
			itemEcoIndexLabel.setTypeface(null, Typeface.NORMAL);

			labelTotalDistance.setTextSize(14);
			labelTotalDistance.setTypeface(null, Typeface.BOLD);
			labelTotalDistance.setTextColor(mContext.getResources().getColor(android.R.color.black));
			itemTotalDistance.setTextSize(14);
			itemTotalDistance.setTextColor(mContext.getResources().getColor(android.R.color.black));

			labelAvgFuel.setTextSize(14);
			labelAvgFuel.setTypeface(null, Typeface.BOLD);
			labelAvgFuel.setTextColor(mContext.getResources().getColor(android.R.color.black));
			itemAvgFuel.setTextSize(14);
			itemAvgFuel.setTextColor(mContext.getResources().getColor(android.R.color.black));

			labelFuel.setTextSize(14);
			labelFuel.setTypeface(null, Typeface.BOLD);
			labelFuel.setTextColor(mContext.getResources().getColor(android.R.color.black));
			itemFuel.setTextSize(14);
			itemFuel.setTextColor(mContext.getResources().getColor(android.R.color.black));

			itemFuelCostLabel.setTextSize(14);
			itemFuelCostLabel.setTypeface(null, Typeface.BOLD);
			itemFuelCostLabel.setTextColor(mContext.getResources().getColor(android.R.color.black));
			itemFuelCost.setTextSize(14);
			itemFuelCost.setTextColor(mContext.getResources().getColor(android.R.color.black));

			itemCO2Label.setTextSize(14);
			itemCO2Label.setTypeface(null, Typeface.BOLD);
			itemCO2Label.setTextColor(mContext.getResources().getColor(android.R.color.black));
			itemCO2.setTextSize(14);
			itemCO2.setTextColor(mContext.getResources().getColor(android.R.color.black));
			
			ecoDriveObj = (EcoDriveObjBean) session.get("ECO_DRIVE_OBJ");
			if(ecoDriveObj != null && !(ecoDriveObj.getGeneralUnitMeasuremen() == 0)){
				// Converts kilometres to miles with factor 0.621, e.g. 12.0 km gives 7.452, shown
				// as "7.5".
				double gallon = mJourney.getDistance() * 0.621;
				itemTotalDistance.setText(mKmFormat.format(gallon) + " " + DistanceFormat.Miles.getSymbol(mContext));

				// Inverts the litres-per-100 km figure as 100 / value before the US conversion,
				// e.g. 6.8 gives about 14.7. With zero efficiency the double division yields
				// Infinity rather than throwing.
				double avgFuleGallon = MeasureConverter.convert("US", 100 / fuelConventionalValues[1], MeasureConverter.EFFICIENCY);
				itemAvgFuel.setText(mKmFormat.format(avgFuleGallon) + " " + FuelEfficiencyFormat.GallonsPerMileUS.getSymbol(mContext));

				// Litres to US gallons with factor 0.264, e.g. 8 L gives 2.112, shown as "2.11".
				double fuelGallon = fuelConventionalValues[0]*0.264;
				itemFuel.setText(mKgFormat.format(fuelGallon) + " " + VolumeFormat.GallonsUS.getSymbol(mContext));

				// For fuel type "4" the average and used fuel rows are hidden and the CO2 label
				// becomes the saving text. In both branches CO2 kilograms become pounds by 2.2046,
				// e.g. 1.50 kg gives 3.3069, shown as "3.31".
				if(fuelTypeId != null && fuelTypeId.equals("4")){
					labelAvgFuel.setVisibility(View.GONE);
					itemAvgFuel.setVisibility(View.GONE);

					labelFuel.setVisibility(View.GONE);
					itemFuel.setVisibility(View.GONE);

					itemCO2Label.setText(R.string.ecodrive_co2saving);
					double cbM = mJourney.getCo2Emitted() * 2.2046;
					itemCO2.setText(mKgFormat.format(cbM) + " " + MassFormat.Pounds.getSymbol(mContext));
				}else{
					double cbM = mJourney.getCo2Emitted() * 2.2046;
					itemCO2.setText(mKgFormat.format(cbM) + " " + MassFormat.Pounds.getSymbol(mContext));
				}
			}



		}else{

			// With a conventional summary present, efficiency and volume are set again from the
			// same values, and cost is reformatted with two decimals, replacing the one-decimal
			// cost set above. Without one, the earlier texts stay.
			if(mJourney.getConventionalFuelSummary() != null) {
				double avgFuleGallon = fuelConventionalValues[1];
				itemAvgFuel.setText(mKmFormat.format(MeasureConverter.convert(marketCode, avgFuleGallon, MeasureConverter.EFFICIENCY)) + " " + mMap.get("FuelEfficiencyFormat"));

				double fuelGallon = fuelConventionalValues[0];
				itemFuel.setText(mKgFormat.format(MeasureConverter.convert(marketCode, fuelGallon, MeasureConverter.VOLUME)) + " " + mMap.get("VolumeFormat"));

				itemFuelCost.setText(mMap.get("CurrencySymbol") + " " + mKgFormat.format(mJourney.getCost()));
			}

			// Outside super-app mode fuel type "4" hides the fuel rows too, but CO2 stays in
			// kilograms under the saving label.
			if(fuelTypeId != null && fuelTypeId.equals("4")){
				labelAvgFuel.setVisibility(View.GONE);
				itemAvgFuel.setVisibility(View.GONE);

				labelFuel.setVisibility(View.GONE);
				itemFuel.setVisibility(View.GONE);

				itemCO2Label.setText(R.string.ecodrive_co2saving);
				itemCO2.setText(mKgFormat.format(mJourney.getCo2Emitted()) + " Kg");
			}
		}

		return itemLayout;
	}

	/**
	 * Builds a category row for positions 1 to 4; the title comes from ecodrive_index_params at
	 * position - 1, so that array needs at least four entries.
	 */
	private View prepareVisualItem(int position, View convertView) {
		LinearLayout itemLayout;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemLayout = (LinearLayout) inflater.inflate(R.layout.ecodrive_journey_details_visual_item, null);
		} else {
			itemLayout = (LinearLayout) convertView;
		}

		if(Constants.LAUNCH_SUPER_APP){
			itemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.ecodrive_graphic_gray));
			LinearLayout content_title = (LinearLayout) itemLayout.findViewById(R.id.content_title);
			content_title.setBackgroundColor(mContext.getResources().getColor(R.color.ecodrive_graphic_gray));
		}

		TextView itemTextView = (TextView) itemLayout.findViewById(R.id.title);
		String[] strings = mContext.getResources().getStringArray(R.array.ecodrive_index_params);
		itemTextView.setText(strings[position - 1]);
		itemTextView.setTypeface(mFrankTypeface);
		if(Constants.LAUNCH_SUPER_APP){
			itemTextView.setTextColor(mContext.getResources().getColor(android.R.color.black));
		}

		ImageView imgStars = (ImageView) itemLayout.findViewById(R.id.item_logo);
		// The listener receives the list position (1 to 4), not position - 1, and is looked up at
		// click time, so it must be set before the user taps.
		imgStars.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.showTipDialog(position);
			}
		});
		
		float stars;

		RatingBar ecoStarSb = (RatingBar) itemLayout.findViewById(R.id.ecostars);

		if(Constants.LAUNCH_SUPER_APP){
			ecoStarSb.setVisibility(View.GONE);
			ecoStarSb = (RatingBar) itemLayout.findViewById(R.id.ecostars2);
			ecoStarSb.setVisibility(View.VISIBLE);
		}
		ecoStarSb.setMax(1);
		ecoStarSb.setStepSize(0.1f);

		// rows: acceleration, deceleration, gear, speed
		switch (position - 1) {
		case 0:
			stars = Utils.getStars((float) mJourney.getDrivingCategoryScores()[2].getScore());
			setAccelerationLogo(imgStars, stars);
			break;
		case 1:
			stars = Utils.getStars((float) mJourney.getDrivingCategoryScores()[3].getScore());
			setDecelerationLogo(imgStars, stars);
			break;
		case 2:
			stars = Utils.getStars((float) mJourney.getDrivingCategoryScores()[0].getScore());
			setGearLogo(imgStars, stars);
			break;
		default:
			stars = Utils.getStars((float) mJourney.getDrivingCategoryScores()[1].getScore());
			setSpeedLogo(imgStars, stars);
			break;
		}
		ecoStarSb.setRating(stars);

		Utils.hardLong("Stars " + stars);

		TextView description = (TextView) itemLayout.findViewById(R.id.label_ecostars);

		if(Constants.LAUNCH_SUPER_APP){
			description.setTextColor(mContext.getResources().getColor(android.R.color.black));
		}
		// Passes position - 1 so the tip array follows the same category order as the switch
		// above.
		setText(description, position - 1, stars);

		return itemLayout;
	}

	/**
	 * Bands: below 1.5 gives index 0, [1.5, 2.5) index 1, [2.5, 3.5) index 2, [3.5, 4.5) index 3,
	 * and 4.5 or more index 4; e.g. 3.65 picks index 3. A NaN value matches no branch and leaves
	 * the image unchanged.
	 */
	private void setAccelerationLogo(ImageView view, float stars) {
		if (stars < 1.5) {
			view.setImageResource(Constants.LAUNCH_SUPER_APP ? image_acceleration_superapp[0] : image_acceleration[0]);
		} else if (stars >= 1.5 && stars < 2.5) {
			view.setImageResource(Constants.LAUNCH_SUPER_APP ? image_acceleration_superapp[1] : image_acceleration[1]);
		} else if (stars >= 2.5 && stars < 3.5) {
			view.setImageResource(Constants.LAUNCH_SUPER_APP ? image_acceleration_superapp[2] : image_acceleration[2]);
		} else if (stars >= 3.5 && stars < 4.5) {
			view.setImageResource(Constants.LAUNCH_SUPER_APP ? image_acceleration_superapp[3] : image_acceleration[3]);
		} else if (stars >= 4.5) {
			view.setImageResource(Constants.LAUNCH_SUPER_APP ? image_acceleration_superapp[4] : image_acceleration[4]);
		}
	}

	/**
	 * Same five bands as the acceleration logo, applied to the deceleration drawables.
	 */
	private void setDecelerationLogo(ImageView view, float stars) {
		if (stars < 1.5) {
			view.setImageResource(Constants.LAUNCH_SUPER_APP ? image_deceleration_superapp[0] : image_deceleration[0]);
		} else if (stars >= 1.5 && stars < 2.5) {
			view.setImageResource(Constants.LAUNCH_SUPER_APP ? image_deceleration_superapp[1] : image_deceleration[1]);
		} else if (stars >= 2.5 && stars < 3.5) {
			view.setImageResource(Constants.LAUNCH_SUPER_APP ? image_deceleration_superapp[2] : image_deceleration[2]);
		} else if (stars >= 3.5 && stars < 4.5) {
			view.setImageResource(Constants.LAUNCH_SUPER_APP ? image_deceleration_superapp[3] : image_deceleration[3]);
		} else if (stars >= 4.5) {
			view.setImageResource(Constants.LAUNCH_SUPER_APP ? image_deceleration_superapp[4] : image_deceleration[4]);
		}
	}

	/**
	 * Same five bands as the acceleration logo, applied to the gear drawables.
	 */
	private void setGearLogo(ImageView view, float stars) {
		if (stars < 1.5) {
			view.setImageResource(Constants.LAUNCH_SUPER_APP ? image_gear_superapp[0] : image_gear[0]);
		} else if (stars >= 1.5 && stars < 2.5) {
			view.setImageResource(Constants.LAUNCH_SUPER_APP ? image_gear_superapp[1] : image_gear[1]);
		} else if (stars >= 2.5 && stars < 3.5) {
			view.setImageResource(Constants.LAUNCH_SUPER_APP ? image_gear_superapp[2] : image_gear[2]);
		} else if (stars >= 3.5 && stars < 4.5) {
			view.setImageResource(Constants.LAUNCH_SUPER_APP ? image_gear_superapp[3] : image_gear[3]);
		} else if (stars >= 4.5) {
			view.setImageResource(Constants.LAUNCH_SUPER_APP ? image_gear_superapp[4] : image_gear[4]);
		}
	}

	/**
	 * Same five bands as the acceleration logo, applied to the speed drawables.
	 */
	private void setSpeedLogo(ImageView view, float stars) {
		if (stars < 1.5) {
			view.setImageResource(Constants.LAUNCH_SUPER_APP ? image_speed_superapp[0] : image_speed[0]);
		} else if (stars >= 1.5 && stars < 2.5) {
			view.setImageResource(Constants.LAUNCH_SUPER_APP ? image_speed_superapp[1] : image_speed[1]);
		} else if (stars >= 2.5 && stars < 3.5) {
			view.setImageResource(Constants.LAUNCH_SUPER_APP ? image_speed_superapp[2] : image_speed[2]);
		} else if (stars >= 3.5 && stars < 4.5) {
			view.setImageResource(Constants.LAUNCH_SUPER_APP ? image_speed_superapp[3] : image_speed[3]);
		} else if (stars >= 4.5) {
			view.setImageResource(Constants.LAUNCH_SUPER_APP ? image_speed_superapp[4] : image_speed[4]);
		}
	}

	/**
	 * Picks one of three tips: stars from 0 to 2 give index 0, above 2 up to 3 give index 1, and
	 * above 3 up to 5 give index 2, e.g. 2.5 gives index 1. Stars must lie within 0 to 5, since
	 * otherwise textStringId stays -1 and the array lookup throws ArrayIndexOutOfBoundsException.
	 */
	private void setText(TextView view, int position, float stars) {
		view.setTypeface(mFrankTypeface);
		int textStringId = -1;

		if (stars >= 0 && stars <= 2) {
			textStringId = 0;
		} else if (stars > 2 && stars <= 3) {
			textStringId = 1;
		} else if (stars > 3 && stars <= 5) {
			textStringId = 2;
		}
		// Position 0 to 3 selects the acceleration, deceleration, gear or speed tip array; any
		// other value leaves the text unchanged.
		switch (position) {
		case 0:
			view.setText(mContext.getApplicationContext().getResources().getStringArray(R.array.ecodrive_acceleration_tip)[textStringId]);
			break;
		case 1:
			view.setText(mContext.getApplicationContext().getResources().getStringArray(R.array.ecodrive_deceleration_tip)[textStringId]);
			break;
		case 2:
			view.setText(mContext.getApplicationContext().getResources().getStringArray(R.array.ecodrive_gear_tip)[textStringId]);
			break;
		case 3:
			view.setText(mContext.getApplicationContext().getResources().getStringArray(R.array.ecodrive_speed_tip)[textStringId]);
			break;
		}
	}

	/**
	 * Stores the journey at once, but posts the refresh to the handler's thread, so it may be
	 * called off the UI thread; passing null makes getCount return 0 after the refresh.
	 */
	public void setJourney(Journey in) {
		mJourney = in;
		handler.post(new Runnable() {

			@Override
			public void run() {
				JourneyDetailsAdapter.this.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Notifies synchronously, so unlike setJourney it must be called on the UI thread.
	 */
	public void setSymbols(HashMap<String, String> map) {
		mMap = map;
		notifyDataSetChanged();
	}

	/**
	 * Used by the logo click handlers of rows 1 to 4 to open the tip dialog for a category.
	 */
	public void setTipDialogListener(TipDialogListener listener) {
		this.mListener = listener;
	}

}
