/*
 * Loads every stored message of one thread from Realm in the background and converts each
 * ItemRealm row to a MessageEntry. Back on the UI thread it sorts them by date and hands them to
 * the MessagesCallback. A volatile stop flag lets another thread end the read loop early, and then
 * only the rows read so far are delivered.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selnerio.iapps.imessenger.item.ItemRealm;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class LoadMessagesTask extends AsyncTask<Long, Void, Object> {
    /**
     * Volatile so that a change made on another thread is seen by the read loop on the background
     * thread.
     */
    private volatile boolean stopRequested = false;
    private Context context;
    private MessagesCallback listener;

    @Override
    protected Object doInBackground(Long[] params) {
        return loadMessages(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverMessages((ArrayList<MessageEntry>) o);
    }

    public LoadMessagesTask(Context context, MessagesCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Reads the rows for threadIds[0] only. Each MessageEntry gets status 0, dateOffset 0 and no
     * image or data.
     */
    protected ArrayList<MessageEntry> loadMessages(final Long... threadIds) {
        Realm realm = Realm.getInstance(this.context);
        final ArrayList<MessageEntry> messages = new ArrayList<>();
        // The reads run inside executeTransaction, and each row is copied into a plain
        // MessageEntry so the list stays usable after the Realm is closed.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<ItemRealm> results = realm.where(ItemRealm.class)
                        .equalTo("threadId", threadIds[0]).findAll();
                for (int i = 0; i < results.size(); i++) {
                    long id = results.get(i).getId();
                    long date = results.get(i).getDate();
                    String body = results.get(i).getBody();
                    // A null body becomes an empty string, so entries built here never carry a
                    // null body.
                    if(body == null){
                        body = "";
                    }
                    MessageEntry message = new MessageEntry(
                            body,
                            results.get(i).getTypeMMS(),
                            date,
                            id,
                            results.get(i).getType(),
                            0, 0, null, null);
                    messages.add(message);

                    // The flag is checked after the add, so the current row is kept even once a
                    // stop is requested.
                    if (stopRequested)
                        break;
                }
            }
        });
        realm.close();

        return messages;
    }

    protected void deliverMessages(ArrayList<MessageEntry> messages) {
        super.onPostExecute(messages);

        Log.d("msg size","msg size"+messages.size());
        /**
         * Sort messages based on their time stamp
         */
        for (int i = 1; i < messages.size(); i++) {
            // For each i, every earlier entry j with a later date is swapped with entry i, which
            // leaves positions 0 to i in ascending date order. For example, [30,10,20] becomes
            // [10,30,20] at i=1 and [10,20,30] at i=2. The work grows with the square of the list
            // size.
            for (int j = 0; j < i; j++) {
                if (messages.get(j).getDate() > messages.get(i).getDate()) {
                    MessageEntry tempMessage = messages.get(i);
                    messages.remove(i);
                    messages.add(i, messages.get(j));
                    messages.remove(j);
                    messages.add(j, tempMessage);
                }
            }
        }
        // The callback receives the same list instance, now sorted.
        listener.onMessagesLoaded(messages);
    }

    /**
     * Setting true ends loadMessages after the row it is reading.
     */
    public void setStopRequested(boolean stopRequested) {
        this.stopRequested = stopRequested;
    }
}
