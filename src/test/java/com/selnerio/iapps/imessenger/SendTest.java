/*
 * Drives sending from the conversation screen and the new-message screen through the real
 * activity. SMS sends are checked through the shadow SmsManager's recorded multipart parameters.
 * The test then fires the sent intents itself to act as the radio, which moves the row from
 * pending to sent. MMS sends are read back by parsing the PDU the app wrote to the content URI it
 * handed over. Attachments come from Host pictures, a camera output URI the test fills, and the
 * Documents provider, which makes files of any requested size.
 */
package com.selnerio.iapps.imessenger;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import unnamed.MmsPdu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Sending SMS and MMS, and new messages. */
public class SendTest extends AppTest {

    private ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    /**
     * Opens the newest thread: the activity must already show the home list, and the first row is
     * tapped.
     */
    private ListView openThread() {
        start();
        tapHomeRow(0);
        ListView list = activity.findViewById(R.id.lvContent);
        layout(list);
        return list;
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private int lastStatusIcon(ListView list) {
        // Builds a fresh view for the last row, so the status reflects the adapter's current data
        // rather than a stale child view.
        View row = list.getAdapter().getView(list.getCount() - 1, null, list);
        return row.findViewById(R.id.imContentStatus).getVisibility();
    }

    @Test
    public void sendingAnSmsShowsItPendingUntilSent() throws Exception {
        Host.sms("inbox", "+15550001", "ping", now - 1000);
        ListView list = openThread();
        // "pong " repeated 40 times and trimmed is 199 characters, more than one SMS holds, so the
        // text must be split.
        String pong = "pong ".repeat(40).trim();
        type(R.id.edtTabText, pong);
        click(R.id.tvTabTextSend);
        // The status icon is visible while the message waits for its sent intent.
        assertEquals(View.VISIBLE, lastStatusIcon(list));
        // The send runs off the main thread, so the test polls until SmsManager has recorded it.
        Host.await(() -> sms().getLastSentMultipartTextMessageParams() != null);
        ShadowSmsManager.TextMultipartParams sent = sms().getLastSentMultipartTextMessageParams();
        assertEquals("+15550001", sent.getDestinationAddress());
        assertEquals(2, sent.getParts().size());
        assertEquals(pong, String.join("", sent.getParts()));

        // the radio fires each sent intent it was given
        for (PendingIntent part : sent.getSentIntents()) {
            // Entries in the sent-intent list may be null, and those are skipped.
            if (part != null) {
                part.send(Activity.RESULT_OK);
            }
        }
        Host.idle();
        assertEquals(View.GONE, lastStatusIcon(list));
        // Three rows after the first send; after "oops" is sent and then deleted below, the count
        // is back to three.
        assertEquals(3, list.getCount());
        assertEquals(2, realmRows(1));
        activity.onBackPressed();
        Host.idle();
        assertEquals("+15550001 | " + pong + " | Today", homeRows().get(0));

        // the message just sent can be deleted at once
        tapHomeRow(0);
        type(R.id.edtTabText, "oops");
        click(R.id.tvTabTextSend);
        // Waits for the new text, because the previous send's parameters are still recorded.
        Host.await(() -> sms().getLastSentMultipartTextMessageParams().getParts().get(0).equals("oops"));
        sms().getLastSentMultipartTextMessageParams().getSentIntents().get(0).send(Activity.RESULT_OK);
        Host.idle();
        list = activity.findViewById(R.id.lvContent);
        // The long click on the last row selects the just-sent "oops" message for deletion.
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getCount() - 1, 0);
        click(R.id.tvDelContent);
        assertEquals(3, list.getCount());
        assertEquals(2, realmRows(1));
    }

    private MmsPdu sentPdu() throws Exception {
        Host.await(() -> sms().getLastSentMultimediaMessageParams() != null);
        try (InputStream in = context.getContentResolver().openInputStream(
                sms().getLastSentMultimediaMessageParams().getContentUri())) {
            // Reads the whole PDU the app wrote and parses it back, so its type, recipient and
            // parts can be checked.
            return MmsPdu.parse(in.readAllBytes());
        }
    }

    @Test
    public void sendingAnImageHandsAnMmsToTheSystem() throws Exception {
        Host.sms("inbox", "+15550001", "send a photo", now - 1000);
        ListView list = openThread();
        click(R.id.imTabTextAdd);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llTabMedia).getVisibility());
        click(R.id.llGallery);
        // The gallery picker is started with request code 1.
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(activity).receiveResult(new Intent(Intent.ACTION_CHOOSER), Activity.RESULT_OK,
                new Intent().setData(Host.picture("photo.png")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlTabTextMms).getVisibility());
        type(R.id.edtTabText, "look");
        click(R.id.tvTabTextSend);

        MmsPdu pdu = sentPdu();
        assertEquals(MmsPdu.SEND_REQ, pdu.messageType);
        assertEquals("+15550001", pdu.to);
        assertEquals("text/plain", pdu.parts.get(0).contentType);
        assertEquals("look", new String(pdu.parts.get(0).data, StandardCharsets.UTF_8));
        // The picked PNG is sent re-encoded as JPEG, scaled to 500 pixels wide.
        assertEquals("image/jpeg", pdu.parts.get(1).contentType);
        assertEquals(500, android.graphics.BitmapFactory.decodeByteArray(pdu.parts.get(1).data, 0,
                pdu.parts.get(1).data.length).getWidth());

        sms().getLastSentMultimediaMessageParams().getSentIntent().send(Activity.RESULT_OK);
        Host.idle();
        // Waiting past 20 seconds shows that a confirmed MMS is not later marked as failed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(View.GONE, lastStatusIcon(list));
        assertEquals(2, realmRows(1));
    }

    @Test
    public void anUnconfirmedMmsIsMarkedFailedAfterTwentySeconds() throws Exception {
        Host.sms("inbox", "+15550001", "photo?", now - 1000);
        ListView list = openThread();
        click(R.id.imTabTextAdd);
        click(R.id.llCamera);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes its photo where the composer asked
        try (InputStream photo = context.getContentResolver().openInputStream(Host.picture("photo.png"));
             java.io.OutputStream out = context.getContentResolver().openOutputStream(
                     (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo.readAllBytes());
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlTabTextMms).getVisibility());
        click(R.id.tvTabTextSend);
        sentPdu();
        // No sent intent is fired, so after 21 seconds the pending MMS must switch to the error
        // icon.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        View row = list.getAdapter().getView(list.getCount() - 1, null, list);
        ImageView status = row.findViewById(R.id.imContentStatus);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(R.drawable.ic_error, shadowOf(status.getDrawable()).getCreatedFromResId());
    }

    /** The documents the pickers return: their size, and their bytes. */
    public static class Documents extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(
                    new String[]{android.provider.OpenableColumns.SIZE});
            cursor.addRow(new Object[]{Long.parseLong(uri.getLastPathSegment())});
            return cursor;
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            try {
                File file = File.createTempFile("audio", ".mp3");
                // The temp file holds as many zero bytes as the path asks for, so its size matches
                // what query reports.
                java.nio.file.Files.write(file.toPath(), new byte[Integer.parseInt(uri.getLastPathSegment())]);
                return android.os.ParcelFileDescriptor.open(file, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (java.io.IOException e) {
                throw new java.io.FileNotFoundException(e.getMessage());
            }
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void audioOver300KbIsRefusedAndSmallerAudioIsSent() throws Exception {
        Robolectric.setupContentProvider(Documents.class, "documents");
        List<ShadowMediaPlayer> players = Host.players();
        Host.sms("inbox", "+15550001", "a song?", now - 1000);
        ListView list = openThread();
        click(R.id.imTabTextAdd);
        click(R.id.llAudio);
        // The audio picker is started with request code 3.
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // A file of 300001 bytes is refused and no attachment preview appears.
        activity.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://documents/300001")));
        assertEquals(View.GONE, activity.findViewById(R.id.rlTabTextMms).getVisibility());
        // A file of 300000 bytes is taken, so the limit includes 300000. It arrives here with
        // request code 5.
        activity.onActivityResult(5, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://documents/300000")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlTabTextMms).getVisibility());
        click(R.id.tvTabTextSend);
        MmsPdu pdu = sentPdu();
        assertEquals(1, pdu.parts.size());
        assertEquals("audio/mpeg", pdu.parts.get(0).contentType);
        // The audio is sent as the only part, with its full size.
        assertEquals(300000, pdu.parts.get(0).data.length);

        // tapping the sent audio plays it from the app's own files, then lets the player go
        list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.imItemMessageMe).performClick();
        // The player starts on the tap and has been released once the queued work runs.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        Host.idle();
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
    }

    @Test
    public void newMessageFindsContactsShowsHistoryAndSendsToEachRecipient() throws Exception {
        Host.contact("Alice", "+15550001");
        Host.contact("Albert", "+15550005");
        Host.contact("Bob", "(415) 555-0132");
        Host.sms("inbox", "+15550001", "earlier", now - 1000);
        Host.sms("inbox", "+15550002", "other", now - 500);
        start();
        click(R.id.imTabNewSms);
        View screen = activity.getWindow().getDecorView();
        layout(screen);
        // Only the text after the last comma, "Al", is matched, and two of the contacts match it.
        type(R.id.edtTabNewContact, "+15550003,Al");
        layout(screen);
        ListView contacts = activity.findViewById(R.id.listViewContact);
        assertEquals(View.VISIBLE, contacts.getVisibility());
        assertEquals(2, contacts.getCount() - contacts.getHeaderViewsCount());
        // Position 1 is the first contact after the list's header. Picking it replaces the partial
        // "Al" with the contact's number plus a comma.
        contacts.performItemClick(null, 1, 1);
        assertEquals("+15550003,+15550001,", ((EditText) activity.findViewById(R.id.edtTabNewContact)).getText().toString());

        type(R.id.edtTabNewContact, "+15550001,");
        type(R.id.edtTabText, "h");
        // The history lookup runs in the background, so it is idled before the list is read.
        Host.idle();
        ListView history = activity.findViewById(R.id.listViewMessage);
        layout(history);
        assertEquals(1, history.getCount() - history.getHeaderViewsCount());
        // The selected id is the thread of the first recipient, "+15550001".
        assertEquals(1, activity.getSelectedId());
        // each list keeps its own header
        assertEquals(contacts, contacts.getChildAt(0).getParent());
        // an empty recipient is skipped, and another recipient's history takes the first one's place
        type(R.id.edtTabNewContact, "+15550002,,");
        type(R.id.edtTabText, "hi");
        Host.idle();
        layout(history);
        assertEquals(1, history.getCount() - history.getHeaderViewsCount());
        assertEquals(2, activity.getSelectedId());

        // a name finds its contact, and the picked contact is sent to by its number
        EditText to = activity.findViewById(R.id.edtTabNewContact);
        to.setText("");
        // The name is typed with key events so the field's text listeners fire as they would for
        // real typing.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("bo".toCharArray())) {
            to.dispatchKeyEvent(key);
        }
        assertEquals("bo", to.getText().toString());
        layout(screen);
        assertEquals(1, contacts.getCount() - contacts.getHeaderViewsCount());
        contacts.performItemClick(null, 1, 1);
        type(R.id.edtTabNewContact, to.getText() + "+15550004,");
        type(R.id.edtTabText, "hello both");
        click(R.id.tvTabTextSend);
        Host.await(() -> sms().getLastSentMultipartTextMessageParams() != null);
        // The contact's number is sent with spaces and the hyphen removed: "(415) 555-0132"
        // becomes "(415)5550132".
        assertEquals("(415)5550132", sms().getLastSentMultipartTextMessageParams().getDestinationAddress());
        PendingIntent sent = sms().getLastSentMultipartTextMessageParams().getSentIntents().get(0);
        // The recorded send is cleared so the next await can tell the second recipient's send
        // apart from the first.
        sms().clearLastSentMultipartTextMessageParams();
        // The second recipient gets the message only after the first send's sent intent fires, so
        // recipients are sent to one at a time.
        sent.send(Activity.RESULT_OK);
        Host.idle();
        Host.await(() -> sms().getLastSentMultipartTextMessageParams() != null);
        assertEquals("+15550004", sms().getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("hello both", sms().getLastSentMultipartTextMessageParams().getParts().get(0));
    }
}
