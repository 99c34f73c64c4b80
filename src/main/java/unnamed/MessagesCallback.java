/*
 * Receives the date-sorted messages of a thread, on the UI thread, once LoadMessagesTask finishes.
 */
package unnamed;

import java.util.ArrayList;

public interface MessagesCallback {
    public void onMessagesLoaded(ArrayList<MessageEntry> messages);
}
