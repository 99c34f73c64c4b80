/*
 * Shared base for the Robolectric tests of the app. Before each test, installHost sets up the host
 * through Host and commits the accepted CheckboxData flag. A test then calls start to launch
 * MainActivity, and reads or taps the home list through homeRows, homeRow and tapHomeRow. The
 * fields context, controller and activity are filled by installHost and start, so any helper that
 * touches activity needs start first. now and yesterday come from the local calendar, so the date
 * labels the app shows can be predicted.
 */
package com.selnerio.iapps.imessenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnerio.iapps.imessenger.item.ItemRealm;

import io.realm.Realm;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * What the job tests share: the host installed, the privacy policy accepted, the app started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Context context;
    /**
     * Null until start runs; HomeTest drives it through pause, stop and destroy to end a launch.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /** Ten seconds into today: messages dated a few seconds before it are today's at any hour. */
    protected long now = startOfToday() + 10000;

    /**
     * Local midnight of the current day in the default time zone: the current time with hour,
     * minute, second and millisecond set to zero.
     */
    static long startOfToday() {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        day.set(java.util.Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /** Yesterday's midday, whatever the length of the days. */
    protected long yesterday = now - 12 * 3600 * 1000L;

    /** How the app labels yesterday: "Yesterday" within this month, else the date. */
    protected String yesterdayLabel() {
        // On the first of a month, yesterday falls in the previous month, so the expected label is
        // the full date rather than the word.
        return new java.text.SimpleDateFormat("dd").format(now).equals("01")
                ? new java.text.SimpleDateFormat("dd/MM/yyyy").format(yesterday) : "Yesterday";
    }

    /**
     * Runs before every test. commit writes the flag at once, so the activity already sees it when
     * start launches it.
     */
    @Before
    public void installHost() {
        context = Host.install();
        context.getSharedPreferences("private preference", Context.MODE_PRIVATE).edit()
                .putBoolean("CheckboxData", true).commit();
    }

    protected MainActivity start() {
        // Host.launch runs the activity's setup and then idles, so the first-run work has run when
        // start returns.
        controller = Host.launch();
        activity = controller.get();
        return activity;
    }

    protected SharedPreferences prefs() {
        // The app's settings file, which is not the "private preference" file that installHost
        // writes to.
        return context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted, including delayed work up to 500 ms, before the caller
        // asserts.
        Host.idle();
    }

    /** The home list's data rows as shown: name | text | date. */
    protected List<String> homeRows() {
        ListView list = Host.homeList(activity);
        List<String> rows = new ArrayList<>();
        // The loop starts past the header views, so index 0 of the result is the first data row.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            // A null convertView makes the adapter build a new row on each call, so the text
            // reflects the current data even though nothing has been laid out.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.tvHomeName) + " | " + text(row, R.id.tvHomeContent) + " | "
                    + text(row, R.id.tvHomeDate));
        }
        return rows;
    }

    protected View homeRow(int dataIndex) {
        ListView list = Host.homeList(activity);
        return list.getAdapter().getView(dataIndex + list.getHeaderViewsCount(), null, list);
    }

    /** Taps a home row as the list does. */
    protected void tapHomeRow(int dataIndex) {
        ListView list = Host.homeList(activity);
        int position = dataIndex + list.getHeaderViewsCount();
        // Goes through the list's item-click listener with the adapter's id for that position, the
        // same call a real tap produces.
        list.performItemClick(homeRow(dataIndex), position, list.getAdapter().getItemId(position));
        Host.idle();
    }

    protected static void layout(View view) {
        // A fixed 480 by 800 exact size gives the views real bounds, which the tests that compare
        // getTop and getBottom or hit-test touches need.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected int realmRows(long threadId) {
        // Counts the cached ItemRealm rows whose threadId matches, independently of the telephony
        // provider.
        return Realm.getInstance(context).where(ItemRealm.class).equalTo("threadId", threadId).findAll().size();
    }
}
