/*
 * Static helpers that read and write string, boolean and int values by key in one private
 * SharedPreferences file; each call gets the file again through getPreferences.
 */
package cn.alvirex.fenqi.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in SharedPreferences. A key never saved reads as "", false or 0.
 */
public class CacheUtils {
    /**
     * Renaming it reads a different file, so values saved earlier come back as the defaults.
     */
    private static final String CACHE_NAME = "fenqi_cache";

    private static SharedPreferences getPreferences(Context c) {
        return c.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringValue(Context c, String key) {
        return getPreferences(c).getString(key, "");
    }

    public static boolean getBooleanValue(Context c, String key) {
        return getPreferences(c).getBoolean(key, false);
    }

    public static int getIntValue(Context c, String key) {
        return getPreferences(c).getInt(key, 0);
    }

    public static void saveValue(Context c, String key, String value) {
        // apply updates memory at once and the disk later, so a following read already sees the
        // new value.
        getPreferences(c).edit().putString(key, value).apply();
    }

    public static void saveValue(Context c, String key, boolean value) {
        getPreferences(c).edit().putBoolean(key, value).apply();
    }

    public static void saveValue(Context c, String key, int value) {
        getPreferences(c).edit().putInt(key, value).apply();
    }
}
