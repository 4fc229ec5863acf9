/*
 * Settings screen for automatic wallpaper change. onCreate inflates the XML, loads both switches
 * from LauncherPreference, and sets the interval list from default SharedPreferences, falling back
 * to the fourth configured value. Change listeners write each switch back to LauncherPreference,
 * and the main switch also enables or disables the Wi-Fi and interval preferences. The interval
 * summary is computed once from the value read at creation.
 */
package com.zenrinor.launcher.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.analytics.EventTracker;
import com.themelauncher.pokemon.R;

public class WallpaperPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    private LauncherPreference wallpaperSettings;
    FixedSwitchPreference autoWallpaperPref;
    FixedSwitchPreferenceTwo onlyWifiPref;
    private ListPreference timePref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager preferenceManager = getPreferenceManager();
        wallpaperSettings = LauncherPreference.getInstance();
        addPreferencesFromResource(R.xml.daily_wallpaper_preferences);
        // These casts require the XML to declare exactly these preference types under these keys.
        autoWallpaperPref = (FixedSwitchPreference) findPreference("pref_auto_wallpaper");
        onlyWifiPref = (FixedSwitchPreferenceTwo) findPreference("pref_only_wifi");
        // It is assigned to a ListPreference field, so FontListPreferenceTwo must be a
        // ListPreference subclass.
        timePref = (FontListPreferenceTwo) findPreference("pref_select_time");


        autoWallpaperPref.setChecked(wallpaperSettings.isAutoChangeWallpaper());
        onlyWifiPref.setChecked(wallpaperSettings.isAutoChangeWallpaperWifiOnly());

        timePref.setOnPreferenceClickListener(this);

        autoWallpaperPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.d("xxxx", "onPreferenceChange: " + newValue);
                // Turning automatic change on or off sets Wi-Fi-only and its switch to the same
                // value. Turning it on also resets the last-change time to 0.
                wallpaperSettings.setAutoChangeWallpaper((boolean) newValue);
                wallpaperSettings.setAutoChangeWallpaperWifiOnly((boolean) newValue);
                onlyWifiPref.setChecked((boolean) newValue);
                onlyWifiPref.setEnabled((boolean) newValue);
                timePref.setEnabled((boolean) newValue);
                if ((boolean) newValue) {
                    wallpaperSettings.setAutoChangeWallpaperLastTime(0L);
                    onlyWifiPref.setChecked(true);
                    EventTracker.trackEvent("setting", "auto_change_wallpaper", "open_auto_change_wallpaper");
                }
                // Returning true accepts the change, so the framework stores the new checked
                // state.
                return true;
            }
        });
        onlyWifiPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Only the stored flag changes; no other preference is touched.
                wallpaperSettings.setAutoChangeWallpaperWifiOnly((boolean) newValue);
                return true;
            }
        });
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(timePref.getContext());
        // The fallback is index 3 of the values array, so that array must hold at least four
        // entries.
        String time = pref.getString(timePref.getKey(), getResources().getStringArray(R.array.pref_auto_change_wallpaper_time_values)[3]);
        timePref.setValue(time);
        timePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Logged on every click of the interval preference.
                EventTracker.trackEvent("auto_change_wallpaper", "auto_change_wallpaper_time");
                return true;
            }
        });
        updateSummary(timePref, time);
        // Matches the enabled state the main switch's listener would set, so a fresh screen with
        // auto change off starts with its dependents disabled.
        if (!wallpaperSettings.isAutoChangeWallpaper()) {
            onlyWifiPref.setEnabled(false);
            timePref.setEnabled(false);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_preference, container, false);
    }

    /**
     * For a ListPreference the stored value is mapped to its display entry; e.g. a value equal to
     * values[3] shows entries[3], and an unknown value gives index -1 and clears the summary to
     * null.
     */
    private void updateSummary(Preference preference, String stringValue) {
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int prefIndex = listPreference.findIndexOfValue(stringValue);
            preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);
        } else {
            preference.setSummary(stringValue);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        return false;
    }
}
