/*
 * After the base receiver handles the broadcast, an "MMS_RECEIVED" action loads the latest MMS
 * through MessagePageLoader. Then, only when "activity_run" is false, it copies that message into
 * Realm as an ItemRealm. After that it starts ServiceSms with the message details and plays the
 * sound and vibration set in preferences. While the activity runs, this receiver adds nothing
 * beyond the base class work.
 */
package com.selnerio.iapps.imessenger.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.selnerio.iapps.imessenger.item.ItemRealm;
import com.selnerio.iapps.imessenger.service.ServiceSms;

import io.realm.Realm;

import unnamed.ContactRecord;
import unnamed.MessagePageLoader;
import unnamed.MmsReceiverBase;
import unnamed.SoundPlayer;

public class BroadcastMms extends MmsReceiverBase {
	public BroadcastMms() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// Besides the base class call, only this custom action string is handled here.
		if (intent.getAction().equals("MMS_RECEIVED")) {
            SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
            ContactRecord item =new MessagePageLoader(context).loadLatestMms();
			String text = null;
            // The default here is false, so a preference file where "activity_run" was never
            // written counts as no activity running.
            if (!preferences.getBoolean("activity_run", false)){
            Realm realm= Realm.getInstance(context);
            ItemRealm itemRealm= new ItemRealm();
            itemRealm.setBody(item.getBody()) ;
            itemRealm.setDate(item.getDate());
            itemRealm.setId(item.getId());
            itemRealm.setThreadId(item.getThreadId());
            itemRealm.setType(item.getType());
            itemRealm.setTypeMMS(item.getMimeType());
            realm.beginTransaction();
            realm.copyToRealm(itemRealm);
            realm.commitTransaction();
            realm.close();
            // The MIME type of the loaded MMS becomes the gate for the notification steps below.
            text=item.getMimeType();
            }
			// text is set only inside the branch above, so the service, sound and vibration fire
			// only when no activity runs and the MIME type is non-null.
			if (text!=null) {
                Intent service = new Intent(context, ServiceSms.class);
                String body = item.getBody();
                // A null body is sent to the service as an empty string.
                if (body == null) {
                    body = "";
                }
                service.putExtra("is_mms",true);
                service.putExtra("name",item.getName());
                service.putExtra("number",item.getAddress());
                service.putExtra("body",body);
                service.putExtra("_id", item.getId());
                service.putExtra("uri_photo",item.getPhotoUri() );
                service.putExtra("thread_id", item.getThreadId() );
                context.startService(service);
                if (preferences.getBoolean("sound", true)) {
                    // -1 (also the default) plays the system notification ringtone; any other
                    // stored key is played through SoundPlayer.
                    int key = preferences.getInt("key_id_sound", -1);
                    if (key == -1) {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(context, notification);
                        r.play();
                    } else {
                        SoundPlayer player = new SoundPlayer(null);
                        player.play(context, key);
                    }
                }
                if (preferences.getBoolean("vibrate", true)) {
                    // vibrate reads the array as alternating off/on durations in milliseconds
                    // starting with off, so this gives a 0 ms wait and then buzzes of 100 ms each
                    // separated by gaps of 100, 200 and 100 ms. The -1 repeat index plays it once.
                    long[] pattern = {0, 100, 100, 100, 200, 100, 100, 100};
                    Vibrator vibrator= (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator.hasVibrator()){
                        vibrator.vibrate(pattern, -1);
                    }
                }
			}
		}
	}
}
