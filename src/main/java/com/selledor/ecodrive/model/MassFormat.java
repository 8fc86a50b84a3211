/*
 * Two mass units, each labelled by a string-array entry at its ordinal.
 */
package com.selledor.ecodrive.model;

import android.content.Context;

import com.selledor.ecodrive.R;

import java.io.Serializable;

public enum MassFormat  implements Serializable, ZeroStartEnum{
	Kilograms,
    Pounds;

    /**
     * Kilograms reads element 0 and Pounds element 1, so order must match the resource.
     */
    public String getSymbol(Context context) {
      return context.getResources().getStringArray(R.array.ecodrive_mass_format)[ordinal()];
    }
}
