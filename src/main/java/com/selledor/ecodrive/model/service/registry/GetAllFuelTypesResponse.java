/*
 * Holds the FuelType array from the registry's fuel types call; Jackson fills it from the
 * GetAllFuelTypesResult key through the setter, and getFielTypes returns that same array.
 */
package com.selledor.ecodrive.model.service.registry;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.selledor.ecodrive.model.registry.FuelType;

import java.io.Serializable;

public class GetAllFuelTypesResponse implements Serializable {
	private static final long serialVersionUID = -6158730385005805943L;
	private FuelType[] fielTypes;

    public FuelType[] getFielTypes() {
        return this.fielTypes;
    }

    @JsonProperty("GetAllFuelTypesResult")
    public void setFielTypes(FuelType[] fuelTypeArr) {
        this.fielTypes = fuelTypeArr;
    }
}
