package com.dralelix.sdk.core;

/**
 * A unit reached through the MQTT broker, by its serial number.
 */
public class MqttIdentifier extends HardwareIdentifier {
    public MqttIdentifier(String serial) {
        super(serial);
    }
}
