package com.selledor.ecodrive.taskscheduler.rest.bean;

import java.io.Serializable;

/**
 * Base of the beans that a service call returns.
 */
public class BeanResponse implements Serializable {

	private static final long serialVersionUID = 1L;
}
