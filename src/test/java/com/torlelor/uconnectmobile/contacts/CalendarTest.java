package com.torlelor.uconnectmobile.contacts;

import static org.junit.Assert.assertEquals;

import android.Manifest;

import com.torlelor.uconnectmobile.model.CalendarEvent;
import com.torlelor.uconnectmobile.toolbox.CalendarEventLoader;
import com.torlelor.uconnectmobile.toolbox.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalendarTest {

    @Test
    public void todaysRemainingEventsComeInStartOrder() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        PhoneProviders providers = PhoneProviders.install();
        long now = System.currentTimeMillis(), hour = 3600000, tomorrow = TimeUtils.getStartOfTomorrow();
        providers.event("Done", now - 2 * hour, now - hour);
        providers.event("Late", tomorrow - hour / 2, tomorrow - 1);
        providers.event("Tomorrow", tomorrow + hour, tomorrow + 2 * hour);
        providers.event("Running", now - hour, now + 60000);

        List<CalendarEvent> events = CalendarEventLoader.queryEvents(RuntimeEnvironment.getApplication());
        assertEquals(2, events.size());
        assertEquals("Running", events.get(0).getTitle());
        assertEquals("Late", events.get(1).getTitle());
        assertEquals(now - hour, events.get(0).getDateStart().getTime());
    }
}
