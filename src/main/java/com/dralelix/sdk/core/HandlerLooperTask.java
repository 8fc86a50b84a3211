/*
 * Gives the calling thread a Looper if it lacks one, publishes a Handler bound to it into the
 * manager, then loops.
 */
package com.dralelix.sdk.core;

import android.os.Handler;
import android.os.Looper;

class HandlerLooperTask implements Runnable {

    final ServerRequestManager serverManager;

    HandlerLooperTask(ServerRequestManager srm) {
        this.serverManager = srm;
    }

    @Override
    public void run() {
        if(Looper.myLooper() == null)
            Looper.prepare();

        serverManager.handler = new Handler();

        Looper.loop();
    }
}
