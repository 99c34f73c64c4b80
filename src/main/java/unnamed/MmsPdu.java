/*
 * Writes and reads MMS PDUs as a header list followed by an optional multipart body, and copies a
 * PDU's content into the MMS provider. encode emits the message type, transaction id and version
 * first, then whichever optional headers are set, and last the content type with the parts. parse
 * walks the headers with a Reader, whose pos is the shared read position, and stops after the
 * parts. The byte-level helpers come in matching pairs: writeText and text, writeLong and
 * longInteger, writeUintvar and uintvar. store needs from set for an incoming message and to for
 * an outgoing one.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An MMS PDU (OMA MMS encapsulation): the headers this app reads or writes and the multipart
 * body. Encodes the M-Send.req that MessageSender hands to the system, parses the
 * M-Notification.ind and M-Retrieve.conf that MmsReceiverBase gets, and stores a message in the
 * MMS provider.
 */
public class MmsPdu {
    /**
     * Message type values, held in messageType and written after the MESSAGE_TYPE header.
     */
    public static final int SEND_REQ = 0x80;
    public static final int NOTIFICATION_IND = 0x82;
    public static final int RETRIEVE_CONF = 0x84;

    /**
     * Header field codes. Each is one byte with the high bit set, followed by its value.
     */
    private static final int CONTENT_LOCATION = 0x83;
    private static final int CONTENT_TYPE = 0x84;
    private static final int DATE = 0x85;
    private static final int FROM = 0x89;
    private static final int MESSAGE_TYPE = 0x8C;
    private static final int MMS_VERSION = 0x8D;
    private static final int TO = 0x97;
    private static final int TRANSACTION_ID = 0x98;
    /** application/vnd.wap.multipart.mixed as a well-known content type */
    private static final int MULTIPART_MIXED = 0xA3;

    /**
     * parse starts with 0 here and sets it only when a message type header is read.
     */
    public int messageType;
    /**
     * Defaults to "" because encode always writes this header; when unset it comes out as a lone 0
     * terminator.
     */
    public String transactionId = "";
    /** The sender; null for the insert-address token of an M-Send.req. */
    public String from;
    public String to;
    /** Seconds since the epoch; 0 when absent. */
    public long date;
    /**
     * Written and read as null-terminated text. Null means the header is absent.
     */
    public String contentLocation;
    /**
     * encode writes the parts, and parse appends them, in list order.
     */
    public final List<Part> parts = new ArrayList<>();

    public static class Part {
        public final String contentType;
        public final byte[] data;

        public Part(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    public MmsPdu(int messageType) {
        this.messageType = messageType;
    }

    public byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(MESSAGE_TYPE);
        out.write(messageType);
        out.write(TRANSACTION_ID);
        writeText(out, transactionId);
        out.write(MMS_VERSION);
        out.write(0x92); // 1.2
        // Date is optional in the encoding, and a value of 0 or less omits it.
        if (date > 0) {
            out.write(DATE);
            writeLong(out, date);
        }
        // A SEND_REQ always carries From. With no sender its value is a length of 1 followed by
        // the insert-address token.
        if (from != null || messageType == SEND_REQ) {
            out.write(FROM);
            if (from == null) {
                out.write(1);
                out.write(0x81); // insert-address-token
            } else {
                byte[] address = (from + "/TYPE=PLMN").getBytes(StandardCharsets.UTF_8);
                // The value length counts the token, the address and its 0 terminator, hence the
                // +2. Lengths up to 30 fit in one byte; longer ones are written as 31 followed by
                // a uintvar. "+15551234/TYPE=PLMN" is 19 bytes, so its length of 21 takes one
                // byte.
                if (address.length + 2 > 30) {
                    out.write(31);
                    writeUintvar(out, address.length + 2);
                } else {
                    out.write(address.length + 2);
                }
                out.write(0x80); // address-present-token
                out.write(address, 0, address.length);
                out.write(0);
            }
        }
        if (to != null) {
            out.write(TO);
            // To is written as plain text with no value length, so parse reads it through the text
            // branch of encodedString.
            writeText(out, to + "/TYPE=PLMN");
        }
        if (contentLocation != null) {
            out.write(CONTENT_LOCATION);
            writeText(out, contentLocation);
        }
        // Content type must be the last header, because the parts follow it directly and parse
        // returns once it has read them.
        if (!parts.isEmpty()) {
            out.write(CONTENT_TYPE);
            out.write(MULTIPART_MIXED);
            writeUintvar(out, parts.size());
            for (Part part : parts) {
                byte[] type = (part.contentType + "\0").getBytes(StandardCharsets.UTF_8);
                // A part's only header is its content type text, so the headers length equals
                // type.length; for example "image/jpeg\0" gives 11.
                writeUintvar(out, type.length);
                writeUintvar(out, part.data.length);
                out.write(type, 0, type.length);
                out.write(part.data, 0, part.data.length);
            }
        }
        return out.toByteArray();
    }

    /** Reads the headers this class knows, skips the others, then the body's parts. */
    public static MmsPdu parse(byte[] pdu) {
        Reader in = new Reader(pdu);
        MmsPdu result = new MmsPdu(0);
        // When no content type header appears, the loop stops at the end of the bytes and parts
        // stays empty.
        while (in.pos < pdu.length) {
            int header = in.next();
            switch (header) {
                case MESSAGE_TYPE:
                    result.messageType = in.next();
                    break;
                case TRANSACTION_ID:
                    result.transactionId = in.text();
                    break;
                case DATE:
                    result.date = in.longInteger();
                    break;
                case FROM:
                    // end marks where the From value stops, so pos can jump there whatever token
                    // comes first.
                    int end = in.valueLength();
                    end += in.pos;
                    // Only the address-present token carries an address; for any other token from
                    // stays null.
                    if (in.next() == 0x80) {
                        result.from = address(in.encodedString());
                    }
                    in.pos = end;
                    break;
                case TO:
                    result.to = address(in.encodedString());
                    break;
                case CONTENT_LOCATION:
                    result.contentLocation = in.text();
                    break;
                case CONTENT_TYPE:
                    // Skips the multipart content type value itself; the part count starts right
                    // after it.
                    in.skipValue();
                    in.parts(result.parts);
                    return result;
                default:
                    // An unknown header's value is skipped according to the form of its first
                    // byte, which leaves pos on the next header.
                    in.skipValue();
            }
        }
        return result;
    }

    /**
     * Stores this message in the MMS provider: in the inbox from its sender when incoming, else
     * in the sent box to its recipient, with its text and media parts. Returns the message's URI.
     */
    public Uri store(Context context, boolean incoming) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        // Incoming messages are filed under their sender and outgoing ones under their recipient.
        // The same value picks the thread.
        String address = incoming ? from : to;
        ContentValues values = new ContentValues();
        values.put("thread_id", Telephony.Threads.getOrCreateThreadId(context, address));
        // an incoming message is dated when it is received, as BroadcastSms dates an SMS
        values.put("date", date > 0 && !incoming ? date : System.currentTimeMillis() / 1000);
        values.put("read", incoming ? 0 : 1);
        values.put("m_type", incoming ? RETRIEVE_CONF : SEND_REQ);
        values.put("ct_t", "application/vnd.wap.multipart.mixed");
        values.put("tr_id", transactionId);
        // The returned URI ends with the new message's row id, which is used below for its addr
        // and part rows.
        Uri message = resolver.insert(Uri.parse(incoming ? "content://mms/inbox" : "content://mms/sent"), values);
        String id = message.getLastPathSegment();

        ContentValues addr = new ContentValues();
        addr.put("address", address);
        // These are the type codes that MessagePageLoader.mmsAddress reads: 137 for the sender,
        // 151 for a recipient.
        addr.put("type", incoming ? 137 : 151);
        addr.put("charset", 106);
        resolver.insert(Uri.parse("content://mms/" + id + "/addr"), addr);

        for (Part part : parts) {
            ContentValues row = new ContentValues();
            row.put("ct", part.contentType);
            if (part.contentType.startsWith("text/")) {
                row.put("chset", 106);
                row.put("text", new String(part.data, StandardCharsets.UTF_8));
                resolver.insert(Uri.parse("content://mms/" + id + "/part"), row);
            } else {
                Uri partUri = resolver.insert(Uri.parse("content://mms/" + id + "/part"), row);
                try (OutputStream data = resolver.openOutputStream(
                        Uri.parse("content://mms/part/" + partUri.getLastPathSegment()))) {
                    data.write(part.data);
                }
            }
        }
        return message;
    }

    /** Every byte of the stream, such as a part's data or a downloaded PDU. */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads in 4096-byte chunks until read returns -1. Closing the stream is left to the
        // caller.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** "+15551234/TYPE=PLMN" is the number "+15551234". */
    private static String address(String encoded) {
        int type = encoded.indexOf("/TYPE=");
        // When "/TYPE=" is absent the string is returned whole.
        return type < 0 ? encoded : encoded.substring(0, type);
    }

    private static void writeText(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
        // The 0 byte ends the text, and Reader.text reads up to it.
        out.write(0);
    }

    private static void writeLong(ByteArrayOutputStream out, long value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Collects bytes from the low end, then writes their count and the bytes high end first,
        // as longInteger reads them: 0x5F5E1000 becomes 04 5F 5E 10 00. A value of 0 writes only a
        // count of 0.
        for (long v = value; v != 0; v >>>= 8) {
            bytes.write((int) (v & 0xFF));
        }
        byte[] little = bytes.toByteArray();
        out.write(little.length);
        for (int i = little.length - 1; i >= 0; i--) {
            out.write(little[i]);
        }
    }

    private static void writeUintvar(ByteArrayOutputStream out, int value) {
        int shift = 28;
        // Drops the leading empty 7-bit groups. Starting at bit 28 means five groups cover all 32
        // bits.
        while (shift > 0 && (value >>> shift) == 0) {
            shift -= 7;
        }
        for (; shift > 0; shift -= 7) {
            // Every group except the last carries the continuation bit 0x80, so 300 is written as
            // 0x82 0x2C. A value of 0 writes one 0x00.
            out.write(0x80 | ((value >>> shift) & 0x7F));
        }
        out.write(value & 0x7F);
    }

    private static class Reader {
        final byte[] pdu;
        /**
         * The read position shared by every method; each method advances it past what it reads.
         */
        int pos;

        Reader(byte[] pdu) {
            this.pdu = pdu;
        }

        int next() {
            // Masks the sign so bytes come back as 0 to 255.
            return pdu[pos++] & 0xFF;
        }

        String text() {
            int start = pos;
            while (pdu[pos] != 0) {
                pos++;
            }
            String text = new String(pdu, start, pos - start, StandardCharsets.UTF_8);
            pos++;
            // A leading 0x7F byte is dropped. The bytes 41 42 00 give "AB" and move pos forward by
            // 3.
            return text.startsWith("\u007f") ? text.substring(1) : text;
        }

        /** A text, or a value length, a charset and a text. */
        String encodedString() {
            // A first byte above 31 starts plain text; 31 or below starts a value length.
            if ((pdu[pos] & 0xFF) > 31) {
                return text();
            }
            int end = valueLength();
            end += pos;
            skipValue(); // the charset
            String text = text();
            // pos jumps to the end of the value, so anything after the text is skipped.
            pos = end;
            return text;
        }

        int valueLength() {
            int length = next();
            // A byte from 0 to 30 is the length itself; 31 means a uintvar length follows.
            return length == 31 ? uintvar() : length;
        }

        long longInteger() {
            int length = next();
            long value = 0;
            for (int i = 0; i < length; i++) {
                // Reads big-endian: length 2 with the bytes 01 00 gives 256.
                value = (value << 8) | next();
            }
            return value;
        }

        int uintvar() {
            int value = 0;
            int b;
            do {
                b = next();
                // The inverse of writeUintvar: 0x82 0x2C gives 2*128+44 = 300.
                value = (value << 7) | (b & 0x7F);
            } while ((b & 0x80) != 0);
            return value;
        }

        /** Skips a value of a header this class does not read. */
        void skipValue() {
            int first = pdu[pos] & 0xFF;
            // A first byte from 0 to 31 begins a length-prefixed value, 32 to 127 a
            // null-terminated text, and 128 or more a one-byte value.
            if (first <= 31) {
                int length = valueLength();
                pos += length;
            } else if (first < 128) {
                text();
            } else {
                pos++;
            }
        }

        String contentType() {
            int first = pdu[pos] & 0xFF;
            if (first >= 128) {
                pos++;
                // The low 7 bits pick a well-known type: 0x9E gives 0x1E, which is image/jpeg.
                // Codes not listed give application/octet-stream.
                switch (first & 0x7F) {
                    case 0x03:
                        return "text/plain";
                    case 0x1D:
                        return "image/gif";
                    case 0x1E:
                        return "image/jpeg";
                    case 0x20:
                        return "image/png";
                    default:
                        return "application/octet-stream";
                }
            }
            if (first <= 31) {
                // In the length-prefixed form, the length is dropped and the media type inside is
                // read. Parameters after it are not read, since parts jumps to the data anyway.
                valueLength();
                return contentType();
            }
            return text();
        }

        void parts(List<Part> parts) {
            int count = uintvar();
            for (int i = 0; i < count; i++) {
                int headersLength = uintvar();
                int dataLength = uintvar();
                // dataStart is fixed before the headers are read because contentType may stop
                // short of the end of the headers.
                int dataStart = pos + headersLength;
                String type = contentType();
                byte[] data = new byte[dataLength];
                System.arraycopy(pdu, dataStart, data, 0, dataLength);
                parts.add(new Part(type, data));
                // Moves pos to the next part. With pos at 40, headers of 11 and data of 5, the
                // data is bytes 51 to 55 and the next part starts at 56.
                pos = dataStart + dataLength;
            }
        }
    }
}
