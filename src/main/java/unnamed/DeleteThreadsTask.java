/*
 * Deletes whole conversations in the background. Each thread is first removed from the system's
 * mms-sms conversation provider, and then its ItemRealm rows are deleted from the local Realm
 * store. Only the first list passed to execute is read.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.selnerio.iapps.imessenger.item.ItemRealm;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class DeleteThreadsTask extends AsyncTask<ArrayList<Long>, Void, Object> {
    private Context context;

    @Override
    protected Object doInBackground(ArrayList<Long>[] params) {
        return deleteThreads(params);
    }

    public DeleteThreadsTask(Context context) {
        this.context = context;
    }

    @SafeVarargs
    protected final Void deleteThreads(ArrayList<Long>... threadIds) {
        // The Realm instance is opened on the background thread that uses it and closed after all
        // threads are handled, because a Realm instance belongs to the thread that opened it.
        Realm realm = Realm.getInstance(context);

        for (long threadId : threadIds[0]) {
            //remove from the stock content provider
            Uri threadUri = Uri.parse("content://mms-sms/conversations/" + threadId);
            context.getContentResolver().delete(threadUri, null, null);

            //remove from realm
            RealmResults<ItemRealm> results = realm.where(ItemRealm.class).equalTo("threadId", threadId).findAll();
            // Rows are removed from the last index down, so a removal never shifts the indexes
            // still to be visited. Each removal runs in its own transaction.
            for (int i = results.size() - 1; i >= 0; i--) {
                realm.beginTransaction();
                results.remove(i);
                realm.commitTransaction();
            }
        }
        realm.close();
        return null;
    }
}
