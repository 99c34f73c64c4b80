/*
 * Ties the alpha and blur seek bars to the main activity's background image and to the
 * "preferences" store that both bars load their start positions from. Both bars report to this one
 * listener, so each callback branches on the view id. The constructor looks views up by id, so it
 * needs the activity's layout to be inflated already. A finished blur drag re-renders the saved
 * background through BitmapBlurer.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.selnerio.iapps.imessenger.MainActivity;
import com.selnerio.iapps.imessenger.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Alpha is applied live while dragging and stored when the drag ends. Blur is applied and stored
 * only when the drag ends.
 */
public class BackgroundSettings implements DiscreteSeekBar.OnProgressChangeListener {

    private Context context;
    private MainActivity activity;

    private ImageView backgroundImage;
    private SharedPreferences preferences;
    private int currentProgress;

    public BackgroundSettings(Context context) {
        this.context = context;
        // The context must be a MainActivity; any other context throws ClassCastException here.
        activity = (MainActivity) context;
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        initViews();
    }

    private void initViews() {
        backgroundImage = (ImageView) activity.findViewById(R.id.imBackground);
        DiscreteSeekBar alphaSeek = (DiscreteSeekBar) activity.findViewById(R.id.seekAlpha);
        alphaSeek.setOnProgressChangeListener(this);
        DiscreteSeekBar blurSeek = (DiscreteSeekBar) activity.findViewById(R.id.seekBlur);
        blurSeek.setOnProgressChangeListener(this);

        // Alpha is stored as a 0 to 1 float and shown as a 0 to 100 progress, so the default 0.5
        // opens the bar at 50.
        alphaSeek.setProgress((int) (preferences.getFloat("alpha", 0.5f) * 100));
        blurSeek.setProgress(preferences.getInt("blur", 15));
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        if (seekBar.getId() == R.id.seekAlpha) {
            backgroundImage.setAlpha(value / 100f);
        }
        // Both bars share this field, so onStopTrackingTouch persists the last value reported by
        // whichever bar moved.
        currentProgress = value;
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        if(seekBar.getId() == R.id.seekBlur) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("blur", currentProgress);
            editor.apply();
            applyBackground(currentProgress);
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            // Reverses the scaling in initViews: a progress of 50 is saved as 0.5f and reopens the
            // bar at 50.
            editor.putFloat("alpha", currentProgress / 100f);
            editor.apply();
        }
    }

    // The stored background is either a drawable resource id or a content Uri
    private void applyBackground(int blur) {
        // The default "0" parses to id 0, so nothing is drawn when no background has been saved.
        String background = preferences.getString("background", "0");
        try {
            // A Uri string fails to parse with NumberFormatException, which sends it to the catch
            // branch that loads it through MediaStore.
            int backgroundId = Integer.parseInt(background);
            if (backgroundId != 0) {
                Bitmap origin = BitmapFactory.decodeResource(context.getResources(), backgroundId);
                Bitmap newBitmap = BitmapBlurer.blur(context, origin, blur);
                // A null result leaves the image that is already shown.
                if (newBitmap != null) {
                    backgroundImage.setImageBitmap(newBitmap);
                }
            }
        } catch (Exception ex) {
            try {
                Bitmap origin = MediaStore.Images.Media.getBitmap(context.getContentResolver(),
                        Uri.parse(background));
                Bitmap newBitmap = BitmapBlurer.blur(context, origin, blur);
                if (newBitmap != null) {
                    backgroundImage.setImageBitmap(newBitmap);
                }
            } catch (Exception ex1) {
                // A failed load is only logged and the image stays unchanged.
                ex1.printStackTrace();
            }
        }
    }
}
