/*
 * Fetches one page of conversation items through MessagePageLoader off the UI thread and passes it
 * to a PagingCallback. A null last entry marks the end of the data and triggers onNoMoreMessages
 * from the background thread, before the page is delivered.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

public class PageLoadTask extends AsyncTask<Integer, Void, Object> {
    private PagingCallback callback;
    private MessagePageLoader loader;

    @Override
    protected Object doInBackground(Integer[] params) {
        return loadPage(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverPage((ArrayList<MessageItem>) o);
    }

    public PageLoadTask(Context context, PagingCallback callback) {
        this.callback = callback;
        loader = new MessagePageLoader(context);
    }

    protected ArrayList<MessageItem> loadPage(Integer... range) {
        ArrayList<MessageItem> page = loader.getPage(range[0], range[1]);

        try {
            // An empty or null page throws here and the exception is ignored, so no end signal is
            // sent for it.
            if (page.get(page.size() - 1) == null)
                callback.onNoMoreMessages();
        }catch (Exception ignored){}
        return page;
    }

    protected void deliverPage(ArrayList<MessageItem> items) {
        super.onPostExecute(items);
        callback.onPageLoaded(items);
    }
}
