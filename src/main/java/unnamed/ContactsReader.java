/*
 * Reads every phone entry from the device contacts provider and turns each into a ContactItem of
 * display name and number. The projection fixes column 0 as the name and column 1 as the number,
 * and getContacts reads them by those indexes.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class ContactsReader {
    private Context context;
    private static final String[] PHONE_PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    public ContactsReader(Context context) {
        this.context = context;
    }

    public ArrayList<ContactItem> getContacts() {
        ArrayList<ContactItem> contacts = new ArrayList<>();
        // Null selection and sort arguments query all phone rows in the provider's default order.
        // If the query returns a null cursor, the result is an empty list.
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PHONE_PROJECTION, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // A phone row without a number gives no item.
                if (cursor.isNull(1)) {
                    continue;
                }
                // Only hyphens and spaces are removed, so "555-123 4567" becomes "5551234567"
                // while other characters such as a plus sign or parentheses stay.
                contacts.add(new ContactItem(
                        cursor.getString(0),// name
                        cursor.getString(1)// address
                                .replace("-","") //strip hyphens
                                .replace(" ","") //strip spaces
                ));
            }
            cursor.close();
        }
        return contacts;
    }
}
