/*
 * Draws each MergedVehicle as a row with a car image for its colour, plus the model name, engine
 * name and colour name. getView passes the colours array from setAllColors to Utils, both to turn
 * the vehicle's colour into the id used in the image path and to find the colour's display name.
 * Until setAllColors is called, that array is null. Rows come from addModel or setModels, and
 * clean empties them and puts null under "VEHICLE_BRAND_SELECTED" in the session map.
 */
package com.selledor.ecodrive.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selledor.ecodrive.R;
import com.selledor.ecodrive.SessionBean;
import com.selledor.ecodrive.model.registry.Colour;
import com.selledor.ecodrive.model.registry.Vehicle;
import com.selledor.ecodrive.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class VehicleAdapter extends BaseAdapter {

	private Context mContext;

	private Colour[] colours;

	private ArrayList<MergedVehicle> models;
	private ArrayList<String> modelsStubVal;

	private ArrayList<MergedVehicle> modelsStub;

	private HashMap<String, Object> session;

	public VehicleAdapter(Context c) {
		mContext = c;
		models = new ArrayList<MergedVehicle>();
		modelsStubVal = new ArrayList<String>();

		session = SessionBean.getInstance().getSession();

	}

	/**
	 * Resets modelsStub to a new empty list, then builds three MergedVehicle objects from one
	 * registry Vehicle whose model id is "FIAT" and one empty profile Vehicle, so the three are
	 * alike.
	 */
	private void createStubModels() {

		modelsStub = new ArrayList<MergedVehicle>();

		Vehicle v = new Vehicle();
		Vehicle vDetail = new Vehicle();
		Vehicle vExtra = new Vehicle();
		com.selledor.ecodrive.model.Vehicle vProfile = new com.selledor.ecodrive.model.Vehicle();

		v.setModelId("FIAT");


		MergedVehicle mv1 = new MergedVehicle(v, vProfile);

		MergedVehicle mv2 = new MergedVehicle(v, vProfile);

		MergedVehicle mv3 = new MergedVehicle(v, vProfile);

	}


	public void addModel (MergedVehicle model) {
		models.add(model);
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

		// Reuses convertView when given one, and every view below is set again because a reused
		// row still holds its previous vehicle.
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(
				R.layout.ecodrive_car_item_2, parent, false);
		}
		else {
			view = convertView;
		}

		String carImageFilename;

		ImageView carImage = (ImageView) view.findViewById(R.id.car_image);

		TextView carTextName = (TextView) view.findViewById(R.id.car_text_name);
		TextView carTextEngineName = (TextView) view.findViewById(R.id.car_text_engine_name);
		TextView carTextColorName = (TextView) view.findViewById(R.id.car_text_color_name);

		MergedVehicle model = models.get(position);

			Utils.d("GETIMAGE getView obj MergedVehicle "
				+ model.getModelId());
			// The image path combines the model id with the colour id that Utils.getColorID finds
			// for the vehicle's colour in the colours array.
			String colourImageFilename = Utils.getImageStoragePath(mContext,
					model.getModelId(), Utils.getColorID(colours, model.getColour()));
			Utils.d("GETIMAGE COLOUR PATH " + colourImageFilename);
			// fall back to the default image when there is none for this colour
			if (colourImageFilename == null)
				carImageFilename = Utils.getImageStoragePath(mContext,
					model.getModelId(), "8");
			else carImageFilename = colourImageFilename;

			// A null result from createFromPath, for an unreadable or missing file, leaves the row
			// with no image.
			carImage.setImageDrawable((BitmapDrawable) BitmapDrawable.createFromPath(carImageFilename));

			carTextName.setText(model.getModelCommercialName());
			carTextEngineName.setText(model.getEngineCommercialName());
			// The view is set visible explicitly because BrandLogoAdapter hides these views in
			// the same row layout.
			carTextEngineName.setVisibility(View.VISIBLE);
			// The colour name is looked up in the same colours array used for the image path.
			carTextColorName.setText(Utils.searchColourCommercialName(colours, model.getColour()));
			carTextColorName.setVisibility(View.VISIBLE);

		return view;
	}

	public void setAllColors(Colour[] cls) {
		this.colours = cls;
	}

	/**
	 * Keeps the caller's list by reference, so addModel and clean later change that list.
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
