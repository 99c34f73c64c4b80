/*
 * Handles SMS broadcasts. For a deliver or received action with extras, it joins the PDU bodies,
 * writes them to the SMS inbox when this package is the default SMS app, and broadcasts
 * "<package>.SMS_SENT". The steps after that block run for every intent this receiver gets. They
 * load the latest SMS through MessagePageLoader, copy it into Realm when "activity_run" is false,
 * start ServiceSms and play the sound and vibration set in preferences.
 */
package com.selnerio.iapps.imessenger.broadcast;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Telephony;
import android.telephony.gsm.SmsMessage;
import android.util.Log;

import com.selnerio.iapps.imessenger.item.ItemRealm;
import com.selnerio.iapps.imessenger.service.ServiceSms;

import io.realm.Realm;

import unnamed.ContactRecord;
import unnamed.MessagePageLoader;
import unnamed.SoundPlayer;

public class BroadcastSms extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		SmsMessage[] msgs = null;
		String msg_from = "";
		String msgBody = "";

		// isSmsAction accepts both SMS_DELIVER_ACTION and SMS_RECEIVED_ACTION.
		if (bundle != null && isSmsAction(intent.getAction())) {
			// Vérifiez si vous êtes l'application SMS par défaut.
			boolean isDefaultSmsApp = context.getPackageName().equals(
					Telephony.Sms.getDefaultSmsPackage(context));

			// Récupère les messages à partir de bundle
			Object[] pdus = (Object[]) bundle.get("pdus");
			// A long message arrives as several PDUs in the "pdus" extra, one SmsMessage per PDU.
			msgs = new SmsMessage[pdus.length];

			// Bodies are joined in PDU order, for example "Hel" and "lo" give "Hello", while the
			// sender is taken from the last PDU.
			for (int i = 0; i < msgs.length; i++) {
				msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				msg_from = msgs[i].getOriginatingAddress();
				msgBody += msgs[i].getDisplayMessageBody();
			}

			// The inbox insert runs only when this package is the default SMS app.
			if (isDefaultSmsApp) {
				// Si l'utilisateur accepte d'utiliser l'application personnalisée
				// en tant qu'application SMS par défaut
				// Créer des valeurs à enregistrer
				ContentValues values = new ContentValues();
				values.put("address", msg_from);
				values.put("body", msgBody);
				// The stored date is this device's receive time, not the timestamp carried in the
				// PDU.
				values.put("date", System.currentTimeMillis());
				Log.d("msg size", "msg size" + values);

				// Prenez le Resolver Contenu `` SMS ``
				// Envoyer au bureau d'enregistrement `` Inbox '' de l'application SMS de l'utilisateur
				Uri uri = Uri.parse("content://sms/inbox");
				context.getContentResolver().insert(uri, values);
			}

			// This broadcast is sent whether or not this package is the default SMS app.
			context.sendBroadcast(new Intent(context.getPackageName() + ".SMS_SENT"));
		}

		// The notification data comes from this loader, not from the PDUs parsed above.
		ContactRecord item = new MessagePageLoader(context).loadLatestSms();
        // The default here is true, unlike BroadcastMms, so a preference file where "activity_run"
        // was never written skips the Realm insert.
        if (!preferences.getBoolean("activity_run", true)){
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
        }

		Intent service = new Intent(context, ServiceSms.class);
		// is_mms false marks the SMS path for ServiceSms; BroadcastMms sends true.
		service.putExtra("is_mms",false);
		service.putExtra("name",item.getName());
		service.putExtra("number",item.getAddress());
		service.putExtra("body",item.getBody());
		service.putExtra("_id", item.getId());
		service.putExtra("uri_photo",item.getPhotoUri() );
		service.putExtra("thread_id", item.getThreadId() );
        context.startService(service);
        // As in BroadcastMms, a key_id_sound of -1 plays the system notification ringtone and any
        // other key goes to SoundPlayer.
        if (preferences.getBoolean("sound", true)) {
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
            // This is the same pattern as in BroadcastMms: four buzzes of 100 ms each, played
            // once.
            long[] pattern = {0, 100, 100, 100, 200, 100, 100, 100};
            Vibrator vibrator= (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator.hasVibrator()){
                vibrator.vibrate(pattern, -1);
            }
        }
	}

	/**
	 * A null action returns false, because equals is called on the constants.
	 */
	private static boolean isSmsAction(String action) {
		return Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(action)
				|| Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action);
	}

}
