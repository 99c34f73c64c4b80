/*
 * Lists fonts as rows that draw each label in its own typeface, and highlights checked rows in
 * blue. The label text is also the font file name under the assets' fonts folder.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnerio.iapps.imessenger.R;

import java.util.List;

public class FontAdapter  extends ArrayAdapter<CheckableLabel> {
    private Context context;

    public FontAdapter(Context context, int resource, List<CheckableLabel> items) {
        super(context, resource, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckableLabel item = getItem(position);

        FontViewHolder holder;
        if (convertView == null) {
            holder = new FontViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_font, parent, false);
            holder.fontText = (TextView) convertView.findViewById(R.id.tvItemFont);
            convertView.setTag(holder);
        } else {
            holder = (FontViewHolder) convertView.getTag();
        }

        // Both branches set the background and text color, so a recycled row never keeps another
        // row's highlight.
        if (item.isChecked()) {
            holder.fontText.setBackgroundColor(Color.BLUE);
            holder.fontText.setTextColor(Color.WHITE);
        } else {
            holder.fontText.setBackgroundColor(Color.TRANSPARENT);
            holder.fontText.setTextColor(Color.BLACK);
        }

        // A Typeface is read from the assets on every bind. For example, the label "a.ttf" loads
        // "fonts/a.ttf".
        holder.fontText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + item.getText()));
        return convertView;
    }

    class FontViewHolder {
        TextView fontText;
    }
}
