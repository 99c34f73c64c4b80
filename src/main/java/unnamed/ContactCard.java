/*
 * Fills the contact card's avatar, name and number views and handles its call and info buttons.
 * The call button dials the number directly. The info button opens the contacts app's create form
 * when there is no name. Otherwise it looks the number up and opens that contact's edit screen.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Toast;

import com.joooonho.SelectableRoundedImageView;
import com.selnerio.iapps.imessenger.MainActivity;
import com.selnerio.iapps.imessenger.R;
import com.squareup.picasso.Picasso;
import com.selnerio.iapps.imessenger.textcustom.TextIOS;
import com.selnerio.iapps.imessenger.textcustom.TextName;

public class ContactCard implements View.OnClickListener {

    /**
     * The same object as context, cast so that layout views can be found; a non-MainActivity
     * context throws ClassCastException.
     */
    private MainActivity activity;
    private Context context;

    private String phoneNumber, contactName, photoUri;

    public ContactCard(Context context, String phoneNumber, String contactName, String photoUri) {
        activity = (MainActivity) context;
        this.context = context;

        this.phoneNumber = phoneNumber;
        this.contactName = contactName;
        this.photoUri = photoUri;

        initViews();
    }

    private void initViews() {
        activity.findViewById(R.id.imFragmentContentCall).setOnClickListener(this);
        activity.findViewById(R.id.imFragmentContentInfo).setOnClickListener(this);

        SelectableRoundedImageView avatar = (SelectableRoundedImageView) activity.findViewById(R.id.imFragmentContact);
        // Expects a non-null photoUri; an empty one falls back to the bundled contact icon instead
        // of loading through Picasso.
        if (photoUri.isEmpty()) {
            avatar.setImageResource(R.drawable.ic_contact);
        } else {
            Picasso.with(context)
                    .load(Uri.parse(photoUri))
                    .into(avatar);
        }

        ((TextName) activity.findViewById(R.id.tvFragmentContactName)).setText(contactName);
        ((TextIOS) activity.findViewById(R.id.tvFragmentContactNumber)).setText(phoneNumber);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imFragmentContentCall:
                try {
                    // An empty number does nothing. Uri.encode escapes characters outside letters,
                    // digits and a few marks, so "+1 555" is sent as "tel:%2B1%20555".
                    if (!phoneNumber.isEmpty()) {
                        context.startActivity(new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:" + Uri.encode(phoneNumber))));
                    }
                } catch (Exception e) {
                    // ACTION_CALL needs the call permission; a SecurityException or a missing
                    // handler ends up here as a toast.
                    Toast.makeText(context, "Call fail...", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imFragmentContentInfo:
                // An empty name marks the number as unknown, so the contacts app is asked to
                // create a contact for it.
                if (contactName.isEmpty()) {
                    Intent intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT",
                            Uri.parse("tel:" + Uri.encode(phoneNumber)));
                    // FORCE_CREATE opens the create form directly instead of first searching for
                    // an existing match.
                    intent.putExtra("com.android.contacts.action.FORCE_CREATE", true);
                    // Returns to this app once the contact is saved rather than staying in the
                    // contacts app.
                    intent.putExtra("finishActivityOnSaveCompleted", true);
                    context.startActivity(intent);
                } else {
                    // PhoneLookup matches stored numbers in their different formats, so the number
                    // need not be written exactly as saved.
                    Cursor cursor = context.getContentResolver().query(
                            Uri.withAppendedPath(ContactsContract.
                                    PhoneLookup.CONTENT_FILTER_URI,
                                    Uri.encode(phoneNumber)),
                            null,
                            null,
                            null,
                            null);
                    // Only the first contact matching the number is used. With none, nothing
                    // opens.
                    if (cursor != null && cursor.moveToFirst()) {
                        long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                        String lookup = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));
                        cursor.close();

                        Intent editContactIntent = new Intent(Intent.ACTION_EDIT);
                        // A lookup URI joins the row id with the lookup key, so it still resolves
                        // if the id changes.
                        editContactIntent.setDataAndType(ContactsContract.Contacts.getLookupUri(id, lookup),
                                "vnd.android.cursor.item/contact");
                        editContactIntent.putExtra("finishActivityOnSaveCompleted", true);
                        context.startActivity(editContactIntent);
                    } else if (cursor != null) {
                        // Closes the cursor when it is empty; the match branch closes it right
                        // after reading.
                        cursor.close();
                    }
                }
                break;
        }
    }
}
