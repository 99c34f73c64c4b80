package com.selnerio.iapps.imessenger;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.android.internal.telephony.ISms;
import com.android.providers.contacts.ContactsProvider;
import com.android.providers.media.MediaProvider;
import com.android.providers.telephony.TelephonyProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowTelephony;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as the device would do it: the system providers, the default SMS app, the
 * messages and contacts on the device, and the app's start.
 */
public class Host {
    public static final String PACKAGE = "com.selnerio.iapps.imessenger";

    /** Registers the provider stand-ins and makes this app the default SMS app. */
    public static Context install() {
        Robolectric.setupContentProvider(TelephonyProvider.class, TelephonyProvider.AUTHORITIES);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(PACKAGE);
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        // the radio's SMS service, which SmsManager asks for the default subscription
        final Binder binder = new Binder();
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return binder;
            }
        });
        // Android sends the SMS and WAP push broadcasts; in Robolectric the sender is the app itself
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.BROADCAST_SMS, android.Manifest.permission.BROADCAST_WAP_PUSH);
        // the radio's record of what was sent belongs to one test
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        radio.clearLastSentMultipartTextMessageParams();
        radio.clearLastSentMultimediaMessageParams();
        radio.clearLastDownloadedMultimediaMessageParams();
        // the device plays whatever media it is given, its default notification tone included
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ((AudioManager) context().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // the stand-in databases stay open for the test's life
        dalvik.system.CloseGuard.setEnabled(false);
        // AsyncTasks run on the thread that executes them, so each test sees their result at once
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return RuntimeEnvironment.getApplication();
    }

    /** Android ends the app's process: what it held in memory is gone, its files stay. */
    public static void killProcess() throws ReflectiveOperationException {
        java.lang.reflect.Field stores = io.realm.Realm.class.getDeclaredField("STORES");
        stores.setAccessible(true);
        ((java.util.Map<?, ?>) stores.get(null)).clear();
    }

    /** Every MediaPlayer made from now on. */
    public static List<ShadowMediaPlayer> players() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    /** What a MediaPlayer made for this raw sound plays. */
    public static DataSource sound(int rawId) {
        return DataSource.toDataSource("android.resource://" + PACKAGE + "/" + rawId);
    }

    /** A picture in a file, as a gallery or camera leaves it. */
    public static Uri picture(String name) throws java.io.IOException {
        java.io.File file = new java.io.File(context().getCacheDir(), name);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    public static Uri sms(String folder, String address, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        return context().getContentResolver().insert(Uri.parse("content://sms/" + folder), values);
    }

    public static void contact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        context().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    /** Starts MainActivity and runs what its start posts, the first-run import included. */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Runs the main thread's queued work, and delayed work up to now plus the transitions. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /** Waits for work on other threads, such as a send. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static ListView homeList(MainActivity activity) {
        return activity.findViewById(R.id.lvFragmentHome);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
