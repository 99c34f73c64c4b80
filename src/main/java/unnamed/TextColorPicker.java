/*
 * Builds the text color list and the two preview texts, and marks the stored "you" and "me"
 * colors. FontColorAdapter reports each choice through onColorChosen with a row position and a
 * side flag. That side's preview is recolored, its check mark moves and its color resource id is
 * saved.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.selnerio.iapps.imessenger.MainActivity;
import com.selnerio.iapps.imessenger.R;

import java.util.ArrayList;

/**
 * Edits both text colors from one list. Entries 0–5 are "you" colors and entries 6–11 are "me"
 * colors.
 */
public class TextColorPicker implements FontColorListener {
    private Context context;
    private MainActivity activity;
    private SharedPreferences prefs;
    private TextView meText, youText;
    /**
     * Row order here is the order the adapter shows. onColorChosen indexes this list with the
     * adapter's position.
     */
    private ArrayList<ListItemState> colors;
    private FontColorAdapter adapter;

    public TextColorPicker(Context context) {
        this.context = context;
        activity = (MainActivity) context;
        prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        setupViews();
    }

    private void setupViews() {
        colors = new ArrayList<>();

        //load item color you
        colors.add(new ListItemState(R.color.text_you_black, false, false));
        colors.add(new ListItemState(R.color.text_you_red, false, false));
        colors.add(new ListItemState(R.color.text_you_green, false, false));
        colors.add(new ListItemState(R.color.text_you_blue, false, false));
        colors.add(new ListItemState(R.color.text_you_purple, false, false));
        colors.add(new ListItemState(R.color.text_you_pink, false, false));

        //load item color me
        colors.add(new ListItemState(R.color.text_me_while, false, false));
        colors.add(new ListItemState(R.color.text_me_red, false, false));
        colors.add(new ListItemState(R.color.text_me_green, false, false));
        colors.add(new ListItemState(R.color.text_me_purple, false, false));
        colors.add(new ListItemState(R.color.text_me_pink, false, false));
        colors.add(new ListItemState(R.color.text_me_blue, false, false));

        //load text view previews
        meText = (TextView) activity.findViewById(R.id.tvTextColorMe);
        youText = (TextView) activity.findViewById(R.id.tvTextColorYou);
        //load settings
        int colorYou = prefs.getInt("text_color_you", R.color.text_you_black);
        int colorMe = prefs.getInt("text_color_me", R.color.text_me_while);

        //mark saved selections
        for (ListItemState item : colors){
            if (item.getColor() == colorYou) item.setYouChecked(true);
            if (item.getColor() == colorMe) item.setMeChecked(true);
        }
        // Colors are stored as resource ids, so each one is resolved through Resources before it
        // is drawn.
        youText.setTextColor(context.getResources().getColor(colorYou));
        meText.setTextColor(context.getResources().getColor(colorMe));
        // The previews use the saved bubble drawables, with the same defaults the reset writes.
        youText.setBackgroundResource(prefs.getInt("bubble_you", R.drawable.bubble_you_default));
        meText.setBackgroundResource(prefs.getInt("bubble_me", R.drawable.bubble_me_default));

        ListView listView = (ListView) activity.findViewById(R.id.lvFontColor);
        // Passing this makes the adapter call onColorChosen on this picker.
        adapter = new FontColorAdapter(context, R.layout.item_font_color, colors, this);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
    }

    @Override
    public void onColorChosen(int position, boolean isMe) {
        android.content.SharedPreferences.Editor editor = prefs.edit();
        // Example: position 7 with isMe true saves text_me_red under "text_color_me" and leaves
        // the "you" mark and key untouched.
        if (isMe){
            meText.setTextColor(context.getResources().getColor(colors.get(position).getColor()));
            for (ListItemState item: colors) item.setMeChecked(false);
            colors.get(position).setMeChecked(true);
            editor.putInt("text_color_me", colors.get(position).getColor());
        }else {
            youText.setTextColor(context.getResources().getColor(colors.get(position).getColor()));
            for (ListItemState item: colors) item.setYouChecked(false);
            colors.get(position).setYouChecked(true);
            editor.putInt("text_color_you", colors.get(position).getColor());
        }
        // The list is redrawn before apply; apply updates the in-memory preferences at once.
        adapter.notifyDataSetChanged();
        editor.apply();
    }
}
