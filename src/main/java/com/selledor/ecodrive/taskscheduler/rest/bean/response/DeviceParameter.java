package com.selledor.ecodrive.taskscheduler.rest.bean.response;

import java.io.Serializable;

/**
 * Serializable bean for one parameter of a device; nothing reads its content.
 */
public class DeviceParameter implements Serializable {

	private static final long serialVersionUID = 1L;
}
