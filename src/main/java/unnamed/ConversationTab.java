/*
 * Drives one open SMS thread screen. It fills the shared header with the contact's photo and
 * title, binds a list of message entries, and handles copy, delete and a drag that slides dates
 * into view. Messages arrive two ways. A LoadMessagesTask, started after the fragment animation,
 * hands the stored history to onMessagesLoaded, while addMessage appends or confirms live ones. A
 * long press positions a copy/delete popup at the touch point last recorded by onTouch and stores
 * the selected index, id and text that onClick then acts on. cancelLoading stops the delayed or
 * running load.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.selnerio.iapps.imessenger.MainActivity;
import com.selnerio.iapps.imessenger.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ConversationTab implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemLongClickListener, MessagesCallback {
    private MainActivity activity;
    private Context context;

    private ListView listView;
    private ChatAdapter adapter;

    private SelectionListener chatCallback;
    private ContactActionListener navigator;
    private TabNavigator tabCallback;

    /**
     * Backing list given to the adapter. Code here only changes it in place and then calls
     * notifyDataSetChanged. An index in it is the list position minus one, because of the header.
     */
    private ArrayList<MessageEntry> messages;

    private String name;
    private String address;
    private long threadId;
    private String photoUri;

    private LinearLayout copyLayout;

    private String selectedText;

    /**
     * Last touch point on the copy overlay view, in that view's own coordinates. onItemLongClick
     * places the popup from it.
     */
    private int touchX;
    private int touchY;
    /**
     * Raw screen X at the start of a drag on the touch view. ACTION_MOVE measures the date slide
     * from it.
     */
    private int touchDownX;
    /**
     * Adapter index and stored id of the long-pressed message, used by the delete action.
     */
    private int selectedPosition;
    private long selectedMessageId;


    private LoadMessagesTask loadTask;
    private Handler handler;

    public ConversationTab(Context context,
                           TabNavigator tabCallback,
                           String address,
                           String photoUri,
                           String name,
                           long threadId,
                           SelectionListener chatCallback,
                           ContactActionListener navigator) {
        this.context = context;
        // The context must be the MainActivity, since every view here is looked up in its layout.
        activity = ((MainActivity) context);

        this.chatCallback = chatCallback;
        this.navigator = navigator;

        this.tabCallback = tabCallback;
        this.name = name;
        this.address = address;
        this.photoUri = photoUri;
        this.threadId = threadId;

        // Passes this thread's address to the activity before any view is bound.
        activity.replaceSelectedItem(address);

        setupViews();
    }

    private void setupViews() {
        messages = new ArrayList<>();

        // The adapter is given this same list object, so the list must never be replaced, only
        // mutated.
        adapter = new ChatAdapter(context, R.layout.item_list_content, messages);

        //prevent lag fragment transition
        handler = new Handler();
        // The load waits as long as the fragment animation lasts. Its result comes back through
        // onMessagesLoaded because this object is passed as the callback. cancelLoading removes
        // this runnable if it has not run yet.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadTask = new LoadMessagesTask(context, ConversationTab.this);
                loadTask.execute(threadId);
            }
        }, context.getResources().getInteger(R.integer.anim_duration_fragment));

        // load contact image
        SelectableRoundedImageView ripple = ((SelectableRoundedImageView) activity.findViewById(R.id.imTabContent));

        // photoUri must be non-null. An empty string falls back to the default contact icon.
        if (photoUri.isEmpty()) {
            ripple.setImageResource(R.drawable.ic_contact);
        } else {
            Picasso.with(context)
                    .load(Uri.parse(photoUri))
                    .into(ripple);
        }

        // load display name(company)
        TextView tvTitle = (TextView) activity.findViewById(R.id.tvTabContent);

        // A non-empty name takes precedence over the address.
        if (name.isEmpty()) {
            tvTitle.setText(address);
        } else {
            tvTitle.setText(name);
        }

        // click info
        activity.findViewById(R.id.imTabContentInfo).setOnClickListener(this);

        // listview
        listView = ((ListView) activity.findViewById(R.id.lvContent));
        listView.setAdapter(adapter);

        // add header
        if (listView.getHeaderViewsCount() == 0) {
            // The count check keeps a second header from being added when a later thread screen
            // binds the same list view from the activity.
            View header = LayoutInflater.from(context).inflate(R.layout.header_list_view_content, null);
            // The header is no message, so it takes no taps or long presses.
            listView.addHeaderView(header, null, false);
        }

        listView.setDividerHeight(0);

        // No listener is passed as the third argument here, where the home list passes itself.
        ListSwipeListener listener = new ListSwipeListener(context, listView, null);
        listView.setOnTouchListener(listener);
        listView.setOnScrollListener(listener);

        listView.setAdapter(adapter);

        // The list is still empty here, so this passes -1; the real scroll comes after loading.
        listView.setSelection(messages.size() - 1);

        listView.setOnItemLongClickListener(this);

        // Both overlay views report to onTouch, which tells them apart by id.
        activity.findViewById(R.id.viewTouchContent).setOnTouchListener(this);
        activity.findViewById(R.id.viewGoneLayoutCopyContent).setOnTouchListener(this);

        copyLayout = ((LinearLayout) activity.findViewById(R.id.llCopyDelContent));

        activity.findViewById(R.id.tvCopyContent).setOnClickListener(this);
        activity.findViewById(R.id.tvDelContent).setOnClickListener(this);
    }

    @Override
    public void onMessagesLoaded(ArrayList<MessageEntry> messages) {
        // Inserting at index 0 puts the loaded history ahead of any message that addMessage
        // appended while the load ran.
        this.messages.addAll(0, messages);
        adapter.notifyDataSetChanged();
        listView.setSelection(this.messages.size() - 1);
    }

    public void addMessage(MessageEntry message) {
        // Type 1 always appends. For any other type, a status of 32 appends and every other status
        // replaces the last entry with the confirmed one, which holds the stored message's id.
        // Those updates need a non-empty list and assume the last entry is the one being updated.
        if (message.getType() == Telephony.Sms.MESSAGE_TYPE_INBOX) {
            messages.add(message);
        } else {
            if (message.getStatus() == Telephony.Sms.STATUS_PENDING) {
                messages.add(message);
            } else {
                messages.set(messages.size() - 1, message);
            }
        }
        adapter.notifyDataSetChanged();
        listView.setSelection(messages.size() - 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imTabContentInfo:
                tabCallback.showContact();
                navigator.openContact(address, photoUri, name, threadId, false);
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The list view's window token is used to close the keyboard opened elsewhere in
                // the same window.
                imm.hideSoftInputFromWindow(listView.getWindowToken(), 0);
                break;

            case R.id.tvCopyContent:
                // copy text selected
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // selectedText comes from the last long press in onItemLongClick.
                ClipData clip = ClipData.newPlainText("copied", selectedText);
                clipboard.setPrimaryClip(clip);
                copyLayout.setVisibility(View.GONE);
                break;

            case R.id.tvDelContent: // delete sms
                // Passes the stored id to the activity's deleteMessage, then drops the same row
                // locally by its adapter index.
                activity.deleteMessage(selectedMessageId);
                copyLayout.setVisibility(View.GONE);
                messages.remove(selectedPosition);
                adapter.notifyDataSetChanged();
                // An emptied thread reports null to the selection listener and leaves the screen.
                if (messages.size() == 0) {
                    chatCallback.onSelected(null);
                    activity.onBackPressed();
                } else {
                    // Only deleting the newest message changes the summary. Example: with 3
                    // messages, deleting index 2 leaves size 2, which equals selectedPosition, so
                    // a summary is rebuilt from index 1 with read 1, attachment 0 and not
                    // selected. Deleting index 0 or 1 reports nothing.
                    if (selectedPosition == messages.size()) {
                        int lastIndex = messages.size() - 1;
                        chatCallback.onSelected(new MessageItem(address,
                                messages.get(lastIndex).getBody(),
                                name,
                                photoUri,
                                messages.get(lastIndex).getDate(),
                                1,
                                threadId,
                                0,
                                false));
                    }
                }

                break;
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.viewGoneLayoutCopyContent:
                // A touch while the popup shows only hides it. Otherwise the point is kept for the
                // next long press. Returning false leaves the event unconsumed here.
                if (copyLayout.getVisibility() == View.VISIBLE) {
                    copyLayout.setVisibility(View.GONE);
                } else {
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                }
                return false;
            case R.id.viewTouchContent:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Half the leftward drag since ACTION_DOWN; a drag to the right gives a
                        // negative offset and is ignored. Example: down at raw X 500 and a move to
                        // 440 give 30, which is applied only if 30 is at most the text_date_move
                        // dimension.
                        int offset = ((int) ((touchDownX - event.getRawX()) / 2));
                        if (offset <= context.getResources().getDimension(R.dimen.text_date_move) && offset > 0) {
                            for (MessageEntry entry : messages) {
                                // Every entry gets the same offset. ACTION_UP
                                // puts all of them back to 0.
                                entry.setDateOffset(offset);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = (int) event.getRawX();
                        break;
                    case MotionEvent.ACTION_UP:

                        for (MessageEntry entry : messages) {
                            entry.setDateOffset(0);
                        }
                        adapter.notifyDataSetChanged();
                }

                // Every event on this view is consumed, so it keeps getting the MOVE and UP that
                // follow its DOWN.
                return true;
        }

        return false;

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // The popup goes up and to the left of the touch, by its own width and height, and is then
        // clamped to the screen.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) copyLayout.getLayoutParams();

        int x = (int) (touchX - context.getResources().getDimension(R.dimen.width_layout_copy));

        int y = (int) (touchY - context.getResources().getDimension(R.dimen.height_layout_copy));

        // x is kept between 0 and the screen width minus twice the popup width. Example: popup
        // width 100 px on a 1080 px screen; a touch at 1050 gives 950, cut to 880, and a touch at
        // 50 gives -50, raised to 0. y is only kept from going negative.
        if (x < 0) {
            x = 0;
        } else if (x > context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimension(R.dimen.width_layout_copy) * 2) {
            x = (int) (context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimension(R.dimen.width_layout_copy) * 2);
        }

        if (y < 0) y = 0;

        lp.setMargins(x, y, 0, 0);
        copyLayout.setLayoutParams(lp);

        copyLayout.setVisibility(View.VISIBLE);

        // position counts the header, so position - 1 is the adapter index, used here and by the
        // delete action.
        selectedText = adapter.getItem(position - 1).getBody();
        selectedMessageId = adapter.getItem(position - 1).getId();
        // mark which message selected
        selectedPosition = (position - 1);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    public void cancelLoading() {
        // A load that has not started yet is dropped. A running one is only asked to stop.
        handler.removeCallbacksAndMessages(null);
        if (loadTask != null) {
            loadTask.setStopRequested(true);
        }
    }
}
