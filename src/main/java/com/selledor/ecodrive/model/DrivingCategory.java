package com.selledor.ecodrive.model;

import android.content.Context;

import com.selledor.ecodrive.R;

import java.io.Serializable;

/* The order in this enum and the order of the entries in
 * the ecodrive_driving_category string array have to match,
 * because the symbol is looked up by ordinal.
 */
public enum DrivingCategory implements Serializable, OneStartEnum {
	GearEfficiency, SteadySpeed, AccelerationSmoothness, DecelerationSmoothness;
	
	/**
	 * Indexing uses the zero-based ordinal, so the array's first entry belongs to GearEfficiency.
	 */
	public String getSymbol(Context context) {
		return context.getResources().getStringArray(R.array.ecodrive_driving_category)[ordinal()];
	}
}
