/*
 * Maps a file name to a content URI and back, so the system can open PDU files in the app's cache
 * directory. uriFor puts the name as the last path segment, and openFile turns that segment back
 * into a file through fileFor. Only openFile and getType do any work; the row operations return
 * null or 0.
 */
package unnamed;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the PDU files that the system reads when it sends an MMS and writes when it downloads
 * one: content://com.selnerio.iapps.imessenger.mms/{name} is the file of that name in the cache.
 */
public class MmsFileProvider extends ContentProvider {
    private static final String AUTHORITY = "com.selnerio.iapps.imessenger.mms";

    public static Uri uriFor(String name) {
        return Uri.parse("content://" + AUTHORITY + "/" + name);
    }

    public static File fileFor(Context context, String name) {
        // getName keeps only the last path element, so "a/b.pdu" becomes b.pdu in the cache
        // directory.
        return new File(context.getCacheDir(), new File(name).getName());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = fileFor(getContext(), uri.getLastPathSegment());
        // parseMode turns the mode string, such as "r" or "w", into open flags.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "application/vnd.wap.mms-message";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
