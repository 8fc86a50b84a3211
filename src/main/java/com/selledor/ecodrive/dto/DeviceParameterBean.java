package com.selledor.ecodrive.dto;

import java.io.Serializable;

/**
 * Serializable bean for one device parameter of UserDataBean; nothing reads its content.
 */
public class DeviceParameterBean implements Serializable {

	private static final long serialVersionUID = 1L;
}
