package com.selnerio.iapps.imessenger.textcustom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView that shows a contact's name, in the font chosen in the settings.
 */
public class TextName extends TextView {

    public TextName(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TextIOS.chosenTypeface(context));
    }
}
