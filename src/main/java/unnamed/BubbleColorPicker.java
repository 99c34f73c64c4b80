/*
 * Lists 21 bubble colour rows and applies the chosen row's drawable to the sample "me" or "you"
 * bubble. Row index i in colorItems pairs with entry i in bubbleItems, which holds the two
 * drawables for that row. The adapter reports a tap through onColorChosen with the row and side.
 * That method sets the sample background, moves the side's check mark, refreshes the list and
 * saves the drawable id. The saved ids are read back on the next start both to draw the samples
 * and to mark the checked rows.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.selnerio.iapps.imessenger.MainActivity;
import com.selnerio.iapps.imessenger.R;
import com.selnerio.iapps.imessenger.textcustom.TextIOS;

import java.util.ArrayList;

public class BubbleColorPicker implements FontColorListener {

    private Context context;
    private MainActivity activity;

    private TextIOS youBubbleText, meBubbleText;

    /**
     * Parallel to bubbleItems: both lists are built with 21 entries, and index i in one describes
     * the same row as index i in the other.
     */
    private ArrayList<ListItemState> colorItems;
    /**
     * Each entry pairs a "you" drawable with a "me" drawable, read back through getYouBubble and
     * getMeBubble.
     */
    private ArrayList<IntRange> bubbleItems;

    private FontColorAdapter bubbleAdapter;
    private SharedPreferences preferences;

    public BubbleColorPicker(Context context) {
        this.context = context;
        activity = (MainActivity) context;
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        initViews();
    }

    private void initViews() {
        youBubbleText = (TextIOS) activity.findViewById(R.id.tvFragmentBubbleYou);
        meBubbleText = (TextIOS) activity.findViewById(R.id.tvFragmentBubbleMe);

        // The stored values are drawable resource ids, not colours, so they can be passed straight
        // to setBackgroundResource.
        meBubbleText.setBackgroundResource(preferences.getInt("bubble_me", R.drawable.bubble_me_default));
        youBubbleText.setBackgroundResource(preferences.getInt("bubble_you", R.drawable.bubble_you_default));

        // Must run before the adapter is built, because it creates the colorItems list the adapter
        // is given.
        initBubbleData();

        ListView bubbleList = (ListView) activity.findViewById(R.id.lvBubble);
        // Passing this picker as the listener sends row taps back to onColorChosen.
        bubbleAdapter = new FontColorAdapter(context, R.layout.item_font_color, colorItems, this);
        bubbleList.setAdapter(bubbleAdapter);
        bubbleList.setDividerHeight(0);
    }

    private void initBubbleData() {
        colorItems = new ArrayList<>();
        bubbleItems = new ArrayList<>();

        // Every row starts unchecked; the loop after the drawable list sets the saved rows.
        colorItems.add(new ListItemState(R.color.text_bubble1, false, false));
        colorItems.add(new ListItemState(R.color.text_bubble2, false, false));
        colorItems.add(new ListItemState(R.color.text_bubble3, false, false));
        colorItems.add(new ListItemState(R.color.text_bubble4, false, false));
        colorItems.add(new ListItemState(R.color.text_bubble5, false, false));
        colorItems.add(new ListItemState(R.color.text_bubble6, false, false));
        colorItems.add(new ListItemState(R.color.text_bubble7, false, false));
        colorItems.add(new ListItemState(R.color.text_bubble8, false, false));
        colorItems.add(new ListItemState(R.color.text_bubble9, false, false));
        colorItems.add(new ListItemState(R.color.text_bubble10, false, false));
        colorItems.add(new ListItemState(R.color.text_bubble11, false, false));
        colorItems.add(new ListItemState(R.color.text_bubble12, false, false));
        colorItems.add(new ListItemState(R.color.text_bubble13, false, false));
        colorItems.add(new ListItemState(R.color.text_bubble14, false, false));
        colorItems.add(new ListItemState(R.color.text_bubble15, false, false));
        colorItems.add(new ListItemState(R.color.text_bubble16, false, false));
        colorItems.add(new ListItemState(R.color.text_bubble17, false, false));
        colorItems.add(new ListItemState(R.color.text_bubble18, false, false));
        colorItems.add(new ListItemState(R.color.text_bubble19, false, false));
        colorItems.add(new ListItemState(R.color.text_bubble20, false, false));
        colorItems.add(new ListItemState(R.color.text_bubble21, false, false));

        bubbleItems.add(new IntRange(R.drawable.bubble_you_red, R.drawable.bubble_me_red));
        bubbleItems.add(new IntRange(R.drawable.bubble_you_purple, R.drawable.bubble_me_purple));
        bubbleItems.add(new IntRange(R.drawable.bubble_you_pink, R.drawable.bubble_me_pink));
        bubbleItems.add(new IntRange(R.drawable.bubble_you_green, R.drawable.bubble_me_green));
        // Some rows pair a normal drawable with a "_fake" one. Here row 4 gives bubble_you_default
        // to the "you" side but bubble_me_default_fake to the "me" side.
        bubbleItems.add(new IntRange(R.drawable.bubble_you_default, R.drawable.bubble_me_default_fake));
        bubbleItems.add(new IntRange(R.drawable.bubble_you_default_fake, R.drawable.bubble_me_default));
        bubbleItems.add(new IntRange(R.drawable.bubble_you_cafe, R.drawable.bubble_me_cafe_fake));
        bubbleItems.add(new IntRange(R.drawable.bubble_you_cafe_fake, R.drawable.bubble_me_cafe));
        bubbleItems.add(new IntRange(R.drawable.bubble_you_blue, R.drawable.bubble_me_blue_fake));
        bubbleItems.add(new IntRange(R.drawable.bubble_you_blue_fake, R.drawable.bubble_me_blue));
        bubbleItems.add(new IntRange(R.drawable.bubble_you_teal, R.drawable.bubble_me_teal));
        bubbleItems.add(new IntRange(R.drawable.bubble_you_black_fake, R.drawable.bubble_me_black));
        bubbleItems.add(new IntRange(R.drawable.bubble_you_black, R.drawable.bubble_me_black_fake));
        bubbleItems.add(new IntRange(R.drawable.bubble_you_doodle_fake, R.drawable.bubble_me_doodle));
        bubbleItems.add(new IntRange(R.drawable.bubble_you_doodle, R.drawable.bubble_me_doodle_fake));
        bubbleItems.add(new IntRange(R.drawable.bubble_you_flower_fake, R.drawable.bubble_me_flower));
        bubbleItems.add(new IntRange(R.drawable.bubble_you_flower, R.drawable.bubble_me_flower_fake));
        bubbleItems.add(new IntRange(R.drawable.bubble_you_leave_fake, R.drawable.bubble_me_leave));
        bubbleItems.add(new IntRange(R.drawable.bubble_you_leave, R.drawable.bubble_me_leave_fake));
        bubbleItems.add(new IntRange(R.drawable.bubble_you_navy_fake, R.drawable.bubble_me_navy));
        bubbleItems.add(new IntRange(R.drawable.bubble_you_navy, R.drawable.bubble_me_navy_fake));

        // Uses the same i for both lists, so they must stay the same length or colorItems.get
        // throws. With nothing saved, the defaults match row 5 for "me" (bubble_me_default) and
        // row 4 for "you" (bubble_you_default). A stored id that matches no row leaves that side
        // with no check.
        for (int i = 0; i < bubbleItems.size(); i++) {
            if (bubbleItems.get(i).getMeBubble() == preferences.getInt("bubble_me", R.drawable.bubble_me_default)) {
                colorItems.get(i).setMeChecked(true);
            }
            if (bubbleItems.get(i).getYouBubble() == preferences.getInt("bubble_you", R.drawable.bubble_you_default)) {
                colorItems.get(i).setYouChecked(true);
            }
        }
    }

    @Override
    public void onColorChosen(int position, boolean isMe) {
        SharedPreferences.Editor editor = preferences.edit();

        if (isMe) {
            meBubbleText.setBackgroundResource(bubbleItems.get(position).getMeBubble());

            // Clearing every row first keeps exactly one "me" check, whichever row held it before.
            for (ListItemState s : colorItems) {
                s.setMeChecked(false);
            }
            colorItems.get(position).setMeChecked(true);

            editor.putInt("bubble_me", bubbleItems.get(position).getMeBubble());
        } else {
            youBubbleText.setBackgroundResource(bubbleItems.get(position).getYouBubble());

            for (ListItemState s : colorItems) {
                s.setYouChecked(false);
            }
            colorItems.get(position).setYouChecked(true);

            editor.putInt("bubble_you", bubbleItems.get(position).getYouBubble());
        }

        // Redraws the rows so the moved check marks show.
        bubbleAdapter.notifyDataSetChanged();

        // apply writes in the background; the sample bubble has already been updated on screen.
        editor.apply();
    }
}
