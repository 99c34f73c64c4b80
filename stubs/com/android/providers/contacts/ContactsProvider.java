/*
 * Stand-in for the device's contacts provider, a host part that Robolectric lacks: one SQLite
 * table of phone numbers (Phone.NUMBER is data1) with the real column names, answering
 * ContactsContract.CommonDataKinds.Phone.CONTENT_URI (query, and insert to seed it) and
 * PhoneLookup.CONTENT_FILTER_URI/{number}. Not declared in the app's manifest: the start and the
 * tests register it for the authority "com.android.contacts".
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

public class ContactsProvider extends ContentProvider {
    private static final String[] LOOKUP_COLUMNS = {"_id", "lookup", "display_name", "photo_uri", "number"};

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT,"
                        + " display_name TEXT, photo_uri TEXT, data1 TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.getPathSegments().get(0).equals("phone_lookup")) {
            return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
        }
        // the contacts whose number is the same phone number, however it is written
        String number = uri.getLastPathSegment();
        MatrixCursor found = new MatrixCursor(projection == null ? LOOKUP_COLUMNS : projection);
        try (Cursor all = db.query("phones", new String[]{"_id", "lookup", "display_name", "photo_uri",
                "data1 AS number"}, null, null, null, null, null)) {
            while (all.moveToNext()) {
                if (PhoneNumberUtils.compare(number, all.getString(4))) {
                    MatrixCursor.RowBuilder row = found.newRow();
                    for (String column : found.getColumnNames()) {
                        row.add(all.getString(all.getColumnIndexOrThrow(column)));
                    }
                }
            }
        }
        return found;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("lookup")) {
            row.put("lookup", "lookup-" + row.getAsString("data1"));
        }
        return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, db.insert("phones", null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
