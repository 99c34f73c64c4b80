package unnamed;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Receives MMS: a WAP push notification asks the system to download the message into a file of
 * the app's, and the download's "MMS_DOWNLOADED" broadcast to this receiver stores it in the MMS
 * inbox, then sends "MMS_RECEIVED" to the app and hands an "MMS_RECEIVED" intent to this
 * receiver's own onReceive. A failed download stores nothing and does neither.
 */
public class MmsReceiverBase extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION.equals(intent.getAction())) {
            MmsPdu notification = MmsPdu.parse(intent.getByteArrayExtra("data"));
            if (notification.messageType != MmsPdu.NOTIFICATION_IND) {
                return;
            }
            String name = "download-" + System.currentTimeMillis() + ".pdu";
            // the file's URI as data tells one download's intent from another's
            Intent downloaded = new Intent(context, getClass()).setAction("MMS_DOWNLOADED")
                    .setData(MmsFileProvider.uriFor(name));
            SmsManager.getDefault().downloadMultimediaMessage(context, notification.contentLocation,
                    MmsFileProvider.uriFor(name), null, PendingIntent.getBroadcast(context, 0, downloaded, 0));
        } else if ("MMS_DOWNLOADED".equals(intent.getAction()) && intent.getData() != null) {
            File file = MmsFileProvider.fileFor(context, intent.getData().getLastPathSegment());
            try (FileInputStream in = new FileInputStream(file)) {
                MmsPdu message = MmsPdu.parse(MmsPdu.readAll(in));
                // a failed download leaves no M-Retrieve.conf
                if (message.messageType == MmsPdu.RETRIEVE_CONF) {
                    message.store(context, true);
                    context.sendBroadcast(new Intent("MMS_RECEIVED").setPackage(context.getPackageName()));
                    onReceive(context, new Intent("MMS_RECEIVED"));
                }
            } catch (IOException e) {
                Log.e("MmsReceiverBase", "downloaded MMS unreadable", e);
            } finally {
                file.delete();
            }
        }
    }
}
