/*
 * Holds the result of a registry version lookup: Jackson fills version from the JSON key
 * GetLastVersionNumberResult through the annotated setter.
 */
package com.selledor.ecodrive.model.service.registry;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GetLastVersionNumberResponse implements Serializable {
	private static final long serialVersionUID = -1308291822515882710L;

	private int version;

	public int getVersion() {
		return version;
	}

	@JsonProperty("GetLastVersionNumberResult")
	public void setVersion(int version) {
		this.version = version;
	}
}
