package com.dralelix.sdk.core;

/**
 * How a property is read or written on the wire: its identifier in the packets, its length in
 * bytes (0 = as long as the data), its data type and, for numbers, the conversion formula over
 * the raw value "in".
 */
class PropertyConfiguration {
    final short identifier;
    final int byteLength;
    final DQDataType dataType;
    String formula;
    String visibility;

    PropertyConfiguration(int identifier, int payloadLen, int dataType) {
        this.identifier = (short) identifier;
        this.byteLength = payloadLen;
        this.dataType = DQDataType.values()[dataType];
    }

    void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    void setConversionFormula(String formula) {
        this.formula = formula;
    }
}
