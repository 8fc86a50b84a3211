/*
 * Runnable that, when run, calls onPropertiesUpdated on the held object's listener, which must be
 * non-null by then.
 */
package com.dralelix.sdk.core;

class ObjectPropertiesUpdatedNotifier implements Runnable {

    final DQObject dqObject;

    ObjectPropertiesUpdatedNotifier(CoreLogic coreLogic, DQObject dqo) {
        // coreLogic never used
        this.dqObject = dqo;
    }

    @Override
    public void run() {
        this.dqObject.listener.onPropertiesUpdated();
    }
}
