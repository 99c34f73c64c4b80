/*
 * Runs the app's main activity under Robolectric in three ways: a first launch with seeded
 * contacts and SMS lists one row per thread; the privacy dialog comes back on each launch until
 * its checkbox and continue button are used; and the sync icon opens a rate dialog that records
 * the rating and opens the store page. Each test calls Host.install first and seeds data or
 * preferences before Host.launch.
 */
package com.selnerio.iapps.imessenger;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the device's messages are imported on the first launch and the home screen lists
 * their threads. Run alone, it prints the rows it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchImportsMessagesAndShowsThreads() {
        Host.install();
        // dated from the start of today, so that they are today's at any hour
        long today = AppTest.startOfToday();
        Host.contact("Alice", "+15550001");
        Host.sms("inbox", "+15550001", "Hi, are we still on for lunch?", today + 2000);
        Host.sms("sent", "+15550001", "Yes, at noon", today + 3000);
        Host.sms("inbox", "+15550002", "Your code is 1234", today + 1000);

        MainActivity activity = Host.launch().get();

        ListView list = Host.homeList(activity);
        // Gives the list a size of 480 by 800 before its rows are built.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        StringBuilder rows = new StringBuilder();
        // Positions in the adapter count header views too, so starting at getHeaderViewsCount
        // skips them and reads only thread rows.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.tvHomeName)).getText()).append(" | ")
                    .append(((TextView) row.findViewById(R.id.tvHomeContent)).getText()).append(" | ")
                    .append(((TextView) row.findViewById(R.id.tvHomeDate)).getText()).append('\n');
        }
        System.out.print(rows);
        // The loading panel must be hidden once the import has finished during launch.
        assertEquals(View.GONE, activity.findViewById(R.id.rlLoadFirstMessage).getVisibility());
        // Alice's thread comes first because its newest message (today + 3000) is later than the
        // other thread's (today + 1000). Its snippet is that newest message, the sent reply. The
        // second number has no contact, so its row shows the raw number.
        assertEquals("Alice | Yes, at noon | Today\n+15550002 | Your code is 1234 | Today\n", rows.toString());
    }

    @Test
    public void privacyDialogShowsUntilAcceptedAndLinksThePolicy() {
        Host.install();
        ActivityController<MainActivity> first = Host.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The link text starts a VIEW intent to an http address, checked through the activity's
        // shadow.
        dialog.findViewById(R.id.linktxt).performClick();
        Intent policy = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertTrue(policy.getData().toString().startsWith("http"));
        // This button declines: the activity must finish.
        dialog.findViewById(R.id.btneapp).performClick();
        assertTrue(first.get().isFinishing());
        // Destroys the first activity so the next launch starts fresh.
        first.pause().stop().destroy();

        // Clears the recorded dialogs so getLatestDialog sees only the next launch's dialogs.
        ShadowDialog.reset();
        ActivityController<MainActivity> second = Host.launch();
        dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.chk)).performClick();
        dialog.findViewById(R.id.btnConti).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(second.get().isFinishing());
        second.pause().stop().destroy();

        ShadowDialog.reset();
        Host.launch();
        // No dialog on the third launch shows that the acceptance is remembered across launches.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateDialogStoresTheRatingAndOpensTheStore() {
        Host.install();
        // Presets the CheckboxData flag before launch, so the latest dialog after the click below
        // is the one imSync opens.
        Host.context().getSharedPreferences("private preference", 0).edit().putBoolean("CheckboxData", true).commit();
        MainActivity activity = Host.launch().get();
        activity.findViewById(R.id.imSync).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        activity.findViewById(R.id.imSync).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnRate).performClick();
        assertFalse(dialog.isShowing());
        // The rating is kept in a different preferences file ("preferences") from the flag set
        // above.
        assertTrue(Host.context().getSharedPreferences("preferences", 0).getBoolean("rate", false));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + Host.PACKAGE, market.getData().toString());
    }
}
