package com.selnerio.iapps.imessenger.textcustom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText in the font chosen in the settings.
 */
public class EdtIOS extends EditText {

    public EdtIOS(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TextIOS.chosenTypeface(context));
    }
}
