package com.dralelix.sdk.core;

/**
 * Passed to {@link DQManager#uploadData}; the outcome of the write reaches the object's listeners.
 */
public interface DQDataUploadRequestListener {
}
