/*
 * Checks that a ListHelper collects items for its own list id from messages sent through
 * CarEvents, and that it reports them to its listeners. The helper's private listId is read by
 * reflection, and message() builds each payload with that id. The test sends items out of order,
 * sends one item for another list, and only then signals that the list is ready. It also checks
 * that a list-empty message sent after clearItems gives one empty load.
 */
package com.torlelor.uconnectmobile.dquiddevice.list;

import static org.junit.Assert.assertEquals;

import com.torlelor.uconnectmobile.dquiddevice.CarEvents;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A list on the car box: ListView messages reach the helper through the listeners it registers on
 * the app's device, and its ListListeners get the items once the car says the list is ready.
 */
@RunWith(RobolectricTestRunner.class)
public class ListHelperTest {

    /**
     * Each onItemsLoaded call adds one entry: the item names joined by spaces, with "/" after each
     * container.
     */
    private final List<String> loaded = new ArrayList<>();

    private final ListListener listener = new ListListener() {
        public void onCreated(ListHelper list) { }
        public void onItemsLoaded(ListHelper list, ArrayList<ListItem> items, String key) {
            StringBuilder names = new StringBuilder();
            for (ListItem item : items) {
                names.append(item.name).append(item.isContainer ? "/" : "").append(' ');
            }
            loaded.add(names.toString().trim());
        }
        public void onItemsUpdated(ListHelper list, ArrayList<ListItem> items, String key) { }
    };

    /**
     * Layout: a two-byte big-endian list id, a four-byte big-endian index, then each text as a
     * two-byte length followed by its UTF-8 bytes. For example, id 258 with index 1 begins 01 02
     * 00 00 00 01.
     */
    private static byte[] message(int listId, int index, String... texts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(listId >> 8);
        out.write(listId);
        for (int shift = 24; shift >= 0; shift -= 8) {
            out.write(index >> shift);
        }
        for (String text : texts) {
            byte[] b = text.getBytes(StandardCharsets.UTF_8);
            out.write(b.length >> 8);
            out.write(b.length);
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    @Test
    public void itemsOfThisListArriveInIndexOrderWhenReadyAndAnEmptyListEndsTheSearch() throws Exception {
        ListHelper helper = new ListHelper("test");
        helper.addListener(listener);
        Field field = ListHelper.class.getDeclaredField("listId");
        field.setAccessible(true);
        int id = (Integer) field.get(helper);

        byte[] folder = message(id, 0, "Media|2|1", "Rock");
        // The item for index 0 is sent with one extra trailing byte set to 1, and the expected
        // "Rock/" shows that it arrives as a container.
        byte[] withFlag = new byte[folder.length + 1];
        System.arraycopy(folder, 0, withFlag, 0, folder.length);
        withFlag[folder.length] = 1;
        // The item for index 1 is sent before the one for index 0, so the expected "Rock/ Jazz"
        // shows that items are ordered by index, not by arrival.
        CarEvents.send("ListViewAddObject", message(id, 1, "Media|2|2", "Jazz"));
        CarEvents.send("ListViewAddObject", withFlag);
        // id ^ 1 flips the lowest bit, so this id never equals the helper's own and the item must
        // be ignored.
        CarEvents.send("ListViewAddObject", message(id ^ 1, 0, "Media|2|3", "Other list"));
        // Nothing is loaded before this message, which carries 2 in the index field, the number of
        // items sent for this list.
        CarEvents.send("ListViewReady", message(id, 2));
        assertEquals(List.of("Rock/ Jazz"), loaded);

        helper.clearItems();
        // After clearItems, a list-empty message for this id is expected to produce one more load,
        // with no items.
        CarEvents.send("ListViewEmpty", message(id, 0));
        assertEquals(List.of("Rock/ Jazz", ""), loaded);
    }
}
