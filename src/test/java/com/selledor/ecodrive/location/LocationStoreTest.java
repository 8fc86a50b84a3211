/*
 * Stores four GPS points in LocationStore out of time order and checks three things: a range query
 * returns them sorted by time, both bounds are inclusive, and deleteAll empties the store.
 */
package com.selledor.ecodrive.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The GPS points kept in ecodrive.db: stored with their time, read back in time order by range. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocationStoreTest {

    @Test
    public void pathIsTheRangeInTimeOrderAndDeleteAllEmptiesIt() {
        LocationStore store = new LocationStore(RuntimeEnvironment.getApplication());
        // Inserted out of order so that a sorted result can only come from the query, not from
        // insertion order.
        store.saveItem(45.3, 9.3, 3000);
        store.saveItem(45.1, 9.1, 1000);
        store.saveItem(45.2, 9.2, 2000);
        store.saveItem(45.4, 9.4, 4000);

        // The range 1000 to 3000 includes both bounds, giving three points; the point at 4000 is
        // left out.
        assertEquals(Arrays.asList(new LatLng(45.1, 9.1), new LatLng(45.2, 9.2), new LatLng(45.3, 9.3)),
                store.getPath(1000, 3000));
        assertEquals(4, store.countItems());
        // A range with no points gives null, not an empty list; the same holds for getPath without
        // bounds after deleteAll.
        assertNull(store.getPath(5000, 6000));

        store.deleteAll();
        assertEquals(0, store.countItems());
        assertNull(store.getPath());
    }
}
