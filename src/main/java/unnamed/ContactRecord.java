/*
 * Holds one message row with its contact details: address, body, photo URI, name and MIME type,
 * plus id, thread id, date and integer read, type and status values. The constructor sets every
 * field once and there are no setters, so the values can only be read back.
 */
package unnamed;

public class ContactRecord {

    private String address;
    private String body;
    private String photoUri;
    private String name;
    private String mimeType;
    private long id;
    private long threadId;
    private long date;
    private int read;
    private int type;
    private int status;

    /**
     * The eleven arguments are stored by position. Neighbours often share a type (five Strings,
     * then three longs, then three ints), so swapping two of them still compiles.
     */
    public ContactRecord(
            String address, String body, String photoUri, String name,
            String mimeType, long id, long threadId, long date,
            int read, int type, int status) {

        this.address = address;
        this.body = body;
        this.photoUri = photoUri;
        this.name = name;
        this.mimeType = mimeType;
        this.id = id;
        this.threadId = threadId;
        this.date = date;
        this.read = read;
        this.type = type;
        this.status = status;
    }

    public String getAddress() {return this.address;}

    public String getBody() {return this.body;}

    public String getPhotoUri() {return this.photoUri;}

    public String getName() {return this.name;}

    public String getMimeType() {return this.mimeType;}

    public long getId() {return this.id;}

    public long getThreadId() {return this.threadId;}

    public long getDate() {return this.date;}

    public int getRead() {return this.read;}

    public int getType() {return this.type;}

    public int getStatus() {return this.status;}
}
