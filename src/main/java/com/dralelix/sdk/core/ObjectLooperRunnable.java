/*
 * Makes the running thread a looper thread, stores a Handler bound to it in the DQObject, then
 * blocks in Looper.loop.
 */
package com.dralelix.sdk.core;

import android.os.Handler;
import android.os.Looper;

class ObjectLooperRunnable implements Runnable {
    final DQObject dqObject;

    ObjectLooperRunnable(DQObject dqObject) {
        this.dqObject = dqObject;
    }

    @Override
    public void run() {
        if (Looper.myLooper() == null)
            Looper.prepare();
        dqObject.handler = new Handler();
        Looper.loop();
    }
}
