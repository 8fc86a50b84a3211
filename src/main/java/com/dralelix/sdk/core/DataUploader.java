package com.dralelix.sdk.core;

/**
 * Uploads a value to a property of a connected object.
 */
class DataUploader {
    /**
     * @return the value's timestamp as the id of the upload, or -1 if it could not be sent
     */
    static long upload(DQDataUploadRequestListener listener, DQObject object, DQProperty property, DQData value, boolean waitForAck) {
        if (object == null || property == null || value == null) {
            return -1;
        }
        return object.write(value, property.getName(), waitForAck) ? value.getTimestamp() : -1;
    }
}
