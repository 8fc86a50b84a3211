/*
 * Keeps a single, lazily created SessionBean whose map holds session values shared across the app;
 * the string constants are key names for that map.
 */
package com.selledor.ecodrive;

import java.util.HashMap;

public class SessionBean {
	private static SessionBean instance = null;
	
	private HashMap<String, Object> session = new HashMap<String, Object>();

	public static final String ECO_DRIVE_OBJ = "ECO_DRIVE_OBJ";
	public static final String VEHICLE_BRAND_SELECTED = "VEHICLE_BRAND_SELECTED";
	public static final String USER_DATA_ECODRIVE = "USER_DATA_ECODRIVE";
	public static final String BASE_URL_ECODRIVE = "BASE_URL_ECODRIVE";
	public static final String NO_JOURNEY_FOR_VEHICLE = "NO_JOURNEY_FOR_VEHICLE";
	
	public static SessionBean getInstance(){
		if(instance == null){
			instance = new SessionBean();
		}
		return instance;
	}
	
	public HashMap<String, Object> getSession(){
		return session;
	}	

}
