package unnamed;

import android.graphics.Bitmap;

/**
 * One outgoing message: its text and address, and at most one image or audio attachment.
 */
public class MessagePayload {
    private String text;
    private String address;
    private Bitmap image;
    private byte[] data;

    public MessagePayload(String text, String address) {
        this.text = text;
        this.address = address;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getText() {
        return text;
    }

    public String getAddress() {
        return address;
    }

    public Bitmap getImage() {
        return image;
    }

    public byte[] getData() {
        return data;
    }
}
