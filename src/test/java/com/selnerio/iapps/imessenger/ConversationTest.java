/*
 * Tests for one open conversation. Each test seeds SMS, MMS or contacts through Host, then open
 * launches the app, taps a home row and lays out lvContent at 480 by 800. bubbles builds every row
 * fresh and reduces it to its date header, or "-" when the header is hidden, followed by the
 * sender side and the text. The assertions compare these strings as lists. Long presses call the
 * list's long-click listener directly, and count checks what is left in a provider URI.
 */
package com.selnerio.iapps.imessenger;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import unnamed.MmsPdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An open conversation, its messages, times and contact card. */
public class ConversationTest extends AppTest {

    /**
     * homeRow is a data index into the home list, which other tests expect to be ordered newest
     * thread first.
     */
    private ListView open(int homeRow) {
        start();
        tapHomeRow(homeRow);
        ListView list = activity.findViewById(R.id.lvContent);
        layout(list);
        return list;
    }

    /** The conversation's rows as shown: date header (or -), then me: or you: and the text. */
    private List<String> bubbles(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView date = row.findViewById(R.id.tvItemMessageDate);
            TextView me = row.findViewById(R.id.tvItemMessageMe);
            TextView you = row.findViewById(R.id.tvItemMessageYou);
            // A row counts as "me" only when tvItemMessageMe is visible; otherwise the "you" text
            // is read even if that view is hidden.
            rows.add((date.getVisibility() == View.VISIBLE ? date.getText() : "-") + " "
                    + (me.getVisibility() == View.VISIBLE ? "me:" + me.getText() : "you:" + you.getText()));
        }
        return rows;
    }

    @Test
    public void openingAThreadShowsItsMessagesAndMarksItRead() {
        // All three messages share one address, so they form one thread. The "sent" folder makes
        // "second" a message from me.
        Host.contact("Alice", "+15550001");
        Host.sms("inbox", "+15550001", "first", yesterday);
        Host.sms("sent", "+15550001", "second", now - 2000);
        Host.sms("inbox", "+15550001", "third", now - 1000);
        // The preferences are applied before start, so the conversation has to read them when it
        // opens. The text size is checked below in sp.
        prefs().edit().putInt("text_size", 17).putInt("bubble_me", R.drawable.bubble_me_red)
                .putInt("text_color_you", R.color.text_you_green).apply();
        ListView list = open(0);
        // Only the first message of each day shows a header: "first", dated yesterday, gets
        // yesterday's label; "second" gets "Today"; "third", on the same day, shows "-".
        assertEquals(List.of(yesterdayLabel() + " you:first", "Today me:second", "- you:third"), bubbles(list));
        assertEquals("Alice", ((TextView) activity.findViewById(R.id.tvTabContent)).getText().toString());
        // These adapter positions count the list's header, so position 2 is the sent "second" and
        // position 1 is the received "first".
        View mine = list.getAdapter().getView(2, null, list);
        TextView me = mine.findViewById(R.id.tvItemMessageMe);
        // getTextSize is in pixels; dividing by scaledDensity turns it back into sp, here 17
        // within 0.01.
        assertEquals(17f, me.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01);
        assertEquals(R.drawable.bubble_me_red, shadowOf(me.getBackground()).getCreatedFromResId());
        TextView you = list.getAdapter().getView(1, null, list).findViewById(R.id.tvItemMessageYou);
        assertEquals(activity.getColor(R.color.text_you_green), you.getCurrentTextColor());
        // No unread inbox rows are left, so opening the thread must have marked its received
        // messages as read.
        assertEquals(0, count("content://sms/inbox", "read = 0"));

        // left before its messages load, the thread goes home, and back from there leaves the app
        activity.onBackPressed();
        Host.idle();
        ListView home = Host.homeList(activity);
        // Position 1 is data row 0, past the home list's header. No idle follows, so back is
        // pressed before the thread's messages load.
        home.performItemClick(homeRow(0), 1, home.getAdapter().getItemId(1));
        activity.onBackPressed();
        Host.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutHome).getVisibility());
        // A back press from the home screen finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anMmsShowsItsTextBelowItsPicture() throws Exception {
        // The MMS is built in memory as an M-Retrieve.conf with a text part and a PNG part, then
        // written with store, as the receiver writes a download.
        MmsPdu mms = new MmsPdu(MmsPdu.RETRIEVE_CONF);
        mms.from = "+15550001";
        mms.parts.add(new MmsPdu.Part("text/plain", "Look!".getBytes(StandardCharsets.UTF_8)));
        try (InputStream picture = context.getContentResolver().openInputStream(Host.picture("photo.png"))) {
            mms.parts.add(new MmsPdu.Part("image/png", picture.readAllBytes()));
        }
        mms.store(context, true);
        ListView list = open(0);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // The row is laid out on its own so that the picture's and the text's bounds are real.
        layout(row);
        View picture = row.findViewById(R.id.rlImageYou);
        View text = row.findViewById(R.id.tvItemMessageYou);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertEquals("Look!", ((TextView) text).getText().toString());
        // The text starts at or below the picture's bottom edge, meaning it is placed under the
        // picture.
        assertTrue(text.getTop() >= picture.getBottom());
    }

    @Test
    public void longPressCopiesOrDeletesAMessage() {
        Host.sms("inbox", "+15550001", "keep me", now - 2000);
        // The URI is kept so the test can check below that this exact message left the provider.
        Uri last = Host.sms("inbox", "+15550001", "delete me", now - 1000);
        ListView list = open(0);
        // Data index 1 is "delete me", the later of the two messages.
        longPress(list, 1);
        click(R.id.tvCopyContent);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("delete me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        longPress(list, 1);
        click(R.id.tvDelContent);
        assertEquals(List.of("Today you:keep me"), bubbles(list));
        // A query on the message's own URI returns no rows once it is deleted.
        assertEquals(0, count("content://sms/" + last.getLastPathSegment(), null));
        assertEquals(1, realmRows(1));
        // Deleting the only message left empties the thread: the home screen returns and the cache
        // for thread 1 is emptied.
        longPress(list, 0);
        click(R.id.tvDelContent);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutHome).getVisibility());
        assertEquals(0, realmRows(1));
    }

    private void longPress(ListView list, int dataIndex) {
        int position = dataIndex + list.getHeaderViewsCount();
        // The listener is called with a null view and with the position as its id, which the app's
        // listener has to accept.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    @Test
    public void draggingLeftRevealsTheTimes() {
        Host.sms("inbox", "+15550001", "hello", now - 1000);
        ListView list = open(0);
        View touch = activity.findViewById(R.id.viewTouchContent);
        // A drag from x 40 to x 0 moves 40 px to the left; the test expects a margin of -20, and 0
        // again after release.
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 10, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 10, 0));
        assertEquals(-20, changeMargin(list));
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 10, 0));
        assertEquals(0, changeMargin(list));
    }

    private int changeMargin(ListView list) {
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // The row is built fresh, so the shift must be applied when the row is bound, not only to
        // a view already on screen.
        return ((RelativeLayout.LayoutParams) row.findViewById(R.id.rlItemMessageChange).getLayoutParams()).leftMargin;
    }

    @Test
    public void contactCardCallsAndEditsTheContact() {
        Host.contact("Alice", "+15550001");
        Host.sms("inbox", "+15550001", "hi", now - 2000);
        Host.sms("inbox", "+15550009", "who?", now - 1000);
        // Index 1 is the older thread, Alice's, because the unknown number wrote last.
        open(1);
        click(R.id.imTabContentInfo);
        assertEquals("Alice", text(activity.getWindow().getDecorView(), R.id.tvFragmentContactName));
        assertEquals("+15550001", text(activity.getWindow().getDecorView(), R.id.tvFragmentContactNumber));
        click(R.id.imFragmentContentCall);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The tel URI encodes the leading + as %2B.
        assertEquals("tel:%2B15550001", call.getData().toString());
        click(R.id.imFragmentContentInfo);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // A number that has a contact opens the contact editor through a lookup URI.
        assertTrue(edit.getData().toString().startsWith(ContactsContract.Contacts.CONTENT_LOOKUP_URI.toString()));

        // The first back closes the contact card and the second closes the conversation; after
        // that, home row 0 is the unknown number.
        activity.onBackPressed();
        activity.onBackPressed();
        Host.idle();
        tapHomeRow(0);
        click(R.id.imTabContentInfo);
        click(R.id.imFragmentContentInfo);
        Intent create = shadowOf(activity).getNextStartedActivity();
        // A number with no contact asks to show or create a contact for that number instead.
        assertEquals("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", create.getAction());
        assertEquals("tel:%2B15550009", create.getData().toString());
    }

    private int count(String uri, String selection) {
        // The projection is null; only the number of matching rows is used.
        Cursor cursor = context.getContentResolver().query(Uri.parse(uri), null, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
