package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads threads and the newest messages from the system providers, with the sender's contact name
 * and photo.
 */
public class MessagePageLoader {
    private Context context;

    public MessagePageLoader(Context context) {
        this.context = context;
    }

    /**
     * Threads newest first, rows start to end - 1. A null follows the last thread when the threads
     * end within the page. In each row read state 0 marks a thread with unread messages and
     * attachment 1 a thread holding an MMS.
     */
    public ArrayList<MessageItem> getPage(int start, int end) {
        ArrayList<MessageItem> page = new ArrayList<>();
        Cursor threads = context.getContentResolver().query(
                Uri.parse("content://mms-sms/conversations?simple=true"),
                new String[]{"_id", "date", "recipient_ids", "snippet", "read"}, null, null, "date DESC");
        if (threads == null) {
            page.add(null);
            return page;
        }
        try {
            for (int i = start; i < end; i++) {
                if (!threads.moveToPosition(i)) {
                    page.add(null);
                    break;
                }
                long threadId = threads.getLong(0);
                String number = addressOf(threads.getString(2));
                String[] contact = lookupContact(number);
                page.add(new MessageItem(number,
                        nonNull(threads.getString(3)),
                        contact[0],
                        contact[1],
                        threads.getLong(1),
                        threads.getInt(4) == 0 ? 0 : 1,
                        threadId,
                        holdsMms(threadId) ? 1 : 0,
                        false));
            }
        } finally {
            threads.close();
        }
        return page;
    }

    /**
     * The newest SMS, with the sender's contact name and photo URI and an empty MIME type. Null
     * when there is none.
     */
    public ContactRecord loadLatestSms() {
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms"),
                new String[]{"_id", "thread_id", "address", "body", "date", "read", "type", "status"},
                null, null, "date DESC, _id DESC");
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            String number = nonNull(cursor.getString(2));
            String[] contact = lookupContact(number);
            return new ContactRecord(number, nonNull(cursor.getString(3)), contact[1], contact[0], "",
                    cursor.getLong(0), cursor.getLong(1), cursor.getLong(4),
                    cursor.getInt(5), cursor.getInt(6), cursor.getInt(7));
        } finally {
            cursor.close();
        }
    }

    /**
     * The newest MMS packed as loadLatestSms packs an SMS, with the text part as the body and the
     * media part's type (image/..., audio/...) as the MIME type. Null when there is none.
     */
    public ContactRecord loadLatestMms() {
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://mms"),
                new String[]{"_id", "thread_id", "date", "read", "msg_box", "st"}, null, null, "date DESC, _id DESC");
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            long id = cursor.getLong(0);
            int box = cursor.getInt(4);
            String number = mmsAddress(id, box == 1 ? 137 : 151);
            String[] contact = lookupContact(number);
            String[] content = mmsContent(id);
            return new ContactRecord(number, content[0], contact[1], contact[0], content[1],
                    id, cursor.getLong(1), cursor.getLong(2) * 1000,
                    cursor.getInt(3), box, cursor.getInt(5));
        } finally {
            cursor.close();
        }
    }

    /**
     * The MMS's image part as a bitmap, or null.
     */
    public static Bitmap loadImage(Context context, long id) {
        byte[] data = loadPart(context, id, "image/");
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * The bytes of the MMS's audio part, or null.
     */
    public static byte[] loadAudio(Context context, long id) {
        return loadPart(context, id, "audio/");
    }

    private static byte[] loadPart(Context context, long id, String typePrefix) {
        Cursor parts = context.getContentResolver().query(Uri.parse("content://mms/part"),
                new String[]{"_id", "ct"}, "mid = ?", new String[]{String.valueOf(id)}, null);
        if (parts == null) {
            return null;
        }
        try {
            while (parts.moveToNext()) {
                if (nonNull(parts.getString(1)).startsWith(typePrefix)) {
                    try (InputStream in = context.getContentResolver().openInputStream(
                            Uri.parse("content://mms/part/" + parts.getLong(0)))) {
                        return MmsPdu.readAll(in);
                    } catch (IOException e) {
                        return null;
                    }
                }
            }
            return null;
        } finally {
            parts.close();
        }
    }

    /**
     * The MMS's text, "" when it has none, and the type of its first media part, "" when it has
     * none.
     */
    String[] mmsContent(long id) {
        String[] content = {"", ""};
        Cursor parts = context.getContentResolver().query(Uri.parse("content://mms/part"),
                new String[]{"ct", "text"}, "mid = ?", new String[]{String.valueOf(id)}, null);
        if (parts != null) {
            while (parts.moveToNext()) {
                String type = nonNull(parts.getString(0));
                if (type.equals("text/plain")) {
                    content[0] = nonNull(parts.getString(1));
                } else if (content[1].isEmpty() && (type.startsWith("image/") || type.startsWith("audio/"))) {
                    content[1] = type;
                }
            }
            parts.close();
        }
        return content;
    }

    /** The MMS's address of the given type: 137 the sender, 151 a recipient. */
    private String mmsAddress(long id, int type) {
        return firstString(Uri.parse("content://mms/" + id + "/addr"), "address", "type = ?", String.valueOf(type));
    }

    /** The number behind a thread's first recipient id. */
    private String addressOf(String recipientIds) {
        return firstString(Uri.parse("content://mms-sms/canonical-addresses"), "address", "_id = ?",
                nonNull(recipientIds).trim().split(" ")[0]);
    }

    /** The column's value in the first row found, "" when there is none. */
    private String firstString(Uri uri, String column, String selection, String arg) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, new String[]{arg}, null);
        String value = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = nonNull(cursor.getString(0));
            }
            cursor.close();
        }
        return value;
    }

    private boolean holdsMms(long threadId) {
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://mms"), new String[]{"_id"},
                "thread_id = ?", new String[]{String.valueOf(threadId)}, null);
        if (cursor == null) {
            return false;
        }
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    /** The contact name and photo URI of a number, "" for each that is unknown. */
    private String[] lookupContact(String number) {
        String[] contact = {"", ""};
        if (number.isEmpty()) {
            return contact;
        }
        Cursor cursor = context.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contact[0] = nonNull(cursor.getString(0));
                contact[1] = nonNull(cursor.getString(1));
            }
            cursor.close();
        }
        return contact;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
