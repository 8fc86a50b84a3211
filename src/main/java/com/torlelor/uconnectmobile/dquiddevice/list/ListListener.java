/*
 * Callbacks that ListHelper makes to registered listeners when its list is created, loaded or
 * changed.
 */
package com.torlelor.uconnectmobile.dquiddevice.list;

import java.util.ArrayList;

public interface ListListener {

    public void onCreated(ListHelper listInfo);
    public void onItemsLoaded(ListHelper listInfo, ArrayList<ListItem> items, String text);
    public void onItemsUpdated(ListHelper list, ArrayList<ListItem> items, String text);

}
