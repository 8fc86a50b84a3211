/*
 * Mirrors a list view on the connected device, identified by a random id, in the local items list.
 * The device list is created through DraleLixControl. Creation is retried every 500 ms while the
 * device is connected, and a connection event triggers it again. Device "ListView" events for this
 * id flow from listViewListener through dispatchMessage, which inserts, updates or removes items
 * and tells registered ListListeners through onItemsUpdated or onItemsLoaded. A search clears the
 * items and asks the device for up to 1000 entries from index 0 that match the key. A key asked
 * for before creation or during another search is kept in pendingSearch and replayed after
 * creation or after a ready or empty reply.
 */
package com.torlelor.uconnectmobile.dquiddevice.list;

import android.os.Handler;
import android.os.Looper;

import com.torlelor.dquidmiddleware.DralelixDevice;
import com.torlelor.dquidmiddleware.utils.ByteUtils;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.support.AppLogger;

import dralelix.sdk.core.events.DquidCallbackResult;
import dralelix.sdk.core.events.DquidPayload;
import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;
import dralelix.sdk.core.events.PlaybackEventListener;
import dralelix.sdk.core.events.ConnectionStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps a list view on the device in sync with a local list of items
 * and notifies the registered listeners of its changes.
 */
public class ListHelper {

    /**
     * Kept in device index order: add messages insert at their index, update messages overwrite at
     * their index and remove messages delete at their index.
     */
    protected ArrayList<ListItem> items;                    // list of items
    private String listName;                                // list name
    private int listId;                                     // list Id
    protected List<ListListener> listeners = new ArrayList<>(); // list of registered listeners
    /**
     * Only onCreated reads this flag; updateObject always filters by searchText.
     */
    protected boolean strictFilter = false;                 // true to add items without checking the search text.

    /**
     * Null means no search has run on the current list since createList; when it is non-null, item
     * texts must start with it.
     */
    protected String searchText = null;                     // Search text
    private ListState state = ListState.CREATING;           // List state. [ CREATING, CREATED, SEARCHING, READY]

    /**
     * Records the latest key given to search, even when that search was sent at once;
     * searchPending replays it only when it differs from searchText.
     */
    private String pendingSearch = null;                    // pending search key.
    /**
     * Set on the create ACK and again in scheduleCreated and onListViewReady; search sends nothing
     * to the device until it is true.
     */
    private volatile boolean created = false;               // flag to confirm the list created or not.

    /**
     * Shared by onEmpty and onListViewReady, so that removeCallbacks can cancel a readyRunnable
     * that onEmpty posted and that has not run yet.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keeps reset from running again until a create ACK or a reconnection clears it.
     */
    private boolean resetting = false;

    /**
     * Posted by onEmpty so that an empty result reaches listeners as a finished load, with the
     * items and the current search text.
     */
    private Runnable readyRunnable = new Runnable() {

        @Override
        public void run() {

            state = ListState.READY;
            synchronized (listeners) {
                try {
                    for (ListListener listener : listeners) {
                        // getItems hands each listener a copy, so later changes to items do not
                        // alter what it received.
                        listener.onItemsLoaded(ListHelper.this, getItems(), searchText);
                    }
                } catch (Exception e) {
                    // Possible concurrency exception.
                }
            }
        }
    };

    /**
     * Forwards list view events to the message dispatcher.
     */
    protected EventListener<DquidPayload> listViewListener = new EventListener<DquidPayload>() {
        @Override
        public void onEvent(Event<DquidPayload> event) {

            if (event == null) {
                return;
            }

            AppLogger.logDebug("ListHelper", listName + " onEventReceived key:" + event.getKey());

            // The match ignores case, so each of the six keys registered in the constructor
            // passes, for example "ListViewAddObject".
            if (event.getKey().toLowerCase().contains("listview")) {
                dispatchMessage(event.getKey(), event.getValue());
            }
        }
    };

    /**
     * On connection events, creates the list again once the device is connected.
     */
    protected EventListener<ConnectionStatus> connectionListener = new EventListener<ConnectionStatus>() {

        @Override
        public void onEvent(Event<ConnectionStatus> event) {

            // Wait for the connection control to run
            Handler handler = new Handler(Looper.getMainLooper());

            // The state is read again after 300 ms, whatever the event reported; createList still
            // does nothing if created is true.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (DraleLixControl.getInstance().getDralelixDevice().connectionStatus().getState() == ConnectionStatus.ConnectionState.CONNECTED) {
                        // Cleared here so that a later ListViewInvalid can reset the list again.
                        resetting = false;
                        createList();
                    }
                }
            }, 300);

        }
    };


    /**
     * Registers the device listeners and creates the list if the device is already connected.
     */
    public ListHelper(String listName) {

        ReentrantLock reentrantLock = new ReentrantLock();

        this.listName = listName;
        // The id is chosen before any listener is registered, because every incoming message is
        // matched against it.
        randomizeListId();
        items = new ArrayList<>();
        new ArrayList<>();
        DralelixDevice dralelixDevice = DraleLixControl.getInstance().getDralelixDevice();
        // All six list view keys share one listener; dispatchMessage tells them apart by key.
        dralelixDevice.registerListener("EVENT_CONNECTION", connectionListener);
        dralelixDevice.registerListener("ListViewEmpty", listViewListener);
        dralelixDevice.registerListener("ListViewAddObject", listViewListener);
        dralelixDevice.registerListener("ListViewUpdateObject", listViewListener);
        dralelixDevice.registerListener("ListViewRemoveObject", listViewListener);
        dralelixDevice.registerListener("ListViewReady", listViewListener);
        dralelixDevice.registerListener("ListViewInvalid", listViewListener);

        // When the device is not connected yet, creation waits for the connection listener.
        if (dralelixDevice.connectionStatus().getState() == ConnectionStatus.ConnectionState.CONNECTED) {
            createList();
        }
    }

    /**
     * Marks the list as created after a delay, notifies the listeners and runs the pending search.
     */
    private void scheduleCreated() {
        Handler handler = new Handler(Looper.getMainLooper());

        // Runs 1500 ms after the create ACK and only then marks the list CREATED and calls
        // onCreated on the listeners.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // A non-null searchText means a search already started during the delay (created
                // was set by the ACK), so the state is left as it is and pendingSearch is not
                // replayed.
                final boolean searched = searchText != null;
                if (!searched) {
                    state = ListState.CREATED;
                }
                created = true;
                synchronized (listeners) {
                    try {
                        for (ListListener listener : listeners) {
                            listener.onCreated(ListHelper.this);
                        }
                    } catch (Exception e) {
                        // Possible concurrency exception.
                    }
                }
                // Replays a key that was asked for while the list was still being created; an
                // empty key is skipped.
                if (!searched && pendingSearch != null && pendingSearch.length() > 0) {
                    search(pendingSearch);
                }
            }
        }, 1500);
    }

    /**
     * create random list id from the 2bytes.
     */
    private void randomizeListId() {
        Random r = new Random();
        byte[] byteID = new byte[2];
        // nextInt(255) yields 0..254 and the mask keeps the low 7 bits, so each byte is 0..127;
        // for example 200 & 0x7F = 72.
        byteID[0] = (byte) (r.nextInt(255) & 0x7F);
        byteID[1] = (byte) (r.nextInt(255) & 0x7F);
        listId = ByteUtils.twoByteArrToInt(byteID);
    }

    /**
     * Clears the items and creates the list again with a new id.
     */
    protected void reset() {

        // A reset already in progress makes further invalid messages do nothing until the new list
        // is acknowledged.
        if (resetting)
            return;

        resetting = true;
        clearItems();
        searchText = "";
        // With a new id, late messages that still carry the old id fail the id checks and are
        // dropped.
        randomizeListId();
        // Must be cleared, or createList would return early; createList also sets searchText back
        // to null.
        created = false;
        createList();
    }

    /**
     * Removes all the listeners, then destroys the list on the device.
     */
    public void release() {

        AppLogger.logDebug("ListHelper", "release called (" + listName + ") for id: " + listId);

        DralelixDevice dralelixDevice = DraleLixControl.getInstance().getDralelixDevice();
        dralelixDevice.removeListener("EVENT_CONNECTION", connectionListener);
        DraleLixControl.getInstance().getDralelixDevice().removeListener("ListViewEmpty", listViewListener);
        DraleLixControl.getInstance().getDralelixDevice().removeListener("ListViewAddObject", listViewListener);
        DraleLixControl.getInstance().getDralelixDevice().removeListener("ListViewUpdateObject", listViewListener);
        DraleLixControl.getInstance().getDralelixDevice().removeListener("ListViewRemoveObject", listViewListener);
        DraleLixControl.getInstance().getDralelixDevice().removeListener("ListViewReady", listViewListener);
        DraleLixControl.getInstance().getDralelixDevice().removeListener("ListViewInvalid", listViewListener);

        // Listeners are cleared before the destroy request, so none is called back after release.
        listeners.clear();

        DraleLixControl.getInstance().destroyListView(listId, new PlaybackEventListener() {

            @Override
            public void onSuccess(DquidCallbackResult result) {
                AppLogger.logDebug("ListHelper", "destroy (" + listName + ") ACK for listId" + listId);
            }

            @Override
            public void onError(DquidCallbackResult result) {

                AppLogger.logDebug("ListHelper", "destroy (" + listName + ") ERROR ACK for listId" + listId);
            }
        });

        listViewListener = null;
    }

    /**
     * Creates the list on the device unless it was already created.
     * On error, retries after 500ms while the device is connected.
     */
    protected synchronized void createList() {

        final String logPrefix = "initializeList (reason:" + listName + ")";

        // The constructor, connection events and retries can all call this method; the flag turns
        // the extra calls into no-ops.
        if (created) {
            AppLogger.logDebug("ListHelper", logPrefix + " - list already created succesfully. Nothing to do.");
            return;
        }

        // Marks that no search has run on the new list; scheduleCreated reads this to decide
        // whether to replay pendingSearch.
        searchText = null;
        AppLogger.logDebug("ListHelper", logPrefix + " - calling createList with ListId:" + listId);

        DraleLixControl.getInstance().createListView(listId, new PlaybackEventListener() {

            @Override
            public void onSuccess(DquidCallbackResult result) {
                AppLogger.logDebug("ListHelper", logPrefix + " - create list ACK:" + listId);
                created = true;
                // The ACK ends a reset, so a later ListViewInvalid can reset the list again.
                resetting = false;
                scheduleCreated();
            }

            @Override
            public void onError(DquidCallbackResult result) {
                created = false;
                AppLogger.logDebug("ListHelper", logPrefix + " error. schedule new in 500ms");

                // When the device is disconnected there is no retry; a later connection event
                // calls createList instead.
                if (DraleLixControl.getInstance().getDralelixDevice().connectionStatus().getState() == ConnectionStatus.ConnectionState.CONNECTED) {
                    Handler handler = new Handler(Looper.getMainLooper());

                    handler.postDelayed(new Runnable() {


                        @Override
                        public void run() {
                            createList();
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * method to update list item from the listViewMessage
     */
    protected void updateObject(DquidPayload payload) {

        AppLogger.logDebug("ListHelper", "listViewUpdateObject called (preset)");

        ParseUpdateObject updateObject = new ParseUpdateObject(payload);

        // Messages for another list id, including an id dropped by reset, are ignored.
        if (listId != updateObject.listId) {
            //invalid info
            return;
        }

        // The same prefix filter as onCreated, but strictFilter is not consulted; a null text or a
        // null searchText lets the item through.
        if (updateObject.text != null && searchText != null &&
                !updateObject.text.startsWith(searchText))
            return;

        ListItem item;


        // An index inside the list overwrites that entry; any other index appends. For example,
        // index 7 with 3 items becomes the fourth entry, at position 3.
        if (updateObject.index < items.size()) {
            item = items.get(updateObject.index);
            item.identifier = updateObject.text;
            item.name = updateObject.name;
            item.isContainer = updateObject.isContainer;
            item.parseObject = updateObject;

        } else {
            item = new ListItem(updateObject.text, updateObject.name, updateObject.isContainer, updateObject);
            items.add(item);
        }


        AppLogger.logDebug("ListHelper", "listViewUpdateObject - item:" + item.toString());

        synchronized (listeners) {

            try {
                for (ListListener listener : listeners) {
                    // Unlike onItemsLoaded, listeners receive the live items list here, not a
                    // copy.
                    listener.onItemsUpdated(this, items, searchText);
                }
            } catch (Exception e) {
                // Possible concurrency problem
            }
        }
    }

    /**
     * use to search key  from the list
     */
    public void search(final String key) {

        AppLogger.logDebug("ListHelper", listName + " searchList called: " + key);

        // Before creation, or with a null key, only pendingSearch is set below.
        if (created && key != null) {
            // Sets searchText on the first search even when the request below is skipped because
            // another search is running.
            if (searchText == null)
                searchText = key;

            AppLogger.logDebug("ListHelper", listName + " searchList check: " + key);

            // While SEARCHING, no new request is sent; searchPending sends the newer key after the
            // ListViewReady or ListViewEmpty reply.
            if (state != ListState.SEARCHING) {
                AppLogger.logDebug("ListHelper", listName + " searchList search: " + key);
                items.clear();
                state = ListState.SEARCHING;
                searchText = key;
                // The callback argument is null, so the state stays SEARCHING until a
                // ListViewReady, ListViewEmpty or ListViewInvalid message for this id arrives.
                DraleLixControl.getInstance().searchListView(listId, 0, 1000, key, null);
            }
        }
        // Set on every call, so searchPending can later compare it with searchText.
        pendingSearch = key;
    }

    /**
     * use for the internal logger display
     */
    protected void logMessage(String msg) {
        String logMsg = "*** List: " + msg;
        AppLogger.logInfo("ListHelper", logMsg);

    }

    /**
     * use for the clear the item
     */
    public void clearItems() {
        // Listeners are not told of this clear.
        items.clear();
        logMessage("List cleared.");
    }

    /**
     * use for add listener
     */
    public void addListener(ListListener listener) {
        // Notification loops also lock listeners, so adding a listener waits until a running
        // notification ends.
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Dispatches a list view message of this list to its handler.
     */
    protected void dispatchMessage(String msg, DquidPayload payload) {

        // Every list message begins with the list id, so one ParseListMessage serves the id check
        // for all the types below.
        ParseListMessage listMessage = new ParseListMessage(payload);

        if (listMessage.listId != listId) {
            return;
        }

        AppLogger.logDebug("ListHelper", listName + " onListViewMessage:" + msg);

        if (msg.equalsIgnoreCase("ListViewEmpty")) {

            // CREATED first; readyRunnable, posted by onEmpty, then sets READY on the main looper.
            state = ListState.CREATED;
            onEmpty();

        } else if (msg.equalsIgnoreCase("ListViewAddObject")) {

            // Added items are not announced on their own; listeners receive them in onItemsLoaded
            // when ListViewReady arrives.
            onCreated(payload);

        } else if (msg.equalsIgnoreCase("ListViewUpdateObject")) {

            updateObject(payload);

        } else if (msg.equalsIgnoreCase("ListViewRemoveObject")) {

            removeObject(payload);

        } else if (msg.equalsIgnoreCase("ListViewReady")) {

            state = ListState.READY;
            onListViewReady(payload);

        } else if (msg.equalsIgnoreCase("ListViewInvalid")) {

            // The device rejected the list, so reset clears the items and creates a list with a
            // new id.
            state = ListState.CREATED;
            reset();

        }
    }

    /**
     * remove list item from the ParseRemoveObject
     */
    protected void removeObject(DquidPayload payload) {

        ParseRemoveObject removeObject = new ParseRemoveObject(payload);

        if (listId != removeObject.listId) {
            //invalid info
            return;
        }

        // An index at or past the end is ignored without notifying; for example, index 3 with 3
        // items does nothing.
        if (items.size() > removeObject.index) {
            items.remove(removeObject.index);

            synchronized (listeners) {
                try {
                    for (ListListener listener : listeners) {
                        listener.onItemsUpdated(this, items, searchText);
                    }
                } catch (Exception e) {
                    // Just in case there's a concurrency problem
                }
            }
        }
    }

    /**
     * remove the list Listener from the Listeners list
     */
    public void removeListener(ListListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Marks the list as ready and notifies the listeners with the loaded items.
     */
    protected void onListViewReady(DquidPayload payload) {

        AppLogger.logDebug("ListHelper", listName + " listViewReady called");

        synchronized (handler) {
            try {
                // Drops an onEmpty notification that is still queued, so it does not notify
                // listeners again after this method.
                handler.removeCallbacks(readyRunnable);
            } catch (Exception e) {
                // not scheduled. Don't do anything
            }
        }

        ParseReadyObject readyObject = new ParseReadyObject(payload);

        // Subclasses receive the count that the device reported; the base class ignores it.
        onIndexChanged(readyObject.count);

        state = ListState.READY;
        // A ready reply also confirms that the list exists, even if the create ACK was missed.
        created = true;

        synchronized (listeners) {
            try {
                for (ListListener listener : listeners) {
                    listener.onItemsLoaded(this, getItems(), searchText);
                }
            } catch (Exception e) {
                AppLogger.logDebug("ListHelper", listName + " listViewReady exception: " + e.getMessage());
            }
        }
        searchPending();
    }

    /**
     * Runs the search that was asked for while the last one was still running.
     */
    private void searchPending() {
        // Example: searching "a" while "ab" was asked for leaves pendingSearch "ab" and searchText
        // "a", so "ab" is sent; posting it lets the current callback finish and the state leave
        // SEARCHING first.
        if (pendingSearch != null && !pendingSearch.equals(searchText)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    search(pendingSearch);
                }
            });
        }
    }

    /**
     * Adds an item received from the list view.
     */
    protected void onCreated(DquidPayload payload) {

        ParseAddObject addObject = new ParseAddObject(payload);

        if (listId == addObject.listId) {

            // Unless strictFilter is set, texts that do not start with the active search key are
            // dropped; a null text or a null searchText passes.
            if (!strictFilter && addObject.text != null && searchText != null
                    && !addObject.text.startsWith(searchText))
                return;

            ListItem item = new ListItem(addObject.text, addObject.name, addObject.isContainer, addObject);

            // An index inside the list inserts before the entry at that position, shifting the
            // later entries; any other index appends.
            if (addObject.index < items.size()) {
                items.add(addObject.index, item);
            } else {
                items.add(item);
            }
            AppLogger.logDebug("ListHelper", "listViewAddObject - item:" + item.toString());
        }
    }

    /**
     * Hook that receives the count from ListViewReady; does nothing here.
     */
    protected void onIndexChanged(int count) {
    }

    protected void onEmpty() {
        // An empty result is a finished search too: listeners get the (empty) items.
        handler.post(readyRunnable);
        // An empty reply also ends a search, so a newer key can be sent.
        searchPending();
    }

    /**
     * Return a copy of the list items.
     */
    synchronized public ArrayList<ListItem> getItems() {
        synchronized (items) {
            return new ArrayList<>(items);
        }
    }

    /**
     * CREATING until 1500 ms after the create ACK; CREATED after creation or an empty or invalid
     * reply; SEARCHING while a search request waits for a reply; READY after a ready reply.
     */
    public enum ListState {
        CREATING,
        CREATED,
        SEARCHING,
        READY,
    }


}
