/*
 * Holds the user's push toggles for memory clean, weather and tools notifications in one lazily
 * created instance for the whole process. The first getInstance call loads all three flags from
 * the default shared preferences, and each defaults to true when unset. Later calls return the
 * same object without reading again. The setters change only the in-memory flag, cancel the
 * matching notification when it is switched off, and log the new value as an analytics event.
 */
package com.zenrinor.launcher.notification.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenrinor.analytics.EventTracker;

public class PushSettings {
    private static PushSettings instance;
    private boolean memoryCleanEnabled,weatherEnabled,toolsEnabled;
    private PushSettings() {}

    public static PushSettings getInstance(Context context) {
        if(null == instance) {
            // The context is used only for this first load; the contexts of later callers are
            // ignored.
            instance = new PushSettings();
            instance.loadPreferences(context);
        }
        return instance;
    }

    public void setMemoryCleanEnabled(Context context, boolean memoryCleanEnabled) {
        this.memoryCleanEnabled = memoryCleanEnabled;
        if(!memoryCleanEnabled) {
            NotificationUtils.cancelSpeedupNotification(context);
        }
        // The event label is the boolean as text, "true" or "false".
        EventTracker.sendEvent("widgets_speedup", "message_push_enabled", ""
                + memoryCleanEnabled);
    }

    public boolean isMemoryCleanEnabled() {
        return memoryCleanEnabled;
    }

    public  void loadPreferences(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        memoryCleanEnabled = preferences.getBoolean("pref_notification_memory_clean", true);
        weatherEnabled = preferences.getBoolean("pref_notification_weather", true);
        toolsEnabled = preferences.getBoolean("pref_notification_tools", true);
    }


    public void setWeatherEnabled(Context context, boolean weatherEnabled) {
        this.weatherEnabled = weatherEnabled;
        if(!weatherEnabled){
            NotificationUtils.cancelWeatherNotification(context);
        }
        EventTracker.sendEvent("weather", "message_push_enabled", ""
                + weatherEnabled);
    }
    public boolean isWeatherEnabled() {
        return weatherEnabled;
    }
    public boolean isToolsEnabled() {
        return toolsEnabled;
    }
    /**
     * Forces all three flags back to true in memory and writes them with commit, which saves
     * synchronously, so a following loadPreferences reads the same values.
     */
    public void resetPreferences(Context context){
        memoryCleanEnabled =true;
        weatherEnabled =true;
        toolsEnabled = true;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pref_notification_memory_clean", memoryCleanEnabled);
        editor.putBoolean("pref_notification_weather", weatherEnabled);
        editor.putBoolean("pref_notification_tools", toolsEnabled);
        editor.commit();
    }
}
