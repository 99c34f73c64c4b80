package unnamed;

/**
 * Only type and read state can change after construction.
 */
public class MessageItem {
    private int type, id;
    private long date;
    private long threadId;
    private String body, address, subject, contentType;
    private boolean read;

    /**
     * The parameter order differs from the field order: body comes fourth, after contentType.
     * Adjacent String parameters swap silently.
     */
    public MessageItem(String address, String subject, String contentType, String body, long date, int type,
                      long threadId, int id, boolean read) {
        this.address = address;
        this.subject = subject;
        this.body = body;
        this.date = date;
        this.type = type;
        this.threadId = threadId;
        this.read = read;
        this.contentType = contentType;
        this.id = id;
    }

    /**
     * Leaves every string null, the numbers zero and read false.
     */
    public MessageItem() {
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getContentType() {
        return contentType;
    }

    public void setRead(boolean r) {
        read = r;
    }

    public String getBody() {
        return body;
    }

    public String getAddress() {
        return address;
    }

    public String getSubject() {
        return subject;
    }

    public long getDate() {
        return date;
    }

    public int getType() {
        return type;
    }

    public long getThreadId() {
        return threadId;
    }

    public boolean isRead() {
        return read;
    }
}
