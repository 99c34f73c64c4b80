/*
 * Shows an overlay popup for an incoming SMS or MMS with the sender's name, photo and text, and
 * lets the user reply from it. It also posts a notification when the "activity_run" preference is
 * not set. onCreate inflates the popup, prepares its window params and loads MMS settings, and
 * each onStartCommand fills the popup from intent extras and adds it with a 10 second auto-hide.
 * onClick handles the close, send and input taps, and hidePopup removes the window and resets its
 * flags for the next show. The sender fields from the last intent, the popupShown flag and
 * popupParams are shared by all these paths.
 */
package com.selnerio.iapps.imessenger.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnerio.iapps.imessenger.MainActivity;
import com.selnerio.iapps.imessenger.R;
import com.selnerio.iapps.imessenger.item.ItemRealm;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.io.IOException;

import unnamed.MarkThreadReadTask;
import unnamed.MessagePayload;
import unnamed.MessageSender;
import unnamed.MmsSettings;
import unnamed.SendParams;
import unnamed.SetupHelper;

public class ServiceSms extends Service implements View.OnClickListener{
    private View popupView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams popupParams;
    private TextView nameText;
    private TextView bodyText;
    private TextView sendText;
    private TextView countText;
    /**
     * True between addView and removeView. It keeps the popup from being added twice.
     */
    private boolean popupShown;
    private EditText messageInput;
    private ImageView newSmsIcon;
    private NotificationManager notificationManager;
    /**
     * threadId, messageId and phoneNumber come from the latest start intent and are read later by
     * the reply, notification and mark-read paths. A newer message therefore replaces the target
     * of a reply that is still being written.
     */
    private long threadId;
    private long messageId;
    private String phoneNumber;
    private Handler handler;
    private SharedPreferences preferences;
    
    private MmsSettings account;

    /**
     * Runs 10 seconds after a popup is first added, unless a click hides the popup earlier. It
     * also removes any further pending posts of itself.
     */
    private Runnable hidePopupTask = new Runnable() {
        @Override
        public void run() {
            hidePopup();
            handler.removeCallbacks(this);
        }
    };
    @Override
    public void onCreate() {
        super.onCreate();
        this.handler = new Handler();
        preferences = getSharedPreferences("preferences", MODE_PRIVATE);

        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.popupView = inflater.inflate(R.layout.layout_popup, null);
        popupView.setOnClickListener(this);
        this.windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        this.popupParams = new WindowManager.LayoutParams();
        this.popupParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.popupParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // A system overlay window type keeps the popup above other apps. The two starting flags
        // wake the screen and hold it on for the first popup, and hidePopup replaces them
        // afterward.
        this.popupParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        this.popupParams.flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        this.popupParams.gravity = Gravity.TOP;
        this.popupParams.format = PixelFormat.TRANSLUCENT;
        bindViews();
        account = MmsSettings.getInstance(this);
        // Carrier MMS settings are fetched only when no MMSC URL is stored. The callback swaps in
        // fresh settings, and until it runs, sendSms uses the stored ones.
        if (TextUtils.isEmpty(account.getMmscUrl())) {
            refreshAccount();
        }
    }

    private void refreshAccount() {
        SetupHelper.setup(this, new SetupHelper.SetupCallback() {
            @Override
            public void onSetupComplete() {
                account = MmsSettings.getInstance(ServiceSms.this, true);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void bindViews() {
        ImageView closeButton = (ImageView) popupView.findViewById(R.id.imLayoutClose);
        closeButton.setOnClickListener(this);
        this.nameText = (TextView) popupView.findViewById(R.id.tvLayoutName);
        this.bodyText = (TextView) popupView.findViewById(R.id.tvLayoutContent);
        this.countText = (TextView) popupView.findViewById(R.id.tvCountText);
        this.sendText = (TextView) popupView.findViewById(R.id.tvTabTextSend);
        sendText.setOnClickListener(this);
        this.newSmsIcon = (ImageView) popupView.findViewById(R.id.imLayoutNewSms);
        this.messageInput = (EditText) this.popupView.findViewById(R.id.edtTabText);
        messageInput.setOnClickListener(this);
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (s.toString().isEmpty()) {
                    sendText.setTextColor(Color.GRAY);
                } else {
                    sendText.setTextColor(Color.WHITE);
                }
                // The counter appears at 80 characters or more, so a 79-character text hides it
                // and an 80-character text shows "80".
                if (s.toString().length() >= 80) {
                    countText.setText(""+ s.toString().length());
                    countText.setVisibility(View.VISIBLE);
                } else {
                    countText.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can receive a null intent, and in that case nothing is shown.
        if (intent != null) {
            String name = intent.getStringExtra("name");
            phoneNumber = intent.getStringExtra("number");
            String body = intent.getStringExtra("body");
            // Missing ids come back as -1.
            messageId = intent.getLongExtra("_id", -1);
            String photoUri = intent.getStringExtra("uri_photo");
            threadId = intent.getLongExtra("thread_id", -1);
            boolean isMms = intent.getBooleanExtra("is_mms", false);
            // An empty name falls back to the phone number extra.
            if (name.isEmpty()) {
                name = phoneNumber;
            }
            // For MMS the body extra is not used, and a fixed text goes to both the notification
            // and the popup.
            if (isMms) {
                // The notification is posted only when the "activity_run" preference is false or
                // unset.
                if (! preferences.getBoolean("activity_run", false)) {
                    showNotification(name, "This is a message mms", photoUri);
                }
                bodyText.setText("This is a message mms");
            } else {
                if (! preferences.getBoolean("activity_run", false)) {
                    showNotification(name, body, photoUri);
                }
                bodyText.setText(body);
            }
            // The popup shows the sender that a reply goes to. When a popup is already up, it is
            // not added again and the timeout is not restarted.
            nameText.setText(name);

            if (photoUri.isEmpty()) {
                newSmsIcon.setImageResource(R.drawable.ic_contact);
            } else {
                Picasso.with(this).load(Uri.parse(photoUri)).into(newSmsIcon);
            }
            // addView uses whatever flags hidePopup or the last input tap left in popupParams.
            if (!popupShown) {
                this.windowManager.addView(this.popupView, this.popupParams);
                popupShown = true;
                handler.postDelayed(hidePopupTask, 10*1000);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imLayoutClose:
                hidePopup();
                // Cancels the pending auto-hide so the timer does not try to remove the popup a
                // second time.
                handler.removeCallbacks(hidePopupTask);
                break;

            case R.id.tvTabTextSend:
                String message = messageInput.getText().toString();
                if (!message.isEmpty()) {
                    sendSms(message);
                    // A sent copy goes into Realm only when "activity_run" is false. It takes
                    // messageId and threadId from the last start intent and the current time as
                    // its date.
                    if (! preferences.getBoolean("activity_run", false)) {
                        Realm mRealm = Realm.getInstance(this);
                        ItemRealm itemRealm = new ItemRealm();
                        itemRealm.setBody(message);
                        itemRealm.setDate(System.currentTimeMillis());
                        itemRealm.setId(messageId);
                        itemRealm.setThreadId(threadId);
                        itemRealm.setType(Telephony.Sms.MESSAGE_TYPE_SENT);
                        itemRealm.setTypeMMS("");
                        // Realm writes must sit inside a transaction, and the instance is closed
                        // after the commit.
                        mRealm.beginTransaction();
                        mRealm.copyToRealm(itemRealm);
                        mRealm.commitTransaction();
                        mRealm.close();
                    }
                }
                // The input is cleared and the popup hidden even when the message was empty and
                // nothing was sent.
                messageInput.setText("");
                hidePopup();
                handler.removeCallbacks(hidePopupTask);
                break;

            case R.id.edtTabText:
                // The keyboard request runs 300 ms later, after this same click has passed the
                // flag change below to the window manager.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        messageInput.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 300);
                // Dropping FLAG_NOT_FOCUSABLE lets the popup take focus, so the keyboard can type
                // into it. The auto-hide is cancelled so the popup stays up while the user writes.
                popupParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                windowManager.updateViewLayout(popupView, popupParams);
                handler.removeCallbacks(hidePopupTask);

                // Hands the current threadId to MarkThreadReadTask.
                MarkThreadReadTask task = new MarkThreadReadTask(this);
                task.execute(threadId);
                try {
                    // This is the same id 2419 that showNotification posts with.
                    notificationManager.cancel(2419);
                } catch (NullPointerException e) {
                    // no notification has been shown yet
                }
                break;
        }
    }

    private void hidePopup() {
        // These flags stay in popupParams and are used by the next addView. The next popup then
        // wakes the screen, is not focusable, and touches outside it pass to what is below.
        this.popupParams.flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // removeView needs the view to be attached, and popupShown records whether it is.
        this.windowManager.removeView(this.popupView);
        popupShown = false;
    }

    private void showNotification(String name, String body, String uriPhoto) {
        Bitmap photo;
        // A null URI or a failed image load both fall back to the default contact icon.
        if (uriPhoto != null) {
            try {
                photo = MediaStore.Images.Media.getBitmap(
                        getContentResolver(), Uri.parse(uriPhoto));
            } catch (IOException e) {
                photo = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_contact);
            }
        } else {
            photo = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_contact);
        }

        Notification.Builder builder = new Notification.Builder(this);
        builder.setAutoCancel(true).setContentTitle(name).setSmallIcon(R.drawable.message).setLargeIcon(photo).setContentText(body);

        Notification.BigTextStyle style = new Notification.BigTextStyle();
        style.setBigContentTitle(name);
        style.bigText(body);
        builder.setStyle(style);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("thread_id", threadId);
        // With these flags, an existing MainActivity at the top of its task is reused instead of a
        // new copy being stacked.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The extras are updated, so the notification carries the latest thread.
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intent);

        // Fetched only here, so notificationManager stays null until the first notification is
        // posted.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(2419, builder.build());
    }
    public void sendSms(final String body) {
        // Sending runs off the main thread. SendParams are built from account when the thread
        // runs, and phoneNumber is read at that time too, so a start intent arriving first changes
        // the recipient.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SendParams init = new SendParams();
                init.setMmscUrl(account.getMmscUrl());
                init.setProxy(account.getMmsProxy());
                init.setPort(account.getMmsPort());
                init.setEnabled(true);
                MessageSender transaction = new MessageSender(ServiceSms.this, init);
                MessagePayload message = new MessagePayload(body, phoneNumber);
                transaction.send(message, 0);
            }
        }).start();
    }
}
