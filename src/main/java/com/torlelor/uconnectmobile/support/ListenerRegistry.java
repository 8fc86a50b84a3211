/*
 * Process-wide registry of back-press handlers, created lazily and thread-safely through the
 * holder-class idiom. Dispatch asks handlers newest first and stops at the first one that returns
 * true.
 */
package com.torlelor.uconnectmobile.support;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListenerRegistry {

    private final List<BackPressListener> listeners = new ArrayList<>();

    private static final class InstanceHolder {
        private static final ListenerRegistry INSTANCE = new ListenerRegistry();
    }

    public static ListenerRegistry getInstance() {
        return ListenerRegistry.InstanceHolder.INSTANCE;
    }

    public void addListener(BackPressListener listener) {
        // Duplicates are allowed: a listener added twice is asked twice, and each removal drops
        // one occurrence.
        listeners.add(listener);
    }

    public boolean dispatchBackPressed() {
        boolean backPressedHandled = false;
        // Iterating a reversed copy lets handlers add or remove listeners during dispatch without
        // a ConcurrentModificationException, and gives the last registered listener priority.
        List<BackPressListener> ls = new ArrayList<>(listeners);
        Collections.reverse(ls);
        for (BackPressListener listener : ls) {
            backPressedHandled = listener.handleBackPress();
            if (backPressedHandled) break;
        }
        // With no listeners, or none handling the press, the result is false.
        return backPressedHandled;
    }

    public void removeListener(BackPressListener listener) {
        listeners.remove(listener);
    }

    public interface BackPressListener {
        boolean handleBackPress();
    }

}
