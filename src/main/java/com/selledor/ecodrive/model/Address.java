package com.selledor.ecodrive.model;

import java.io.Serializable;

/**
 * The user's postal address as the server sends it inside UserInfo. Nothing in the app reads it,
 * so its keys are not mapped.
 */
public class Address implements Serializable {

	private static final long serialVersionUID = 1L;
}
