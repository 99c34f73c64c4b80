/*
 * Fills each contact row with a name and a number and reuses recycled row views. getView inflates
 * item_contact only when no row is offered for reuse. It then stores the two text views in a
 * holder kept as the row's tag, and later binds read them back from that tag, so only setText
 * runs.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selnerio.iapps.imessenger.R;
import com.selnerio.iapps.imessenger.textcustom.TextIOS;
import com.selnerio.iapps.imessenger.textcustom.TextName;

import java.util.List;

public class ContactAdapter extends ArrayAdapter<ContactItem> {
    private LayoutInflater inflater;

    public ContactAdapter(Context context, int resource, List<ContactItem> objects) {
        super(context, resource, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        ContactItem contactItem = getItem(position);

        // A recycled row already carries its holder in the tag, so findViewById runs once per
        // inflated row rather than on every bind.
        if (convertView == null){
            holder = new ContactViewHolder();
            convertView = inflater.inflate(R.layout.item_contact, parent, false);
            holder.nameView = (TextName) convertView.findViewById(R.id.tvItemContact);
            holder.numberView = (TextIOS) convertView.findViewById(R.id.tvItemNumber);
            convertView.setTag(holder);
        }else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        //set name and number for item
        holder.nameView.setText(contactItem.getName());
        holder.numberView.setText(contactItem.getNumber());
        return convertView;
    }

    /**
     * Holds the row's two text views so a reused row skips the lookups.
     */
    class ContactViewHolder {
        TextName nameView;
        TextIOS numberView;
    }
}
