package com.dralelix.sdk.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dralelix.sdk.utils.DQLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manages the requests for object information sent to the server.
 * Received object information is cached through the module registry preferences.
 */
enum ServerRequestManager {
    MAIN_INSTANCE;

    private static String logTag = "ServerRequests";

    /**
     * Ids whose info is being loaded or fetched. requestObject adds an id; loadCachedObject or
     * reportError removes it. While an id is listed, repeat calls to requestObject return false.
     */
    CopyOnWriteArrayList<String> requestedIds = new CopyOnWriteArrayList<String>();

    /**
     * Ids queued on the handler but not yet run. The task removes its id when it runs, so the same
     * id can then be queued again.
     */
    CopyOnWriteArrayList<String> pendingIds = new CopyOnWriteArrayList<String>();

    ServerRequestListener listener = CoreLogic.MAIN_INSTANCE;

    Handler handler;

    private HandlerThread handlerThread;

    ServerRequestManager() {
        Thread handlerLooperThread = new Thread(new HandlerLooperTask(this));

        // getLooper() blocks until the thread has prepared its looper, so handler is non-null once
        // construction finishes.
        handlerThread = new HandlerThread("ServerRequestsHandlerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Immediately asks for the object with the specified id, using the cached info if available
     *
     * @param objectId
     * @return false if the object has already been requested
     */
    boolean requestObject(String objectId) {
        if (!this.requestedIds.contains(objectId)) {
            this.requestedIds.add(objectId);

            DQUnit unit = ModuleRegistry.MAIN_INSTANCE.getOrCreateUnit(objectId);

            // The key format "DQObject-" + id is shared with DraleLixIODriver, which uses the unit
            // serial as the id.
            String cachedInfo = ModuleRegistry.MAIN_INSTANCE.getPreference("DQObject-" + objectId);

            if(cachedInfo != null && loadCachedObject(objectId, cachedInfo)) {
                DQLog.i(logTag, "using cached info for object with id '" + objectId + "'");
            } else {
                DQLog.i(logTag, "no info found for object with id '" + objectId + "' (or error occurred while reading/parsing it). Asking server");

                // An entry that is missing or fails to parse is dropped, so a fresh server answer
                // replaces it.
                ModuleRegistry.MAIN_INSTANCE.removePreference("DQObject-" + objectId);

                new ConfigurationFetcher(unit, this.new CachingCallback()).fetch();
            }

            return true;
        }

        return false;
    }

    /**
     * Duplicate ids are rejected while pending. If handler is null, this polls up to 11 times at
     * 100 ms each (about 1.1 s) before giving up.
     */
    boolean queueObjectRequest(String objectId) {
        if (!this.pendingIds.contains(objectId)) {
            this.pendingIds.add(objectId);

            // we wait until the handler is ready
            for (int i = 0; handler == null; i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // The id is removed on every failure path so a later call can queue it again.
                    pendingIds.remove(objectId);
                    return false;
                }

                if (i >= 10 && handler == null) {
                    pendingIds.remove(objectId);
                    return false;
                }
            }

            handler.postDelayed(new DelayedRequestTask(objectId, this.listener), 10);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Parses the given info into the object with the specified id and notifies the listener on success
     */
    boolean loadCachedObject(String objectId, String requestedInfo) {
        // The id is cleared only once parsing succeeds. If parsing fails it stays listed, so a
        // later reportError for it is forwarded.
        DQObject dqObj = ModuleRegistry.MAIN_INSTANCE.getOrCreateObject(objectId);

        if(dqObj != null) {
            if (ConfigurationV1Parser.parseObjectInfo(dqObj, requestedInfo)) {
                this.requestedIds.remove(objectId);
                listener.onObjectReady(dqObj);
                return true;
            }
        }

        return false;
    }

    /**
     * Holds weak references only. If either referent has been collected when the task runs, that
     * step is skipped.
     */
    private static class DelayedRequestTask implements Runnable {

        private final WeakReference<String> objectIdRef;

        private final WeakReference<ServerRequestListener> listenerRef;

        DelayedRequestTask(String objectIdRef, ServerRequestListener listenerRef) {
            this.objectIdRef = new WeakReference<String>(objectIdRef);
            this.listenerRef = new WeakReference<ServerRequestListener>(listenerRef);
        }

        @Override
        public void run() {
            if(Looper.myLooper() == null)
                Looper.prepare();

            String firstTemp = "";

            final List<Integer> firstList;
            final List<Integer> secondList;

            if (this.objectIdRef != null && this.objectIdRef.get() != null) {
                firstTemp = this.objectIdRef.get();

                MAIN_INSTANCE.pendingIds.remove(firstTemp);

                firstList = new ArrayList<Integer>();
                secondList = new ArrayList<Integer>();

                // The id must have at least four characters, or charAt throws. Its fourth
                // character chooses between two fixed pairs of lists.
                if (firstTemp.charAt(3) == '1') {
                    firstList.add(3);
                    secondList.add(2);
                } else {
                    firstList.add(1);
                    firstList.add(2);
                    secondList.add(1);
                }

                if (this.listenerRef != null && this.listenerRef.get() != null)
                    this.listenerRef.get().onInfoRequested(firstTemp, firstTemp, firstList, secondList);
            }
        }
    }

    class CachingCallback implements UnitCallback {

        @Override
        public void reportMessage(DQUnit unit, String message) {
            DQObject dqObject = ModuleRegistry.MAIN_INSTANCE.getOrCreateObject(unit.serial);

            if(dqObject != null) {
                // Only a message that parsed successfully is cached, and the cache is written
                // after the listener has been notified.
                if (loadCachedObject(dqObject.getObjectId(), message)) {
                    DQLog.i(logTag, "caching info for object with id '" + unit.serial + "'");

                    ModuleRegistry.MAIN_INSTANCE.setPreference("DQObject-" + unit.serial, message);
                } else {
                    requestedIds.remove(dqObject.getObjectId());
                }
            }
        }

        @Override
        public void reportError(DQUnit unit, DQError error) { // the error is passed on only if the object is still requested
            String targetDQUnitId = unit.serial;

            if (requestedIds.contains(targetDQUnitId)) {
                requestedIds.remove(targetDQUnitId);

                // The listener always receives a DQError with code 1, not the error passed in.
                listener.onObjectError(targetDQUnitId, new DQError(DQError.E_TIMEOUT));
            }
        }
    }
}
