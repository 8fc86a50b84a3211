/*
 * Sends the caller's auth token, a vehicle id, an int language code and an array of won badge
 * numbers to the social endpoint's setMobileWonBadges path rather than to the user endpoint.
 */
package com.selledor.ecodrive.model.service.user;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class SetMobileWonBadgesRequest extends ServiceRequest<Void> {

	private static final long serialVersionUID = -10849049740073047L;
	private String authToken;
	private int language;
	private String vehicleId;
	/**
	 * Stays null until setBadges is called; the setter stores the caller's array reference as
	 * given.
	 */
	private int[] wonBadges = null;

	public SetMobileWonBadgesRequest() {
		super(Void.class);
	}

	public String getAuthToken() {
		return authToken;
	}

	/**
	 * The accessors are named for badges, so this annotation, repeated on the setter, keeps the
	 * JSON key wonBadges; without it Jackson would use badges.
	 */
	@JsonProperty("wonBadges")
	public int[] getBadges() {
		return wonBadges;
	}

	@Override
	public String getEndpoint() {
		return NetworkService.END_POINT_SOCIAL + "setMobileWonBadges";
	}

	public int getLanguage() {
		return language;
	}

	public String getVehicleId() {
		return vehicleId;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	@JsonProperty("wonBadges")
	public void setBadges(int[] wonBadges) {
		this.wonBadges = wonBadges;
	}

	public void setLanguage(int language) {
		this.language = language;
	}

	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}

}
