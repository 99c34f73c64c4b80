package unnamed;

import android.graphics.Bitmap;

/**
 * Here dateOffset, the drag that slides the row to show its time, is an int, while id and date
 * are long. Image and data are optional and may be null.
 */
public class MessageEntry {
    private String body, mimeType;
    private long date, id;
    private int type, status, dateOffset;
    private Bitmap image;
    private byte[] data;

    /**
     * LoadMessagesTask passes status 0, dateOffset 0 and null image and data, then relies on the
     * setters to fill them in.
     */
    public MessageEntry(String body, String mimeType, long date, long id, int type, int status, int dateOffset,
                        Bitmap image, byte[] data) {
        this.body = body;
        this.mimeType = mimeType;
        this.date = date;
        this.id = id;
        this.type = type;
        this.status = status;
        this.dateOffset = dateOffset;
        this.image = image;
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    /**
     * The array is kept by reference, so changes made by the caller show through getData.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    public void setDateOffset(int dateOffset) {
        this.dateOffset = dateOffset;
    }

    public int getDateOffset() {
        return dateOffset;
    }

    public String getBody() {
        return body;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getDate() {
        return date;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public Bitmap getImage() {
        return image;
    }

    public byte[] getData() {
        return data;
    }
}
