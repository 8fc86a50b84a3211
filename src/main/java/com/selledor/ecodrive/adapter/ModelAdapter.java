/*
 * Lists registry Model entries, each row showing a locally stored image and the model's commercial
 * name in the shared ecodrive_car_item_2 layout. Rows come from addModel or setModels, and both
 * call notifyDataSetChanged.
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
import com.selledor.ecodrive.model.registry.Model;
import com.selledor.ecodrive.util.Utils;

import java.util.ArrayList;

public class ModelAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<Model> models;

	public ModelAdapter(Context c) {
		mContext = c;
		models = new ArrayList<Model>();
	}

	public void addModel (Model model) {
		models.add(model);
		notifyDataSetChanged();
	}

	public int getCount() {
		return models.size();
	}

	public View getView (int position, View convertView, ViewGroup parent) {

		View view = null;

		Model model = models.get(position);
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(
				R.layout.ecodrive_car_item_2, parent, false);
		}
		else {
			view = convertView;
		}

		ImageView carImage = (ImageView) view.findViewById(R.id.car_image);
		// The path is built from the model id with the fixed key "8", the same key VehicleAdapter
		// falls back to.
		String carImageFilename = Utils.getImageStoragePath(mContext, model.getId(), "8");
		// Drawable.createFromPath returns null when the file is missing or cannot be decoded, and
		// the null then clears the image.
		carImage.setImageDrawable((BitmapDrawable) BitmapDrawable.createFromPath(carImageFilename));

		TextView carTextName = (TextView) view.findViewById(R.id.car_text_name);
		carTextName.setText(model.getCommercialName());

		return view;
	}

	/**
	 * Keeps the caller's list itself, so addModel later appends to it.
	 */
	public void setModels(ArrayList<Model> models) {
		this.models = models;
		notifyDataSetChanged();
	}

	public Model getItem(int position) {
		return models.get(position);
	}

	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

}
