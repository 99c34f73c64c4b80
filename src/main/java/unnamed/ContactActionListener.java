package unnamed;

/**
 * newContact tells whether the saved contact was newly created.
 */
public interface ContactActionListener {
    void onDone();
    void onContactSaved(String address, String name, String photoUri, long id, boolean newContact);
}
