/*
 * Checks the calendar dialog opened from the home screen. The test seeds four events timed from
 * the current time and from the start of tomorrow, opens the on-board screen, waits for the
 * calendar icon to switch to ic_calendar, then taps it and pages through the dialog. The
 * assertions expect two pages: the running event first and the event ending just before midnight
 * second, with the finished event and tomorrow's event left out.
 */
package com.torlelor.uconnectmobile.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.car.CarHost;
import com.torlelor.uconnectmobile.toolbox.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class CalendarTest {

    /**
     * Reads the text of a view found in the dialog; the id must name a TextView or the cast fails.
     */
    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void homeCalendarIconShowsTodaysRemainingEventsInAPager() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG);
        CarHost.onBoardBefore(app);
        PhoneProviders providers = PhoneProviders.install();
        // hour is 3,600,000 ms, and every event time below is an offset from now or from the start
        // of tomorrow.
        long now = System.currentTimeMillis(), hour = 3600000, tomorrow = TimeUtils.getStartOfTomorrow();
        providers.event("Done", now - 2 * hour, now - hour);
        // Runs from 30 minutes before midnight to 1 ms before it, so it still counts as today.
        providers.event("Late", tomorrow - hour / 2, tomorrow - 1);
        providers.event("Tomorrow", tomorrow + hour, tomorrow + 2 * hour);
        // This event is inserted last but is expected on page 1, so the dialog's order does not
        // follow insertion order.
        providers.event("Running", now - hour, now + 60000);

        OnBoardActivity activity = Robolectric.setupActivity(OnBoardActivity.class);
        // Home loads the events on a thread of its own.
        for (int i = 0; i < 50 && shadowOf(((android.widget.ImageView) activity.findViewById(R.id.calendar_icon))
                .getDrawable()).getCreatedFromResId() != R.drawable.ic_calendar; i++) {
            // The loop runs up to 50 rounds of 20 ms, about one second, for the loading thread;
            // each round idles the main looper so that a result posted by that thread reaches the
            // icon.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.findViewById(R.id.calendar_icon).performClick();
        // Lets the dialog's delayed work run before the page counter is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1 of 2", text(dialog, R.id.pager));
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.events_pager);
        // The titles are read from the ViewPager's child views: page 1 here as child 0, and page 2
        // after paging as child 1.
        assertEquals("Running", ((TextView) pager.getChildAt(0).findViewById(R.id.event_title)).getText().toString());

        dialog.findViewById(R.id.right_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("2 of 2", text(dialog, R.id.pager));
        assertEquals("Late", ((TextView) pager.getChildAt(1).findViewById(R.id.event_title)).getText().toString());
    }
}
