/*
 * Coordinates the messaging screens (home list, conversation, new-message and composer tabs) and
 * reacts to sent-SMS, sent-MMS and received-MMS broadcasts. The constructor builds the composer
 * and home views and registers the receiver, which unregisterReceivers later removes. On each
 * broadcast the receiver loads the newest message record, updates the home list, pushes an entry
 * into whichever tab is open and stores a copy in the Realm database. The sendPending flag is
 * shared between the receiver and 20-second timers: showing an entry with a MIME type sets it, an
 * MMS broadcast clears it, and the timer reads it to mark the entry failed or complete.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Telephony;
import android.util.Log;

import com.selnerio.iapps.imessenger.MainActivity;
import com.selnerio.iapps.imessenger.item.ItemRealm;

import io.realm.Realm;

public class MessageSessionManager implements ContactActionListener, MessageListener, SelectionListener {
    private Context context;
    private MainActivity activity;
    private NewMessageTab newMessageTab;
    private ConversationTab conversation;
    private TabNavigator tabNavigator;
    private ComposerTab composer;
    private HomeFragment home;
    /**
     * Realm instance supplied by the caller; each stored record is written in its own begin/commit
     * transaction.
     */
    private Realm database;
    /**
     * Shared by every pending timer, so a single MMS broadcast clears it for all entries still
     * waiting.
     */
    private boolean sendPending;
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // The loader reads with the context handed to onReceive, not the field.
            MessagePageLoader loader = new MessagePageLoader(context);

            // The action carries the app's package name, so for a package "a.b" it is
            // "a.b.SMS_SENT", matching the filter built in the constructor.
            if (intent.getAction().equals(context.getPackageName() + ".SMS_SENT")) {
                final ContactRecord record = loader.loadLatestSms();

                if (record != null) {
                    home.applyUpdate(record);

                    final MessageEntry entry = new MessageEntry(record.getBody(),"", record.getDate(),record.getId(),record.getType(),record.getStatus(),0, null, null );
                    // A selected id of -1 means no conversation is open; the entry then goes to
                    // the new-message tab, otherwise only to the open conversation when its thread
                    // id matches.
                    if (activity.getSelectedId() != -1) {
                        if (activity.getSelectedId() == record.getThreadId()) {
                            onMessageChanged(entry);
                        }
                    } else {
                        if (newMessageTab != null) {
                            newMessageTab.addMessage(entry);
                            if (!entry.getMimeType().isEmpty()) {
                                sendPending = true;
                                // Handler() binds to the calling thread's looper; a receiver
                                // registered without a handler runs on the main thread, so the
                                // timer fires there too.
                                final Handler handler = new Handler();
                                // after 20 s, mark the entry failed if no MMS confirmation arrived, else complete
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (sendPending) {
                                            entry.setStatus(Telephony.Sms.STATUS_FAILED);
                                        } else{
                                            entry.setStatus(Telephony.Sms.STATUS_COMPLETE);
                                        }
                                        if (newMessageTab!=null) {
                                            newMessageTab.addMessage(entry);
                                        }
                                        handler.removeCallbacks(this);
                                    }
                                }, 20000);
                            }
                        }
                    }

                    // The record is copied into a new ItemRealm and persisted by copyToRealm; the
                    // same steps repeat in the MMS branch.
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
            } else if (intent.getAction().equals("com.klinker.android.messaging.MMS_SENT") || intent.getAction().equals("MMS_RECEIVED")) {
                // Clearing the flag before loading means any 20-second timer still waiting will
                // mark its entry complete rather than failed.
                sendPending = false;
                ContactRecord record = loader.loadLatestMms();
                // MMS records without a MIME type are neither shown nor stored.
                if (record != null && record.getMimeType() !=null) {
                    // Only received MMS reach the open tabs, and only when their thread is the
                    // selected one; a sent MMS updates just the home list and the database.
                    if (intent.getAction().equals("MMS_RECEIVED")) {
                        if (activity.getSelectedId() == record.getThreadId()) {
                            final MessageEntry entry = new MessageEntry(record.getBody(), record.getMimeType(), record.getDate(),record.getId(),record.getType(),record.getStatus(),0, null, null );
                            if (conversation != null) {
                                conversation.addMessage(entry);
                            }
                            if (newMessageTab != null) {
                                newMessageTab.addMessage(entry);
                            }
                        }
                    }
                    home.applyUpdate(record);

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

            // Runs after every broadcast, even when no record loaded. With three selected items,
            // two broadcasts each remove the head and call sendMessage again, leaving one item and
            // ending the chain.
            if (activity.getSelectedItems().size() > 1) {
                activity.getSelectedItems().remove(0);
                composer.sendMessage();
            }
        }
    };

    /**
     * The context must be a MainActivity, since it is cast to one here, and the receiver
     * registered below stays active until unregisterReceivers is called.
     */
    public MessageSessionManager(Context context, TabNavigator tabNavigator, Realm database) {
        this.context = context;
        this.activity = (MainActivity)context;
        this.database = database;
        this.tabNavigator = tabNavigator;

        // Composer and home exist for the manager's whole life; conversation and newMessageTab
        // stay null until openContact or openNewMessage create them.
        composer = new ComposerTab(context, this);
        home = new HomeFragment(context, tabNavigator, this);

        IntentFilter intentFilter = new IntentFilter(context.getPackageName() + ".SMS_SENT");
        intentFilter.addAction("com.klinker.android.messaging.MMS_SENT");
        intentFilter.addAction("MMS_RECEIVED");
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(smsReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(smsReceiver, intentFilter);
        }

    }

    @Override
    public void openContact(String address, String photoUri, String name, long threadId, boolean openConversation) {
        if (openConversation) {
            activity.setSelectedId(threadId);
            conversation = new ConversationTab(context, tabNavigator, address, photoUri, name, threadId, this, this);
        } else {
            new ContactCard(context, address, name, photoUri);
        }
    }

    @Override
    public void openNewMessage() {
        // Each call replaces any previous tab, and releaseSession(1) drops it again.
        newMessageTab = new NewMessageTab(context);
    }

    @Override
    public void onSelected(final MessageItem item) {
        home.replaceMessage(item);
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
                            entry.setStatus(Telephony.Sms.STATUS_FAILED);
                        } else{
                            entry.setStatus(Telephony.Sms.STATUS_COMPLETE);
                        }
                        // The tab may have been released during the wait, so it is checked again
                        // before updating.
                        if (conversation != null) {
                            conversation.addMessage(entry);
                        }
                        handler.removeCallbacks(this);
                    }
                }, 20000);
            }
        }
        if (newMessageTab != null) {
            newMessageTab.addMessage(entry);

            if (!entry.getMimeType().isEmpty()) {
                sendPending = true;
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (sendPending) {
                            entry.setStatus(Telephony.Sms.STATUS_FAILED);
                        } else{
                            entry.setStatus(Telephony.Sms.STATUS_COMPLETE);
                        }
                        if (newMessageTab != null) {
                            newMessageTab.addMessage(entry);
                        }
                        handler.removeCallbacks(this);
                    }
                }, 20000);
            }

        }

    }
    /**
     * Passes the chosen media straight to the composer.
     */
    public void setMedia(Uri uri, boolean isImage) {
        composer.setMedia(uri, isImage);
    }

    /**
     * Session 2 closes the conversation and needs it to be non-null. Session 1 drops the new-message tab.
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
            newMessageTab = null;
        }

        if (session == 1 || session == 2 || session == 4) {
            Log.d("Contacttttttt","124");

            composer.reset();
        }
    }

    /**
     * Undoes the constructor's registration; Android throws IllegalArgumentException if the
     * receiver is unregistered a second time.
     */
    public void unregisterReceivers() {
        context.unregisterReceiver(smsReceiver);
    }
}
