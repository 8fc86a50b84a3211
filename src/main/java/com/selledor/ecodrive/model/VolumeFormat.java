/*
 * Volume units whose getSymbol returns the string-array entry at the ordinal; SymbolMap maps
 * stored market ordinals through it.
 */
package com.selledor.ecodrive.model;

import android.content.Context;

import com.selledor.ecodrive.R;

import java.io.Serializable;

/**
 * fluid volume format
 */
public enum VolumeFormat implements Serializable, ZeroStartEnum {
	/* values */
	Litres, GallonsUK, GallonsUS;

	public String getSymbol(Context context) {
		return (context.getResources()
				.getStringArray(R.array.ecodrive_volume_format)[ordinal()]);
	}
}
