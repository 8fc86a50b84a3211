/*
 * Loads a comma-separated market table from the app's assets into a map from market code to
 * column-name/value pairs, and turns those raw values into display strings. The constructor reads
 * the first line as the header and keys each later row by its first column. getPropertiesByCode
 * and getProperty both send values through parseProperty. parseProperty returns region and
 * currency columns unchanged and reads the other columns as ordinals of the unit-format enums,
 * resolved with the stored context.
 */
package com.selledor.ecodrive.model;

import android.content.Context;

import com.selledor.ecodrive.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

public class SymbolMap {
	/**
	 * Asset folder prefix: the constructor opens this plus the file name, by default
	 * ecodrive/market/export_market.csv.
	 */
	private static final String MARKET_FILE_PATH = "ecodrive/market/";

	private static String filename = "export_market.csv";

	/**
	 * Set by whichever getInstance call runs first; later calls return it unchanged, whatever
	 * context or filename they pass.
	 */
	private static SymbolMap instance = null;
	private HashMap<String, HashMap<String, String>> map;
	private Context context = null;

	private SymbolMap() {
	}

	public static SymbolMap getInstance(Context context) {
		if (instance == null) {
			instance = new SymbolMap(context, filename);
		}

		return instance;
	}

	public static SymbolMap getInstance(Context context, String filename) {
		if (instance == null) {
			instance = new SymbolMap(context, filename);
		}

		return instance;
	}

	/**
	 * Example: VolumeFormat with value 1 gives VolumeFormat.values()[1], which is GallonsUK, then
	 * entry 1 of its string array. A column outside the listed names still goes through
	 * Integer.parseInt and yields an empty string when it parses.
	 */
	private String parseProperty(String property, String value) {
		// format properties hold an enum ordinal that is mapped to its symbol
		String result = "";
		if (property.equals("Region") || property.equals("CurrencyName")
				|| property.equals("CurrencySymbol")
				|| property.equals("CurrencySymbolLeft")) {
			Utils.d("parsing property: " + property + " - " + value);
			result = value;
		} else {
			Utils.d("parsing property: " + property + " - " + value);
			int ordinal = Integer.parseInt(value);

			if (property.equals("VolumeFormat")) {
				result = VolumeFormat.values()[ordinal].getSymbol(context);
			} else if (property.equals("FuelEfficiencyFormat")) {
				result = FuelEfficiencyFormat.values()[ordinal]
						.getSymbol(context);
			} else if (property.equals("LengthFormat")) {
				result = LengthFormat.values()[ordinal].getSymbol(context);
			} else if (property.equals("MassFormat")) {
				result = MassFormat.values()[ordinal].getSymbol(context);
			} else if (property.equals("DistanceFormat")) {
				result = DistanceFormat.values()[ordinal].getSymbol(context);
			}
		}
		
		return result;
	}

	/**
	 * The market code must be one loaded from the CSV. The result is a new map, so callers can
	 * change it without touching the stored raw values.
	 */
	public HashMap<String, String> getPropertiesByCode(String marketCode) {
		HashMap<String, String> marketProperties = this.map.get(marketCode);
		HashMap<String, String> result = new HashMap<String, String>();
		Iterator<String> iterator;
		iterator = marketProperties.keySet().iterator();

		Utils.d("SymbolMap: ");
		
		while (iterator.hasNext()) {
			String property = iterator.next().toString();
			result.put(property, parseProperty(property, marketProperties.get(property)));
		}

		// Put after the loop, so it overwrites any CSV column of the same name.
		result.put("marketCode", marketCode);

		return result;
	}

	public String getProperty(String marketCode, String property) {
		HashMap<String, String> marketProperties = this.map.get(marketCode);

		return parseProperty(property, marketProperties.get(property));
	}

	public void printMap(HashMap<String, String> m) {
		HashMap<String, String> mp = m;
		Iterator<String> it = mp.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next().toString();
			String value = mp.get(key);
			Utils.d(key + " - " + value);
		}
	}

	/**
	 * Being public, this constructor also builds instances outside the shared one kept by
	 * getInstance.
	 */
	public SymbolMap(Context context, String filename) {
		this.context = context;
		HashMap<String, String> mp = new HashMap<String, String>();

		InputStream is = null;
		BufferedReader reader = null;

		try {
			this.map = new HashMap<String, HashMap<String, String>>();
			is = context.getAssets().open(MARKET_FILE_PATH + filename);
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

			String line = reader.readLine();

			final String REG_EXPR = ",";
			// Example: header Code,Region,VolumeFormat and row UK,Europe,1 store UK mapped to
			// Region Europe and VolumeFormat 1; header[0] is never used as a key.
			String[] header = line.split(REG_EXPR);

			while ((line = reader.readLine()) != null) {
				HashMap<String, String> marketMap = new HashMap<String, String>();
				String[] spn = line.split(REG_EXPR);

				// first column is the market code, the rest are keyed by header
				for (int i = 1; i < spn.length; i++) {
					// A row must not have more columns than the header. split drops trailing empty
					// fields, so empty last columns are absent from marketMap.
					marketMap.put(header[i], spn[i]);
				}

				// A repeated market code replaces the earlier row.
				this.map.put(spn[0], marketMap);
			}

			is.close();
			reader.close();
		}

		catch (IOException e) {
		}
		// Also runs after an IOException, logging the rows stored before it.
		Utils.d("map items: " + this.map.size());
	}
}
