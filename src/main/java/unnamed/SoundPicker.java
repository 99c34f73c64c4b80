/*
 * Fills lvSound with one entry per reflected sound field plus a trailing "Default" entry, and
 * marks the stored choice. On a tap it saves the tapped item's id and moves the single chosen mark
 * to that item. The adapter is kept so the list can be redrawn after each tap.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnerio.iapps.imessenger.MainActivity;
import com.selnerio.iapps.imessenger.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Lists the sounds and remembers the chosen one as "key_id_sound". The stored value is the item's
 * sound resource id, not its position.
 */
public class SoundPicker implements AdapterView.OnItemClickListener {
    private Context context;
    private MainActivity activity;
    private SharedPreferences prefs;
    private ArrayList<ToggleItem> sounds;
    private SoundAdapter adapter;

    public SoundPicker(Context context) {
        this.context = context;
        activity = (MainActivity) context;
        prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        setupList();
    }

    private void setupList() {
        sounds = new ArrayList<>();
        sounds.addAll(loadSoundItems());
        // "Default" has sound id 0 and is appended after the reflected entries, so it is always
        // the last row.
        sounds.add(new ToggleItem("Default", 0, false, false));
        // -1 means nothing is stored yet, and then no row is marked. The loop stops at the first
        // match, so if two entries share an id only the first is marked.
        int id = prefs.getInt("key_id_sound", -1);
        if (id != -1){
            for (ToggleItem item: sounds) if (item.getSoundId() == id){
                item.setChosen(true);
                break;
            }
        }
        ListView listView = (ListView) activity.findViewById(R.id.lvSound);
        adapter = new SoundAdapter(context, R.layout.item_list_sound, sounds);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(0);
    }

    private ArrayList<ToggleItem> loadSoundItems() {
        ArrayList<ToggleItem> items = new ArrayList<ToggleItem>();
        // Reads the public fields of NotificationSounds.Sound. Their order from getFields is not
        // fixed, so list order follows reflection.
        Field[] fields = NotificationSounds.Sound.class.getFields();
        for (Field field : fields) {
            try {
                // The field name becomes the label and its int value the sound id. A field that
                // throws IllegalAccessException is left out after its stack trace is printed.
                items.add(new ToggleItem(field.getName(), field.getInt(field),  false, false));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //save new id sound
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("key_id_sound", sounds.get(position).getSoundId());
        editor.apply();

        //reset status
        for (ToggleItem item : sounds) item.setChosen(false);
        sounds.get(position).setChosen(true);
        adapter.notifyDataSetChanged();
    }
}
