/*
 * Callback that hands a chosen MessageItem to its listener.
 */
package unnamed;

public interface SelectionListener {
    void onSelected(MessageItem item);
}
