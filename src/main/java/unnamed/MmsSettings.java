/*
 * Caches the MMS settings read from the default shared preferences: the MMSC URL, proxy and port,
 * each defaulting to an empty string when unset. The first getInstance call loads them and later
 * calls reuse the cached object. Passing force as true reloads the values after the preferences
 * change.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MmsSettings {
    private String mmscUrl;
    private String proxy, port;
    private static MmsSettings instance;

    public static MmsSettings getInstance(Context c) {
        return getInstance(c, false);
    }

    public static MmsSettings getInstance(Context c, boolean force) {
        if (instance == null || force)
            instance = loadSettings(c);
        return instance;
    }

    private MmsSettings() {
    }

    private static MmsSettings loadSettings(Context c) {
        MmsSettings s = new MmsSettings();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        s.mmscUrl = prefs.getString("mmsc_url", "");
        s.proxy = prefs.getString("mms_proxy", "");
        s.port = prefs.getString("mms_port", "");
        return s;
    }

    public String getMmscUrl() {
        return mmscUrl;
    }

    public String getMmsProxy() {
        return proxy;
    }

    public String getMmsPort() {
        return port;
    }
}
