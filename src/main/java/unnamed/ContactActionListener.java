package unnamed;

/**
 * openConversation tells whether the thread's conversation opens, or only its contact card.
 */
public interface ContactActionListener {
    void openNewMessage();
    void openContact(String address, String photoUri, String name, long threadId, boolean openConversation);
}
