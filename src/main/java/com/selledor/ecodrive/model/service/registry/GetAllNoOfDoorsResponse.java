/*
 * Holds the NoOfDoors array from the registry's doors call; Jackson fills it from the
 * GetAllNoOfDoorsResult key, and getNoOfDoors returns the same array, not a copy.
 */
package com.selledor.ecodrive.model.service.registry;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.selledor.ecodrive.model.registry.NoOfDoors;

import java.io.Serializable;

public class GetAllNoOfDoorsResponse implements Serializable {
	private static final long serialVersionUID = 7637001155851979204L;
	private NoOfDoors[] noOfDoors;

    public NoOfDoors[] getNoOfDoors() {
        return this.noOfDoors;
    }

    @JsonProperty("GetAllNoOfDoorsResult")
    public void setNoOfDoors(NoOfDoors[] noOfDoorsArr) {
        this.noOfDoors = noOfDoorsArr;
    }
}
