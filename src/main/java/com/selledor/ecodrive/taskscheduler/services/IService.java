/*
 * Single-method contract: callService runs a call and returns its result as a BeanResponse.
 */
package com.selledor.ecodrive.taskscheduler.services;

import com.selledor.ecodrive.taskscheduler.rest.bean.BeanResponse;

public interface IService {
	public BeanResponse callService();
}
