package com.dralelix.sdk.core;

/**
 * The MQTT transport. This build carries no MQTT client and knows no broker, so it cannot reach
 * a unit: connecting reports an unsupported-feature failure and nothing is published.
 */
class MqttHardwareModule extends BaseConnection {

    @Override
    DQConnectivityType getConnectivityType() {
        return DQConnectivityType.Mqtt;
    }

    @Override
    boolean isConnected() {
        return false;
    }

    @Override
    boolean connect(DQUnit unit) {
        listener.onConnectionFailed(this, unit, new DQError(DQError.E_UNSUPPORTED, "MQTT"));
        return false;
    }

    @Override
    boolean disconnect(DQUnit unit) {
        return false;
    }

    @Override
    boolean sendRequestWithData(DQUnit unit, byte[] data) {
        return false;
    }

    @Override
    Integer getTypeId() {
        return 3;
    }

    boolean subscribe(String[] propertyNames) {
        return false;
    }

    boolean unsubscribe(String[] propertyNames) {
        return false;
    }

    boolean publishCommands(DQUnit unit, java.util.Map<String, String> values) {
        return false;
    }
}
