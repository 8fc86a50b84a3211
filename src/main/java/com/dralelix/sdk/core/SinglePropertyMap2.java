/*
 * Map holding one property-to-value entry, put at construction, so that
 * GprsModule.setPropertyValue can pass a single write to writeValues.
 */
package com.dralelix.sdk.core;

import java.util.HashMap;

/**
* Single-entry map<br>
*/
class SinglePropertyMap2 extends HashMap<DQProperty, DQData>
{
	// ===========================================================
	// Fields
	// ===========================================================
	final DQProperty property;
	final DQData data;

	SinglePropertyMap2(GprsModule gprsModule, DQProperty property, DQData data)
	{
		super();
		this.property = property;
		this.data = data;
		put(this.property, this.data);
	}
}
