package unnamed;

// notify observers about data changes
public interface MessageListener {
    /**
     * Called once for each entry whose data changed.
     */
    void onMessageChanged(MessageEntry entry);
}
