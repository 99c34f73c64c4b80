/*
 * Fills a two-column grid of preview cards, each with an image, a name and a check icon that shows
 * only for active entries. The image size is worked out once per inflated cell from the screen
 * width. Previews load through Picasso from a drawable resource id, with a placeholder until they
 * are ready.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnerio.iapps.imessenger.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GridAdapter extends ArrayAdapter<IndexedEntry> {
    private Context context;

    public GridAdapter(Context context, int resource, List<IndexedEntry> items) {
        super(context, resource, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndexedEntry item = getItem(position);
        GridViewHolder holder;
        if (convertView == null) {
            holder = new GridViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_grid_view, parent, false);
            holder.gridImage = (ImageView) convertView.findViewById(R.id.imGridView);
            holder.chooseIcon = (ImageView) convertView.findViewById(R.id.imChoose);
            // Two columns sharing the screen width, minus the spacing around them
            int imWidth = ((int) (context.getResources().getDisplayMetrics().widthPixels - (3 * context.getResources().getDimension(R.dimen.horizontalspacing_gridview)))) / 2;
            // The height is width × 533/300. For example, a 1080 px screen with 12 px spacing
            // gives a width of (1080 − 36)/2 = 522 and a height of 522*533/300 = 927. This is set
            // only at inflate because it depends only on the screen.
            RelativeLayout.LayoutParams imParams = new RelativeLayout.LayoutParams(imWidth, imWidth * 533 / 300);
            holder.gridImage.setLayoutParams(imParams);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvGridView);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }
        holder.nameText.setText(item.getName());
        // The preview is an int resource id, so Picasso loads a drawable and shows im_place until
        // the image is in the view.
        Picasso.with(context).load(Integer.valueOf(item.getPreview())).placeholder(R.drawable.im_place).into(holder.gridImage);
        // Only active entries show the check icon. The else branch hides it, so recycled cells
        // don't keep it.
        if(item.isActive()) {
            holder.chooseIcon.setVisibility(View.VISIBLE);
        } else {
            holder.chooseIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    class GridViewHolder {
        ImageView chooseIcon;
        ImageView gridImage;
        TextView nameText;
    }
}
