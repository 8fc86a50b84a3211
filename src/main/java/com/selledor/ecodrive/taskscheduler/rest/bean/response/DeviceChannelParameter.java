package com.selledor.ecodrive.taskscheduler.rest.bean.response;

import java.io.Serializable;

/**
 * Serializable bean for one parameter of a device channel; nothing reads its content.
 */
public class DeviceChannelParameter implements Serializable {

	private static final long serialVersionUID = 1L;
}
