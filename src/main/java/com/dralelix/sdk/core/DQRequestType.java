package com.dralelix.sdk.core;

/**
 * The kind of a {@link DQRequest}.
 */
public enum DQRequestType {
    READ, WRITE, SUBSCRIBE, UNSUBSCRIBE
}
