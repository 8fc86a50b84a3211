/*
 * Identifies an in-car application by its InCarApplicationVariant and a version string, bound to
 * the keys Variant and Version. By default Jackson writes the variant as its constant name.
 */
package com.selledor.ecodrive.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class InCarApplication implements Serializable {
	private static final long serialVersionUID = -8758228484266461961L;
	@JsonProperty(value="Variant")
	private InCarApplicationVariant variant;
	@JsonProperty(value="Version")
	private String version;
	public InCarApplicationVariant getVariant() {
		return variant;
	}
	public String getVersion() {
		return version;
	}
	public void setVariant(InCarApplicationVariant variant) {
		this.variant = variant;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
}
