/*
 * Tests for launch and the home screen: the first-run copy of messages into the Realm cache, the
 * request to become the default SMS app, a relaunch after the process is killed, paging, the row
 * markers, search, and deleting threads by swipe or in edit mode. Each test seeds the provider
 * through Host, calls start and compares homeRows entries of the form "name | text | date". count
 * reads the telephony provider and realmRows reads the cache, so each deletion is checked in both
 * stores.
 */
package com.selnerio.iapps.imessenger;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTelephony;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.MmsPdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launches, the home list, search and deleting threads. */
public class HomeTest extends AppTest {

    @Test
    public void firstLaunchCopiesMessagesAndAsksToBeDefault() {
        // Another package is the default, so the app is expected to ask to become the default.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        Host.sms("inbox", "+15550001", "one", now - 2000);
        Host.sms("sent", "+15550001", "two", now - 1000);
        start();
        // Both messages are cached under thread 1, and "load" set to false records that the import
        // has run.
        assertEquals(2, realmRows(1));
        assertFalse(prefs().getBoolean("load", true));
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, asked.getAction());
        assertEquals(Host.PACKAGE, asked.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
    }

    @Test
    public void noDefaultSmsAppOrLeavingDuringTheImportIsNoCrash() {
        Host.sms("inbox", "+15550001", "one", now - 1000);
        // With no default SMS app, an activity that is created and then destroyed at once, during
        // its import, must not crash the next launch.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(null);
        Robolectric.buildActivity(MainActivity.class).create().destroy();
        start();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, shadowOf(activity).getNextStartedActivity().getAction());
        // With no contact for the number, the row shows the number itself.
        assertEquals(Arrays.asList("+15550001 | one | Today"), homeRows());
    }

    @Test
    public void laterLaunchSkipsTheImportAndReadsTheCacheFromDisk() throws Exception {
        Host.sms("inbox", "+15550001", "one", now - 2000);
        start();
        // The full lifecycle runs, then killProcess clears Realm's in-memory stores, so the next
        // start has to read the cache from disk.
        controller.pause().stop().destroy();
        Host.killProcess();
        Host.sms("inbox", "+15550002", "new since", now - 1000);
        start();
        // rlLoadFirstMessage is gone, so no import ran on this launch.
        assertEquals(View.GONE, activity.findViewById(R.id.rlLoadFirstMessage).getVisibility());
        assertEquals(Arrays.asList("+15550002 | new since | Today", "+15550001 | one | Today"), homeRows());
        // The thread that arrived after the import is listed from the provider but is not copied
        // into the cache.
        assertEquals(0, realmRows(2));
        tapHomeRow(1);
        ListView thread = activity.findViewById(R.id.lvContent);
        // Position 1 is the first message past the conversation's header; it comes from the cache
        // written on the first launch.
        assertEquals("one", text(thread.getAdapter().getView(1, null, thread), R.id.tvItemMessageYou));
    }

    @Test
    public void homeListPagesThreadsNewestFirst() {
        for (int i = 0; i < 25; i++) {
            // 25 threads with numbers +155500010 to +155500034, one second apart from yesterday's
            // midday, so "message 24" is the newest.
            Host.sms("inbox", "+1555000" + (10 + i), "message " + i, yesterday + i * 1000L);
        }
        start();
        // Only the first page, 20 threads, is loaded at launch.
        assertEquals(20, homeRows().size());
        assertEquals("+155500034 | message 24 | " + yesterdayLabel(), homeRows().get(0));
        ListView list = Host.homeList(activity);
        layout(list);
        // Moving the selection to row 15 and laying the list out again brings the end of the page
        // into view; idle then runs the load of the remaining 5 threads.
        list.setSelection(15);
        layout(list);
        Host.idle();
        assertEquals(25, homeRows().size());
        assertEquals("+155500010 | message 0 | " + yesterdayLabel(), homeRows().get(24));
        // the second page ended the threads: scrolling asks for no more
        Host.sms("inbox", "+15559999", "late", yesterday - 60000);
        // The late message is older than every thread already shown, and no further page is
        // requested, so the count stays at 25.
        list.setSelection(24);
        layout(list);
        Host.idle();
        assertEquals(25, homeRows().size());
    }

    @Test
    public void rowsMarkUnreadThreadsAndAttachments() throws Exception {
        Host.sms("inbox", "+15550001", "unread", now - 2000);
        MmsPdu mms = new MmsPdu(MmsPdu.RETRIEVE_CONF);
        mms.from = "+15550002";
        // MMS dates are stored in seconds, while SMS dates are stored in milliseconds.
        mms.date = now / 1000;
        mms.parts.add(new MmsPdu.Part("image/png", new byte[]{1}));
        mms.store(context, true);
        android.content.ContentValues read = new android.content.ContentValues();
        read.put("read", 1);
        // The update sets read on every MMS row, so only the SMS thread stays unread.
        context.getContentResolver().update(Uri.parse("content://mms"), read, null, null);
        start();
        // The MMS thread is newer (now against now - 2000), and its row shows the fixed
        // placeholder text instead of a body.
        assertEquals(Arrays.asList("+15550002 | <This is message MMS> | Today", "+15550001 | unread | Today"), homeRows());
        assertEquals(View.VISIBLE, homeRow(0).findViewById(R.id.imHomeAttach).getVisibility());
        // The markers are hidden with INVISIBLE, not GONE: the attachment icon appears only on the
        // MMS row, the new-message icon only on the unread SMS row.
        assertEquals(View.INVISIBLE, homeRow(0).findViewById(R.id.imHomeNewMessage).getVisibility());
        assertEquals(View.INVISIBLE, homeRow(1).findViewById(R.id.imHomeAttach).getVisibility());
        assertEquals(View.VISIBLE, homeRow(1).findViewById(R.id.imHomeNewMessage).getVisibility());
    }

    @Test
    public void searchKeepsThreadsMatchingNumberNameOrText() throws Exception {
        Host.contact("Bob Stone", "+15550003");
        Host.sms("inbox", "+15550001", "Lunch at noon?", now - 3000);
        Host.sms("inbox", "+15550002", "Meeting moved", now - 2000);
        Host.sms("inbox", "+15550003", "hello", now - 1000);
        start();
        EditText search = Host.homeList(activity).findViewById(R.id.edtFragmentHomeSearch);
        // Lower-case "stone" matches the contact name "Bob Stone", so the match ignores case, and
        // the row shows the name.
        search.setText("stone");
        assertEquals(Arrays.asList("Bob Stone | hello | Today"), homeRows());
        search.setText("NOON");
        assertEquals(Arrays.asList("+15550001 | Lunch at noon? | Today"), homeRows());
        // A partial number also matches.
        search.setText("5550002");
        assertEquals(Arrays.asList("+15550002 | Meeting moved | Today"), homeRows());
        search.setText("");
        assertEquals(3, homeRows().size());

        // a thread that a new message brings is searched too
        context.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .putExtra("pdus", new Object[]{ReceiveTest.deliverPdu("+15550004", "new here")}));
        Host.idle();
        search.setText("5550004");
        assertEquals(1, homeRows().size());

        // a thread opened from the results and emptied leaves the other threads be
        search.setText("NOON");
        tapHomeRow(0);
        ListView thread = activity.findViewById(R.id.lvContent);
        // Position 1 is the single message of the "noon" thread, past the header.
        thread.getOnItemLongClickListener().onItemLongClick(thread, null, 1, 1);
        click(R.id.tvDelContent);
        search.setText("");
        // Four threads minus the emptied one leaves three; ordered newest first, they are
        // +15550004, then Bob Stone at index 1, then +15550002.
        assertEquals(3, homeRows().size());
        assertTrue(homeRows().get(1).startsWith("Bob Stone"));
    }

    @Test
    public void swipeMenuDeletesTheThread() {
        Host.sms("inbox", "+15550001", "keep", now - 2000);
        Host.sms("inbox", "+15550002", "drop", now - 1000);
        start();
        ListView list = Host.homeList(activity);
        layout(list);
        // The first data row is "drop", the newest; y is its vertical middle so every event lands
        // on that row.
        View row = list.getChildAt(list.getHeaderViewsCount());
        int y = row.getTop() + row.getHeight() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, y, 0));
        // The two moves drag the row 250 px to the left, from x 400 to x 150, before release.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 150, y, 0));
        Host.idle();
        // a swipe is no tap: the home screen stays, and the menu stays shown through the next bind
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutHome).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutContent).getVisibility());
        layout(list);
        ArrayList<View> items = new ArrayList<>();
        // Exactly one "Delete" view is found, so only the swiped row shows the menu.
        list.findViewsWithText(items, "Delete", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, items.size());
        android.graphics.Rect delete = new android.graphics.Rect();
        items.get(0).getDrawingRect(delete);
        // The menu item's bounds are turned into list coordinates so the tap below lands on its
        // center.
        list.offsetDescendantRectToMyCoords(items.get(0), delete);
        list.dispatchTouchEvent(MotionEvent.obtain(40, 40, MotionEvent.ACTION_DOWN, delete.centerX(), delete.centerY(), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(40, 50, MotionEvent.ACTION_UP, delete.centerX(), delete.centerY(), 0));
        Host.idle();
        assertEquals(Arrays.asList("+15550001 | keep | Today"), homeRows());
        // The deleted thread, id 2, is removed from both the provider and the cache, while thread
        // 1 keeps its row.
        assertEquals(0, count("content://sms", "thread_id = 2"));
        assertEquals(0, realmRows(2));
        assertEquals(1, realmRows(1));
    }

    @Test
    public void editModeDeletesTickedThreads() {
        Host.sms("inbox", "+15550001", "a", now - 3000);
        Host.sms("inbox", "+15550002", "b", now - 2000);
        Host.sms("inbox", "+15550003", "c", now - 1000);
        start();
        click(R.id.tvTabEdit);
        // In edit mode, taps tick rows instead of opening them: rows 0 and 2 are "c" and "a",
        // which leaves "b".
        tapHomeRow(0);
        tapHomeRow(2);
        click(R.id.tvHomeDel);
        assertEquals(Arrays.asList("+15550002 | b | Today"), homeRows());
        assertEquals(1, count("content://sms", null));
        click(R.id.tvTabEdit);
        // Selecting all and deleting empties both the list and the cache of the remaining thread.
        click(R.id.tvHomeAll);
        click(R.id.tvHomeDel);
        assertTrue(homeRows().isEmpty());
        assertEquals(0, realmRows(2));
    }

    protected int count(String uri, String selection) {
        // Counts rows in any provider URI that match the selection, or all rows when the selection
        // is null.
        Cursor cursor = context.getContentResolver().query(Uri.parse(uri), null, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
