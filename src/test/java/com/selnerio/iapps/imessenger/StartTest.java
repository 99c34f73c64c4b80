package com.selnerio.iapps.imessenger;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The start: the device's messages are imported on the first launch and the home screen lists
 * their threads. Run alone, it prints the rows it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchImportsMessagesAndShowsThreads() {
        Host.install();
        long now = System.currentTimeMillis();
        Host.contact("Alice", "+15550001");
        Host.sms("inbox", "+15550001", "Hi, are we still on for lunch?", now - 60000);
        Host.sms("sent", "+15550001", "Yes, at noon", now - 30000);
        Host.sms("inbox", "+15550002", "Your code is 1234", now - 3600000);

        MainActivity activity = Host.launch().get();

        ListView list = Host.homeList(activity);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        StringBuilder rows = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.tvHomeName)).getText()).append(" | ")
                    .append(((TextView) row.findViewById(R.id.tvHomeContent)).getText()).append(" | ")
                    .append(((TextView) row.findViewById(R.id.tvHomeDate)).getText()).append('\n');
        }
        System.out.print(rows);
        assertEquals(View.GONE, activity.findViewById(R.id.rlLoadFirstMessage).getVisibility());
        assertEquals("Alice | Yes, at noon | Today\n+15550002 | Your code is 1234 | Today\n", rows.toString());
    }
}
