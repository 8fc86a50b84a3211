/*
 * Receives a boolean array that Jackson binds from JSON key GetVerifiedStatusesResult into
 * verifiedStatuses, which stays null when the key is missing.
 */
package com.selledor.ecodrive.model.service.user;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GetVerifiedStatusesResponse implements Serializable {
	private static final long serialVersionUID = 4447370820550508586L;

	private boolean[] verifiedStatuses;

	public boolean[] getVerifiedStatuses() {
		return verifiedStatuses;
	}

	@JsonProperty("GetVerifiedStatusesResult")
	public void setVerifiedStatuses(boolean[] verifiedStatuses) {
		this.verifiedStatuses = verifiedStatuses;
	}
}
