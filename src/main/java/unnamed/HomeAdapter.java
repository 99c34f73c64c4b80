/*
 * Binds conversation summaries to home-list rows: avatar, name or address, snippet, formatted date
 * and an attachment marker. Each row also shows either an unread marker or, in delete mode, a
 * selection icon. Delete mode is adapter-wide state set through setDeleteMode, which rebinds every
 * visible row so the icons all swap at once. Avatars load from the item's photo URI through
 * Picasso, with a default contact icon when the URI is empty.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.joooonho.SelectableRoundedImageView;
import com.selnerio.iapps.imessenger.R;
import com.squareup.picasso.Picasso;
import com.selnerio.iapps.imessenger.textcustom.TextIOS;
import com.selnerio.iapps.imessenger.textcustom.TextName;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class HomeAdapter extends ArrayAdapter<MessageItem> {
    private Context context;
    /**
     * Adapter-wide flag read in getView. It starts false, so rows begin with the unread marker and
     * not the selection icon.
     */
    private boolean deleteMode;

    public HomeAdapter(Context context, int resource, ArrayList<MessageItem> items) {
        super(context, resource, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeViewHolder holder;
        // Views are looked up only on the first inflate, and recycled rows reuse the holder. Each
        // icon's visibility is set in every branch below, so no state carries over between rows.
        if (convertView == null) {
            holder = new HomeViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_fragment_home_listview, parent, false);
            holder.attachIcon = (ImageView) convertView.findViewById(R.id.imHomeAttach);
            holder.newIcon = (ImageView) convertView.findViewById(R.id.imHomeNewMessage);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.imHomeDelMessage);
            holder.avatar = (SelectableRoundedImageView) convertView.findViewById(R.id.imHomeMessage);
            holder.nameText = (TextName) convertView.findViewById(R.id.tvHomeName);
            holder.contentText = (TextIOS) convertView.findViewById(R.id.tvHomeContent);
            holder.dateText = (TextIOS) convertView.findViewById(R.id.tvHomeDate);
            convertView.setTag(holder);
        } else {
            holder = (HomeViewHolder) convertView.getTag();
        }

        MessageItem item = getItem(position);

        // An attachment of 0 hides the attach icon. INVISIBLE keeps its space, so the row layout does not
        // shift.
        if (item.getAttachment() == 0) {
            holder.attachIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.attachIcon.setVisibility(View.VISIBLE);
        }

        // In delete mode, isSelected decides which selection icon is shown. The new-message icon stays
        // INVISIBLE so the columns stay aligned.
        if (deleteMode) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.newIcon.setVisibility(View.INVISIBLE);

            if (item.isSelected()) {
                holder.deleteIcon.setImageResource(R.drawable.ic_success);
            } else {
                holder.deleteIcon.setImageResource(R.drawable.shape_del);
            }
        } else {
            holder.deleteIcon.setVisibility(View.GONE);

            // Outside delete mode, read state 0 shows the new-message icon.
            if (item.getRead() == 0) {
                holder.newIcon.setVisibility(View.VISIBLE);
            } else {
                holder.newIcon.setVisibility(View.INVISIBLE);
            }
        }

        // An empty photo URI shows the default contact icon.
        if (item.getPhotoUri().isEmpty()) {
            holder.avatar.setImageResource(R.drawable.ic_contact);
        } else {
            // Picasso parses and loads the URI asynchronously into the avatar view.
            Picasso.with(context).load(Uri.parse(item.getPhotoUri())).into(holder.avatar);
        }

        // The address is shown when the name is empty.
        if (item.getName().isEmpty()) {
            holder.nameText.setText(item.getAddress());
        } else {
            holder.nameText.setText(item.getName());
        }

        Log.d("msggggggg", "name" + item.getName());

        // Dates pass through formatDate below, so conversations from today or yesterday show as
        // words.
        holder.dateText.setText(formatDate(item.getDate()));

        // The snippet is the preview text. An empty snippet shows a fixed MMS placeholder.
        if (item.getSnippet().isEmpty()) {
            holder.contentText.setText("<This is message MMS>");
        } else {
            holder.contentText.setText(item.getSnippet());
        }
        return convertView;
    }

    // Shows "Today" or "Yesterday" for dates in the current month and year
    private String formatDate(long date) {
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        String day = dateFormat.format(date);
        String today = dateFormat.format(System.currentTimeMillis());

        // substring(2) compares "/MM/yyyy", and when the month and year match the day numbers are
        // subtracted. Today 09 with a date of 08 gives 1, shown as "Yesterday". A date of 05 gives
        // 4, so the dd/MM/yyyy string is kept.
        if (today.substring(2).equals(day.substring(2))) {
            int dayDistance = Integer.parseInt(today.substring(0, 2)) - Integer.parseInt(day.substring(0, 2));
            switch (dayDistance) {
                case 0:
                    day = "Today";
                    break;
                case 1:
                    day = "Yesterday";
                    break;
            }
        }
        return day;
    }

    /**
     * Caches the row views found on the first inflate, so recycled rows skip findViewById.
     */
    class HomeViewHolder {
        ImageView attachIcon;
        ImageView newIcon;
        ImageView deleteIcon;
        SelectableRoundedImageView avatar;
        TextName nameText;
        TextIOS contentText;
        TextIOS dateText;
    }

    /**
     * Stores the flag and calls notifyDataSetChanged, so every visible row rebinds with the
     * selection icon shown or hidden. Which rows are selected stays on each item.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        notifyDataSetChanged();
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }
}
