package com.dralelix.sdk.core;

class PropertiesUpdatedNotifier2 implements Runnable {

    final DQObject dqObject;

    PropertiesUpdatedNotifier2(CoreLogic coreLogic, DQObject dqo) {
        // coreLogic never used
        this.dqObject = dqo;
    }

    @Override
    public void run() {
        // Throws if dqObject.listener is null when this runs.
        this.dqObject.listener.onPropertiesUpdated();
    }
}
