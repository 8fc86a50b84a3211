package com.selledor.ecodrive.model;

import android.content.Context;

import com.selledor.ecodrive.R;

import java.io.Serializable;

/* The order in this enum and the order of the entries in
 * the ecodrive_fuel_efficiency_format string array have to match,
 * because the symbol is looked up by ordinal.
 */
public enum FuelEfficiencyFormat implements Serializable, ZeroStartEnum {
	LitresPerHundredKm,
	KilometresPerLitre,
	GallonsPerMileUS,
	GallonsPerMileUK;
	
	
	/**
	 * The string array needs all four entries, in the order the constants are declared.
	 */
	public String getSymbol(Context context) {
		return context.getResources().getStringArray(R.array.ecodrive_fuel_efficiency_format)[ordinal()];
	}
}
