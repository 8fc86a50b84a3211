package com.selledor.ecodrive.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Module-wide switches and lookup tables of eco:Drive.
 */
public class Constants {

	/**
	 * True only when eco:Drive runs inside a host app that puts "ECO_DRIVE_OBJ" into the session.
	 * This app opens it on its own screens, so it is off.
	 */
	public static final boolean LAUNCH_SUPER_APP = false;

	/** Brand of each catalogue model id, as used for logos, badges and tips. */
	public static final Map<String, String> checkBrandCode = new HashMap<String, String>();

	/** Market code of each upper-case device country; a country with no entry is treated as "UK". */
	public static final Map<String, String> checkMarketCode = new HashMap<String, String>();

	static {
		checkBrandCode.put("334", "FIAT");
		checkBrandCode.put("8", "FIAT_PROFESSIONAL");
		checkBrandCode.put("20", "FIAT_PROFESSIONAL");
		checkBrandCode.put("21", "FIAT_PROFESSIONAL");
		checkBrandCode.put("609", "JEEP");
		checkBrandCode.put("402", "LANCIA");

		String[] countries = { "AT", "BE", "CA", "CH", "DE", "DK", "ES", "FR", "GR", "IE", "IT", "NL", "PL", "PT",
				"SE", "TR", "US" };
		for (String country : countries) {
			checkMarketCode.put(country, country);
		}
		checkMarketCode.put("GB", "UK");
	}

	public static boolean isLAUNCH_SUPER_APP() {
		return LAUNCH_SUPER_APP;
	}
}
