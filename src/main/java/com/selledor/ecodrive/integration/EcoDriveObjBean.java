/*
 * Holds the settings and session values for the eco-drive integration: brand, model and vin codes,
 * unit choices, tokens, user and id strings, demo and environment flags, and a delegate and a
 * view. It is a plain Serializable holder. Callers fill it through the setters and read it back
 * through the getters, and no method checks or derives anything.
 */
package com.selledor.ecodrive.integration;

import android.view.View;

import java.io.Serializable;

public class EcoDriveObjBean implements  Serializable{

	/**
	 * Fixed so that a serialized instance can still be read after the class changes, as long as
	 * the field layout stays compatible; changing it makes previously serialized data fail to
	 * load.
	 */
	private static final long serialVersionUID = 8699743004577095124L;
	private String brandCode;
	/**
	 * Transient, so it is not written when the bean is serialized and comes back null after
	 * deserialization; the receiver has to call setDelegate again before using it.
	 */
	private transient EcoDriveInterface delegate;
	/**
	 * Unit choices are stored as raw ints with no range check, so any value the setter receives is
	 * kept and serialized as is.
	 */
	private int  generalUnitMeasuremen;
	private int  enginePowerUnitMeasurement;
	private String ecoDriveToken;
	private String ecoIndexValue;
	private boolean demoMode;
	private int env;
	private String token;
	private String modelCode;
	private String vin;
	/**
	 * Also transient, so a deserialized copy has a null view until setUiView is called again.
	 */
	private transient View uiView;
	private String userId,tokenExpiryDate;
	private boolean trialOrSubscriptionActive;
	private String vinPcfDisconnected;
	private String fiatId;

	

	public String getFiatId() {
		return fiatId;
	}

	public void setFiatId(String fiatId) {
		this.fiatId = fiatId;
	}

	public boolean isDemoMode() {
		return demoMode;
	}

	public void setDemoMode(boolean demoMode) {
		this.demoMode = demoMode;
	}

	public int getEnv() {
		return env;
	}

	public void setEnv(int env) {
		this.env = env;
	}

	public String getBrandCode() {
		return brandCode;
	}

	public void setBrandCode(String brandCode) {
		this.brandCode = brandCode;
	}
	
	

	public EcoDriveInterface getDelegate() {
		return delegate;
	}

	public void setDelegate(EcoDriveInterface delegate) {
		this.delegate = delegate;
	}

	public int getGeneralUnitMeasuremen() {
		return generalUnitMeasuremen;
	}

	public void setGeneralUnitMeasuremen(int generalUnitMeasuremen) {
		this.generalUnitMeasuremen = generalUnitMeasuremen;
	}

	public int getEnginePowerUnitMeasurement() {
		return enginePowerUnitMeasurement;
	}

	public void setEnginePowerUnitMeasurement(int enginePowerUnitMeasurement) {
		this.enginePowerUnitMeasurement = enginePowerUnitMeasurement;
	}

	public String getEcoDriveToken() {
		return ecoDriveToken;
	}

	public void setEcoDriveToken(String ecoDriveToken) {
		this.ecoDriveToken = ecoDriveToken;
	}

	public String getEcoIndexValue() {
		return ecoIndexValue;
	}

	public void setEcoIndexValue(String ecoIndexValue) {
		this.ecoIndexValue = ecoIndexValue;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getModelCode() {
		return modelCode;
	}

	public void setModelCode(String modelCode) {
		this.modelCode = modelCode;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public View getUiView() {
		return uiView;
	}

	public void setUiView(View uiView) {
		this.uiView = uiView;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTokenExpiryDate() {
		return tokenExpiryDate;
	}

	public void setTokenExpiryDate(String tokenExpiryDate) {
		this.tokenExpiryDate = tokenExpiryDate;
	}

	public boolean isTrialOrSubscriptionActive() {
		return trialOrSubscriptionActive;
	}

	public void setTrialOrSubscriptionActive(boolean trialOrSubscriptionActive) {
		this.trialOrSubscriptionActive = trialOrSubscriptionActive;
	}

	public String getVinPcfDisconnected() {
		return vinPcfDisconnected;
	}

	public void setVinPcfDisconnected(String vinPcfDisconnected) {
		this.vinPcfDisconnected = vinPcfDisconnected;
	}
}
