package com.selledor.ecodrive.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Holds only the opt-in id under the key MarketingOptInId; it stays null until set or read from
 * JSON.
 */
public class MarketingOptIn implements Serializable{

	/** Identifier of class, used when being serialized */
	private static final long serialVersionUID = 6251180023567055015L;
	
	@JsonProperty("MarketingOptInId")
	private String marketingOptInId;

	/**
	 * @return the marketingOptInId
	 */
	public String getMarketingOptInId() {
		return marketingOptInId;
	}

	/**
	 * @param marketingOptInId the marketingOptInId to set
	 */
	public void setMarketingOptInId(String marketingOptInId) {
		this.marketingOptInId = marketingOptInId;
	}
	
	

}
