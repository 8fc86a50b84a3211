/*
 * Shows a list of MergedVehicle rows as brand logos only, each drawn at a fixed 600 by 600 size
 * and chosen by looking up the row's model id in Constants.checkBrandCode. Rows arrive one at a
 * time through addModel or all at once through setModels. Each change calls notifyDataSetChanged
 * so the attached view asks getView again. clean empties the list and also puts null under
 * "VEHICLE_BRAND_SELECTED" in the session map.
 */
package com.selledor.ecodrive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selledor.ecodrive.R;
import com.selledor.ecodrive.SessionBean;
import com.selledor.ecodrive.constants.Constants;
import com.selledor.ecodrive.model.registry.Colour;

import java.util.ArrayList;
import java.util.HashMap;

public class BrandLogoAdapter extends BaseAdapter {

	private Context mContext;

	private Colour[] colours;

	private ArrayList<MergedVehicle> models;
	private ArrayList<String> modelsStubVal;

	private ArrayList<MergedVehicle> modelsStub;

	/**
	 * Taken once from the SessionBean singleton in the constructor; only clean writes to it.
	 */
	private HashMap<String, Object> session;

	public BrandLogoAdapter(Context c) {
		mContext = c;
		models = new ArrayList<MergedVehicle>();
		modelsStubVal = new ArrayList<String>();

		session = SessionBean.getInstance().getSession();

	}

	public void addModel (MergedVehicle model) {
		models.add(model);
		// Without this call the attached view keeps showing the old row count until something else
		// redraws it.
		notifyDataSetChanged();
	}

	public void clean () {
		models.clear();
		session.put("VEHICLE_BRAND_SELECTED", null);
		notifyDataSetChanged();
	}

	public int getCount() {
		return models.size();
	}

	public View getView (int position, View convertView, ViewGroup parent) {

		View view = null;

		// A null convertView means there is no row to reuse, so a fresh row is inflated; otherwise
		// the old row is refilled in place.
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(
				R.layout.ecodrive_car_item_2, parent, false);
		}
		else {
			view = convertView;
		}

		ImageView carImage = (ImageView) view.findViewById(R.id.car_image);
		// The cast needs car_image to sit directly in a LinearLayout in ecodrive_car_item_2, or it
		// throws ClassCastException.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) carImage.getLayoutParams();
		// Layout params are in pixels, so the logo is 600 by 600 pixels whatever the screen
		// density.
		lp.width = 600;
		lp.height = 600;

		carImage.setLayoutParams(lp);

		TextView carTextName = (TextView) view.findViewById(R.id.car_text_name);
		TextView carTextEngineName = (TextView) view.findViewById(R.id.car_text_engine_name);
		TextView carTextColorName = (TextView) view.findViewById(R.id.car_text_color_name);


		// A model id with no brand entry, or with another brand, shows no logo, so a recycled
		// row does not keep the previous row's logo.
		MergedVehicle model = models.get(position);

		// show the brand logo for the vehicle's model
		if (Constants.checkBrandCode.get(model.getModelId()) != null && Constants.checkBrandCode.get(model.getModelId()).equals("FIAT"))
			carImage.setImageResource(R.drawable.ecodrive_fiat_logo);
		else if (Constants.checkBrandCode.get(model.getModelId()) != null && Constants.checkBrandCode.get(model.getModelId()).equals("FIAT_PROFESSIONAL"))
			carImage.setImageResource(R.drawable.ecodrive_fiat_professional);
		else if (Constants.checkBrandCode.get(model.getModelId()) != null && Constants.checkBrandCode.get(model.getModelId()).equals("JEEP"))
			carImage.setImageResource(R.drawable.ecodrive_jeep_logo);
		else if (Constants.checkBrandCode.get(model.getModelId()) != null && Constants.checkBrandCode.get(model.getModelId()).equals("LANCIA"))
			carImage.setImageResource(R.drawable.ecodrive_lancia_logo);
		else
			carImage.setImageDrawable(null);

		// The row layout is shared with VehicleAdapter, which shows these labels, so they are
		// hidden here to leave only the logo.
		carTextName.setVisibility(View.GONE);
		carTextEngineName.setVisibility(View.GONE);
		carTextColorName.setVisibility(View.GONE);

		return view;
	}

	public void setAllColors(Colour[] cls) {
		this.colours = cls;
	}

	/**
	 * The caller's list is kept by reference, not copied, so later addModel and clean calls change
	 * that same list.
	 */
	public void setModels(ArrayList<MergedVehicle> models) {
		this.models = models;
		notifyDataSetChanged();
	}

	public MergedVehicle getItem(int position) {
		return models.get(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}
}
