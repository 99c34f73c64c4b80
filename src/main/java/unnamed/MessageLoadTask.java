/*
 * Fills the Realm message cache on a background thread, first from the SMS provider and then from
 * the MMS provider, inside one Realm transaction. The listener is called from onPostExecute after
 * the commit and close have happened. The same item helper turns both kinds of row into ItemRealm
 * objects, and the text and media type of each MMS come from MessagePageLoader.mmsContent.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.selnerio.iapps.imessenger.item.ItemRealm;

import io.realm.Realm;

/**
 * The first-run import: copies every SMS and MMS of the providers into the Realm cache in the
 * background, then tells the listener on the main thread.
 */
public class MessageLoadTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private LoadCompleteListener listener;

    public MessageLoadTask(Context context, LoadCompleteListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Realm realm = Realm.getInstance(context);
        // copyToRealm needs an open transaction, and this single one around both providers commits
        // every copied row at once.
        realm.beginTransaction();
        Cursor sms = context.getContentResolver().query(Uri.parse("content://sms"),
                new String[]{"_id", "thread_id", "body", "date", "type"}, null, null, null);
        if (sms != null) {
            while (sms.moveToNext()) {
                // Columns are read by their position in the projection: 0 _id, 1 thread_id, 2
                // body, 3 date, 4 type. SMS rows get "" as their MMS type.
                realm.copyToRealm(item(sms.getString(2), sms.getLong(3), sms.getLong(0), sms.getLong(1),
                        sms.getInt(4), ""));
            }
            sms.close();
        }
        MessagePageLoader loader = new MessagePageLoader(context);
        Cursor mms = context.getContentResolver().query(Uri.parse("content://mms"),
                new String[]{"_id", "thread_id", "date", "msg_box"}, null, null, null);
        if (mms != null) {
            while (mms.moveToNext()) {
                // Runs one parts query per MMS, giving its text and the type of its first image or
                // audio part.
                String[] content = loader.mmsContent(mms.getLong(0));
                // MMS dates are in seconds
                realm.copyToRealm(item(content[0], mms.getLong(2) * 1000, mms.getLong(0), mms.getLong(1),
                        mms.getInt(3), content[1]));
            }
            mms.close();
        }
        realm.commitTransaction();
        realm.close();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread after doInBackground has returned.
        listener.onComplete();
    }

    private static ItemRealm item(String body, long date, long id, long threadId, int type, String typeMMS) {
        ItemRealm item = new ItemRealm();
        // A null SMS body is stored as "".
        item.setBody(body == null ? "" : body);
        item.setDate(date);
        item.setId(id);
        item.setThreadId(threadId);
        item.setType(type);
        item.setTypeMMS(typeMMS);
        return item;
    }
}
