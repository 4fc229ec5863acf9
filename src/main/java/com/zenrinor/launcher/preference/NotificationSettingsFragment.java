/*
 * Settings screen with two switches, weather and memory-clean notifications, backed by
 * PushSettings. Both switches start from PushSettings' current flags. Each change is written back
 * through PushSettings using the application context, and the switch then keeps its new state.
 */
package com.zenrinor.launcher.preference;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.launcher.notification.push.PushSettings;
import com.themelauncher.pokemon.R;

public class NotificationSettingsFragment extends PreferenceFragment {

    FixedSwitchPreference weatherPref;
    FixedSwitchPreference memoryCleanPref;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.notification_settings_preferences);
        weatherPref = (FixedSwitchPreference) findPreference("pref_notification_weather");
        memoryCleanPref = (FixedSwitchPreference) findPreference("pref_notification_memory_clean");
        PushSettings pushSettings = PushSettings.getInstance(getActivity());
        // Seeded from PushSettings rather than from the switch's own persisted value, so
        // PushSettings is the source of truth.
        weatherPref.setChecked(pushSettings.isWeatherEnabled());
        memoryCleanPref.setChecked(pushSettings.isMemoryCleanEnabled());
        weatherPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A switch preference delivers its new state as a Boolean.
                boolean isEnabled = (boolean) newValue;
                // The application context is passed so the write does not depend on the activity's
                // lifetime.
                Context context = getActivity().getApplicationContext();
                PushSettings.getInstance(context).setWeatherEnabled(context, isEnabled);
                // Returning true lets the switch show the new state. PushSettings has already been
                // updated at this point.
                return true;
            }
        });
        memoryCleanPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isEnabled = (boolean) newValue;
                Context context = getActivity().getApplicationContext();
                PushSettings.getInstance(context).setMemoryCleanEnabled(context, isEnabled);
                return true;
            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the shared preference layout that the other settings screens also inflate.
        return inflater.inflate(R.layout.layout_preference, container, false);
    }
}
