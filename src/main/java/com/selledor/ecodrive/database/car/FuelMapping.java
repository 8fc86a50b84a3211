/*
 * Maps fixed fuel keys to string resource ids and finds a key from its localized text.
 */
package com.selledor.ecodrive.database.car;

import android.content.Context;

import com.selledor.ecodrive.R;
import com.selledor.ecodrive.util.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FuelMapping {
	
	public static Map<String, Integer> nationalFuel = Collections.unmodifiableMap(new HashMap<String, Integer>() {{
	  put("BENZINA", R.string.ecodrive_petrol);
	  put("GASOLIO", R.string.ecodrive_diesel);
	  put("METANO", R.string.ecodrive_methane);
	}});
	
	public static String getKey(Context context, String value) {
		for(String s : nationalFuel.keySet()) {
			// Each resource's text is trimmed but value is not, so a value with surrounding spaces
			// returns null.
			if(nationalFuel.get(s) != null && Utils.getString(context, nationalFuel.get(s)).trim().equals(value))
				return s;
		}
		return null;
	}

}
