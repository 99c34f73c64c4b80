/*
 * Maps a four-step slider to text sizes of 11, 13, 15 and 17 sp. Each step is previewed on
 * tvTextSize, and the size is saved under "text_size" when the user lets go. setupSeekBar attaches
 * the listener, then sets the slider and preview from the stored size. The constructor catches and
 * drops any exception from setup, and the save step does the same.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.selnerio.iapps.imessenger.MainActivity;
import com.selnerio.iapps.imessenger.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class TextSizePicker {
    private MainActivity activity;
    /**
     * The last size in sp that the slider or the stored value set. onStopTrackingTouch saves it.
     */
    private int textSize;
    private TextView textView;
    private SharedPreferences prefs;

    public TextSizePicker(Context context) {
        activity = (MainActivity) context;
        prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        try {
            setupSeekBar();
        }catch (Exception e){
        }
    }

    private void setupSeekBar() {
        Log.d("adddddddddddd", "addddddddd1");
        textView = (TextView) activity.findViewById(R.id.tvTextSize);
        DiscreteSeekBar seekSize = (DiscreteSeekBar) activity.findViewById(R.id.seekSize);
        seekSize.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Step values map 1→11, 2→13, 3→15 and 4→17 sp; for example, step 3 previews and
                // keeps 15. Any other value changes neither the preview nor textSize.
                switch (value) {
                    case 1:
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                        textSize = 11;
                        break;
                    case 2:
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        textSize = 13;
                        break;
                    case 3:
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        textSize = 15;
                        break;
                    case 4:
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        textSize = 17;
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            // saves the chosen size
            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // Saves the size last reached through onProgressChanged, or the stored size when
                // the slider has not moved; not the slider position.
                try {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("text_size", textSize);
                    editor.apply();
                }catch (Exception e){
                }
            }
        });
        // The default of 13 matches the size that the reset and ThemePicker write.
        int size = prefs.getInt("text_size", 13);
        // A release without a move keeps the stored size.
        textSize = size;
        // A stored size outside 11, 13, 15 and 17 leaves the slider where it is, yet the next line
        // still applies it to the preview.
        switch (size){
            case 11: seekSize.setProgress(1); break;
            case 13: seekSize.setProgress(2); break;
            case 15: seekSize.setProgress(3); break;
            case 17: seekSize.setProgress(4); break;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
