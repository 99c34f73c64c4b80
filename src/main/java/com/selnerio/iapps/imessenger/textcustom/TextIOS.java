package com.selnerio.iapps.imessenger.textcustom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the font chosen in the settings: the file of assets/fonts stored as "text_font".
 */
public class TextIOS extends TextView {

    public TextIOS(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(chosenTypeface(context));
    }

    static Typeface chosenTypeface(Context context) {
        String font = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
                .getString("text_font", "helvetica-neue-regular_0.ttf");
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
    }
}
