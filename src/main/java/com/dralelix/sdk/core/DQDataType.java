package com.dralelix.sdk.core;

/**
 * The data type of a property's values. The configuration JSON gives it as an index into this
 * order: 0 number (through the conversion formula), 1 boolean, 2 string, 3 raw bytes.
 */
public enum DQDataType {
    DQ_NUMBER, DQ_BOOLEAN, DQ_STRING, DQ_RAW
}
