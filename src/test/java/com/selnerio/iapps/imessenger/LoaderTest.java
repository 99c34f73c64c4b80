/*
 * Checks MessagePageLoader against threads seeded through Host. getPage slices the thread list
 * newest first and ends the list with a null once the threads run out. loadLatestSms and
 * loadLatestMms pack the newest message into a ContactRecord. Each loader is built after seeding,
 * so it sees whatever Host stored before it.
 */
package com.selnerio.iapps.imessenger;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import unnamed.ContactRecord;
import unnamed.MessageItem;
import unnamed.MessagePageLoader;
import unnamed.MmsPdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the home list and the updates rest on: page ends and how records are packed. */
public class LoaderTest extends AppTest {

    @Test
    public void aPageEndsWithNullOnlyWhenTheThreadsRunOut() {
        Host.sms("inbox", "+15550001", "a", now - 2000);
        Host.sms("inbox", "+15550002", "b", now - 1000);
        MessagePageLoader loader = new MessagePageLoader(context);
        // With two threads, the slice 0 to 2 is filled exactly, so no null is added and the newer
        // thread comes first.
        ArrayList<MessageItem> full = loader.getPage(0, 2);
        assertEquals(2, full.size());
        assertEquals("+15550002", full.get(0).getAddress());
        // From 2 on no thread is left, so the page holds only the null end marker.
        ArrayList<MessageItem> past = loader.getPage(2, 4);
        assertEquals(1, past.size());
        assertNull(past.get(0));
        // From 1 to 3 only the older thread remains, so it is followed by the null even though the
        // page is half full.
        ArrayList<MessageItem> partial = loader.getPage(1, 3);
        assertEquals("+15550001", partial.get(0).getAddress());
        assertNull(partial.get(1));
    }

    @Test
    public void newestSmsAndMmsArePackedAsTheHomeRowReadsThem() throws Exception {
        // With nothing stored, loadLatestSms returns null rather than an empty record.
        assertNull(new MessagePageLoader(context).loadLatestSms());
        Host.contact("Alice", "+15550001");
        Host.sms("inbox", "+15550001", "text body", now - 5000);
        ContactRecord sms = new MessagePageLoader(context).loadLatestSms();
        assertEquals("+15550001", sms.getAddress());
        assertEquals("text body", sms.getBody());
        assertEquals("Alice", sms.getName());
        // An SMS has no MIME type, so the record carries an empty string, not null.
        assertEquals("", sms.getMimeType());
        assertEquals(1, sms.getThreadId());
        assertEquals(now - 5000, sms.getDate());
        assertEquals(1, sms.getType());
        assertEquals(0, sms.getRead());

        MmsPdu sent = new MmsPdu(MmsPdu.SEND_REQ);
        sent.to = "+15550002";
        // MmsPdu dates are in seconds.
        sent.date = now / 1000;
        sent.parts.add(new MmsPdu.Part("text/plain", "caption".getBytes(StandardCharsets.UTF_8)));
        sent.parts.add(new MmsPdu.Part("audio/mpeg", new byte[]{9, 8, 7}));
        sent.store(context, false);
        ContactRecord mms = new MessagePageLoader(context).loadLatestMms();
        assertEquals("+15550002", mms.getAddress());
        assertEquals("caption", mms.getBody());
        assertEquals("audio/mpeg", mms.getMimeType());
        assertEquals(2, mms.getType());
        // The loader turns stored seconds back into milliseconds and drops the sub-second part, so
        // a now of 1234567 is read back as 1234000.
        assertEquals(now / 1000 * 1000, mms.getDate());
        assertEquals(3, MessagePageLoader.loadAudio(context, mms.getId()).length);
        assertNull(MessagePageLoader.loadImage(context, mms.getId()));
        // The MMS, dated within a second of now, is newer than the SMS at now - 5000, so its
        // thread heads the first page and carries the attachment flag.
        assertEquals(1, new MessagePageLoader(context).getPage(0, 1).get(0).getAttachment());
    }
}
