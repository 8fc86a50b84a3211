/*
 * Holds the Engine array returned by the registry's engines call; Jackson sets it from the
 * GetAllEnginesResult key, and the getter hands back the same array.
 */
package com.selledor.ecodrive.model.service.registry;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.selledor.ecodrive.model.registry.Engine;

import java.io.Serializable;

public class GetAllEnginesResponse implements Serializable {

	private static final long serialVersionUID = 1691961355996580090L;
	private Engine[] engines;

	public Engine[] getEngines() {
		return this.engines;
	}

	@JsonProperty("GetAllEnginesResult")
	public void setEngines(Engine[] engineArr) {
		this.engines = engineArr;
	}
}
