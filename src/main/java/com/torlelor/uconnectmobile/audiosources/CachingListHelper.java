/*
 * Serves repeated list searches from an in-memory cache, falling back to the inherited search on a
 * miss. After a miss, the loaded items are stored under the inherited searchText once the list
 * view is ready or turns out empty. The cache is emptied when a list is created or reset, and on
 * each AudioAvailableSources event that lacks Constants.AudioSource.USB. That event arrives
 * through a listener registered in the constructor.
 */
package com.torlelor.uconnectmobile.audiosources;

import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;
import dralelix.sdk.core.events.DralelixPayload;
import dralelix.sdk.core.events.DquidPayload;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.list.ListHelper;
import com.torlelor.uconnectmobile.dquiddevice.list.ListItem;
import com.torlelor.uconnectmobile.dquiddevice.list.ListListener;
import com.torlelor.uconnectmobile.dquiddevice.messages.AudioSourceFlags;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Caches loaded lists per search key and serves repeated searches from the cache.
 * The cache is cleared when the available audio sources no longer include source 6.
 *
 */

public class CachingListHelper extends ListHelper {
    /**
     * Maps a search key to the items loaded for it. Every access in this class locks the map
     * itself.
     */
    private HashMap<String, ArrayList<ListItem>> itemsBySearchKey = new HashMap<String,ArrayList<ListItem>>();
    private String lastSearchKey;
    protected EventListener<DralelixPayload> availableSourcesListener = new EventListener<DralelixPayload>() {
        @Override
        public void onEvent(Event<DralelixPayload> message) {
            if (message != null) {
                if (message.getName().equalsIgnoreCase("AudioAvailableSources")) {
                    AudioSourceFlags flags = new AudioSourceFlags(message.getPayload().getData());
                    if (!flags.hasSource(Constants.AudioSource.USB)) {
                        // Cleared whenever source 6 is absent, dropping every
                        // cached result.
                        clearCache();
                    }
                }
            }
        }
    };

    private void clearCache() {
        HashMap<String, ArrayList<ListItem>> cache = itemsBySearchKey;
        if (cache != null) {
            synchronized (cache) {
                cache.clear();
            }
        }
    }

    /**
     * Registers the availability listener with the device. Nothing in this class unregisters it.
     */
    public CachingListHelper(String name) {
        super(name);
        DraleLixControl.getInstance().getDralelixDevice().registerListener("AudioAvailableSources",
                availableSourcesListener);
    }

    @Override
    public void search(String name) {
        synchronized (itemsBySearchKey) {
            // On a cache hit, listeners are called synchronously with a fresh copy, so changes
            // they make don't reach the cached list. The map lock is held throughout and is taken
            // before the listeners lock.
            if (itemsBySearchKey.containsKey(name)) {
                ArrayList<ListItem> items = new ArrayList<ListItem>();
                items.addAll(itemsBySearchKey.get(name));
                synchronized (listeners) {
                    // An exception from one listener silently ends the loop, so the listeners
                    // after it get no items.
                    try {
                        for(ListListener listener : listeners) {
                            listener.onItemsLoaded(this, items, name);
                        }
                    } catch(Exception e) {

                    }
                }
            } else {
                // Set once a search ran, so that onEmpty and onListViewReady store its result.
                lastSearchKey = name;
                super.search(name);
            }
        }
    }

    @Override
    protected void createList() {
        super.createList();
        // Clearing after the inherited creation ensures no result cached before the new list was
        // built is served for it.
        clearCache();
    }

    @Override
    protected void onEmpty() {
        super.onEmpty();
        // Nothing here sets lastSearchKey back to null, so after the first cache miss every empty
        // or ready list is stored. It is keyed by searchText, not by lastSearchKey. An empty
        // result is cached too, so repeating that search returns no items without a device query.
        if (lastSearchKey != null) {
            synchronized (itemsBySearchKey) {
                itemsBySearchKey.put(searchText, getItems());
            }
        }
    }

    @Override
    protected void reset() {
        clearCache();
        super.reset();
    }

    @Override
    protected void dispatchMessage(String messageType, DquidPayload message) {
        super.dispatchMessage(messageType, message);
    }

    @Override
    protected void onListViewReady(DquidPayload view) {
        super.onListViewReady(view);
        // Replaces any entry for the same key with whatever getItems() returns; no copy is made
        // here.
        if (lastSearchKey != null) {
            synchronized (itemsBySearchKey) {
                itemsBySearchKey.put(searchText, getItems());
            }
        }
    }
}
