package com.selledor.ecodrive.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Value of the Code key in Market: a market string paired with a region string, both null when
 * absent.
 */
public class MarketCode implements Serializable{

	/** Identifier of class, used when being serialized */
	private static final long serialVersionUID = 7396095309572054888L;
	
	@JsonProperty("Market")
	private String market;
	
	@JsonProperty("Region")
	private String region;

	/**
	 * @return the market
	 */
	public String getMarket() {
		return market;
	}

	/**
	 * @return the region
	 */
	public String getRegion() {
		return region;
	}

	/**
	 * @param market the market to set
	 */
	public void setMarket(String market) {
		this.market = market;
	}

	/**
	 * @param region the region to set
	 */
	public void setRegion(String region) {
		this.region = region;
	}
	

}
