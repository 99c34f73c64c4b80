package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * Reads the current MMS APN into the preferences that MmsSettings reads.
 */
public class SetupHelper {

    public interface SetupCallback {
        void onSetupComplete();
    }

    /**
     * Stores the first current APN with an MMSC under mmsc_url, mms_proxy and mms_port, then calls
     * back. Without one the preferences stay as they are.
     */
    public static void setup(Context context, SetupCallback callback) {
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://telephony/carriers/current"),
                new String[]{"mmsc", "mmsproxy", "mmsport"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (!TextUtils.isEmpty(cursor.getString(0))) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putString("mmsc_url", cursor.getString(0))
                            .putString("mms_proxy", cursor.getString(1))
                            .putString("mms_port", cursor.getString(2))
                            .apply();
                    break;
                }
            }
            cursor.close();
        }
        callback.onSetupComplete();
    }
}
