/*
 * Drives the app's receiving side the way the system would. An SMS arrives as a delivery
 * broadcast, and an MMS arrives as a WAP push followed by a download the test completes itself.
 * The tests then check what the app stores, the sound and vibration it plays, the popup window and
 * the notification. The popup only appears after startedService runs the service that the receiver
 * asked to start, so that call must come before any popup or notification check. Helpers read the
 * results back from Robolectric shadows of the window manager, notification manager and
 * SmsManager.
 */
package com.selnerio.iapps.imessenger;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.android.internal.telephony.GsmAlphabet;
import com.selnerio.iapps.imessenger.service.ServiceSms;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import unnamed.MmsPdu;
import unnamed.NotificationSounds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Incoming SMS and MMS, and the quick-reply popup. */
public class ReceiveTest extends AppTest {

    /** An SMS-DELIVER PDU as the radio hands it over: GSM 7-bit text from an international number. */
    static byte[] deliverPdu(String from, String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00); // no SMSC address
        out.write(0x04); // SMS-DELIVER, no more messages
        String digits = from.replace("+", "");
        // The length field counts digits, not bytes, so "+15550007" gives 9.
        out.write(digits.length());
        out.write(0x91);
        // Digits are packed two per byte, the second digit in the high nibble. An odd last digit
        // is padded with 0xF, so "15" becomes 0x51 and a trailing "7" becomes 0xF7.
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | (digits.charAt(i) - '0'));
        }
        out.write(0x00); // protocol
        out.write(0x00); // GSM 7-bit
        out.write(new byte[]{0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x00});
        out.write(GsmAlphabet.stringToGsm7BitPacked(text));
        return out.toByteArray();
    }

    private void deliverSms(String from, String text) throws Exception {
        Intent deliver = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .putExtra("pdus", new Object[]{deliverPdu(from, text)}).putExtra("format", "3gpp");
        // Host.idle runs the receiver and any work it queued, so callers can check results right
        // after this returns.
        context.sendBroadcast(deliver);
        Host.idle();
    }

    /** Runs the ServiceSms the receiver started, as Android would. */
    private ServiceSms startedService() {
        // getNextStartedService pops the intent, so each started service can be run only once. The
        // assertion fails if the receiver started nothing.
        Intent started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        return Robolectric.buildService(ServiceSms.class, started).create().startCommand(0, 1).get();
    }

    private List<View> popups() {
        WindowManager windows = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Popups are added straight to the WindowManager, so they are found among its views rather
        // than in the activity.
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews();
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when nothing is posted under this id, which the tests use to prove that no
        // notification was shown.
        return shadowOf(manager).getNotification(2419);
    }

    @Test
    public void smsWithNoActivityIsStoredCachedAndAnnounced() throws Exception {
        List<ShadowMediaPlayer> players = Host.players();
        // The bird tone is chosen so the played data source can be told apart from the default
        // tone.
        prefs().edit().putBoolean("activity_run", false).putInt("key_id_sound", NotificationSounds.Sound.bird).apply();
        deliverSms("+15550007", "Are you home?");

        assertEquals(1, realmRows(1));
        assertEquals(Host.sound(NotificationSounds.Sound.bird), players.get(players.size() - 1).getDataSource());
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern alternates off and on times in milliseconds, starting with no delay.
        assertArrayEquals(new long[]{0, 100, 100, 100, 200, 100, 100, 100}, shadowOf(vibrator).getPattern());
        ServiceSms service = startedService();
        View popup = popups().get(0);
        assertEquals("+15550007", text(popup, R.id.tvLayoutName));
        assertEquals("Are you home?", text(popup, R.id.tvLayoutContent));
        assertEquals("Are you home?", notification().extras.getString(Notification.EXTRA_TEXT));

        // another sender while the popup shows: the popup and the notification turn to them
        deliverSms("+15550008", "Me too");
        // The service is already running, so the new start intent is fed to the same instance with
        // the next start id, as the system would.
        service.onStartCommand(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 2);
        assertEquals("+15550008", text(popup, R.id.tvLayoutName));
        // The second sender opens a second thread, and the notification's tap intent now points to
        // it.
        assertEquals(2, shadowOf(notification().contentIntent).getSavedIntent().getLongExtra("thread_id", 0));
    }

    @Test
    public void smsWhileTheThreadIsOpenJoinsItAndTheHomeRow() throws Exception {
        // Sound and vibration are turned off so that only storing and display are checked.
        prefs().edit().putBoolean("sound", false).putBoolean("vibrate", false).apply();
        Host.sms("inbox", "+15550007", "first", now - 1000);
        start();
        tapHomeRow(0);
        deliverSms("+15550007", "second");
        ListView list = activity.findViewById(R.id.lvContent);
        layout(list);
        assertEquals(3, list.getCount());
        // Index 2 is the last row, so the new message is appended to the open thread's list.
        assertEquals("second", text(list.getAdapter().getView(2, null, list), R.id.tvItemMessageYou));
        // One inbox message is still unread after the delivery.
        assertEquals(1, unread());
        activity.onBackPressed();
        Host.idle();
        assertEquals("+15550007 | second | Today", homeRows().get(0));
        startedService();
        // While the thread is open, the message is shown in place and no notification is posted.
        assertNull(notification());
    }

    private int unread() {
        android.database.Cursor cursor = context.getContentResolver().query(
                android.net.Uri.parse("content://sms/inbox"), null, "read = 0", null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** The carrier's part: a WAP push, then the download asked for lands (or not) and its intent fires. */
    private void deliverMms(MmsPdu message) throws Exception {
        MmsPdu push = new MmsPdu(MmsPdu.NOTIFICATION_IND);
        push.transactionId = "T1";
        push.contentLocation = "http://mmsc.example/m/1";
        // Robolectric registers manifest receivers by action alone, so the push carries no MIME type
        context.sendBroadcast(new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION)
                .putExtra("data", push.encode()));
        Host.idle();
        // The app must ask SmsManager to download from the push's content location, and that
        // request gives both the content URI to fill and the intent to fire.
        ShadowSmsManager.DownloadMultimediaMessageParams download =
                shadowOf(SmsManager.getDefault()).getLastDownloadedMultimediaMessageParams();
        assertEquals("http://mmsc.example/m/1", download.getLocationUrl());
        // With a null message the content URI is left empty, which stands for a failed download
        // even though the result code is RESULT_OK.
        if (message != null) {
            try (OutputStream out = context.getContentResolver().openOutputStream(download.getContentUri())) {
                out.write(message.encode());
            }
        }
        download.getDownloadedIntent().send(Activity.RESULT_OK);
        Host.idle();
    }

    private MmsPdu mms(String from, long date) {
        MmsPdu message = new MmsPdu(MmsPdu.RETRIEVE_CONF);
        message.from = from;
        // The date is truncated to whole seconds, as MmsPdu stores it.
        message.date = date / 1000;
        message.parts.add(new MmsPdu.Part("text/plain", "Look!".getBytes(StandardCharsets.UTF_8)));
        message.parts.add(new MmsPdu.Part("image/png", new byte[]{1, 2, 3}));
        return message;
    }

    @Test
    public void mmsIsDownloadedStoredAndAnnouncedWithTheDefaultTone() throws Exception {
        List<ShadowMediaPlayer> players = Host.players();
        deliverMms(mms("+15550008", now));

        assertEquals(1, realmRows(1));
        // Exactly one player is created, so the tone plays once per message.
        assertEquals(1, players.size());
        // No sound preference is set here, so the system default notification tone is used.
        assertEquals(DataSource.toDataSource(context, Settings.System.DEFAULT_NOTIFICATION_URI),
                players.get(0).getDataSource());
        // The player has already run to the end, so the tone plays fully rather than being cut
        // short.
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, players.get(0).getState());
        startedService();
        assertEquals("This is a message mms", text(popups().get(0), R.id.tvLayoutContent));
        assertEquals("+15550008", text(popups().get(0), R.id.tvLayoutName));
        assertEquals("This is a message mms", notification().extras.getString(Notification.EXTRA_TEXT));

        // a failed download announces nothing
        deliverMms(null);
        assertEquals(1, realmRows(1));
        assertEquals(1, players.size());
        // A failed download starts no service, so no popup or notification follows.
        assertNull(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService());

        // an MMS dated before the last one is still the newest received
        deliverMms(mms("+15550009", now - 3600000));
        assertEquals(1, realmRows(2));
        startedService();
        assertEquals("+15550009", text(popups().get(popups().size() - 1), R.id.tvLayoutName));
    }

    @Test
    public void mmsWhileTheThreadIsOpenJoinsItOnce() throws Exception {
        Host.sms("inbox", "+15550008", "first", now - 1000);
        start();
        tapHomeRow(0);
        ListView list = activity.findViewById(R.id.lvContent);
        layout(list);
        int shown = list.getCount();
        deliverMms(mms("+15550008", now));
        layout(list);
        // The list grows by exactly one row, so the MMS is not added twice even though it is both
        // stored and delivered to the open thread.
        assertEquals(shown + 1, list.getCount());
        assertEquals(2, realmRows(1));
    }

    @Test
    public void popupRepliesCountsAndHides() throws Exception {
        prefs().edit().putBoolean("activity_run", false).putBoolean("sound", false).apply();
        deliverSms("+15550007", "Call me");
        ServiceSms service = startedService();
        View popup = popups().get(0);
        EditText input = popup.findViewById(R.id.edtTabText);
        // At 79 characters the counter stays hidden, and at 80 it appears showing the length.
        input.setText("x".repeat(79));
        assertEquals(View.GONE, popup.findViewById(R.id.tvCountText).getVisibility());
        input.setText("x".repeat(80));
        assertEquals("80", text(popup, R.id.tvCountText));

        // Tapping the reply field marks the message read and cancels the notification.
        input.performClick();
        Host.idle();
        assertNull(notification());
        assertEquals(0, unread());

        input.setText("On my way");
        popup.findViewById(R.id.tvTabTextSend).performClick();
        // The popup closes as soon as Send is tapped, before the send finishes in the background,
        // so the test waits for it.
        assertTrue(popups().isEmpty());
        Host.await(() -> shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams() != null);
        assertEquals("+15550007", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams()
                .getDestinationAddress());
        assertEquals(2, realmRows(1));

        deliverSms("+15550007", "Again");
        startedService();
        assertEquals(1, popups().size());
        // Left alone for ten seconds, the popup closes itself.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(popups().isEmpty());
        deliverSms("+15550007", "And again");
        startedService();
        // The close icon removes the popup at once.
        popups().get(0).findViewById(R.id.imLayoutClose).performClick();
        assertTrue(popups().isEmpty());
    }
}
