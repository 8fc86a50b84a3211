package com.selledor.ecodrive.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Data for one journey as exchanged in JSON. Each key is fixed by its annotation, so renaming a
 * field leaves the wire format unchanged.
 */
public class Journey implements Serializable {

	/** Identifier of class, used when being serialized */
	private static final long serialVersionUID = -4693950870196002139L;
	
    /**
     * The getter hands out this array itself and the setter stores the caller's array, so edits
     * through either reference change this journey.
     */
    @JsonProperty("AccelerationBandData")
    private AccelerationBandData[] accelerationBandData;
    
    /**
     * The three Saving fields and the two FuelSummary fields stay null when their keys are absent.
     */
    @JsonProperty("AlternateFuelPotentialSaving")
	private Saving alternateFuelPotentialSaving;
    
    @JsonProperty("AlternateFuelSaving")
	private Saving alternateFuelSaving;
    
    @JsonProperty("AlternateFuelSummary")
	private FuelSummary alternateFuelSummary;
    
    /**
     * Primitive numbers read as 0 when the JSON omits them, so a missing value cannot be told
     * apart from a real zero.
     */
    @JsonProperty("CO2Emitted")
	private double co2Emitted;
    
    @JsonProperty("ConventionalFuelSummary")
	private FuelSummary conventionalFuelSummary;
    
    @JsonProperty("Cost")
	private double cost;
    
    @JsonProperty("Distance")
	private double distance;
    
    /**
     * Array fields are null, not empty, when the key is absent, so check them before iterating.
     */
    @JsonProperty("DrivingCategoryScores")
	private DrivingCategoryScore[] drivingCategoryScores;
    
    @JsonProperty("EcoIndex")
	private int ecoIndex;
    
    /**
     * Calendar objects are mutable and kept by reference, so altering one returned by a getter
     * alters this journey.
     */
    @JsonProperty("EndTime")
	private Calendar endTime;
    
    @JsonProperty("GearData")
	private GearData[] gearData;
    
    @JsonProperty("JourneyId")
	private String journeyId;
    
    /**
     * JourneyType maps its constants to resource strings by ordinal; see JourneyType.getSymbol.
     */
    @JsonProperty("JourneyType")
	private JourneyType journeyType;
	
	/**
	 * This field name starts with a capital, unlike the rest. The JSON key still comes from the
	 * annotation, and the accessors are getLastModified and setLastModified.
	 */
	@JsonProperty("LastModified")
	private Calendar LastModified;
	
	/**
	 * Here Load is an object with HasLoad and Value, while JourneyUpdate and JourneyLoadUpdate
	 * send the Load key as a plain int.
	 */
	@JsonProperty("Load")
	private Load load;
	
	@JsonProperty("StartStopSaving")
	private Saving startStopSaving;
	
	@JsonProperty("StartTime")
	private Calendar startTime;

	/**
	 * @return the accelerationBandData
	 */
	public AccelerationBandData[] getAccelerationBandData() {
		return accelerationBandData;
	}

	/**
	 * @return the alternateFuelPotentialSaving
	 */
	public Saving getAlternateFuelPotentialSaving() {
		return alternateFuelPotentialSaving;
	}

	/**
	 * @return the alternateFuelSaving
	 */
	public Saving getAlternateFuelSaving() {
		return alternateFuelSaving;
	}

	/**
	 * @return the alternateFuelSummary
	 */
	public FuelSummary getAlternateFuelSummary() {
		return alternateFuelSummary;
	}

	/**
	 * @return the co2Emitted
	 */
	public double getCo2Emitted() {
		return co2Emitted;
	}

	/**
	 * @return the conventionalFuelSummary
	 */
	public FuelSummary getConventionalFuelSummary() {
		return conventionalFuelSummary;
	}

	/**
	 * @return the cost
	 */
	public double getCost() {
		return cost;
	}

	/**
	 * @return the distance
	 */
	public double getDistance() {
		return distance;
	}

	/**
	 * @return the drivingCategoryScores
	 */
	public DrivingCategoryScore[] getDrivingCategoryScores() {
		return drivingCategoryScores;
	}

	/**
	 * @return the ecoIndex
	 */
	public int getEcoIndex() {
		return ecoIndex;
	}

	/**
	 * @return the endTime
	 */
	public Calendar getEndTime() {
		return endTime;
	}

	/**
	 * @return the gearData
	 */
	public GearData[] getGearData() {
		return gearData;
	}

	/**
	 * @return the journeyId
	 */
	public String getJourneyId() {
		return journeyId;
	}

	/**
	 * @return the journeyType
	 */
	public JourneyType getJourneyType() {
		return journeyType;
	}

	/**
	 * @return the lastModified
	 */
	public Calendar getLastModified() {
		return LastModified;
	}

	/**
	 * @return the load
	 */
	public Load getLoad() {
		return load;
	}

	/**
	 * @return the startStopSaving
	 */
	public Saving getStartStopSaving() {
		return startStopSaving;
	}

	/**
	 * @return the startTime
	 */
	public Calendar getStartTime() {
		return startTime;
	}

	/**
	 * @param accelerationBandData the accelerationBandData to set
	 */
	public void setAccelerationBandData(
			AccelerationBandData[] accelerationBandData) {
		this.accelerationBandData = accelerationBandData;
	}

	/**
	 * @param alternateFuelPotentialSaving the alternateFuelPotentialSaving to set
	 */
	public void setAlternateFuelPotentialSaving(
			Saving alternateFuelPotentialSaving) {
		this.alternateFuelPotentialSaving = alternateFuelPotentialSaving;
	}

	/**
	 * @param alternateFuelSaving the alternateFuelSaving to set
	 */
	public void setAlternateFuelSaving(Saving alternateFuelSaving) {
		this.alternateFuelSaving = alternateFuelSaving;
	}

	/**
	 * @param alternateFuelSummary the alternateFuelSummary to set
	 */
	public void setAlternateFuelSummary(FuelSummary alternateFuelSummary) {
		this.alternateFuelSummary = alternateFuelSummary;
	}

	/**
	 * @param co2Emitted the co2Emitted to set
	 */
	public void setCo2Emitted(double co2Emitted) {
		this.co2Emitted = co2Emitted;
	}

	/**
	 * @param conventionalFuelSummary the conventionalFuelSummary to set
	 */
	public void setConventionalFuelSummary(FuelSummary conventionalFuelSummary) {
		this.conventionalFuelSummary = conventionalFuelSummary;
	}

	/**
	 * @param cost the cost to set
	 */
	public void setCost(double cost) {
		this.cost = cost;
	}

	/**
	 * @param distance the distance to set
	 */
	public void setDistance(double distance) {
		this.distance = distance;
	}

	/**
	 * @param drivingCategoryScores the drivingCategoryScores to set
	 */
	public void setDrivingCategoryScores(
			DrivingCategoryScore[] drivingCategoryScores) {
		this.drivingCategoryScores = drivingCategoryScores;
	}

	/**
	 * @param ecoIndex the ecoIndex to set
	 */
	public void setEcoIndex(int ecoIndex) {
		this.ecoIndex = ecoIndex;
	}

	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(Calendar endTime) {
		this.endTime = endTime;
	}

	/**
	 * @param gearData the gearData to set
	 */
	public void setGearData(GearData[] gearData) {
		this.gearData = gearData;
	}

	/**
	 * @param journeyId the journeyId to set
	 */
	public void setJourneyId(String journeyId) {
		this.journeyId = journeyId;
	}

	/**
	 * @param journeyType the journeyType to set
	 */
	public void setJourneyType(JourneyType journeyType) {
		this.journeyType = journeyType;
	}

	/**
	 * @param lastModified the lastModified to set
	 */
	public void setLastModified(Calendar lastModified) {
		LastModified = lastModified;
	}

	/**
	 * @param load the load to set
	 */
	public void setLoad(Load load) {
		this.load = load;
	}

	/**
	 * @param startStopSaving the startStopSaving to set
	 */
	public void setStartStopSaving(Saving startStopSaving) {
		this.startStopSaving = startStopSaving;
	}

	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}

}
