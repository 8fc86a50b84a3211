/*
 * Reports a request acknowledgement error to the DQObject's listener and picks the callback by
 * request type.
 */
package com.dralelix.sdk.core;

class RequestErrorNotifier implements Runnable {
    final DQObject client;
    final DQRequest request;
    final DQError error;

    RequestErrorNotifier(DQObject client, DQRequest request, DQError error) {
        this.client = client;
        this.request = request;
        this.error = error;
    }

    @Override
    public void run() {
        // A WRITE request is cast to DQWriteRequest and reports its properties with data; any
        // other type is cast to DQCommandRequest.
        if (request.getRequestType() == DQRequestType.WRITE) {
            client.listener.onWriteRequestACKError(((DQWriteRequest) request).getPropertiesAndDatas(), error);
        } else {
            client.listener.onCommandRequestACKError(request.getRequestType(), ((DQCommandRequest) request).getProperties(), error);
        }
    }
}
