package com.dralelix.sdk.core;

/**
 * Class that represents a DQProperty in the DraleLix system, which is the smallest atomic
 * piece of information containing a value and its measurement unit.
 */
public class DQProperty {
    /** The data type of received values to this property */
    protected DQDataType readDataType;
    /** Can this property be read from? */
    protected boolean readable;
    /** Can this property be written to? */
    protected boolean writable;
    /** unit of measure of this property */
    protected String unitOfMeasure;
    /**
     * Owning unit; DQObject sends every request for this property through this unit's driver
     * module.
     */
    protected DQUnit unit;
    /** The name of this property */
    private String name;
    /** The data type this property accepts when written to */
    protected DQDataType writeDataType;
	
    /**
     * Instances come only from the package constructor below; flags start false and data types
     * null until package code sets them.
     */
    private DQProperty() {
    }

    DQUnit getUnit() {
        return unit;
    }

    /**
     * Two properties are equal only when name, both data types, both flags, unit of measure and
     * owning unit all match.
     */
    @Override
    public boolean equals(Object another) {
        if (!(another instanceof DQProperty))
            return false;

        DQProperty prop = (DQProperty) another;

        return this.name.equals(prop.getName()) &&
            this.getReadDataType() == prop.getReadDataType() &&
            this.getWriteDataType() == prop.getWriteDataType() &&
            this.isReadable() == prop.isReadable() &&
            this.isWritable() == prop.isWritable() &&
            this.unitOfMeasure.equals(prop.unitOfMeasure) &&
            this.unit.equals(prop.unit);
    }

    /**
     * Getter for the property name
     * @return the property name
     */
    public String getName() {
        return name;
    }

    /**
     * Getter for the data type of values to this property
     * @return the data type of read values
     */
    public DQDataType getReadDataType() {
        return readDataType;
    }

    /**
     * Obtains the unit of measurement of the property
     * @return the unit of measurement
     */
    public String getUm() {
        return this.unitOfMeasure;
    }

    /**
     * Getter for the data type to accept for write requests
     * @return the data type of written values
     */
    public DQDataType getWriteDataType() {
        return writeDataType;
    }

    /**
     * Checks the availability of this DQProperty. If the parent DQUnit
     * is connected to the object, then this property is available
     * @return true if the property can be read from or written to
     */
    public boolean isAvailable() {
        // Follows the owning unit's connected flag, so the answer changes as the unit connects and
        // disconnects.
        return unit.connected;
    }

    /**
     * Checks if this property can be read from
     * @return true if so
     */
    public boolean isReadable() {
        return this.readable;
    }

    /**
     * Checks if this property can be written to
     * @return true if so
     */
    public boolean isWritable() {
        return this.writable;
    }

    DQProperty(DQUnit DQUnit, String name) {
        this.unit = DQUnit;
        this.name = name;
    }
}
