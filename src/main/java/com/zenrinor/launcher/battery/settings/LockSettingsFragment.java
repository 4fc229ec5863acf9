/*
 * Shows the battery lock settings page inside BatteryActivity and keeps its switch matching the
 * stored preference. show replaces a container with the fragment and adds it to the back stack.
 * onCreate turns the activity's swipe-back off and registers for preference changes. onDestroy
 * undoes both. The back button pops the back stack.
 */
package com.zenrinor.launcher.battery.settings;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.battery.activity.BatteryActivity;
import com.zenrinor.launcher.battery.util.BatteryPrefs;
import com.zenrinor.launcher.preference.FixedSwitchPreference;
import com.themelauncher.pokemon.R;

/**
 * A settings Fragment for battery lock.
 */
public class LockSettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {

    private FixedSwitchPreference lockPreference;

    /**
     * Only pops when there is an entry on the back stack. It turns swipe-back on again right away,
     * before onDestroy does the same.
     */
    private void closeSettings() {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            setActivityPullToBack(true);
        }
    }

    /**
     * addToBackStack lets back, onPause or the title back button remove the page again with
     * popBackStack.
     */
    public static void show(FragmentManager fm, int viewId) {
        LockSettingsFragment fragment = new LockSettingsFragment();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(viewId, fragment, "lock setting");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Does nothing when the host activity is not a BatteryActivity or the fragment is detached.
     */
    private void setActivityPullToBack(boolean isEnable) {
        if (getActivity() instanceof BatteryActivity) {
            ((BatteryActivity) getActivity()).setPullToBackEnabled(isEnable);
        }
    }

    @Override
    public void onClick(View v) {
        closeSettings();
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        PreferenceManager pm = getPreferenceManager();
        addPreferencesFromResource(R.xml.battery_setting_preferences);
        lockPreference = (FixedSwitchPreference) pm
                .findPreference("settings_battery_lock_key");

        // Swipe-back stays off while the settings page is open, so swiping does not close the
        // charging screen.
        setActivityPullToBack(false);
        BatteryPrefs.getPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View rootView = inflater.inflate(R.layout.battery_layout_preference, container, false);
        ImageButton backButton = (ImageButton) rootView.findViewById(R.id.title_back);
        backButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate.
        BatteryPrefs.getPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(this);
        setActivityPullToBack(true);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reacts only to the lock key, and only while the switch exists and the fragment is
        // attached.
        if (key.equals("settings_battery_lock_key")
                && lockPreference != null
                && getActivity() != null) {
            // An event is logged only when the lock has just been turned off.
            if (!BatteryPrefs.isBatteryLockActive(getActivity())) {
                EventTracker.sendEvent("battery_charging", "battery_close_action");
            }
            // Sets the switch from the stored value, so a change made elsewhere is shown here too.
            lockPreference.setChecked(BatteryPrefs.isBatteryLockActive(getActivity()));
        }
    }
}
