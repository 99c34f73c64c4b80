/*
 * Runs the new-message screen, which has a recipient box with a filtered contact list and a
 * message list showing the chosen recipient's history. Contacts load once in the background into
 * allContacts and filteredContacts. Typing in the recipient box filters on the token after the
 * last comma and sets lookupPending. The next change to the message box, whose id ComposerTab also
 * binds, uses that flag to parse the comma-separated recipients and pass them to the activity. For
 * a single recipient it then finds the conversation thread and loads it through LoadMessagesTask,
 * whose result arrives in onMessagesLoaded.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Telephony;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.selnerio.iapps.imessenger.MainActivity;
import com.selnerio.iapps.imessenger.R;
import com.selnerio.iapps.imessenger.textcustom.EdtIOS;

import java.util.ArrayList;
import java.util.Locale;

public class NewMessageTab implements View.OnClickListener, AdapterView.OnItemClickListener, MessagesCallback {
    private MainActivity activity;
    private EdtIOS contactInput;
    /**
     * Shows filteredContacts through contactAdapter, and a header row sits at position 0.
     */
    ListView contactList;
    private ListView messageList;
    ContactAdapter contactAdapter;

    /**
     * Filled only by InitialContactLoadTask; filtering and the new-contact button copy from it.
     */
    ArrayList<ContactItem> allContacts = new ArrayList<>();
    /**
     * The adapter wraps this exact list, so every refill is done in place and followed by
     * notifyDataSetChanged.
     */
    ArrayList<ContactItem> filteredContacts = new ArrayList<>();
    private ChatAdapter messageAdapter;
    /**
     * Backs messageAdapter; addMessage appends to it and onMessagesLoaded prepends.
     */
    private ArrayList<MessageEntry> messages = new ArrayList<>();
    private Context context;
    /**
     * Set by any recipient edit and cleared by the next change to the message box, so recipients
     * are parsed once per batch of edits.
     */
    private boolean lookupPending;

    /**
     * Reads contacts off the main thread through ContactsReader and defines no onPostExecute, so
     * subclasses decide what to do with the result.
     */
    class ContactLoadTask extends AsyncTask<Void, Void, ArrayList<ContactItem>> {

        private Context context;

        @Override
        protected ArrayList<ContactItem> doInBackground(Void... params) {
            return loadContacts(params);
        }

        public ContactLoadTask(Context context) {
            this.context = context;
        }

        protected ArrayList<ContactItem> loadContacts(Void... params) {
            ContactsReader contactsReader = new ContactsReader(context);
            return contactsReader.getContacts();
        }

    }

    class InitialContactLoadTask extends ContactLoadTask {

        public InitialContactLoadTask(Context context) {
            super(context);
        }

        @Override
        protected void onPostExecute(ArrayList<ContactItem> contacts) {
            onContactsLoaded(contacts);
        }

        protected void onContactsLoaded(ArrayList<ContactItem> contacts) {
            super.onPostExecute(contacts);
            allContacts.addAll(contacts);
            filteredContacts.addAll(contacts);
            contactList.setAdapter(contactAdapter);
        }

    }

    public NewMessageTab(Context context) {
        this.context = context;
        this.activity = (MainActivity) context;
        setupViews();
    }

    private void setupViews() {
        contactInput = (EdtIOS) activity.findViewById(R.id.edtTabNewContact);
        // The box is cleared before its watcher is attached, so this clear triggers no filtering.
        contactInput.setText("");
        contactInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any recipient edit swaps the message list out for the contact list.
                if (messageList.getVisibility() == View.VISIBLE)
                    messageList.setVisibility(View.GONE);
                if (contactList.getVisibility() == View.GONE)
                    contactList.setVisibility(View.VISIBLE);

                // A leading comma guarantees that lastIndexOf finds one, so the substring is the
                // token being typed: "12,Ann" gives "Ann", and "12," gives "", which shows all
                // contacts.
                String lastContact = "," + s.toString();
                if (lastContact.lastIndexOf(",") < lastContact.length()) {
                    filterContacts(lastContact.substring(lastContact.lastIndexOf(",") + 1));
                }
                lookupPending = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        contactInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss a trailing comma is added unless one is already last, so "123"
                // becomes "123,". An empty box stays empty, because -1 equals length-1.
                if (!hasFocus) {
                    String contact = contactInput.getText().toString();
                    if (contact.lastIndexOf(",") != contact.length() - 1) {
                        contactInput.setText(contact + ",");
                    }
                }
            }
        });
        // Bound by id to the composer's text box, so typing a message, or ComposerTab clearing the
        // box after a send, runs the pending recipient parse.
        EdtIOS contactChooser = (EdtIOS) activity.findViewById(R.id.edtTabText);
        contactChooser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (contactList.getVisibility() == View.VISIBLE)
                    contactList.setVisibility(View.GONE);
                if (messageList.getVisibility() == View.GONE)
                    messageList.setVisibility(View.VISIBLE);

                if (lookupPending) {
                    lookupPending = false;
                    ArrayList<String> contacts = new ArrayList<>();
                    String msg = contactInput.getText().toString();
                    if (!msg.isEmpty()) {
                        // Split the comma-separated recipients into addresses
                        String selectedContact = "";
                        // Each pass takes the text before the first comma and then drops it,
                        // stopping once that comma is also the last, with at most 100 passes. For
                        // example, "123,Ann,456," gives "123", "Ann" and "456". The parse expects
                        // comma-terminated text, as the focus listener and onItemClick produce.
                        for (int i = 0; i < 100; i++) {
                            selectedContact = msg.substring(0, msg.indexOf(","));

                            // A number, optionally with a leading "+", is kept as it is. Any other
                            // token must equal a loaded contact's number, and that number is added;
                            // an empty token matches none.
                            if ((selectedContact.startsWith("+") && TextUtils.isDigitsOnly(selectedContact.substring(1)))
                                    || (!selectedContact.isEmpty() && TextUtils.isDigitsOnly(selectedContact))) {
                                contacts.add(selectedContact);
                            } else {
                                // Tokens are compared with filteredContacts as last filtered
                                // rather than allContacts, and every equal entry adds its number.
                                for (ContactItem contact : filteredContacts) {
                                    if (selectedContact.equals(contact.getNumber())) {
                                        contacts.add(contact.getNumber());
                                    }
                                }
                            }
                            if (msg.lastIndexOf(",") == msg.indexOf(",")) {
                                break;
                            }
                            msg = msg.substring(msg.indexOf(",") + 1);
                        }

                        // The activity gets the list even when it is empty, which replaces any
                        // earlier selection.
                        activity.setSelectedItems(contacts);

                        // The shown history is cleared: only a single recipient has a thread, and
                        // its history is loaded below.
                        messages.clear();
                        messageAdapter.notifyDataSetChanged();
                        // Only a single recipient has its thread looked up and loaded; several
                        // recipients leave the history empty and the selected id untouched.
                        if (contacts.size() == 1) {
                            // Look up the existing thread id of a single recipient
                            long threadId = 0;
                            // The thread whose one recipient is this address. 0 means no match,
                            // and the activity then gets -1.
                            Cursor cursor = context.getContentResolver().query(Uri.parse("content://mms-sms/conversations?simple=true"),
                                    new String[]{"_id"},
                                    "recipient_ids = (SELECT _id FROM canonical_addresses WHERE address = ?)",
                                    new String[]{contacts.get(0)},
                                    null);
                            if (cursor != null) {
                                if (cursor.getCount() != 0) {
                                    // Only the first matching row is read.
                                    cursor.moveToNext();
                                    threadId = cursor.getLong(cursor.getColumnIndex("_id"));
                                }
                                cursor.close();
                            }

                            if (threadId != 0) {
                                // Loads the thread with this tab as callback; the result lands in
                                // onMessagesLoaded and fills the list cleared above.
                                new LoadMessagesTask(context, NewMessageTab.this)
                                        .execute(threadId);
                                activity.setSelectedId(threadId);
                            } else {
                                activity.setSelectedId(-1);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ImageView mIconNew = (ImageView) activity.findViewById(R.id.imTabNewContact);
        mIconNew.setOnClickListener(this);
        contactList = (ListView) activity.findViewById(R.id.listViewContact);
        contactList.setVisibility(View.GONE);
        messageList = (ListView) activity.findViewById(R.id.listViewMessage);
        contactList.setOnItemClickListener(this);
        // Headers are added only when contactList has none, so both lists get one header each;
        // this shifts contact positions by one in onItemClick.
        if (contactList.getHeaderViewsCount() == 0) {
            View headerView = LayoutInflater.from(context).inflate(R.layout.header_list_view_new, null);
            contactList.addHeaderView(headerView);
            messageList.addHeaderView(LayoutInflater.from(context).inflate(R.layout.header_list_view_new, null));
        }

        // Wraps filteredContacts itself, so filtering in place updates what the list shows.
        contactAdapter = new ContactAdapter(context, R.layout.item_contact,
                filteredContacts);
        new InitialContactLoadTask(context).execute();

        messageAdapter = new ChatAdapter(context, R.layout.item_list_content, messages);
        messageList.setAdapter(messageAdapter);
        messageList.setDividerHeight(0);
    }

    /**
     * Inbox entries and pending outgoing entries are appended. Any other outgoing entry is applied
     * as a status update to the last entry, which needs a non-empty list. The list then scrolls to
     * its end.
     */
    public void addMessage(MessageEntry message) {
        if (message.getType() == Telephony.Sms.MESSAGE_TYPE_INBOX) {
            messages.add(message);
        } else {
            if (message.getStatus() == Telephony.Sms.STATUS_PENDING) {
                messages.add(message);
            } else {
                messages.get(messages.size() - 1).setStatus(message.getStatus());
            }
        }
        messageAdapter.notifyDataSetChanged();
        messageList.setSelection(messages.size() - 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Restores the full contact list and shows it in place of the messages.
            case R.id.imTabNewContact:
                filteredContacts.clear();
                filteredContacts.addAll(allContacts);
                contactAdapter.notifyDataSetChanged();

                messageList.setVisibility(View.GONE);
                contactList.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Matches are case-insensitive substrings of the name or the number in the default locale, so
     * "an" matches both "Ann" and "Dan"; empty text shows everyone.
     */
    private void filterContacts(final String s) {
        String text = s.toLowerCase(Locale.getDefault());
        filteredContacts.clear();
        if (text.length() == 0) {
            filteredContacts.addAll(allContacts);
        } else {
            for (ContactItem item : allContacts) {
                if (item.getName().toLowerCase(Locale.getDefault()).contains(text)
                        || item.getNumber().toLowerCase(Locale.getDefault()).contains(text)) {
                    filteredContacts.add(item);
                }
            }
        }
        contactAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, so row i maps to filteredContacts[i-1].
        if (position > 0) {
            String lastIndex = contactInput.getText().toString();
            // When a comma appears after the first character, the token after the last comma is
            // replaced by the chosen number and a comma, so "123,An" becomes "123,<number>,".
            // Otherwise the whole box is replaced. The cursor moves to the end either way.
            if (lastIndex.lastIndexOf(",") > 0) {
                contactInput.setText(lastIndex.substring(0, lastIndex.lastIndexOf(",")) + "," + filteredContacts.get(position - 1).getNumber() + ",");
                contactInput.setSelection(contactInput.length());
            } else {
                contactInput.setText(filteredContacts.get(position - 1).getNumber() + ",");
                contactInput.setSelection(contactInput.length());
            }
        }
    }

    @Override
    public void onMessagesLoaded(ArrayList<MessageEntry> messages) {
        // The loaded history goes before any entries added since the clear, and the list then
        // scrolls to its last item.
        this.messages.addAll(0, messages);
        messageAdapter.notifyDataSetChanged();
        messageList.setSelection(this.messages.size() - 1);
    }
}
