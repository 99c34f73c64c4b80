package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

/**
 * Marks every unread SMS and MMS in one thread's inbox as read, working in the background.
 */
public class MarkThreadReadTask extends AsyncTask<Long, Void, Object> {
    private Context context;

    @Override
    protected Object doInBackground(Long[] params) {
        return markThreadRead(params);
    }

    public MarkThreadReadTask(Context context) {
        this.context = context;
    }

    /**
     * Only threadIds[0] is used. The id is joined directly into the selection string, and a call
     * with no id throws.
     */
    protected Void markThreadRead(Long... threadIds) {
        //received sms of the conversation
        Cursor readReceivedThread = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
                null, "thread_id=" + threadIds[0], null, null);

        //check this cursor for non-viewed messages
        if (readReceivedThread != null) {
            while (readReceivedThread.moveToNext()) {
                //check it this is un read
                int read = readReceivedThread.getInt(readReceivedThread.getColumnIndex("read"));
                // A read value of 0 means unread. Each such row is updated on its own, matched by
                // its _id, so the number of updates equals the number of unread messages.
                if (read == 0) {
                    String id = readReceivedThread.getString(readReceivedThread.getColumnIndex("_id"));
                    ContentValues values = new ContentValues();
                    values.put("read", true);
                    context.getContentResolver().update(Uri.parse("content://sms/inbox"), values, "_id=" + id, null);
                }
            }

            //close this cursor,let's create another cursor
            readReceivedThread.close();
        }
        //received mms of the conversation
        Cursor readSentThread = context.getContentResolver().query(Uri.parse("content://mms/inbox"),
                null, "thread_id=" + threadIds[0], null, null);

        //check for non-viewed messages
        if (readSentThread != null) {
            // This is the same pass over the MMS inbox, and it runs even when the SMS query
            // returned null.
            while (readSentThread.moveToNext()) {
                //check it this is un read
                int read = readSentThread.getInt(readSentThread.getColumnIndex("read"));
                if (read == 0) {
                    String id = readSentThread.getString(readSentThread.getColumnIndex("_id"));
                    ContentValues values = new ContentValues();
                    values.put("read", true);
                    context.getContentResolver().update(Uri.parse("content://mms/inbox"), values, "_id=" + id, null);
                }
            }

            //close this cursor
            readSentThread.close();
        }
        return null;
    }
}
