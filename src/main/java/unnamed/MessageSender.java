/*
 * Records one outgoing message in the provider and hands it to SmsManager. send picks the path:
 * with no image and no data it inserts an SMS sent-box row and sends the text in parts. Otherwise
 * it builds an M-Send.req MmsPdu, stores it in the MMS sent box, writes its encoding to a cache
 * file served by MmsFileProvider, and passes that file's URI to the system. SendParams supplies
 * the MMSC URL.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Stores an outgoing message in the provider's sent box and hands it to the system: text as SMS
 * parts, a message with an image or audio as an MMS.
 */
public class MessageSender {
    private Context context;
    private SendParams params;

    public MessageSender(Context context, SendParams params) {
        this.context = context;
        this.params = params;
    }

    /**
     * The last SMS part's sent intent broadcasts "<package>.SMS_SENT"; the MMS's broadcasts
     * "com.klinker.android.messaging.MMS_SENT".
     */
    public void send(MessagePayload payload, long threadId) {
        // An attachment of either kind routes the message to MMS, even when the text is empty.
        if (payload.getImage() == null && payload.getData() == null) {
            sendSms(payload);
        } else {
            try {
                sendMms(payload);
            } catch (IOException e) {
                // An IOException from store or from writing the PDU file is logged here and not
                // passed to the caller.
                Log.e("MessageSender", "MMS not sent", e);
            }
        }
    }

    private void sendSms(MessagePayload payload) {
        ContentValues values = new ContentValues();
        values.put("address", payload.getAddress());
        values.put("body", payload.getText());
        values.put("read", 1);
        // The row is inserted as read before the send is attempted.
        context.getContentResolver().insert(Uri.parse("content://sms/sent"), values);

        SmsManager smsManager = SmsManager.getDefault();
        // divideMessage splits text longer than one SMS into several parts. A text that fits one
        // part gives a list of one, and so a sentIntents list of one.
        ArrayList<String> parts = smsManager.divideMessage(payload.getText());
        ArrayList<PendingIntent> sentIntents = new ArrayList<>();
        for (int i = 0; i < parts.size(); i++) {
            // Only the last part gets a sent intent, so the sent broadcast fires once per message:
            // with 3 parts the list is null, null, intent.
            sentIntents.add(i < parts.size() - 1 ? null : PendingIntent.getBroadcast(context, 0,
                    new Intent(context.getPackageName() + ".SMS_SENT"), 0));
        }
        smsManager.sendMultipartTextMessage(payload.getAddress(), null, parts, sentIntents, null);
    }

    private void sendMms(MessagePayload payload) throws IOException {
        MmsPdu pdu = new MmsPdu(MmsPdu.SEND_REQ);
        // The transaction id is "T" plus the current time in milliseconds as hex. It also names
        // the PDU file below.
        pdu.transactionId = "T" + Long.toHexString(System.currentTimeMillis());
        pdu.to = payload.getAddress();
        // PDU dates are in seconds.
        pdu.date = System.currentTimeMillis() / 1000;
        if (!TextUtils.isEmpty(payload.getText())) {
            // An empty text adds no text part, leaving the attachment as the only part.
            pdu.parts.add(new MmsPdu.Part("text/plain", payload.getText().getBytes(StandardCharsets.UTF_8)));
        }
        if (payload.getImage() != null) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            payload.getImage().compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            pdu.parts.add(new MmsPdu.Part("image/jpeg", jpeg.toByteArray()));
        } else {
            pdu.parts.add(new MmsPdu.Part("audio/mpeg", payload.getData()));
        }
        // The message is stored before the file is written. store files it under to as the
        // recipient.
        pdu.store(context, false);

        String name = "send-" + pdu.transactionId + ".pdu";
        // The same name goes to fileFor here and to uriFor below, so openFile maps the URI's last
        // segment back to this file.
        try (FileOutputStream out = new FileOutputStream(MmsFileProvider.fileFor(context, name))) {
            out.write(pdu.encode());
        }
        PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0,
                new Intent("com.klinker.android.messaging.MMS_SENT"), 0);
        // An empty MMSC setting is passed as null rather than as an empty string.
        String location = TextUtils.isEmpty(params.getMmscUrl()) ? null : params.getMmscUrl();
        SmsManager.getDefault().sendMultimediaMessage(context, MmsFileProvider.uriFor(name), location, null,
                sentIntent);
    }
}
