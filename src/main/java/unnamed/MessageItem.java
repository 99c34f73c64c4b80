package unnamed;

/**
 * Only the read state and the selection can change after construction.
 */
public class MessageItem {
    private int read, attachment;
    private long date;
    private long threadId;
    private String photoUri, address, snippet, name;
    private boolean selected;

    /**
     * The parameter order differs from the field order: photoUri comes fourth, after name.
     * Adjacent String parameters swap silently.
     */
    public MessageItem(String address, String snippet, String name, String photoUri, long date, int read,
                      long threadId, int attachment, boolean selected) {
        this.address = address;
        this.snippet = snippet;
        this.photoUri = photoUri;
        this.date = date;
        this.read = read;
        this.threadId = threadId;
        this.selected = selected;
        this.name = name;
        this.attachment = attachment;
    }

    /**
     * Leaves every string null, the numbers zero and selected false.
     */
    public MessageItem() {
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getAttachment() {
        return attachment;
    }

    public String getName() {
        return name;
    }

    public void setSelected(boolean r) {
        selected = r;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public String getAddress() {
        return address;
    }

    public String getSnippet() {
        return snippet;
    }

    public long getDate() {
        return date;
    }

    public int getRead() {
        return read;
    }

    public long getThreadId() {
        return threadId;
    }

    public boolean isSelected() {
        return selected;
    }
}
