/*
 * Runnable that carries one object and its error, so a connection failure can reach the manager's
 * listener on whichever thread runs it.
 */
package com.dralelix.sdk.core;

class ConnectionFailNotifier implements Runnable {
    final DQManager manager;
    final DQObject object;
    final DQError error;

    ConnectionFailNotifier(DQManager m, DQObject obj, DQError err){
        manager = m;
        object = obj;
        error = err;
    }

    @Override
    public void run() {
        manager.listener.onObjectConnectionFail(object, error);
    }
}
