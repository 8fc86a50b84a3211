/*
 * Loads the calendar events that have an occurrence between the current moment and the start of
 * tomorrow, using the Android calendar content provider. queryInstances first reads the occurrence
 * rows for that window, ordered by start. queryEvents then fetches the matching event rows in one
 * query, using an "in (?,?,...)" selection built by buildPlaceholders, copies an occurrence's
 * start and end onto each event, and sorts the result by start. loadEventsAsync runs the same work
 * on a new thread. All members are static and no state is kept between calls.
 */
package com.torlelor.uconnectmobile.toolbox;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.torlelor.uconnectmobile.model.CalendarEvent;
import com.torlelor.uconnectmobile.model.CalendarEventInstance;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CalendarEventLoader {

    private static final String[] INSTANCE_PROJECTION = new String[]{
            CalendarContract.Instances._ID,
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END
    };

    private static final String[] EVENT_PROJECTION = new String[]{
            CalendarContract.Events._ID,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DESCRIPTION,
            CalendarContract.Events.ALL_DAY
    };

    public interface EventsCallback {
        void onLoaded(List<CalendarEvent> events);
    }

    /**
     * The callback is invoked on the worker thread, not the main thread, so any UI update made
     * from it has to be posted back to the main thread.
     */
    public static void loadEventsAsync(final Context context, final EventsCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<CalendarEvent> events = queryEvents(context);
                callback.onLoaded(events);
            }
        }).start();
    }

    public static List<CalendarEvent> queryEvents(Context context) {
        List<CalendarEvent> events = new ArrayList<>();
        List<CalendarEventInstance> instances = queryInstances(context);

        // With no occurrences in the window, the events query is skipped and an empty list is
        // returned, so no empty "in ()" clause is ever built.
        if(!instances.isEmpty()) {
            // A recurring event with several occurrences contributes its id more than once; the IN
            // clause tolerates the repeats, and each event row still comes back once.
            String[] eventIds = new String[instances.size()];
            for (int i = 0; i < instances.size(); i++) {
                eventIds[i] = String.valueOf(instances.get(i).getEventId());
            }
            String selection = CalendarContract.Events._ID + " in (" + buildPlaceholders(eventIds.length) + ")";
            Cursor cursor = context.getContentResolver().query(
                    CalendarContract.Events.CONTENT_URI,
                    EVENT_PROJECTION,
                    selection,
                    eventIds, null
            );

            while (cursor.moveToNext()) {
                CalendarEvent event = readEvent(cursor);
                // Instances are ordered by DTSTART ascending, so the first match is the event's
                // earliest occurrence in the window, and that one supplies the dates.
                CalendarEventInstance instance = findInstanceForEvent(instances, event);
                if (instance != null) {
                    event.setDateStart(instance.getStartDate());
                    event.setDateEnd(instance.getEndDate());
                }
                events.add(event);
            }

            cursor.close();
            // The provider returns event rows in no guaranteed order, so they are re-sorted by the
            // start copied from their instances.
            sortByStartDate(events);
        }

        return events;
    }

    private static List<CalendarEventInstance> queryInstances(Context context) {
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The window runs from now until the next local midnight. For example, at 18:30 it covers
        // the remaining 5.5 hours of today.
        ContentUris.appendId(builder, Calendar.getInstance().getTimeInMillis());
        ContentUris.appendId(builder, TimeUtils.getStartOfTomorrow());
        Uri url = builder.build();

        Cursor cursor = context.getContentResolver().query(
                url,
                INSTANCE_PROJECTION,
                null, null,
                CalendarContract.Instances.DTSTART + " ASC"
        );

        List<CalendarEventInstance> instances = new ArrayList<>();

        while (cursor.moveToNext()) {
            CalendarEventInstance instance = readInstance(cursor);
            instances.add(instance);
        }

        cursor.close();

        return instances;
    }

    /**
     * Column indices follow EVENT_PROJECTION: 0 id, 1 title, 2 description, 3 all-day flag, which
     * is stored as 1 for all-day events.
     */
    private static CalendarEvent readEvent(Cursor cursor) {
        CalendarEvent event = new CalendarEvent();
        event.setId(cursor.getLong(0));
        event.setTitle(cursor.getString(1));
        event.setDescription(cursor.getString(2));
        event.setAllDay(cursor.getInt(3) == 1);
        return event;
    }

    /**
     * This is a linear scan per event, so total cost grows with events times instances. It returns
     * null when no occurrence has this event id.
     */
    private static CalendarEventInstance findInstanceForEvent(List<CalendarEventInstance> instances, CalendarEvent event) {
        for(CalendarEventInstance instance : instances) {
            if (instance.getEventId() == event.getId()) {
                return instance;
            }
        }
        return null;
    }

    /**
     * Column indices follow INSTANCE_PROJECTION. BEGIN and END are read as strings and turned back
     * into epoch milliseconds by TimeUtils.parseDate, which gives null for an empty value.
     */
    private static CalendarEventInstance readInstance(Cursor cursor) {
        CalendarEventInstance instance = new CalendarEventInstance();
        instance.setId(cursor.getLong(0));
        instance.setEventId(cursor.getLong(1));
        instance.setStartDate(TimeUtils.parseDate(cursor.getString(2)));
        instance.setEndDate(TimeUtils.parseDate(cursor.getString(3)));
        return instance;
    }

    /**
     * For example, length 3 gives "?,?,?" and length 0 gives an empty string. The count must equal
     * the number of selection arguments passed with the query.
     */
    private static String buildPlaceholders(int length) {
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < length; i++) {
            placeholders.append("?");
            if (i < length - 1) placeholders.append(",");
        }
        return placeholders.toString();
    }

    /**
     * Sorts in place, in ascending order of start date.
     */
    private static void sortByStartDate(List<CalendarEvent> events) {
        Collections.sort(events, new Comparator<CalendarEvent>() {
            @Override
            public int compare(CalendarEvent e1, CalendarEvent e2) {
                return e1.getDateStart().compareTo(e2.getDateStart());
            }
        });
    }
}
