/*
 * Reads and writes boolean, long and int values in the app's default SharedPreferences, always
 * opened through the application context, so every caller gets the same file whatever context it
 * passes. Two fixed keys hold the lock-screen switches, and the generic getters and setters take
 * keys from their callers. Writes go through apply, which updates the in-memory values at once and
 * saves to disk in the background without reporting a result.
 */
package com.zenrinor.launcher.battery.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings of the battery lock and the simple locker. They live in the default preferences, where
 * the settings screens' switches write them. Both lock screens are on until the user turns them
 * off.
 */
public final class BatteryPrefs {
    /**
     * Must match the key the battery-lock switch writes, or the setting and the lock screen read
     * different values.
     */
    private static final String KEY_BATTERY_LOCK = "settings_battery_lock_key";
    private static final String KEY_SIMPLE_LOCKER = "simple_locker_open_key";

    private BatteryPrefs() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static boolean isBatteryLockActive(Context context) {
        return getPreferences(context).getBoolean(KEY_BATTERY_LOCK, true);
    }

    public static boolean isSimpleLockerOpen(Context context) {
        return getPreferences(context).getBoolean(KEY_SIMPLE_LOCKER, true);
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Like every typed getter here, this throws ClassCastException if the key already holds a
     * value of another type.
     */
    public static long getLongPref(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    public static void setLongPref(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static int getIntPref(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void setIntPref(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }
}
