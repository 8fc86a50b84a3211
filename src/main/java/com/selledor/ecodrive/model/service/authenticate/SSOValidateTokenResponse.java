package com.selledor.ecodrive.model.service.authenticate;

import java.io.Serializable;

/**
 * Reply of SSOValidateToken. Only its arrival matters: a valid token gets a reply, an invalid one a
 * fault, so no key of the body is read.
 */
public class SSOValidateTokenResponse implements Serializable {

	private static final long serialVersionUID = 1L;
}
