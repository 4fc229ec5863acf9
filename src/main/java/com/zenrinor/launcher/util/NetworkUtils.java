/*
 * Reports whether a connected active network exists, and wraps SharedPreferences so callers name
 * the file, key and value on each call. Every accessor opens the file through prefs in private
 * mode. putValue picks the typed editor call by the value's runtime type and saves with apply,
 * which writes to disk in the background.
 */
package com.zenrinor.launcher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state, and small reads and writes of values in a named SharedPreferences file.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active.
        return info != null && info.isConnected();
    }

    private static SharedPreferences prefs(Context context, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Stores a Boolean, Integer, Long, Float or String (anything else as its toString); null
     * removes the key.
     */
    public static void putValue(Context context, String prefsName, String key, Object value) {
        // Each call opens its own editor, so two putValue calls are two separate writes.
        SharedPreferences.Editor editor = prefs(context, prefsName).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        // apply returns before the disk write, but later reads in this process already see the new
        // value.
        editor.apply();
    }

    /**
     * SharedPreferences throws ClassCastException when the key holds a value of another type.
     */
    public static boolean getBoolean(Context context, String prefsName, String key, boolean defValue) {
        return prefs(context, prefsName).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String prefsName, String key, int defValue) {
        return prefs(context, prefsName).getInt(key, defValue);
    }

    public static long getLong(Context context, String prefsName, String key, long defValue) {
        return prefs(context, prefsName).getLong(key, defValue);
    }

    /** The stored long, 0 when none is stored. */
    public static long getLong(Context context, String prefsName, String key) {
        return getLong(context, prefsName, key, 0L);
    }

    /** The stored string, null when none is stored. */
    public static String getString(Context context, String prefsName, String key) {
        return prefs(context, prefsName).getString(key, null);
    }
}
