/*
 * Wraps one SharedPreferences file with single-value put and get calls for strings and ints.
 */
package leo.daily.horoscopes.utils;

import android.content.SharedPreferences;

/**
 * Reads and writes single values of one preference file.
 */
public class PrefMgr {

    private final SharedPreferences prefs;

    public PrefMgr(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * apply() writes to disk asynchronously, but the new value is readable at once through the
     * same file.
     */
    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }
}
