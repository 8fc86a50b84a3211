package com.selledor.ecodrive.model;

import android.content.Context;

import com.selledor.ecodrive.R;

import java.io.Serializable;

/* The order in this enum and the order of the entries in
 * the ecodrive_distance_formats string array have to match,
 * because the symbol is looked up by ordinal.
 */
public enum DistanceFormat implements Serializable, ZeroStartEnum {
	Kilometers, Miles;
	
	/**
	 * If the string array has fewer entries than there are constants, this throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getSymbol(Context context) {
		return context.getResources().getStringArray(R.array.ecodrive_distance_formats)[ordinal()];
	}
}
