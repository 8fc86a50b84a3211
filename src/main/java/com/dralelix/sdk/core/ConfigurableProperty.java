package com.dralelix.sdk.core;

/**
 * A property whose read and write sides come from the unit's configuration. A side that has a
 * configuration is readable or writable, with that configuration's data type.
 */
class ConfigurableProperty extends DQProperty {
    private PropertyConfiguration readConfiguration;
    private PropertyConfiguration writeConfiguration;

    ConfigurableProperty(DQUnit unit, String name) {
        super(unit, name);
    }

    void setReadConfiguration(PropertyConfiguration configuration) {
        readConfiguration = configuration;
        readable = true;
        readDataType = configuration.dataType;
    }

    void setWriteConfiguration(PropertyConfiguration configuration) {
        writeConfiguration = configuration;
        writable = true;
        writeDataType = configuration.dataType;
    }

    PropertyConfiguration getReadConfiguration() {
        return readConfiguration;
    }

    PropertyConfiguration getWriteConfiguration() {
        return writeConfiguration;
    }

    /** The configuration used to send values to the unit. */
    PropertyConfiguration getConfiguration() {
        return writeConfiguration;
    }

    /**
     * The property of the unit's object that the unit publishes under this read identifier, or
     * null.
     */
    static ConfigurableProperty findByReadId(DQUnit unit, short identifier) {
        DQObject object = ModuleRegistry.MAIN_INSTANCE.getObject(unit.objectId);
        if (object == null) {
            return null;
        }
        for (DQProperty p : object.getPropertiesByName().values()) {
            if (p instanceof ConfigurableProperty && p.getUnit() == unit) {
                PropertyConfiguration conf = ((ConfigurableProperty) p).readConfiguration;
                if (conf != null && conf.identifier == identifier) {
                    return (ConfigurableProperty) p;
                }
            }
        }
        return null;
    }
}
