/*
 * HashMap created holding one entry that maps the given property to its data, both also kept in
 * fields.
 */
package com.dralelix.sdk.core;

import java.util.HashMap;

class SinglePropertyMap extends HashMap<DQProperty, DQData> {

    final DQProperty property;

    final DQData data;

    SinglePropertyMap(DraleLixIODriver iodriver, DQProperty prop, DQData dat) {
        super();

        this.property = prop;

        this.data = dat;

        this.put(this.property, this.data);
    }
}
