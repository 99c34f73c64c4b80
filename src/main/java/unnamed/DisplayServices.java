/*
 * Looks up the display system service for a context, returned untyped as Object.
 */
package unnamed;

import android.content.Context;

final class DisplayServices {

    public static Object getDisplayService(final Context appContext) {
        return appContext.getSystemService(Context.DISPLAY_SERVICE);
    }
}
