/*
 * Runnable that reports an acknowledged request to the manager's listener and picks the callback
 * by request type.
 */
package com.dralelix.sdk.core;

class ManagerRequestAckNotifier implements Runnable {
    final DQManager manager;
    final DQRequest request;
    final DQObject object;

    ManagerRequestAckNotifier(DQManager m, DQRequest req, DQObject obj){
        manager = m;
        request = req;
        object = obj;
    }

    @Override
    public void run() {
        // Any type other than WRITE is treated as a command and cast to DQCommandRequest.
        if(request.getRequestType() == DQRequestType.WRITE){
            manager.listener.onWriteRequestACKed(object, ((DQWriteRequest) request).getPropertiesAndDatas());
        }else{
            manager.listener.onCommandRequestACKed(object, request.getRequestType(), ((DQCommandRequest)request).getProperties());
        }
    }
}
