package com.selledor.ecodrive.model;

import android.content.Context;

import com.selledor.ecodrive.R;

import java.io.Serializable;

/* The order in this enum and the order of the entries in
 * the ecodrive_in_car_application_variant string array have to match,
 * because the symbol is looked up by ordinal.
 */
public enum InCarApplicationVariant implements Serializable, OneStartEnum {
	Convergence,
	Lauberhorn,
	VP2,
	Brazil;
	
	/**
	 * Lookup uses the zero-based ordinal, so Convergence takes the array's first entry.
	 */
	public String getSymbol(Context context) {
		return context.getResources().getStringArray(R.array.ecodrive_in_car_application_variant)[ordinal()];
	}
}
