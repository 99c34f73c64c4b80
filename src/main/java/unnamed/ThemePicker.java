/*
 * Shows the nine themes in a grid and marks the stored one. On a tap it saves the theme style id
 * together with a full matching set: background, panel, bubbles, text colors, font, size, alpha
 * and blur. A theme change therefore overwrites earlier text color, font and size choices made in
 * the other pickers. After saving, it only calls activity.setChanged(true) and does not restyle
 * the current screen itself.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selnerio.iapps.imessenger.MainActivity;
import com.selnerio.iapps.imessenger.R;

import java.util.ArrayList;

public class ThemePicker {
    private Context context;
    private MainActivity activity;
    private SharedPreferences prefs;
    /**
     * List order is grid order, and a tap's position indexes this list.
     */
    private ArrayList<IndexedEntry> themes;
    private GridAdapter adapter;

    public ThemePicker(Context context) {
        this.context = context;
        activity = (MainActivity) context;
        prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // loadThemes must run first, because setupGrid hands the filled list to the adapter.
        loadThemes();
        setupGrid();
    }

    private void setupGrid() {
        adapter = new GridAdapter(context, R.layout.item_grid_view, themes);
        GridView gridView = (GridView) activity.findViewById(R.id.gvTheme);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //set active selected item
                for (int i = 0; i < themes.size(); i++) {
                    if (i == position) themes.get(i).setActive(true);
                    else themes.get(i).setActive(false);
                }
                adapter.notifyDataSetChanged();

                //save theme
                SharedPreferences.Editor editor = prefs.edit();
                // saveThemeSettings switches on the same theme style id.
                editor.putInt("theme", themes.get(position).getTheme());
                editor.putBoolean("change_setting", true);
                // Writes into the same editor, so the single apply below commits the theme and all
                // its derived values together.
                saveThemeSettings(editor, themes.get(position).getTheme());
                editor.apply();
                activity.setChanged(true);
            }
        });
    }

    /**
     * size holds the theme style id. An id matching no case leaves background, panel and bubbles
     * as they were, but the shared values after the switch are still written.
     */
    private void saveThemeSettings(SharedPreferences.Editor editor, int size) {
        switch (size) {
            case R.style.AppThemeDefault:
                // background is stored as a string: "0" for no image, otherwise the drawable id in
                // decimal, as in the Cafe case.
                editor.putString("background", "0");
                editor.putInt("panel", 0);
                editor.putInt("bubble_you", R.drawable.bubble_you_default);
                editor.putInt("bubble_me", R.drawable.bubble_me_default);
                break;
            case R.style.AppThemeCafe:
                editor.putString("background", String.valueOf(R.drawable.bg_cafe));
                editor.putInt("panel", 0);
                editor.putInt("bubble_you", R.drawable.bubble_you_cafe);
                editor.putInt("bubble_me", R.drawable.bubble_me_cafe);
                break;
            case R.style.AppThemeBlack:
                editor.putString("background", "0");
                editor.putInt("panel", 0);
                editor.putInt("bubble_you", R.drawable.bubble_you_black);
                editor.putInt("bubble_me", R.drawable.bubble_me_black);
                break;
            case R.style.AppThemePink:
                editor.putString("background", String.valueOf(R.drawable.bg_pink));
                editor.putInt("panel", 0);
                editor.putInt("bubble_you", R.drawable.bubble_you_default);
                editor.putInt("bubble_me", R.drawable.bubble_me_default);
                break;
            case R.style.AppThemeBlue:
                editor.putString("background", String.valueOf(R.drawable.bg_blue));
                editor.putInt("panel", 0);
                editor.putInt("bubble_you", R.drawable.bubble_you_blue);
                editor.putInt("bubble_me", R.drawable.bubble_me_blue);
                break;
            case R.style.AppThemeDoodle:
                editor.putString("background", String.valueOf(R.drawable.bg_doodle));
                // Only Doodle, Flower, Navy and Leave set a panel drawable; the other themes store
                // 0.
                editor.putInt("panel", R.drawable.panel_doodle);
                editor.putInt("bubble_you", R.drawable.bubble_you_doodle);
                editor.putInt("bubble_me", R.drawable.bubble_me_doodle);
                break;
            case R.style.AppThemeFlower:
                editor.putString("background", String.valueOf(R.drawable.bg_flower));
                editor.putInt("panel", R.drawable.panel_flower);
                editor.putInt("bubble_you", R.drawable.bubble_you_flower);
                editor.putInt("bubble_me", R.drawable.bubble_me_flower);
                break;
            case R.style.AppThemeNavy:
                editor.putString("background", String.valueOf(R.drawable.bg_navy));
                editor.putInt("panel", R.drawable.panel_navy);
                editor.putInt("bubble_you", R.drawable.bubble_you_navy);
                editor.putInt("bubble_me", R.drawable.bubble_me_navy);
                break;
            case R.style.AppThemeLeave:
                editor.putString("background", String.valueOf(R.drawable.bg_leave));
                editor.putInt("panel", R.drawable.panel_leave);
                editor.putInt("bubble_you", R.drawable.bubble_you_leave);
                editor.putInt("bubble_me", R.drawable.bubble_me_leave);
                break;
        }
        // These run for every theme, so choosing any theme resets text colors, font, size 13,
        // alpha 1 and blur 15.
        editor.putInt("text_color_you", R.color.text_you_black);
        editor.putInt("text_color_me", R.color.text_me_while);
        editor.putString("text_font", "helvetica-neue-regular_0.ttf");
        editor.putInt("text_size", 13);
        editor.putFloat("alpha", 1f);
        editor.putInt("blur", 15);
        editor.putBoolean("change_setting", true);
    }

    private void loadThemes() {
        themes = new ArrayList<>();
        // The Pink theme reuses the default bubbles and only changes the background.
        themes.add(new IndexedEntry(R.drawable.im_default, R.style.AppThemeDefault, false, "Default"));
        themes.add(new IndexedEntry(R.drawable.im_cafe, R.style.AppThemeCafe, false, "Cafe"));
        themes.add(new IndexedEntry(R.drawable.im_blue, R.style.AppThemeBlue, false, "Blue"));
        themes.add(new IndexedEntry(R.drawable.im_pink, R.style.AppThemePink, false, "Pink"));
        themes.add(new IndexedEntry(R.drawable.im_black, R.style.AppThemeBlack, false, "Black"));
        themes.add(new IndexedEntry(R.drawable.im_doodle, R.style.AppThemeDoodle, false, "Doodle"));
        themes.add(new IndexedEntry(R.drawable.im_flower, R.style.AppThemeFlower, false, "Flower"));
        themes.add(new IndexedEntry(R.drawable.im_leave, R.style.AppThemeLeave, false, "Leave"));
        themes.add(new IndexedEntry(R.drawable.im_navy, R.style.AppThemeNavy, false, "Navy"));
        //load active
        for (int i = 0; i < themes.size(); i++) {
            // The default makes a missing key select Default. If the stored id matches no entry,
            // nothing is marked.
            if (prefs.getInt("theme", R.style.AppThemeDefault) == themes.get(i).getTheme()) {
                themes.get(i).setActive(true);
                break;
            }
        }
    }
}
