package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.selnerio.iapps.imessenger.MainActivity;
import com.selnerio.iapps.imessenger.item.ItemRealm;

import io.realm.Realm;

/**
 * Mirrors every SMS_SENT, MMS_SENT or MMS_RECEIVED broadcast into the message store and a Realm
 * row, and pushes entries to whichever tab is open.
 */
public class MessageSessionManager implements ContactActionListener, MessageListener, SelectionListener {
    private Context context;
    private MainActivity activity;
    private NewMessageTab notifier;
    private ConversationTab conversation;
    private TabNavigator settings;
    private ComposerTab contactLoader;
    private HomeFragment messageStore;
    private Realm database;
    /**
     * One flag shared by every pending 20 s timer. Any MMS broadcast clears it for all of them at
     * once.
     */
    private boolean sendPending;
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            MessagePageLoader loader = new MessagePageLoader(context);

            // The package-name prefix must match the action registered in the constructor.
            if (intent.getAction().equals(context.getPackageName() + ".SMS_SENT")) {
                final ContactRecord record = loader.loadLatestSms();

                if (record != null) {
                    messageStore.applyUpdate(record);

                    final MessageEntry entry = new MessageEntry(record.getBody(),"", record.getDate(),record.getId(),record.getType(),record.getStatus(),0, null, null );
                    // A value of -1 means no conversation is selected. With a different
                    // conversation selected, the entry reaches no tab but is still stored below.
                    if (activity.getSelectedId() != -1) {
                        if (activity.getSelectedId() == record.getThreadId()) {
                            onMessageChanged(entry);
                        }
                    } else {
                        if (notifier != null) {
                            notifier.addMessage(entry);
                            if (!entry.getMimeType().isEmpty()) {
                                sendPending = true;
                                final Handler handler = new Handler();
                                // after 20 s, mark the entry 64 if no MMS confirmation arrived, else 0
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (sendPending) {
                                            entry.setStatus(64);
                                        } else{
                                            entry.setStatus(0);
                                        }
                                        if (notifier!=null) {
                                            notifier.addMessage(entry);
                                        }
                                        handler.removeCallbacks(this);
                                    }
                                }, 20000);
                            }
                        }
                    }

                    // Uses the same getter-to-setter mapping as the MMS branch; keep both in step.
                    ItemRealm item = new ItemRealm();
                    item.setBody(record.getBody());
                    item.setDate(record.getDate());
                    item.setId(record.getId());
                    item.setThreadId(record.getThreadId());
                    item.setType(record.getType());
                    item.setTypeMMS(record.getMimeType());
                    // Realm rejects copyToRealm outside a write transaction.
                    database.beginTransaction();
                    database.copyToRealm(item);
                    database.commitTransaction();
                }
            } else if (intent.getAction().equals("com.klinker.android.messaging.MMS_SENT") || intent.getAction().equals("MMS_RECEIVED")) {
                // Cleared before the record is loaded, so pending timers see the confirmation even
                // when no record is found.
                sendPending = false;
                ContactRecord record = loader.loadLatestMms();
                // MMS records without a MIME type are neither shown nor stored.
                if (record != null && record.getMimeType() !=null) {
                    // Only received MMS reach open tabs; sent MMS update just the store and Realm.
                    if (intent.getAction().equals("MMS_RECEIVED")) {
                        if (activity.getSelectedId() == record.getThreadId()) {
                            final MessageEntry entry = new MessageEntry(record.getBody(), record.getMimeType(), record.getDate(),record.getId(),record.getType(),record.getStatus(),0, null, null );
                            if (conversation != null) {
                                conversation.addMessage(entry);
                            }
                            if (notifier != null) {
                                notifier.addMessage(entry);
                            }
                        }
                    }
                    messageStore.applyUpdate(record);

                    ItemRealm item = new ItemRealm();
                    item.setBody(record.getBody());
                    item.setDate(record.getDate());
                    item.setId(record.getId());
                    item.setThreadId(record.getThreadId());
                    item.setType(record.getType());
                    item.setTypeMMS(record.getMimeType());
                    database.beginTransaction();
                    database.copyToRealm(item);
                    database.commitTransaction();

                }
            }

            // Every handled broadcast, MMS_RECEIVED included, drops the head and sends the next.
            // The last selected item is never removed here.
            if (activity.getSelectedItems().size() > 1) {
                activity.getSelectedItems().remove(0);
                contactLoader.sendMessage();
            }
        }
    };

    /**
     * The context must be a MainActivity, or the cast throws. The receiver registered here stays
     * active until unregisterReceivers is called.
     */
    public MessageSessionManager(Context context, TabNavigator settings, Realm database) {
        this.context = context;
        this.activity = (MainActivity)context;
        this.database = database;
        this.settings = settings;

        contactLoader = new ComposerTab(context, this);
        messageStore = new HomeFragment(context, settings, this);

        IntentFilter intentFilter = new IntentFilter(context.getPackageName() + ".SMS_SENT");
        intentFilter.addAction("com.klinker.android.messaging.MMS_SENT");
        intentFilter.addAction("MMS_RECEIVED");
        // From API 33 the receiver is registered as not exported, so other apps cannot deliver
        // these actions to it.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(smsReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(smsReceiver, intentFilter);
        }

    }

    @Override
    public void onContactSaved(String displayName, String addressField, String photoUri, long recordId, boolean exists) {
        if (exists) {
            activity.setSelectedId(recordId);
            conversation = new ConversationTab(context, settings, displayName, addressField, photoUri, recordId, this, this);
        } else {
            new ContactCard(context, displayName, photoUri, addressField);
        }
    }

    @Override
    public void onDone() {
        notifier = new NewMessageTab(context);
    }

    @Override
    public void onSelected(final MessageItem item) {
        messageStore.replaceMessage(item);
    }

    @Override
    public void onMessageChanged(final MessageEntry entry) {
        if (conversation != null) {
            conversation.addMessage(entry);

            if (!entry.getMimeType().isEmpty()) {
                sendPending = true;
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (sendPending) {
                            entry.setStatus(64);
                        } else{
                            entry.setStatus(0);
                        }
                        if (conversation != null) {
                            conversation.addMessage(entry);
                        }
                        handler.removeCallbacks(this);
                    }
                }, 20000);
            }
        }
        if (notifier != null) {
            notifier.addMessage(entry);

            if (!entry.getMimeType().isEmpty()) {
                sendPending = true;
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (sendPending) {
                            entry.setStatus(64);
                        } else{
                            entry.setStatus(0);
                        }
                        if (notifier != null) {
                            notifier.addMessage(entry);
                        }
                        handler.removeCallbacks(this);
                    }
                }, 20000);
            }

        }

    }
    public void loadContact(Uri uri, boolean addressOnly) {
        contactLoader.setMedia(uri, addressOnly);
    }

    /**
     * Session 2 closes the conversation and needs it to be non-null. Session 1 drops the notifier.
     * Sessions 1, 2 and 4 reset the composer. Other values do nothing.
     */
    public void releaseSession(int session) {
        if (session == 2) {
            Log.d("Contacttttttt","2");
            conversation.cancelLoading();
            conversation = null;
        }

        if (session == 1) {
            Log.d("Contacttttttt","1");
            notifier = null;
        }

        if (session == 1 || session == 2 || session == 4) {
            Log.d("Contacttttttt","124");

            contactLoader.reset();
        }
    }

    /**
     * Call once only; unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    public void unregisterReceivers() {
        context.unregisterReceiver(smsReceiver);
    }
}
