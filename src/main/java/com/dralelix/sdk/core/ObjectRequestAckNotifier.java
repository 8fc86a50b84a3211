/*
 * Tells the object's listener that a request was acked when run, choosing the write or the command
 * callback by the request's type.
 */
package com.dralelix.sdk.core;

class ObjectRequestAckNotifier implements Runnable {
    final DQObject client;
    final DQRequest request;

    ObjectRequestAckNotifier(DQObject client, DQRequest request) {
        this.client = client;
        this.request = request;
    }

    /**
     * Reads client.listener at run time, so the listener set last before running is the one
     * called.
     */
    @Override
    public void run() {
        // WRITE requests must be DQWriteRequest and all others DQCommandRequest; otherwise the
        // cast throws.
        if (request.getRequestType() == DQRequestType.WRITE)
            client.listener.onWriteRequestACKed(((DQWriteRequest) request).getPropertiesAndDatas());
        else
            client.listener.onCommandRequestACKed(request.getRequestType(), ((DQCommandRequest) request).getProperties());
    }
}
