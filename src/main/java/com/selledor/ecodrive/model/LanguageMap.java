/*
 * Builds three lookup tables once, in the constructor, from Android resource arrays paired by
 * index: nation name to Language constant, nation name to market code, and full region name to
 * short region code. The constructor reads every array first and then fills the maps; afterwards
 * the three getters only read them, and no reference to the Context is kept. Each lookup is an
 * exact HashMap key match and returns null when the key was never loaded.
 */
package com.selledor.ecodrive.model;

import android.content.Context;
import android.content.res.Resources;

import com.selledor.ecodrive.R;

import java.util.HashMap;

public class LanguageMap {
	
	/**
	 * Keyed by the nation strings; each value is picked from Language.values() using the integer
	 * at the same index.
	 */
	private HashMap<String, Language> languageMap = null;
	/**
	 * Same keys as languageMap, filled in the same loop pass.
	 */
	private HashMap<String, String> marketCodeMap = null;
	/**
	 * One table shared by all countries, so a region name that appears under two countries keeps
	 * only the short code put last.
	 */
	private HashMap<String, String> regionsMap = null;
	
	public LanguageMap(Context context){
		
		final Resources resources = context.getResources();
		
    	// The length of nations bounds the first loop, so languages and market_codes must be at
    	// least as long or the loop throws ArrayIndexOutOfBoundsException.
    	final String[] nations = resources.getStringArray(R.array.ecodrive_nation);
    	
    	// Each value is used as a Language ordinal and must lie in 0..29; for example 7 yields
    	// en_US and 2 yields de_DE.
    	final int[] languages = resources.getIntArray(R.array.ecodrive_language);
    	
    	final String[] market_codes = resources.getStringArray(R.array.ecodrive_market_codes);
    	
    	// Full region names per country, each paired by index with the matching short array below.
    	final String[] austria_regions = resources.getStringArray(R.array.ecodrive_austria_region);
    	final String[] belgium_regions = resources.getStringArray(R.array.ecodrive_belgium_region);
    	final String[] canada_regions = resources.getStringArray(R.array.ecodrive_canada_region);
    	final String[] switzerland_regions = resources.getStringArray(R.array.ecodrive_switzerland_region);
    	final String[] germany_regions = resources.getStringArray(R.array.ecodrive_germany_region);
    	final String[] denmark_regions = resources.getStringArray(R.array.ecodrive_denmark_region);
    	final String[] spain_regions = resources.getStringArray(R.array.ecodrive_spain_region);
    	final String[] france_regions = resources.getStringArray(R.array.ecodrive_france_region);
    	final String[] greece_regions = resources.getStringArray(R.array.ecodrive_greece_region);
    	final String[] ireland_regions = resources.getStringArray(R.array.ecodrive_ireland_region);
    	final String[] italy_regions = resources.getStringArray(R.array.ecodrive_italy_region);
    	final String[] netherlands_regions = resources.getStringArray(R.array.ecodrive_netherlands_region);
    	final String[] poland_regions = resources.getStringArray(R.array.ecodrive_poland_region);
    	final String[] portugal_regions = resources.getStringArray(R.array.ecodrive_portugal_region);
    	final String[] sweden_regions = resources.getStringArray(R.array.ecodrive_sweden_region);
    	final String[] turkey_regions = resources.getStringArray(R.array.ecodrive_turkey_region);
    	final String[] united_kingdom_regions = resources.getStringArray(R.array.ecodrive_united_kingdom_region);
    	final String[] united_states_regions = resources.getStringArray(R.array.ecodrive_united_states_region);
    	
    	// Short codes parallel to the arrays above; a short array shorter than its full array
    	// throws during the fill, while extra trailing entries are ignored.
    	final String[] austria_regions_short = resources.getStringArray(R.array.ecodrive_austria_region_short);
    	final String[] belgium_regions_short = resources.getStringArray(R.array.ecodrive_belgium_region_short);
    	final String[] canada_regions_short = resources.getStringArray(R.array.ecodrive_canada_region_short);
    	final String[] switzerland_regions_short = resources.getStringArray(R.array.ecodrive_switzerland_region_short);
    	final String[] germany_regions_short = resources.getStringArray(R.array.ecodrive_germany_region_short);
    	final String[] denmark_regions_short = resources.getStringArray(R.array.ecodrive_denmark_region_short);
    	final String[] spain_regions_short = resources.getStringArray(R.array.ecodrive_spain_region_short);
    	final String[] france_regions_short = resources.getStringArray(R.array.ecodrive_france_region_short);
    	final String[] greece_regions_short = resources.getStringArray(R.array.ecodrive_greece_region_short);
    	final String[] ireland_regions_short = resources.getStringArray(R.array.ecodrive_ireland_region_short);
    	final String[] italy_regions_short = resources.getStringArray(R.array.ecodrive_italy_region_short);
    	final String[] netherlands_regions_short = resources.getStringArray(R.array.ecodrive_netherlands_region_short);
    	final String[] poland_regions_short = resources.getStringArray(R.array.ecodrive_poland_region_short);
    	final String[] portugal_regions_short = resources.getStringArray(R.array.ecodrive_portugal_region_short);
    	final String[] sweden_regions_short = resources.getStringArray(R.array.ecodrive_sweden_region_short);
    	final String[] turkey_regions_short = resources.getStringArray(R.array.ecodrive_turkey_region_short);
    	final String[] united_kingdom_regions_short = resources.getStringArray(R.array.ecodrive_united_kingdom_region_short);
    	final String[] united_states_regions_short = resources.getStringArray(R.array.ecodrive_united_states_region_short);
		    
	    // Maps are created only after every array has been read, and are non-null once
	    // construction finishes.
	    languageMap = new HashMap<String, Language>();
	    
	    marketCodeMap = new HashMap<String, String>();
	    
	    regionsMap = new HashMap<String, String>();
	    
	    // If a nation string appears twice, the later index overwrites both its language and its
	    // market code.
	    for (int i = 0; i < nations.length; i++){
	    	
	    	// The integer at languages[i] selects the constant by ordinal, so a nation whose entry
	    	// is 0 maps to cs_CZ.
	    	languageMap.put(nations[i], Language.values()[languages[i]]);
	    	
	    	marketCodeMap.put(nations[i], market_codes[i]);
	    	
	    }
	    
	    // Country loops run in a fixed order from Austria to the United States, and that order
	    // decides which short code survives a shared region name.
	    for (int i = 0; i < austria_regions.length; i++){
	    	
	    	regionsMap.put(austria_regions[i], austria_regions_short[i]);
	    	
	    }
	    
	    for (int i = 0; i < belgium_regions.length; i++){
	    	
	    	regionsMap.put(belgium_regions[i], belgium_regions_short[i]);
	    	
	    }
	    
	    for (int i = 0; i < canada_regions.length; i++){
	    	
	    	regionsMap.put(canada_regions[i], canada_regions_short[i]);
	    	
	    }
	    
	    for (int i = 0; i < switzerland_regions.length; i++){
	    	
	    	regionsMap.put(switzerland_regions[i], switzerland_regions_short[i]);
	    	
	    }
	    
	    for (int i = 0; i < germany_regions.length; i++){
	    	
	    	regionsMap.put(germany_regions[i], germany_regions_short[i]);
	    	
	    }
	    
	    for (int i = 0; i < denmark_regions.length; i++){
	    	
	    	regionsMap.put(denmark_regions[i], denmark_regions_short[i]);
	    	
	    }
	    
	    for (int i = 0; i < spain_regions.length; i++){
	    	
	    	regionsMap.put(spain_regions[i], spain_regions_short[i]);
	    	
	    }
	    
	    for (int i = 0; i < france_regions.length; i++){
	    	
	    	regionsMap.put(france_regions[i], france_regions_short[i]);
	    	
	    }
	    
	    for (int i = 0; i < greece_regions.length; i++){
	    	
	    	regionsMap.put(greece_regions[i], greece_regions_short[i]);
	    	
	    }
	    
	    for (int i = 0; i < ireland_regions.length; i++){
	    	
	    	regionsMap.put(ireland_regions[i], ireland_regions_short[i]);
	    	
	    }
	    
	    for (int i = 0; i < italy_regions.length; i++){
	    	
	    	regionsMap.put(italy_regions[i], italy_regions_short[i]);
	    	
	    }
	    
	    for (int i = 0; i < netherlands_regions.length; i++){
	    	
	    	regionsMap.put(netherlands_regions[i], netherlands_regions_short[i]);
	    	
	    }
	    
	    for (int i = 0; i < poland_regions.length; i++){
	    	
	    	regionsMap.put(poland_regions[i], poland_regions_short[i]);
	    	
	    }
	    
	    for (int i = 0; i < portugal_regions.length; i++){
	    	
	    	regionsMap.put(portugal_regions[i], portugal_regions_short[i]);
	    	
	    }
	    
	    for (int i = 0; i < sweden_regions.length; i++){
	    	
	    	regionsMap.put(sweden_regions[i], sweden_regions_short[i]);
	    	
	    }
	    
	    for (int i = 0; i < turkey_regions.length; i++){
	    	
	    	regionsMap.put(turkey_regions[i], turkey_regions_short[i]);
	    	
	    }
	    
	    for (int i = 0; i < united_kingdom_regions.length; i++){
	    	
	    	regionsMap.put(united_kingdom_regions[i], united_kingdom_regions_short[i]);
	    	
	    }
	    
	    for (int i = 0; i < united_states_regions.length; i++){
	    	
	    	// Runs last, so United States short codes replace any earlier entry with the same full
	    	// name.
	    	regionsMap.put(united_states_regions[i], united_states_regions_short[i]);
	    	
	    }
	}	
	
    /**
     * Returns null for any nation not in the nation array, including null; matching is exact and
     * case-sensitive.
     */
    public Language getLanguage(String nation) {
    	
      return languageMap.get(nation);
    }
    
    /**
     * Shares its key set with getLanguage, so a nation resolves in both or in neither.
     */
    public String getMarketCode(String nation) {
    	
      return marketCodeMap.get(nation);
    }
    
    /**
     * Reads the merged region table; an unknown name yields null, and a name shared by two
     * countries yields the code of the later one.
     */
    public String getstateCode(String region) {
    	
      return regionsMap.get(region);
    }

}
