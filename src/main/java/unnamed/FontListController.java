/*
 * Shows the font files found in the app's fonts asset folder as a list with one checked row, and
 * saves the choice. The constructor reads the file names, wraps each in an unchecked label and
 * binds them to a list view in the activity layout. The saved font name picks the initially
 * checked row. A tap stores the tapped file name, sets a change flag and tells the activity a
 * setting changed.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnerio.iapps.imessenger.MainActivity;
import com.selnerio.iapps.imessenger.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class FontListController {

    private SharedPreferences preferences;

    private MainActivity activity;
    private Context context;

    /**
     * One label per asset file name, in listing order. A tapped row's position indexes straight
     * into it, since this list has no header.
     */
    private ArrayList<CheckableLabel> fontItems = new ArrayList<>();

    public FontListController(Context context) {
        this.context = context;

        activity = (MainActivity) context;
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        loadFonts();
    }

    private void loadFonts() {
        ArrayList<String> fonts = listAssetFiles(context, "fonts");
        Iterator<String> iterator = fonts.iterator();
        while (iterator.hasNext()) {
            fontItems.add(new CheckableLabel(iterator.next(), false));
        }

        final FontAdapter fontAdapter = new FontAdapter(context, R.layout.item_font, fontItems);

        ListView lvFont = (ListView) activity.findViewById(R.id.lvFont);
        lvFont.setAdapter(fontAdapter);

        lvFont.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Stores the file name under text_font and sets change_setting. apply writes in
                // the background.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("text_font", fontItems.get(position).getText());
                editor.putBoolean("change_setting", true);
                editor.apply();

                // Afterwards only the tapped row stays checked.
                for (int i = 0; i < fontItems.size(); i++) {
                    if (i == position) {
                        fontItems.get(i).setChecked(true);
                    } else {
                        fontItems.get(i).setChecked(false);
                    }
                }

                fontAdapter.notifyDataSetChanged();

                activity.setChanged(true);

            }
        });

        // If no file name equals the saved name, or the default when none is saved, no row is
        // checked.
        String defaultFont = preferences.getString("text_font", "helvetica-neue-regular_0.ttf");

        for (int i = 0; i < fontItems.size(); i++) {
            if (fontItems.get(i).getText().equals(defaultFont)) {
                fontItems.get(i).setChecked(true);
            } else {
                fontItems.get(i).setChecked(false);
            }
        }

        fontAdapter.notifyDataSetChanged();
    }

    private ArrayList<String> listAssetFiles(Context context, String dir) {
        ArrayList<String> result = new ArrayList<String>();
        try {
            String[] list = context.getAssets().list(dir);
            if (list.length > 0) {

                for (String file : list) {
                    result.add(String.valueOf(file));

                }

            }

            return result;
        } catch (IOException e) {
            // Returns null rather than an empty list when the folder cannot be listed.
            return null;
        }


    }

}
