/*
 * Base type for each request sent through the network layer; a subclass fixes T to its response
 * class and supplies the endpoint. The response class and a listener travel with the request
 * object, but both are marked with JsonIgnore, so only a subclass's annotated properties form the
 * JSON body.
 */
package com.selledor.ecodrive.model.service;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selledor.ecodrive.net.NetworkServiceListener;

import java.io.Serializable;

public abstract class ServiceRequest<T> implements Serializable {

	private static final long serialVersionUID = 779089967022981025L;
	@JsonIgnore
	private NetworkServiceListener<T> listener;

	/**
	 * The field-level JsonIgnore drops the whole outputClass property from JSON, even though its
	 * getter carries no annotation.
	 */
	@JsonIgnore
	private Class<T> outputClass;

	@JsonIgnore
	public ServiceRequest(Class<T> outputClass) {
		this.outputClass = outputClass;
	}

	@JsonIgnore
	public NetworkServiceListener<T> getListener() {
		return listener;
	}

	public Class<T> getOutputClass() {
		return outputClass;
	}

	@JsonIgnore
	public void setListener(NetworkServiceListener<T> listener) {
		this.listener = listener;
	}

	/**
	 * Defaults to false, and a subclass overrides it to report stream content. The name has no get
	 * or is prefix, so Jackson does not serialise it.
	 */
	public boolean hasStreams() {
		return false;
	}

	@JsonIgnore
	public abstract String getEndpoint();

}
