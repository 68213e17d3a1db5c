/*
 * Serves contact rows to code that queries the contacts authority. install fills a static list of
 * name and number pairs sorted by name and registers this class as the provider; query answers
 * from that list for any URI. A phone_lookup URI keeps only rows whose digits equal the digits of
 * its last path segment, and any other URI returns every row. Each row fills only the display
 * name, number and _id columns the caller asks for, leaving the rest null.
 */
package com.dalrotix.sweettel;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The device's contacts app, as the host: phone rows sorted by name, and look-ups by number.
 */
public class DeviceContacts extends ContentProvider {
    /**
     * Static, so install and the provider instance that Robolectric creates share it; each install
     * replaces the contents.
     */
    private static final List<String[]> contacts = new ArrayList<>();

    /** Installs the provider holding these name, number pairs. */
    public static void install(String... namesAndNumbers) {
        contacts.clear();
        // Arguments are read in pairs; an odd count throws ArrayIndexOutOfBoundsException on the
        // missing number.
        for (int i = 0; i < namesAndNumbers.length; i += 2) {
            contacts.add(new String[]{namesAndNumbers[i], namesAndNumbers[i + 1]});
        }
        // Sorting once here makes every query return rows in name order, whatever sortOrder asks.
        contacts.sort((a, b) -> a[0].compareTo(b[0]));
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Only the first path segment picks the mode; selection, args and sortOrder are ignored.
        boolean lookup = uri.getPathSegments().get(0).equals("phone_lookup");
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < contacts.size(); i++) {
            String[] contact = contacts.get(i);
            // Only digits are compared, so "+1 (555) 010" matches "1555010".
            if (lookup && !contact[1].replaceAll("\\D", "").equals(uri.getLastPathSegment().replaceAll("\\D", ""))) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                // _id is the row's place in the sorted list plus one, so ids run 1, 2, 3 in name
                // order and shift when install adds a name that sorts earlier.
                row[c] = projection[c].equals("display_name") ? contact[0]
                        : projection[c].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? contact[1]
                        : projection[c].equals("_id") ? (Object) (i + 1) : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // Returning true marks the provider ready; it has no state beyond the static list.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes and type queries do nothing, so the list changes only through install.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
