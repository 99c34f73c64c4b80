/*
 * Wires the settings screen. Each row click opens a detail panel through the TabNavigator and
 * builds the picker that fills it, and the three switch images toggle boolean preferences. State
 * lives in the "preferences" SharedPreferences file, which the pickers open too. Theme, Blur, Font
 * and Text Size show a loaded interstitial first and open their panel from its close callback. The
 * constructor needs the activity's layout in place, because initViews looks up every view through
 * the activity and calls methods on each one at once.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.selnerio.iapps.imessenger.MainActivity;
import com.selnerio.iapps.imessenger.R;

public class SettingsController implements View.OnClickListener {
    private Context context;
    private MainActivity activity;
    private LinearLayout themeLayout, bubbleLayout, fontLayout, textColorLayout, soundLayout;
    private RelativeLayout blurLayout, textSizeLayout;
    private ImageView vibrateSwitch, soundSwitch, effectSwitch;
    /**
     * SoundPicker, TextColorPicker, TextSizePicker and ThemePicker open the same file in the same
     * mode, so keys written here are the ones they read.
     */
    private SharedPreferences prefs;
    private TabNavigator navigator;
    /**
     * In-memory copies of the switch preferences. Each click flips the copy, redraws the image and
     * writes the copy back.
     */
    private boolean vibrateEnabled, soundEnabled, effectEnabled;
    private AdView adView;
    InterstitialAd interstitialAd;
    /**
     * Set to 1, 2 or 3 by the Theme, Font and Text Size clicks; the other clicks leave it
     * unchanged.
     */
    int pendingSection;


    public SettingsController(Context context, TabNavigator tabNavigator) {
        this.context = context;
        navigator = tabNavigator;
        // The cast requires context to be a MainActivity; any other Context throws
        // ClassCastException before initViews runs.
        activity = (MainActivity) context;
        prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Runs last so that prefs is set before initViews reads the switch values.
        initViews();
    }

    /**
     * Builds a new interstitialAd instance on every call. The ad callbacks in onClick call this
     * again, so the next click uses a fresh instance rather than the one just shown.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.admob_full));
        AdRequest adFullRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        interstitialAd.loadAd(adFullRequest);
    }

    private void initViews() {
        adView = (AdView) activity.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner stays in whatever visibility the layout gives it until onAdLoaded fires and
        // makes it visible.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        // The listener is attached before loadAd so that a quick load still reaches onAdLoaded.
        adView.loadAd(adRequest);
        //load interstitial ad
        loadInterstitialAd();

        // theme
        RelativeLayout themeView = (RelativeLayout) activity.findViewById(R.id.rlTheme);
        themeView.setOnClickListener(this);
        //background
        RelativeLayout backgroundView = (RelativeLayout) activity.findViewById(R.id.rlBackground);
        backgroundView.setOnClickListener(this);
        //blur
        RelativeLayout blurView = (RelativeLayout) activity.findViewById(R.id.rlBlur);
        blurView.setOnClickListener(this);
        //bubble
        RelativeLayout bubbleView = (RelativeLayout) activity.findViewById(R.id.rlBubble);
        bubbleView.setOnClickListener(this);
        RelativeLayout fontView = (RelativeLayout) activity.findViewById(R.id.rlFont);
        fontView.setOnClickListener(this);
        RelativeLayout textSizeView = (RelativeLayout) activity.findViewById(R.id.rlTextSize);
        textSizeView.setOnClickListener(this);
        RelativeLayout textColorView = (RelativeLayout) activity.findViewById(R.id.rlTextColor);
        textColorView.setOnClickListener(this);
        RelativeLayout soundView = (RelativeLayout) activity.findViewById(R.id.rlSound);
        soundView.setOnClickListener(this);
        RelativeLayout defaultView = (RelativeLayout) activity.findViewById(R.id.rlDefault);
        defaultView.setOnClickListener(this);
        effectSwitch = (ImageView) activity.findViewById(R.id.imEnableEffect);
        effectSwitch.setOnClickListener(this);
        soundSwitch = (ImageView) activity.findViewById(R.id.imEnableSound);
        soundSwitch.setOnClickListener(this);
        vibrateSwitch = (ImageView) activity.findViewById(R.id.imEnableVibrate);
        vibrateSwitch.setOnClickListener(this);

        // When a key is absent, vibrate and sound default to on and effect defaults to off.
        vibrateEnabled = prefs.getBoolean("vibrate", true);
        soundEnabled = prefs.getBoolean("sound", true);
        effectEnabled = prefs.getBoolean("effect", false);
        // Brings the switch images in line with the stored values before any click can flip them.
        setVibrateSwitch(vibrateEnabled);
        setSoundSwitch(soundEnabled);
        setEffectSwitch(effectEnabled);

        // These detail panels are looked up once here and passed to navigator.showSettingDetail on
        // every matching click.
        blurLayout = (RelativeLayout) activity.findViewById(R.id.layoutBlur);
        bubbleLayout = (LinearLayout) activity.findViewById(R.id.layoutBubble);
        fontLayout = (LinearLayout) activity.findViewById(R.id.layoutFont);
        textSizeLayout = (RelativeLayout) activity.findViewById(R.id.layoutTextSize);
        textColorLayout = (LinearLayout) activity.findViewById(R.id.layoutTextColor);
        soundLayout = (LinearLayout) activity.findViewById(R.id.layoutSound);
        themeLayout = (LinearLayout) activity.findViewById(R.id.layoutTheme);
    }

    @Override
    public void onClick(View v) {
        // Each case matches one view that initViews registered with this listener; any other id
        // falls through and does nothing.
        switch (v.getId()) {
            case R.id.rlTheme:
                pendingSection = 1;
                // When interstitialAd.isLoaded() is true, opening the panel waits for onAdClosed,
                // which runs after show(). Otherwise the panel opens at once. Both paths show the layout
                // before building the picker, and the picker fills views inside that layout.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            navigator.showSettingDetail(themeLayout, "Theme");
                            new ThemePicker(context);
                        }
                    });
                    interstitialAd.show();
                }else {
                    navigator.showSettingDetail(themeLayout, "Theme");
                    new ThemePicker(context);
                }
                break;
            case R.id.rlBackground:
                // The picked document comes back to MainActivity's onActivityResult with request
                // code 6; this class does not read it.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                activity.startActivityForResult(intent, 6);
                break;
            case R.id.rlBlur:
                // Uses the same ad-first pattern as Theme: the panel opens and BackgroundSettings
                // is built either after the ad closes or at once.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            navigator.showSettingDetail(blurLayout, "Blur");
                            new BackgroundSettings(context);
                        }
                    });
                    interstitialAd.show();
                }else {
                    navigator.showSettingDetail(blurLayout, "Blur");
                    new BackgroundSettings(context);
                }
                break;
            // Bubble, Text Color and Sound open their panels immediately, whatever
            // interstitialAd.isLoaded() returns.
            case R.id.rlBubble:
                navigator.showSettingDetail(bubbleLayout, "Bubble");
                new BubbleColorPicker(context);
                break;
            case R.id.rlFont:
                pendingSection = 2;
                // When the ad is shown, the FontListController is built only after onAdClosed,
                // once fontLayout has been shown.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            navigator.showSettingDetail(fontLayout, "Font");
                            new FontListController(context);
                        }
                    });
                    interstitialAd.show();
                }else {
                    navigator.showSettingDetail(fontLayout, "Font");
                    new FontListController(context);
                }
                break;
            case R.id.rlTextSize:
                pendingSection = 3;
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            // An exception from either call is caught and dropped here. If
                            // showSettingDetail throws, TextSizePicker is not built.
                            try {
                                navigator.showSettingDetail(textSizeLayout, "Text Size");
                                new TextSizePicker(context);
                            }catch (Exception e){
                            }
                        }
                    });
                    interstitialAd.show();
                }else {
                    try {
                        navigator.showSettingDetail(textSizeLayout, "Text Size");
                        new TextSizePicker(context);
                    }catch (Exception e){
                    }
                }
                break;
            case R.id.rlTextColor:
                navigator.showSettingDetail(textColorLayout, "Text Color");
                new TextColorPicker(context);
                break;
            case R.id.imEnableEffect:
                //save effect
                SharedPreferences.Editor effect = prefs.edit();
                effectEnabled = !effectEnabled;
                setEffectSwitch(effectEnabled);
                effect.putBoolean("effect", effectEnabled);
                effect.apply();
                //set effect visible
                activity.setEffectVisible(effectEnabled);
                break;
            case R.id.rlSound:
                navigator.showSettingDetail(soundLayout, "Sound");
                new SoundPicker(context);
                break;
            case R.id.imEnableSound:
                //save sound
                SharedPreferences.Editor sound = prefs.edit();
                // Only the stored flag and the image change; nothing else is told about the new
                // value.
                soundEnabled = !soundEnabled;
                setSoundSwitch(soundEnabled);
                sound.putBoolean("sound", soundEnabled);
                sound.apply();
                break;
            case R.id.imEnableVibrate:
                //save vibrate
                SharedPreferences.Editor vibrate = prefs.edit();
                vibrateEnabled = !vibrateEnabled;
                setVibrateSwitch(vibrateEnabled);
                vibrate.putBoolean("vibrate", vibrateEnabled);
                vibrate.apply();
                break;
            case R.id.rlDefault:
                //load default settings
                SharedPreferences.Editor defaultTheme = prefs.edit();
                defaultTheme.putString("background", "0");
                defaultTheme.putInt("panel", 0);
                defaultTheme.putInt("theme", R.style.AppThemeDefault);
                defaultTheme.putInt("bubble_you", R.drawable.bubble_you_default);
                defaultTheme.putInt("bubble_me", R.drawable.bubble_me_default);
                defaultTheme.putInt("text_color_you", R.color.text_you_black);
                defaultTheme.putInt("text_color_me", R.color.text_me_while);
                defaultTheme.putString("text_font", "helvetica-neue-regular_0.ttf");
                defaultTheme.putInt("text_size", 13);
                defaultTheme.putFloat("alpha", 0.5f);
                defaultTheme.putInt("blur", 15);
                defaultTheme.putBoolean("change_setting", true);
                defaultTheme.apply();
                // apply has already updated the in-memory preferences, so code that reads these
                // keys after the recreate sees the reset values.
                activity.recreate();
                break;
        }
    }

    /**
     * Only swaps the image. Callers store the preference themselves.
     */
    private void setVibrateSwitch(boolean enable) {
        if (enable)
            vibrateSwitch.setImageResource(R.drawable.switch_on);
        else
            vibrateSwitch.setImageResource(R.drawable.switch_off);
    }

    /**
     * Image only, like setVibrateSwitch; onClick stores "effect" separately.
     */
    private void setEffectSwitch(boolean enable) {
        if (enable)
            effectSwitch.setImageResource(R.drawable.switch_on);
        else
            effectSwitch.setImageResource(R.drawable.switch_off);
    }

    /**
     * Image only; onClick stores "sound" separately.
     */
    private void setSoundSwitch(boolean enable) {
        if (enable)
            soundSwitch.setImageResource(R.drawable.switch_on);
        else
            soundSwitch.setImageResource(R.drawable.switch_off);
    }
}
