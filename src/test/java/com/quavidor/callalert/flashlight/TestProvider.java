/*
 * Serves the host's contacts and call-log content providers in tests from static tables that a
 * test fills through rows. A query picks the table stored under the longest URI string that
 * prefixes the queried URI, and keeps only matching rows when the selection has the form "column =
 * ?". Inserts are only recorded in two parallel lists, in call order, for the test to inspect.
 * install must run before rows in each test, because it clears all of that shared state.
 */
package com.quavidor.callalert.flashlight;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's contacts and call-log providers for tests: a query answers with the rows a test put
 * under the longest matching URI, kept to those whose column equals the argument when the
 * selection is "COLUMN = ?"; inserts are recorded.
 */
public class TestProvider extends ContentProvider {
    /**
     * Maps a URI string to a two-element array: the column names, then the rows. It is static, so
     * every provider instance that Robolectric creates sees the same tables.
     */
    private static final Map<String, Object[]> tables = new HashMap<>();
    /**
     * insertedUris and insertedValues run in parallel: entry i of each comes from the same insert
     * call.
     */
    public static final List<Uri> insertedUris = new ArrayList<>();
    public static final List<ContentValues> insertedValues = new ArrayList<>();

    /** Registers this provider for the contacts and call-log authorities, with no rows. */
    public static void install() {
        // The lists are static and outlive a test, so they are emptied here; otherwise earlier
        // tests' rows and inserts would leak in.
        tables.clear();
        insertedUris.clear();
        insertedValues.clear();
        Robolectric.setupContentProvider(TestProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(TestProvider.class, CallLog.AUTHORITY);
    }

    /** Puts rows under uri; each row holds one value per column. */
    public static void rows(Uri uri, String[] columns, Object[]... rows) {
        // A second call with the same URI replaces the first call's rows, so no rows are added to
        // them.
        tables.put(uri.toString(), new Object[]{columns, rows});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The longest prefix wins: a query on Contacts.CONTENT_URI with "/42" appended still gets
        // the rows stored under Contacts.CONTENT_URI. projection and sortOrder are ignored, so
        // every stored column comes back, in stored order.
        String key = null;
        for (String registered : tables.keySet()) {
            if (uri.toString().startsWith(registered) && (key == null || registered.length() > key.length())) {
                key = registered;
            }
        }
        if (key == null) {
            // An unmatched URI gets an empty cursor, so callers see no rows rather than null.
            return new MatrixCursor(new String[]{"_id"});
        }
        String[] columns = (String[]) tables.get(key)[0];
        MatrixCursor cursor = new MatrixCursor(columns);
        int filter = -1;
        // For example, "contact_id = ?" with args {"42"} filters on the column "contact_id", and
        // only the first argument is ever used.
        if (selection != null && selection.trim().endsWith("= ?") && selectionArgs != null) {
            String column = selection.substring(0, selection.indexOf('=')).trim();
            for (int i = 0; i < columns.length; i++) {
                // A column name that is not in the table leaves filter at -1, and then every row
                // is returned.
                if (columns[i].equals(column)) {
                    filter = i;
                }
            }
        }
        for (Object[] row : (Object[][]) tables.get(key)[1]) {
            // Comparing String.valueOf lets an Integer 42 and a String "42" both match the
            // argument "42"; a null cell becomes "null".
            if (filter < 0 || String.valueOf(row[filter]).equals(selectionArgs[0])) {
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        insertedUris.add(uri);
        insertedValues.add(values);
        // The appended number counts inserts across all URIs since install; for example, the first
        // insert on RawContacts.CONTENT_URI returns that URI plus "/1".
        return Uri.withAppendedPath(uri, String.valueOf(insertedUris.size()));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is removed or changed, and 0 rows are reported.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
