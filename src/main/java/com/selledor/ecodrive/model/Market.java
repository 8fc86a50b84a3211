package com.selledor.ecodrive.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Currency and unit settings for a market as read from JSON. Object and enum fields are null when
 * their key is absent.
 */
public class Market implements Serializable{

	/** Identifier of class, used when being serialized */
	private static final long serialVersionUID = 8251372832558785724L;
	
	/**
	 * currencyName and currencySymbol are kept as received; nothing here checks or trims them.
	 */
	@JsonProperty("CurrencyName")
	private String currencyName;
	
	@JsonProperty("CurrencySymbol")
	private String currencySymbol;
	
	/**
	 * This is a primitive boolean, so an absent key reads as false; its getter is
	 * isCurrencySymbolLeft.
	 */
	@JsonProperty("CurrencySymbolLeft")
	private boolean currencySymbolLeft;
	
	@JsonProperty("DistanceFormat")
	private DistanceFormat distanceFormat;
	
	@JsonProperty("FuelEfficiencyFormat")
	private FuelEfficiencyFormat fuelEfficiencyFormat;
	
	/**
	 * LengthFormat and MassFormat resolve display strings by ordinal, so their constant order is
	 * tied to resource arrays.
	 */
	@JsonProperty("LengthFormat")
	private LengthFormat lengthFormat;
	
	/**
	 * The JSON key is Code, while the field and accessors say marketCode. The value is a
	 * MarketCode object holding Market and Region strings.
	 */
	@JsonProperty("Code")
	private MarketCode marketCode;
	
	@JsonProperty("MassFormat")
	private MassFormat massFormat;
	
	@JsonProperty("VolumeFormat")
	private VolumeFormat volumeFormat;

	/**
	 * @return the currencyName
	 */
	public String getCurrencyName() {
		return currencyName;
	}

	/**
	 * @return the currencySymbol
	 */
	public String getCurrencySymbol() {
		return currencySymbol;
	}

	/**
	 * @return the distanceFormat
	 */
	public DistanceFormat getDistanceFormat() {
		return distanceFormat;
	}

	/**
	 * @return the fuelEfficiencyFormat
	 */
	public FuelEfficiencyFormat getFuelEfficiencyFormat() {
		return fuelEfficiencyFormat;
	}

	/**
	 * @return the lengthFormat
	 */
	public LengthFormat getLengthFormat() {
		return lengthFormat;
	}

	/**
	 * @return the marketCode
	 */
	public MarketCode getMarketCode() {
		return marketCode;
	}

	/**
	 * @return the massFormat
	 */
	public MassFormat getMassFormat() {
		return massFormat;
	}

	/**
	 * @return the volumeFormat
	 */
	public VolumeFormat getVolumeFormat() {
		return volumeFormat;
	}

	/**
	 * @return the currencySymbolLeft
	 */
	public boolean isCurrencySymbolLeft() {
		return currencySymbolLeft;
	}

	/**
	 * @param currencyName the currencyName to set
	 */
	public void setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
	}

	/**
	 * @param currencySymbol the currencySymbol to set
	 */
	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}

	/**
	 * @param currencySymbolLeft the currencySymbolLeft to set
	 */
	public void setCurrencySymbolLeft(boolean currencySymbolLeft) {
		this.currencySymbolLeft = currencySymbolLeft;
	}

	/**
	 * @param distanceFormat the distanceFormat to set
	 */
	public void setDistanceFormat(DistanceFormat distanceFormat) {
		this.distanceFormat = distanceFormat;
	}

	/**
	 * @param fuelEfficiencyFormat the fuelEfficiencyFormat to set
	 */
	public void setFuelEfficiencyFormat(FuelEfficiencyFormat fuelEfficiencyFormat) {
		this.fuelEfficiencyFormat = fuelEfficiencyFormat;
	}

	/**
	 * @param lengthFormat the lengthFormat to set
	 */
	public void setLengthFormat(LengthFormat lengthFormat) {
		this.lengthFormat = lengthFormat;
	}

	/**
	 * @param marketCode the marketCode to set
	 */
	public void setMarketCode(MarketCode marketCode) {
		this.marketCode = marketCode;
	}

	/**
	 * @param massFormat the massFormat to set
	 */
	public void setMassFormat(MassFormat massFormat) {
		this.massFormat = massFormat;
	}

	/**
	 * @param volumeFormat the volumeFormat to set
	 */
	public void setVolumeFormat(VolumeFormat volumeFormat) {
		this.volumeFormat = volumeFormat;
	}

}
