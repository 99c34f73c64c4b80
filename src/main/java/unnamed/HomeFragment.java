/*
 * Runs the home screen, which lists one summary row per SMS thread with paging, search, swipe and
 * batch deletion, and a first-run privacy dialog. Three lists share MessageItem objects.
 * allMessages holds every loaded summary, visibleMessages backs the adapter and holds the current
 * search result, and pendingMessages carries a newly loaded page to the UI thread. A PageLoadTask
 * started in the constructor delivers pages of 20 to onPageLoaded, and loadMore asks for the next
 * page until onNoMoreMessages. replaceMessage and applyUpdate keep both lists in step when a
 * thread is opened, changed or emptied elsewhere.
 */
package unnamed;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.selnerio.iapps.imessenger.MainActivity;
import com.selnerio.iapps.imessenger.R;
import com.selnerio.iapps.imessenger.textcustom.TextIOS;

import java.util.ArrayList;
import java.util.Locale;

public class HomeFragment implements View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreListener, PagingCallback {

    private RelativeLayout searchCancelBar;

    private HomeAdapter adapter;
    private TextView editButton;
    private Context context;
    private MainActivity activity;
    private TabNavigator tabCallback;
    private ContactActionListener navigator;
    private SharedPreferences preferences;
    /**
     * Thread of the row last opened from this list. replaceMessage finds the row to update by it.
     */
    private long clickedThreadId;
    final Dialog privacyDialog;
    /**
     * Every loaded summary in load order, unfiltered. Each search rebuilds visibleMessages from
     * it.
     */
    private ArrayList<MessageItem> allMessages = new ArrayList<>();
    /**
     * A loaded page waits here until the UI thread moves it into visibleMessages.
     */
    private ArrayList<MessageItem> pendingMessages = new ArrayList<>();
    /**
     * The adapter's list: the search result, or every loaded row when the query is empty. Its
     * index is the list position minus one, because of the header.
     */
    private ArrayList<MessageItem> visibleMessages = new ArrayList<>();

    private PageLoadTask loadTask;
    /**
     * Set once the loader reports no more threads. loadMore then stops asking.
     */
    private boolean listEnded;
    /**
     * True from a page's arrival until the next request, so loadMore does not start a second load
     * while one is running.
     */
    private boolean pendingLoad;

    private TextIOS privacyText, linkText;

    public HomeFragment(Context context,
                        TabNavigator tabCallback,
                        ContactActionListener navigator) {
        activity = (MainActivity) context;
        this.context = context;
        // Created once here and filled by showPrivacyDialog.
        privacyDialog = new Dialog(context);
        this.navigator = navigator;
        this.tabCallback = tabCallback;

        // The first page, 0 to 20, is requested before setupViews builds the adapter that will
        // show it.
        loadTask = new PageLoadTask(context, this);
        loadTask.execute(0, 20);

        setupViews();
    }

    private void setupViews() {
        preferences = activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("activity_run", true);
        editor.apply();

        SharedPreferences prefs = activity.getSharedPreferences("private preference", Context.MODE_PRIVATE);

        // The dialog appears on each start until its checkbox has been ticked once.
        if (prefs.getBoolean("CheckboxData", false) == false) {
            showPrivacyDialog();
        }
        // click new sms
        (activity.findViewById(R.id.imTabNewSms)).setOnClickListener(this);
        // click sync button
        activity.findViewById(R.id.imSync).setOnClickListener(this);
        // click setting
        activity.findViewById(R.id.imTabSetting).setOnClickListener(this);

        // custom listview
        final SwipeMenuListView swipeMenuListView = (SwipeMenuListView) activity.findViewById(R.id.lvFragmentHome);

        // click edit
        editButton = (TextView) activity.findViewById(R.id.tvTabEdit);
        editButton.setOnClickListener(this);

        searchCancelBar = (RelativeLayout) activity.findViewById(R.id.rlHomeCancel);

        activity.findViewById(R.id.tvHomeDel).setOnClickListener(this);
        activity.findViewById(R.id.tvHomeAll).setOnClickListener(this);

        // add header
        View header = LayoutInflater.from(context).inflate(R.layout.header_view, null);
        // The search box lives in this header, so list positions are one more than adapter indices
        // throughout. The header is no thread, so tapping around the box opens nothing.
        swipeMenuListView.addHeaderView(header, null, false);

        // The adapter shows visibleMessages, so searches and deletes change that list and then
        // notify.
        adapter = new HomeAdapter(context, R.layout.item_fragment_home_listview, visibleMessages);
        swipeMenuListView.setAdapter(adapter);
        swipeMenuListView.setOnItemClickListener(this);

        // One red Delete item per row, as wide as the height_tab dimension. Its index 0 is the
        // case handled below.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem deleteItem = new SwipeMenuItem(context.getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(229, 57, 53)));
                deleteItem.setWidth((int) context.getResources().getDimension(R.dimen.height_tab));
                deleteItem.setTitle("Delete");
                deleteItem.setTitleSize(13);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);

            }
        };

        swipeMenuListView.setMenuCreator(creator);
        swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // check messages need delete
                        ArrayList<Long> ids = new ArrayList<>();
                        // The menu position is used directly as an index into visibleMessages.
                        long id = visibleMessages.get(position).getThreadId();
                        ids.add(id);

                        // Only the first allMessages entry of that thread is removed, then the
                        // visible row goes and the delete task starts. The early return skips the
                        // fallback below, which runs only when no loaded entry has that thread.
                        for (int i = 0; i < allMessages.size(); i++) {
                            if (allMessages.get(i).getThreadId() == id) {
                                allMessages.remove(i);
                                visibleMessages.remove(position);
                                adapter.notifyDataSetChanged();
                                // delete.
                                new DeleteThreadsTask(context).execute(ids);
                                return false;
                            }
                        }

                        visibleMessages.remove(position);
                        adapter.notifyDataSetChanged();
                        // delete.
                        new DeleteThreadsTask(context).execute(ids);
                        break;

                }

                return false;
            }
        });

        ListSwipeListener listener = new ListSwipeListener(context, swipeMenuListView, this);
        swipeMenuListView.setOnTouchListener(listener);
        swipeMenuListView.setOnScrollListener(listener);

        // edit search key
        ((EditText) header.findViewById(R.id.edtFragmentHomeSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching is case-insensitive in the default locale and checks address, name and
                // snippet. An empty query restores every loaded item, and results keep
                // allMessages order.
                String toFind = s.toString().toLowerCase(Locale.getDefault());
                visibleMessages.clear();
                if (toFind.length() == 0) {
                    visibleMessages.addAll(allMessages);
                } else {
                    // Example: typing Ann gives ann, which matches a row named Joanne, since
                    // contains checks substrings.
                    for (MessageItem message : allMessages) {
                        if (message.getAddress().toLowerCase(Locale.getDefault()).contains(toFind) ||
                                message.getName().toLowerCase(Locale.getDefault()).contains(toFind) ||
                                message.getSnippet().toLowerCase(Locale.getDefault()).contains(toFind)) {
                            Log.d("msg", "search" + message.getName().toLowerCase(Locale.getDefault()).contains(toFind));
                            visibleMessages.add(message);
                        }

                    }
                }
                adapter.notifyDataSetChanged();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void showPrivacyDialog() {
        // The transparent window background leaves only the layout's own shape visible.
        privacyDialog.setContentView(R.layout.privacy_policy_dailog);
        privacyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        privacyDialog.setTitle("Custom Dialog");
        final CheckBox checkBox = (CheckBox) privacyDialog.findViewById(R.id.chk);
        SharedPreferences prefs = activity.getSharedPreferences("private preference", Context.MODE_PRIVATE);
        if (prefs.getBoolean("CheckboxData", false) == true) {
            checkBox.setChecked(true);
        }

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ticking stores true with commit, which writes at once, so the next start skips
                // the dialog. The handler sets the box back to checked, so it cannot be unticked
                // here.
                privacyAccepted = true;
                checkBox.setChecked(true);
                checkBox.setClickable(true);

                SharedPreferences prefs = context.getSharedPreferences("private preference", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("CheckboxData", true);
                editor.commit();
            }
        });

        TextView btncancel = (TextView) privacyDialog.findViewById(R.id.btneapp);
        TextView btnConti = (TextView) privacyDialog.findViewById(R.id.btnConti);
        privacyText = (TextIOS) privacyDialog.findViewById(R.id.ptv);

        linkText = (TextIOS) privacyDialog.findViewById(R.id.linktxt);
        linkText.setText(Html.fromHtml("<u>Privacy Policy</u>"));
        linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the policy page in whichever app handles the view intent.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://policy.example/privacy-policy.html"));
                activity.startActivity(intent);
            }
        });
        btnConti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continue only closes the dialog. Without the tick, the dialog shows again on the
                // next start.
                privacyDialog.dismiss();

            }
        });

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining finishes the activity.
                activity.finish();
                privacyDialog.dismiss();
            }
        });

        privacyDialog.show();

    }

    @Override
    public void onPageLoaded(ArrayList<MessageItem> chat) {
        //remove null item
        try {
            // Drops one trailing null entry. The empty catch also covers an empty page, where
            // get(-1) throws.
            if (chat.get(chat.size() - 1) == null) {
                chat.remove(chat.size() - 1);
            }
        } catch (Exception e) {
        }

        // allMessages grows at once, so the next page offset counts these rows. The adapter's list
        // changes only inside the runnable.
        this.allMessages.addAll(chat);
        this.pendingMessages.addAll(chat);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page passes through pendingMessages in one step on the UI thread, which then
                // empties it for the next page.
                visibleMessages.addAll(pendingMessages);
                pendingMessages.clear();
                adapter.notifyDataSetChanged();
            }
        });

        // Allows the next loadMore call to request a page.
        pendingLoad = true;
    }

    @Override
    public void onNoMoreMessages() {
        listEnded = true;
    }

    @Override
    public void loadMore() {
        if (pendingLoad && !listEnded) {
            pendingLoad = false;
            loadTask = null;
            loadTask = new PageLoadTask(context, this);
            // The next page starts at the number of rows already loaded. Example: after the first
            // 20 rows, this requests 20 to 40.
            loadTask.execute(allMessages.size(), allMessages.size() + 20);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imTabNewSms:
                tabCallback.showNewSms();
                navigator.openNewMessage();
                hideKeyboard();
                break;
            case R.id.imTabSetting:
                tabCallback.showSetting();
                hideKeyboard();
                break;
            case R.id.imSync:
                // The sync button opens a rating dialog. Rate stores rate as true before opening
                // the store page.
                final Dialog rateDialog = new Dialog(context);
                rateDialog.setContentView(R.layout.rate_dailog);
                rateDialog.setTitle("Custom Dialog");
                TextView btnRate = (TextView) rateDialog.findViewById(R.id.btnRate);
                TextView btnLater = (TextView) rateDialog.findViewById(R.id.btnCancel);
                btnLater.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rateDialog.dismiss();
                    }
                });

                btnRate.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("rate", true);
                        editor.apply();
                        openMarketPage();
                        rateDialog.dismiss();
                    }
                });

                rateDialog.show();
                break;
            case R.id.tvTabEdit:
                // In delete mode, isSelected is the row's selection mark. Leaving the mode
                // clears every mark.
                if (adapter.isDeleteMode()) {

                    adapter.setDeleteMode(false);
                    editButton.setText("Edit");
                    searchCancelBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_fade_out));
                    searchCancelBar.setVisibility(View.GONE);
                    for (int i = 0; i < visibleMessages.size(); i++) {
                        if (visibleMessages.get(i).isSelected()) {
                            visibleMessages.get(i).setSelected(false);
                        }
                    }
                } else {
                    adapter.setDeleteMode(true);
                    editButton.setText("Cancel");
                    searchCancelBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_fade_in));
                    searchCancelBar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tvHomeDel:

                editButton.setText("Edit");
                searchCancelBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_fade_out));
                searchCancelBar.setVisibility(View.GONE);
                adapter.setDeleteMode(false);
                ArrayList<Long> ids = new ArrayList<>();

                // Walks backwards, so removing a row does not shift the rows still to be checked.
                for (int i = visibleMessages.size() - 1; i >= 0; i--) {
                    if (visibleMessages.get(i).isSelected()) {
                        ids.add(visibleMessages.get(i).getThreadId());
                        visibleMessages.remove(i);

                    }

                }

                for (long id : ids) {
                    // i advances only when nothing was removed, so every entry of each deleted
                    // thread is dropped, adjacent ones included.
                    for (int i = 0; i < allMessages.size(); ) {
                        if (allMessages.get(i).getThreadId() == id) {
                            allMessages.remove(i);
                        } else {
                            i++;
                        }
                    }
                }

                adapter.notifyDataSetChanged();
                // The stored threads are deleted in the background after the lists have already
                // changed.
                new DeleteThreadsTask(context).execute(ids);

                break;
            case R.id.tvHomeAll:

                // Marks only the rows the current search shows.
                for (int i = 0; i < visibleMessages.size(); i++) {
                    visibleMessages.get(i).setSelected(true);
                }

                adapter.notifyDataSetChanged();
                break;

            default:
                // Any other clicked view acts as back, and exceptions from it are dropped.
                try {
                    activity.onBackPressed();
                } catch (Exception e) {
                }
        }
    }

    private void openMarketPage() {

        try {
            // The store link is built from this app's package name. If no app handles the market
            // scheme, the exception is only printed.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the opened thread's row with the new summary, or drops it when given null. The row
     * is looked up by its thread in each list, since a search or an update may have moved it.
     */
    public void replaceMessage(MessageItem selectedItem) {
        // Removing and re-adding at the same index keeps the row's place in both lists.
        int allIndex = indexOfThread(allMessages, clickedThreadId);
        int visibleIndex = indexOfThread(visibleMessages, clickedThreadId);

        allMessages.remove(allIndex);
        visibleMessages.remove(visibleIndex);
        Log.d("msggggg", "updatelist" + selectedItem);

        if (selectedItem != null) {
            allMessages.add(allIndex, selectedItem);
            visibleMessages.add(visibleIndex, selectedItem);
        }

        adapter.notifyDataSetChanged();
    }

    private static int indexOfThread(ArrayList<MessageItem> messages, long threadId) {
        // Returns the first row with that thread, or -1.
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getThreadId() == threadId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // While the delete bar shows, a tap toggles the row's mark instead of opening it.
        if (searchCancelBar.getVisibility() != View.VISIBLE) {
            tabCallback.showContent();
            // Kept so that a later replaceMessage can find this row even after a search has moved
            // it.
            clickedThreadId = adapter.getItem(position - 1).getThreadId();

            // Passes true as the last argument, where the thread screen's info button passes
            // false.
            navigator.openContact(adapter.getItem(position - 1).getAddress(), adapter.getItem(position - 1).getPhotoUri(), adapter.getItem(position - 1).getName(), adapter.getItem(position - 1).getThreadId(), true);

            // Read state 1 goes on the tapped row and on the first allMessages entry of that thread. The
            // thread is then marked read in the background.
            adapter.getItem(position - 1).setRead(1);
            for (MessageItem message : allMessages) {
                if (message.getThreadId() == adapter.getItem(position - 1).getThreadId()) {
                    message.setRead(1);
                    break;
                }
            }

            new MarkThreadReadTask(context).execute(adapter.getItem(position - 1).getThreadId());

            adapter.notifyDataSetChanged();

            hideKeyboard();

        } else {

            // Flips the row's mark, and the redraw shows the new state.
            if (visibleMessages.get(position - 1).isSelected()) {
                visibleMessages.get(position - 1).setSelected(false);
            } else {
                visibleMessages.get(position - 1).setSelected(true);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * An existing thread moves to the top with the new snippet, date and read state. Otherwise a
     * new row is inserted at the top, with attachment 1 if the record has a non-empty MIME type. Both
     * lists change alike, so a later search keeps the row. Thread ids of 0 or less only clear the
     * edit button text.
     */
    public void applyUpdate(ContactRecord selectedItem) {
        // The edit button text is cleared on every update, whatever the thread id.
        editButton.setText("");

        long threadId = selectedItem.getThreadId();
        if (threadId > 0) {
            boolean add = true;
            MessageItem selectedMessage = null;
            for (MessageItem message : allMessages) {
                // The new item keeps the row's address, name, photo, attachment flag and
                // selection. It takes body, date and read state from the update.
                if (threadId == message.getThreadId()) {
                    selectedMessage = new MessageItem(message.getAddress(),
                            selectedItem.getBody(),
                            message.getName(),
                            message.getPhotoUri(),
                            selectedItem.getDate(),
                            selectedItem.getRead(),
                            threadId,
                            message.getAttachment(),
                            message.isSelected()
                    );
                    // remove(Object) drops the old item from each list wherever it sits, and the
                    // new one goes to index 0 of both.
                    visibleMessages.remove(message);
                    visibleMessages.add(0, selectedMessage);
                    allMessages.remove(message);
                    allMessages.add(0, selectedMessage);
                    add = false;
                    // Leaving the loop right after changing allMessages avoids a
                    // ConcurrentModificationException from the for-each iterator.
                    break;
                }
            }

            if (add) {
                int attachment = 0;
                // Example: a record with any non-empty MIME type gets attachment 1, and an empty
                // one keeps 0. The MIME type must be non-null.
                if (!selectedItem.getMimeType().isEmpty()) {
                    attachment = 1;
                }
                selectedMessage = new MessageItem(selectedItem.getAddress(),
                        selectedItem.getBody(),
                        selectedItem.getName(),
                        selectedItem.getPhotoUri(),
                        selectedItem.getDate(),
                        selectedItem.getRead(),
                        selectedItem.getThreadId(),
                        attachment,
                        false);
                visibleMessages.add(0, selectedMessage);
                allMessages.add(0, selectedMessage);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The edit button's window token is used, since the keyboard belongs to the whole window.
        imm.hideSoftInputFromWindow(editButton.getWindowToken(), 0);
    }

    boolean privacyAccepted = false;

    MessageItem placeholder = new MessageItem();

}
