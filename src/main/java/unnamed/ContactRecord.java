package unnamed;

/**
 * Every field is set once in the constructor and there are no setters, so a record never changes
 * after it is built.
 */
public class ContactRecord {

    private String name;
    private String address;
    private String thumbnail;
    private String label;
    private String lookupKey;
    private long contactId;
    private long threadId;
    private long timestamp;
    private int messageCount;
    private int unreadCount;
    private int flags;

    /**
     * Several neighbouring parameters share a type: three longs, then three ints. Swapping any two
     * of them still compiles, so keep the argument order exact.
     */
    public ContactRecord(
            String name, String address, String thumbnail, String label,
            String lookupKey, long contactId, long threadId, long timestamp,
            int messageCount, int unreadCount, int flags) {

        this.name = name;
        this.address = address;
        this.thumbnail = thumbnail;
        this.label = label;
        this.lookupKey = lookupKey;
        this.contactId = contactId;
        this.threadId = threadId;
        this.timestamp = timestamp;
        this.messageCount = messageCount;
        this.unreadCount = unreadCount;
        this.flags = flags;
    }

    public String getName() {return this.name;}

    public String getAddress() {return this.address;}

    public String getThumbnail() {return this.thumbnail;}

    public String getLabel() {return this.label;}

    public String getLookupKey() {return this.lookupKey;}

    public long getContactId() {return this.contactId;}

    public long getThreadId() {return this.threadId;}

    public long getTimestamp() {return this.timestamp;}

    public int getMessageCount() {return this.messageCount;}

    public int getUnreadCount() {return this.unreadCount;}

    public int getFlags() {return this.flags;}
}
