/*
 * Two length units, each labelled by a string-array entry at its ordinal.
 */
package com.selledor.ecodrive.model;

import android.content.Context;

import com.selledor.ecodrive.R;

import java.io.Serializable;

/**
 * Unit used for lengths
 */
public enum LengthFormat implements Serializable, ZeroStartEnum{
	Millimetres,
    Inches;

    /**
     * Millimetres reads element 0 and Inches element 1.
     */
    public String getSymbol(Context context) {
      return context.getResources().getStringArray(R.array.ecodrive_length_format)[ordinal()];
    }
}
