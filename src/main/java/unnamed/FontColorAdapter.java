/*
 * Lists selectable colors as rows with an oval swatch and two tappable areas. One area is for the
 * sent ("me") text color and one for the received ("you") text color, and each has its own check
 * mark. The adapter is the click listener for both areas. It reads the row position stored in the
 * tapped view's tag and passes it to the FontColorListener with a flag for which side was tapped.
 * Check state comes from each ListItemState.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selnerio.iapps.imessenger.R;

import java.util.ArrayList;

public class FontColorAdapter extends ArrayAdapter<ListItemState> implements View.OnClickListener {
    private Context context;
    private FontColorListener listener;

    public FontColorAdapter(Context context, int resource, ArrayList<ListItemState> items, FontColorListener listener) {
        super(context, resource, items);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemState item = getItem(position);
        FontColorViewHolder holder;
        if (convertView == null) {
            holder = new FontColorViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_font_color, parent, false);
            holder.colorImage = (ImageView) convertView.findViewById(R.id.imFontcolor);
            holder.meCheck = (ImageView) convertView.findViewById(R.id.imChooseFontColorMe);
            holder.youCheck = (ImageView) convertView.findViewById(R.id.imChooseFontColorYou);
            holder.meLayout = (RelativeLayout) convertView.findViewById(R.id.rlItemFontColorMe);
            holder.youLayout = (RelativeLayout) convertView.findViewById(R.id.rlItemFontColorYou);
            // Listeners are attached once per inflated row. The position they report comes from
            // the tag, which is refreshed on every bind below.
            holder.youLayout.setOnClickListener(this);
            holder.meLayout.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (FontColorViewHolder) convertView.getTag();
        }
        // The "me" and "you" check marks are independent, so a color can be checked on both
        // sides.
        if (item.isMeChecked()) {
            holder.meCheck.setVisibility(View.VISIBLE);
        } else {
            holder.meCheck.setVisibility(View.GONE);
        }
        if (item.isYouChecked()) {
            holder.youCheck.setVisibility(View.VISIBLE);
        } else {
            holder.youCheck.setVisibility(View.GONE);
        }
        // Set on every bind because recycled rows move to new positions, and onClick casts this
        // tag back to an Integer.
        holder.youLayout.setTag(position);
        holder.meLayout.setTag(position);
        GradientDrawable shape = new GradientDrawable();
        // The item's color is a color resource id, resolved here. Each bind builds a new oval
        // drawable with equal sides from R.dimen.size.
        shape.setColor(context.getResources().getColor(item.getColor()));
        shape.setShape(GradientDrawable.OVAL);
        shape.setSize((int) context.getResources().getDimension(R.dimen.size),
                (int) context.getResources().getDimension(R.dimen.size));
        holder.colorImage.setImageDrawable(shape);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();

        // Only the two area ids are handled: "you" reports isMe false and "me" reports isMe true.
        // Any other view id is ignored.
        switch (v.getId()) {
            case R.id.rlItemFontColorYou:
                this.listener.onColorChosen(position, false);
                break;
            case R.id.rlItemFontColorMe:
                this.listener.onColorChosen(position, true);
                break;
        }
    }

    class FontColorViewHolder {
        ImageView colorImage;
        ImageView meCheck;
        ImageView youCheck;
        RelativeLayout meLayout;
        RelativeLayout youLayout;
    }
}
