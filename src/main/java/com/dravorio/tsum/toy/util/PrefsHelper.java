/*
 * Static get and put wrappers over the default SharedPreferences, fetched on each call with the
 * given context. Every put uses apply(), which updates the in-memory values at once and writes to
 * disk in the background, so a read right after sees the new value. getLong and getString fall
 * back to 0 and null.
 */
package com.dravorio.tsum.toy.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default preferences, the same ones as MyApplication.Companion.getPreferences().
 */
public class PrefsHelper {
    public static final String lastUpdateKey = "lvl_last_update";

    /**
     * Android caches SharedPreferences per file inside the process, so looking them up on every
     * call does not reread the file.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
