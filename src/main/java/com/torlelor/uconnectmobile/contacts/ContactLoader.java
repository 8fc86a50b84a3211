/*
 * Reads the Android contacts and call-log content providers into plain Contact, PhoneNumber and
 * CallLogEntry objects. loadContacts walks contacts that have a phone number, sorted by name
 * case-insensitively. For each one it runs two more queries, one for the numbers and one for the
 * organization. loadCallLog checks the call-log permission first, then reads calls newest first
 * and resolves each number to a display name through the phone-lookup provider. Each cursor is
 * closed once its rows are read.
 */
package com.torlelor.uconnectmobile.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.content.PermissionChecker;

import com.torlelor.uconnectmobile.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactLoader {

    /**
     * Returns an empty list for a null context. The selection is the bare HAS_PHONE_NUMBER column,
     * so the provider keeps only rows where that flag is nonzero. Results come back ordered by
     * display name, ascending and ignoring case, and that order is kept in the returned list.
     */
    public static List<Contact> loadContacts(Context context) {
        List<Contact> contacts = new ArrayList<Contact>();
        if (context == null) {
            return contacts;
        }

        ContentResolver cr = context.getContentResolver();
        final Cursor cursor = cr.query(
                ContactsContract.Contacts.CONTENT_URI,
                new String[]{
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER
                },
                ContactsContract.Contacts.HAS_PHONE_NUMBER,
                null,
                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC"
        );


        // getCount guards against an empty result; the cursor is still closed below whether or not
        // rows were read.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                final String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                final String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                final String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // The flag arrives as text such as "1". A null or non-numeric value would make
                // parseInt throw NumberFormatException out of loadContacts.
                if (Integer.parseInt(hasPhone) > 0) {
                    // Each kept contact costs two extra provider queries: numbers through
                    // Phone.CONTENT_URI, then the organization through Data.CONTENT_URI.
                    final List<PhoneNumber> phoneNumbers = loadPhoneNumbers(context, id);
                    final Contact contact = new Contact();
                    contact.setId(id);
                    contact.setName(name);
                    contact.setTelephoneNumbers(phoneNumbers);
                    final String organization = loadOrganization(context, id);
                    contact.setOrganization(organization);
                    contacts.add(contact);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }


        return contacts;
    }

    /**
     * Queries the Data table for this contact's rows whose MIME type is the organization item
     * type. It returns the DATA column of the first match only. When no row matches, or the query
     * returns no cursor, it returns an empty string.
     */
    private static String loadOrganization(Context context, String id) {
        String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] orgWhereParams = new String[]{id, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, orgWhere, orgWhereParams, null);
        String orgName = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                orgName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
            }
            cursor.close();
        }

        return orgName;
    }

    /**
     * Returns every phone row for the given contact id, in provider order. Expects a non-null
     * context. An empty list means the contact has no phone rows or the query returned no cursor.
     */
    public static List<PhoneNumber> loadPhoneNumbers(Context context, String contactId) {
        ContentResolver cr = context.getContentResolver();
        List<PhoneNumber> phoneNumbers = new ArrayList<PhoneNumber>();
        Cursor phoneCursor = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{contactId},
                null
        );

        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                final PhoneNumber phoneNumber = new PhoneNumber();
                final String number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                final int type = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                phoneNumber.setNumber(number);

                // Only home, work and mobile get a label, and work is shown as "Office", not
                // "Work". Other types, such as fax, are still added, but with no type set.
                switch (type) {
                    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                        phoneNumber.setType("Home");
                        break;

                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                        phoneNumber.setType("Office");
                        break;

                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                        phoneNumber.setType("Mobile");
                        break;
                }
                phoneNumbers.add(phoneNumber);
            }
            phoneCursor.close();
        }
        return phoneNumbers;
    }

    /**
     * Returns an empty list when the activity is null or READ_CALL_LOG is not granted, so an empty
     * result does not tell a permission denial apart from an empty log. Otherwise rows are sorted
     * by DATE, descending, so the newest call comes first.
     */
    public static List<CallLogEntry> loadCallLog(Activity activity) {
        ArrayList<CallLogEntry> contacts = new ArrayList<CallLogEntry>();
        if (activity == null) {
            return contacts;
        }
        // Uses the application context for both the provider queries and the label strings.
        Context context = activity.getApplicationContext();
        ContentResolver cr = context.getContentResolver();
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PermissionChecker.PERMISSION_GRANTED) {
            return contacts;
        }
        final Cursor cursor = cr.query(
                CallLog.Calls.CONTENT_URI,
                null,
                null,
                null,
                CallLog.Calls.DATE + " COLLATE NOCASE DESC"
        );
        if (cursor != null) {
            // Column indexes are resolved once before the loop rather than once per row.
            int NumberColumn = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            int TypeColumn = cursor.getColumnIndex(CallLog.Calls.TYPE);
            int DateColumn = cursor.getColumnIndex(CallLog.Calls.DATE);
            int DurationColumn = cursor.getColumnIndex(CallLog.Calls.DURATION);

            while (cursor.moveToNext()) {
                String number = cursor.getString(NumberColumn);
                final String type = cursor.getString(TypeColumn);
                final String date = cursor.getString(DateColumn);
                // DATE holds epoch milliseconds as text; for example "1500000000000" becomes a
                // Date for that instant.
                final Date callDayTime = new Date(Long.valueOf(date));
                final String duration = cursor.getString(DurationColumn);
                String dir = "";
                // Types other than outgoing, incoming and missed, such as rejected or voicemail,
                // leave dir empty. Their numeric code is still stored by setType below.
                int dircode = Integer.parseInt(type);
                switch (dircode) {
                    case CallLog.Calls.OUTGOING_TYPE:
                        dir = context.getResources().getString(R.string.recent_outgoing);
                        break;

                    case CallLog.Calls.INCOMING_TYPE:
                        dir = context.getResources().getString(R.string.recent_incoming);
                        break;

                    case CallLog.Calls.MISSED_TYPE:
                        dir = context.getResources().getString(R.string.recent_missed);
                        break;
                }
                CallLogEntry client = new CallLogEntry();
                // This runs one phone-lookup query for every call-log row, so a log of N calls
                // costs N extra queries.
                client.setName(lookupContactName(context, number));
                client.setNumber(number);
                client.setDate(callDayTime);
                client.setDuration(duration);
                client.setTypeLabel(dir);
                client.setType(dircode);
                contacts.add(client);
            }
            cursor.close();
        }
        return contacts;
    }

    /**
     * Resolves a number to the display name of the first matching contact, using the PhoneLookup
     * filter URI. It returns null when the query yields no cursor. It returns an empty string when
     * nothing matches or when any exception is thrown. Callers must handle all three outcomes: a
     * name, empty text and null.
     */
    public static String lookupContactName(Context context, String phoneNumber) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // The number is URL-encoded so that characters like '+' or '#' stay within one path
            // segment.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            if (uri != null && uri.getPath().toString().length() > 0) {
                Cursor cursor = contentResolver.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
                if (cursor == null) {
                    return null;
                }

                String name;
                if (cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                } else {
                    name = "";
                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                return name;
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }
}
