package com.dralelix.sdk.core;

import java.util.Map;
import java.util.Vector;

/**
 * A Request made to write data to a specific {@link DQProperty} in a {@link DQObject}.
 */
public class DQWriteRequest extends DQRequest {

    /**
     * Unlike command requests this carries a property-to-data map instead of a property
     * collection.
     */
    private Map<? extends DQProperty, ? extends DQData> propertiesAndDatas;

    /**
     * Constructs a {@link DQWriteRequest} with the bytes of the request
     * and a map of {@link DQData} objects specifying which property to write and with what data.
     * @param bytes the bytes that were used to perform this {@link DQWriteRequest}
     * @param propertiesDatas a map with information about which property to write on {@link DQProperty}
     * and which data to write {@link DQData}
     */
    public DQWriteRequest(Vector<Byte> bytes, Map<? extends DQProperty, ? extends DQData> propertiesDatas) {
        super(bytes);
        // Stored as given and returned by getPropertiesAndDatas as the same reference, so later
        // changes to the map show through.
        this.propertiesAndDatas = propertiesDatas;
        requestType = DQRequestType.WRITE;
    }

    /**
     *
     * @return The {@link Map} containing the
     *         {@link DQProperty properties} as keys and the
     *         {@link DQData data} to write as values
     */
    public Map<? extends DQProperty, ? extends DQData> getPropertiesAndDatas() {
        return this.propertiesAndDatas;
    }
}
