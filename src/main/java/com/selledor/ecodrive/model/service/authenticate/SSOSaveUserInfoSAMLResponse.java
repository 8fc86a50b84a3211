/*
 * Decodes the reply to the SAML save call, binding the object under the SSOSaveUserInfoSAMLResult
 * key to a SAMLUserInfo.
 */
package com.selledor.ecodrive.model.service.authenticate;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.selledor.ecodrive.model.SAMLUserInfo;

import java.io.Serializable;

public class SSOSaveUserInfoSAMLResponse implements Serializable {

	private static final long serialVersionUID = 3258440579903127546L;
	protected SAMLUserInfo samlUserInfo;

	/**
	 * The getter has no annotation, but Jackson renames the whole property from the setter's
	 * annotation, so it serialises under the same key.
	 */
	public SAMLUserInfo getSamlUserInfo() {
		return samlUserInfo;
	}

	@JsonProperty("SSOSaveUserInfoSAMLResult")
	public void setSamlUserInfo(SAMLUserInfo samlUserInfo) {
		this.samlUserInfo = samlUserInfo;
	}

}
