/*
 * Keeps in-memory rows in a map from table name to list, where the table is the URI's first path
 * segment. contact, call and event build rows and pass them through insert, which gives each row a
 * 1-based _id equal to its table size and notifies observers. query checks the authority's
 * permission, filters rows by path and selection, maps phone lookups to contact rows, sorts the
 * result and projects it into a MatrixCursor. Nothing is ever removed, so a row's _id always
 * equals its list position plus one, and the helpers rely on this to predict ids.
 */
package com.torlelor.uconnectmobile.contacts;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Host stand-in for the phone's contacts, call log and calendar providers (tests and the start):
 * rows kept in memory and answered as the system providers answer the app's queries. Selections
 * "col = ?", "col in (?,...)" and a bare column joined by AND, one sort column, phone lookup by
 * number, calendar instances overlapping the range in the URI. Reading needs the provider's
 * permission; an insert notifies the observers of its URI.
 */
public class PhoneProviders extends ContentProvider {

    /**
     * This mimetype is stamped on rows inserted through Phone.CONTENT_URI. query uses it to keep
     * only phone rows when a data sub-path is read.
     */
    private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    /**
     * Default columns per table, used when a query passes no projection.
     */
    private static final Map<String, String[]> COLUMNS = new HashMap<>();
    static {
        COLUMNS.put("contacts", new String[]{"_id", "display_name", "has_phone_number"});
        COLUMNS.put("data", new String[]{"_id", "contact_id", "mimetype", "data1", "data2"});
        COLUMNS.put("calls", new String[]{"_id", "number", "type", "date", "duration"});
        COLUMNS.put("events", new String[]{"_id", "title", "description", "allDay"});
        COLUMNS.put("instances", new String[]{"_id", "event_id", "begin", "end", "dtstart"});
    }
    /**
     * Tables are created on first use by rows().
     */
    private final Map<String, List<ContentValues>> tables = new HashMap<>();

    public static PhoneProviders install() {
        // The three authorities are joined with ';', so one instance answers contacts, call log
        // and calendar queries; it is also the instance the test helpers write into.
        return Robolectric.buildContentProvider(PhoneProviders.class).create(ContactsContract.AUTHORITY
                + ";" + CallLog.AUTHORITY + ";" + CalendarContract.AUTHORITY).get();
    }

    /** The start's phone: a few contacts, calls and an event later today. */
    public static void installSample() {
        PhoneProviders phone = install();
        // The calls are placed one hour (3,600,000 ms) and two hours before now, and the event
        // runs from one minute to 30 minutes after now.
        long now = System.currentTimeMillis();
        phone.contact("Anna Rossi", "+39 011 555 0101", ContactsContract.CommonDataKinds.Phone.TYPE_HOME,
                "+39 333 555 0101", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        phone.contact("Marco Bianchi", "+39 02 555 0202", ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        phone.call("+39 333 555 0101", CallLog.Calls.INCOMING_TYPE, now - 3600000);
        phone.call("+39 06 555 0303", CallLog.Calls.MISSED_TYPE, now - 7200000);
        phone.event("Service appointment", now + 60000, now + 1800000);
    }

    /** Adds a contact with its numbers given as pairs (number, Phone.TYPE_...); returns its id. */
    public String contact(String name, Object... numbers) {
        // The id is computed before any insert and matches the _id that insert will give the
        // contact row, because ids are table size plus one. numbers must hold an even count of
        // items.
        long id = rows("contacts").size() + 1;
        // Number rows are inserted before the contact row, so an observer notified of the contact
        // insert already finds its numbers.
        for (int i = 0; i < numbers.length; i += 2)
            insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values("contact_id", id, "data1", numbers[i], "data2", numbers[i + 1]));
        insert(ContactsContract.Contacts.CONTENT_URI, values("display_name", name, "has_phone_number", numbers.length > 0 ? 1 : 0));
        return String.valueOf(id);
    }

    public void call(String number, int type, long date) {
        // Every call is stored with a fixed duration of 60.
        insert(CallLog.Calls.CONTENT_URI, values("number", number, "type", type, "date", date, "duration", 60));
    }

    public void event(String title, long begin, long end) {
        // The event id is predicted the same way. The instance row links to the event through
        // event_id, and dtstart repeats begin.
        long id = rows("events").size() + 1;
        insert(CalendarContract.Events.CONTENT_URI, values("title", title, "description", "", "allDay", 0));
        insert(CalendarContract.Instances.CONTENT_URI, values("event_id", id, "begin", begin, "end", end, "dtstart", begin));
    }

    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2)
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        return values;
    }

    private List<ContentValues> rows(String table) {
        if (!tables.containsKey(table)) tables.put(table, new ArrayList<ContentValues>());
        return tables.get(table);
    }

    /**
     * The first path segment names the table. For example, data/phones reads "data", and
     * instances/when/begin/end reads "instances"; phone_lookup is served from the data table.
     */
    private static String table(Uri uri) {
        String first = uri.getPathSegments().get(0);
        return first.equals("phone_lookup") ? "data" : first;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The row is copied so the caller's values are not changed by the _id and mimetype added
        // next.
        ContentValues row = new ContentValues(values);
        List<ContentValues> rows = rows(table(uri));
        row.put("_id", String.valueOf(rows.size() + 1));
        if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) row.put("mimetype", PHONE);
        rows.add(row);
        // Notifying the inserted URI lets the app's content observers reload after a test adds
        // rows.
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, row.getAsString("_id"));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The permission follows the URI's authority, and any authority that is neither the call
        // log nor the calendar is checked against READ_CONTACTS.
        String permission = uri.getAuthority().equals(CallLog.AUTHORITY) ? Manifest.permission.READ_CALL_LOG
                : uri.getAuthority().equals(CalendarContract.AUTHORITY) ? Manifest.permission.READ_CALENDAR
                : Manifest.permission.READ_CONTACTS;
        if (getContext().checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("Permission Denial: requires " + permission);
        String table = table(uri);
        List<String> path = uri.getPathSegments();
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : rows(table)) {
            // A data query with a sub-path, such as data/phones, skips rows that lack the phone
            // mimetype.
            if (table.equals("data") && path.size() > 1 && !PHONE.equals(row.getAsString("mimetype"))) continue;
            // A phone lookup keeps a number row only when data1 equals the decoded last path
            // segment exactly, with no normalising of spaces or prefixes.
            if (path.get(0).equals("phone_lookup") && !row.getAsString("data1").equals(path.get(1))) continue;
            // Instances are kept when they overlap the range in path segments 2 and 3. With a
            // range of 1000 to 2000, a row from 1500 to 2500 is kept, while a row ending at
            // exactly 1000 is dropped.
            if (table.equals("instances") && !(row.getAsLong("begin") < Long.parseLong(path.get(3))
                    && row.getAsLong("end") > Long.parseLong(path.get(2)))) continue;
            if (matches(row, selection, args)) found.add(row);
        }
        if (path.get(0).equals("phone_lookup")) {
            List<ContentValues> contacts = new ArrayList<>();
            // Each matching number row is replaced by its contact, found at position contact_id -
            // 1. A contact with two matching numbers therefore appears twice.
            for (ContentValues phone : found) contacts.add(rows("contacts").get(phone.getAsInteger("contact_id") - 1));
            found = contacts;
        }
        if (sortOrder != null) sort(found, sortOrder);
        String[] columns = projection != null ? projection : COLUMNS.get(table);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : found) {
            Object[] values = new Object[columns.length];
            // A projected column that the row lacks is returned as null.
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * Terms are split on AND in any case. A bare column passes unless it is null or "0". "col = ?"
     * uses one argument, and "col in (?,?)" uses one argument per '?'. The argument index runs
     * across terms, so args must follow term order: "mimetype = ? AND contact_id in (?,?)" reads
     * args 0, 1 and 2. Any other term shape throws.
     */
    private static boolean matches(ContentValues row, String selection, String[] args) {
        if (selection == null) return true;
        int arg = 0;
        for (String term : selection.split("(?i) AND ")) {
            Matcher in = Pattern.compile("(\\w+) (=|in \\(([?,]+)\\))( \\?)?").matcher(term.trim());
            String value = row.getAsString(term.trim().split(" ")[0]);
            if (term.trim().matches("\\w+")) {
                if (value == null || value.equals("0")) return false;
            } else if (in.matches()) {
                // For "=", group 3 is null and one argument is read. For "in (?,?,?)", removing
                // the commas leaves three question marks, so three arguments are read.
                int count = in.group(3) == null ? 1 : in.group(3).replace(",", "").length();
                boolean any = false;
                for (int i = 0; i < count; i++) any |= args[arg++].equals(value);
                if (!any) return false;
            } else {
                throw new IllegalArgumentException("selection not supported: " + selection);
            }
        }
        return true;
    }

    private static void sort(List<ContentValues> rows, String sortOrder) {
        final String column = sortOrder.trim().split(" ")[0];
        // Only the first word of sortOrder is used as the column, and a trailing DESC in any case
        // reverses the order.
        final int direction = sortOrder.toUpperCase().endsWith("DESC") ? -1 : 1;
        Collections.sort(rows, (a, b) -> {
            String x = a.getAsString(column), y = b.getAsString(column);
            // When both values are integers they are compared as numbers, so "9" sorts before
            // "10"; otherwise they are compared as text, ignoring case.
            return direction * (x.matches("-?\\d+") && y.matches("-?\\d+")
                    ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareToIgnoreCase(y));
        });
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Delete and update change nothing, which keeps every _id equal to its position.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
