/*
 * Receives loaded pages of conversation items and the signal that none remain.
 */
package unnamed;

import java.util.ArrayList;

public interface PagingCallback {
    public void onPageLoaded(ArrayList<MessageItem> messageItems);

    public void onNoMoreMessages();
}
