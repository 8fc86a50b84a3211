/*
 * Holds badge numbers. Both accessors carry the lowercase key getMobileWonBadgesResult, so Jackson
 * reads and writes the int array under that one name.
 */
package com.selledor.ecodrive.model.service.user;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GetMobileWonBadgesResponse implements Serializable {
	private int[] badges;

	@JsonProperty("getMobileWonBadgesResult")
	public int[] getBadges() {
		return badges;
	}

	@JsonProperty("getMobileWonBadgesResult")
	public void setBadges(int[] badges) {
		this.badges = badges;
	}
}
