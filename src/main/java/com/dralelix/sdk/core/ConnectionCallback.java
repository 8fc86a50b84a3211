package com.dralelix.sdk.core;

/**
 * sender tells the receiver which connection reported the unit's outcome.
 */
interface ConnectionCallback {
    void onRequestAcked(BaseConnection sender, DQUnit unit);

    void onRequestError(BaseConnection sender, DQUnit unit, DQError error);

    void onRequestData(BaseConnection sender, DQUnit unit, byte[] data);

    void onRequestSent(BaseConnection sender, DQUnit unit);

}
