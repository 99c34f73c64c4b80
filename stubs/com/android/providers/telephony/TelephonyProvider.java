/*
 * Stand-in for the device's telephony providers (SMS, MMS, threads and carriers), which are host
 * parts: Robolectric has none. One SQLite database with the real providers' column names,
 * answering content://sms, content://mms, content://mms-sms and content://telephony/carriers.
 * Not declared in the app's manifest: the start and the tests register it for all four
 * authorities ("sms;mms;mms-sms;telephony"). One thread per address: a thread's _id is the _id
 * of its canonical address.
 */
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class TelephonyProvider extends ContentProvider {
    public static final String AUTHORITIES = "sms;mms;mms-sms;telephony";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                        + " address TEXT, date INTEGER, date_sent INTEGER DEFAULT 0, read INTEGER DEFAULT 0,"
                        + " seen INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER, body TEXT)");
                db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                        + " date INTEGER, date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0,"
                        + " seen INTEGER DEFAULT 0, m_type INTEGER, ct_t TEXT, sub TEXT, st INTEGER DEFAULT 0,"
                        + " tr_id TEXT, ct_l TEXT, m_size INTEGER)");
                db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER,"
                        + " seq INTEGER DEFAULT 0, ct TEXT, name TEXT, chset INTEGER, cid TEXT, cl TEXT,"
                        + " _data TEXT, text TEXT)");
                db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER,"
                        + " contact_id INTEGER, address TEXT, type INTEGER, charset INTEGER)");
                db.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                        + " apn TEXT, type TEXT, mmsc TEXT, mmsproxy TEXT, mmsport TEXT, current INTEGER)");
                // every message of both kinds, dated in ms, for the thread list
                db.execSQL("CREATE VIEW messages AS"
                        + " SELECT thread_id, date, body AS snippet, read FROM sms"
                        + " UNION ALL SELECT thread_id, date * 1000,"
                        + " (SELECT text FROM part WHERE mid = pdu._id AND ct = 'text/plain'), read FROM pdu");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        switch (uri.getAuthority()) {
            case "sms":
                return select("sms", smsWhere(path), uri, projection, selection, selectionArgs, sortOrder);
            case "mms":
                return select(mmsTable(path), mmsWhere(path), uri, projection, selection, selectionArgs, sortOrder);
            case "telephony":
                String[] current = path.size() > 1 && path.get(1).equals("current") ? where("current", 1) : NONE;
                return select("carriers", current, uri, projection, selection, selectionArgs, sortOrder);
            default:
                return queryThreads(uri, path, projection, selection, selectionArgs, sortOrder);
        }
    }

    private Cursor queryThreads(Uri uri, List<String> path, String[] projection, String selection,
                                String[] selectionArgs, String sortOrder) {
        switch (path.get(0)) {
            case "canonical-addresses":
                return select("canonical_addresses", NONE, uri, projection, selection, selectionArgs, sortOrder);
            case "threadID":
                // Only the first "recipient" parameter is read, so every address gets its own
                // thread. Android instead finds or makes one thread for the whole set of
                // recipients passed.
                long threadId = threadFor(uri.getQueryParameter("recipient"));
                return db.rawQuery("SELECT ? AS _id", new String[]{String.valueOf(threadId)});
            // Every other mms-sms path, conversations/{id} included, gives the same per-thread
            // list. On Android, conversations/{threadId} lists that thread's messages instead.
            default:
                // recipient_ids here is just the thread's own id, because each thread has a single
                // canonical address. On Android it holds the space-separated canonical address ids
                // of all recipients.
                String threads = "(SELECT thread_id AS _id, MAX(date) AS date, COUNT(*) AS message_count,"
                        + " thread_id AS recipient_ids, MIN(read) AS read, (SELECT snippet FROM messages m2"
                        + " WHERE m2.thread_id = m.thread_id ORDER BY date DESC LIMIT 1) AS snippet"
                        + " FROM messages m GROUP BY thread_id)";
                return select(threads, NONE, uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    private Cursor select(String table, String[] where, Uri uri, String[] projection, String selection,
                          String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query(table, projection, DatabaseUtils.concatenateWhere(where[0], selection),
                args(where, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        List<String> path = uri.getPathSegments();
        String table;
        switch (uri.getAuthority()) {
            case "sms":
                table = "sms";
                if (!path.isEmpty()) {
                    row.put("type", smsType(path.get(0)));
                }
                if (!row.containsKey("thread_id")) {
                    row.put("thread_id", threadFor(row.getAsString("address")));
                }
                if (!row.containsKey("date")) {
                    row.put("date", System.currentTimeMillis());
                }
                break;
            case "mms":
                table = mmsTable(path);
                if (table.equals("pdu")) {
                    row.put("msg_box", path.isEmpty() ? 1 : mmsBox(path.get(0)));
                    if (!row.containsKey("date")) {
                        row.put("date", System.currentTimeMillis() / 1000);
                    }
                } else if (path.size() > 1 && !path.get(0).equals("part")) {
                    row.put(table.equals("part") ? "mid" : "msg_id", Long.parseLong(path.get(0)));
                }
                break;
            case "telephony":
                table = "carriers";
                break;
            default:
                return null;
        }
        long id = db.insert(table, null, row);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        int count;
        switch (uri.getAuthority()) {
            case "sms":
                count = db.update("sms", values, DatabaseUtils.concatenateWhere(smsWhere(path)[0], selection),
                        args(smsWhere(path), selectionArgs));
                break;
            case "mms":
                count = db.update(mmsTable(path), values, DatabaseUtils.concatenateWhere(mmsWhere(path)[0], selection),
                        args(mmsWhere(path), selectionArgs));
                break;
            default:
                count = db.update("carriers", values, selection, selectionArgs);
        }
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        int count;
        switch (uri.getAuthority()) {
            case "sms":
                count = db.delete("sms", DatabaseUtils.concatenateWhere(smsWhere(path)[0], selection),
                        args(smsWhere(path), selectionArgs));
                break;
            case "mms":
                count = deletePdus(DatabaseUtils.concatenateWhere(mmsWhere(path)[0], selection),
                        args(mmsWhere(path), selectionArgs));
                break;
            case "mms-sms":
                // conversations/{threadId}: the whole thread, both kinds
                String[] thread = where("thread_id", Long.parseLong(path.get(1)));
                String threadWhere = DatabaseUtils.concatenateWhere(thread[0], selection);
                count = db.delete("sms", threadWhere, args(thread, selectionArgs))
                        + deletePdus(threadWhere, args(thread, selectionArgs));
                break;
            default:
                count = db.delete("carriers", selection, selectionArgs);
        }
        notifyChange(uri);
        return count;
    }

    private int deletePdus(String where, String[] whereArgs) {
        String ids = "(SELECT _id FROM pdu" + (where == null ? "" : " WHERE " + where) + ")";
        db.delete("part", "mid IN " + ids, whereArgs);
        db.delete("addr", "msg_id IN " + ids, whereArgs);
        return db.delete("pdu", where, whereArgs);
    }

    /** A part's data: content://mms/part/{id}, read or written as a file. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> path = uri.getPathSegments();
        if (!"mms".equals(uri.getAuthority()) || path.size() != 2 || !path.get(0).equals("part")) {
            throw new FileNotFoundException(uri.toString());
        }
        String partId = String.valueOf(Long.parseLong(path.get(1)));
        File file = new File(getContext().getFilesDir(), "parts/PART_" + partId);
        if (!mode.equals("r")) {
            file.getParentFile().mkdirs();
            ContentValues data = new ContentValues();
            data.put("_data", file.getAbsolutePath());
            db.update("part", data, "_id = ?", new String[]{partId});
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI. Android's SMS and MMS providers give MIME types for their
        // URIs.
        return null;
    }

    /** The thread of an address: its canonical address _id, made on first use. */
    private long threadFor(String address) {
        // Addresses match only as exact strings, so "+15550001" and "5550001" get two threads.
        // Android's provider compares phone numbers loosely when it looks up a canonical address.
        try (Cursor cursor = db.query("canonical_addresses", new String[]{"_id"}, "address = ?",
                new String[]{address}, null, null, null)) {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        ContentValues row = new ContentValues();
        row.put("address", address);
        return db.insert("canonical_addresses", null, row);
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    private static final String[] NONE = {null, null};

    /** A clause on one column and its value, as [clause, argument]. */
    private static String[] where(String column, long value) {
        return new String[]{column + " = ?", String.valueOf(value)};
    }

    private static String[] args(String[] where, String[] selectionArgs) {
        if (where[1] == null) {
            return selectionArgs;
        }
        String[] own = {where[1]};
        return selectionArgs == null ? own : DatabaseUtils.appendSelectionArgs(own, selectionArgs);
    }

    private static String[] smsWhere(List<String> path) {
        if (path.isEmpty()) {
            return NONE;
        }
        if (path.get(0).matches("\\d+")) {
            return where("_id", Long.parseLong(path.get(0)));
        }
        return where("type", smsType(path.get(0)));
    }

    /** content://sms/{folder}: the folder's message type. */
    private static int smsType(String folder) {
        switch (folder) {
            case "inbox":
                return 1;
            case "sent":
                return 2;
            case "draft":
                return 3;
            case "outbox":
                return 4;
            case "failed":
                return 5;
            default:
                return 0;
        }
    }

    private static int mmsBox(String folder) {
        switch (folder) {
            case "sent":
                return 2;
            case "drafts":
                return 3;
            case "outbox":
                return 4;
            default:
                return 1;
        }
    }

    private static String mmsTable(List<String> path) {
        if (path.isEmpty()) {
            return "pdu";
        }
        if (path.get(0).equals("part")) {
            return "part";
        }
        if (path.size() > 1) {
            return path.get(1).equals("addr") ? "addr" : "part";
        }
        return "pdu";
    }

    private static String[] mmsWhere(List<String> path) {
        if (path.isEmpty()) {
            return NONE;
        }
        String first = path.get(0);
        if (first.equals("part")) {
            return path.size() > 1 ? where("_id", Long.parseLong(path.get(1))) : NONE;
        }
        if (!first.matches("\\d+")) {
            return where("msg_box", mmsBox(first));
        }
        long id = Long.parseLong(first);
        if (path.size() > 1) {
            return where(path.get(1).equals("addr") ? "msg_id" : "mid", id);
        }
        return where("_id", id);
    }
}
