/*
 * Settings screen with a smart-locker switch and a battery entry. onCreate inflates the preference
 * XML and sets the switch from the value held by BatteryPrefs. An inline listener writes each
 * toggle back under the same key and logs when the locker is turned off. Clicks on the battery
 * entry go to onPreferenceClick, which shows LockSettingsFragment. onResume sets the action bar
 * title, so the host must be a SettingsActivity.
 */
package com.zenrinor.launcher.preference;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.battery.settings.LockSettingsFragment;
import com.zenrinor.launcher.battery.util.BatteryPrefs;
import com.themelauncher.pokemon.R;

public class SmartLockerSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    private SettingsActivity settingsActivity;
    private FixedSwitchPreference smartLockerSwitch;
    private Preference batteryPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceManager pm = getPreferenceManager();

        // The host must be a SettingsActivity; the cast throws a ClassCastException otherwise.
        settingsActivity = (SettingsActivity) getActivity();
        addPreferencesFromResource(R.xml.launcher_settings_smart_locker_settings_pref);
        smartLockerSwitch = (FixedSwitchPreference) pm.findPreference("simple_locker_open_key");
        // The checked state is read from BatteryPrefs on each creation, so the switch shows the
        // stored value under the same key the listener writes.
        smartLockerSwitch.setChecked(BatteryPrefs.isSimpleLockerOpen(getActivity().getApplicationContext()));
        // This inline listener, not the fragment's own onPreferenceChange, handles the switch.
        smartLockerSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean open = (Boolean) newValue;
                if (!open) {//记录关闭智能锁屏
                    EventTracker.trackAction("simple_locker_category", "close");
                }
                // Saves under "simple_locker_open_key"; returning true lets the switch keep the
                // new checked state.
                BatteryPrefs.setBooleanPref(preference.getContext(), "simple_locker_open_key", open);
                return true;
            }
        });
        batteryPreference = pm.findPreference("pref_battery");

        // Only the battery entry is wired to the fragment's click handler.
        batteryPreference.setOnPreferenceClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_preference, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean open = (boolean) newValue;
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Only "pref_battery" acts; it shows the lock settings into the R.id.setting_body
        // container. Other keys fall through.
        switch (preference.getKey()) {
            case "pref_battery":
                LockSettingsFragment.show(getFragmentManager(), R.id.setting_body);
                break;
            default:
                break;
        }
        // Returns true, marking every click as handled.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the title on every resume, so it comes back after a child screen changed it.
        settingsActivity.setActionBarTitle(getResources().getString(R.string.launcher_setting_smart_locker_settings));
    }
}
