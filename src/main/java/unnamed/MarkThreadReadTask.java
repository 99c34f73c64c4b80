/*
 * Marks every unread incoming message of one conversation as read in the system's SMS and MMS
 * providers, off the UI thread. Each provider's inbox is scanned for rows of thread threadIds[0],
 * and every row whose read column is 0 gets its own update by _id. SMS is handled fully and its
 * cursor closed before MMS is queried.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

public class MarkThreadReadTask extends AsyncTask<Long, Void, Object> {
    private Context context;

    @Override
    protected Object doInBackground(Long[] params) {
        return markThreadRead(params);
    }

    public MarkThreadReadTask(Context context) {
        this.context = context;
    }

    protected Void markThreadRead(Long... threadIds) {
        //received sms of the conversation
        Cursor smsInbox = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
                null, "thread_id=" + threadIds[0], null, null);

        //check this cursor for non-viewed messages
        if (smsInbox != null) {
            // The selection is built by joining the Long thread id, so it holds only digits. A
            // null projection returns all columns, so getColumnIndex can find read and _id.
            while (smsInbox.moveToNext()) {
                //check it this is un read
                int read = smsInbox.getInt(smsInbox.getColumnIndex("read"));
                // Rows already read are skipped. Each unread row costs one update call, so a
                // thread with n unread texts makes n updates.
                if (read == 0) {
                    String id = smsInbox.getString(smsInbox.getColumnIndex("_id"));
                    ContentValues values = new ContentValues();
                    values.put("read", true);
                    context.getContentResolver().update(Uri.parse("content://sms/inbox"), values, "_id=" + id, null);
                }
            }

            //close this cursor,let's create another cursor
            smsInbox.close();
        }
        //received mms of the conversation
        Cursor mmsInbox = context.getContentResolver().query(Uri.parse("content://mms/inbox"),
                null, "thread_id=" + threadIds[0], null, null);

        //check for non-viewed messages
        if (mmsInbox != null) {
            // The same pass as for SMS, run against the MMS inbox URI.
            while (mmsInbox.moveToNext()) {
                //check it this is un read
                int read = mmsInbox.getInt(mmsInbox.getColumnIndex("read"));
                if (read == 0) {
                    String id = mmsInbox.getString(mmsInbox.getColumnIndex("_id"));
                    ContentValues values = new ContentValues();
                    values.put("read", true);
                    context.getContentResolver().update(Uri.parse("content://mms/inbox"), values, "_id=" + id, null);
                }
            }

            //close this cursor
            mmsInbox.close();
        }
        // The result is null, and the task defines no onPostExecute to use it.
        return null;
    }
}
