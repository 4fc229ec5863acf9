/*
 * Builds the look-and-feel settings screen and applies its changes to LauncherPreference. The
 * pending-transition and folder-grid entries share the hosting SettingsActivity's change listener,
 * which is called once at bind time with the current value. The wallpaper blur switch writes the
 * blur flag and refreshes the wallpaper immediately. The font item opens FontScanFragment in the
 * content area. A grid selection is stored right away, but the launcher is only reloaded in
 * onPause, and only when the stored grid number differs from initialGridNumber.
 */
package com.zenrinor.launcher.preference;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.font.FontScanFragment;
import com.zenrinor.launcher.util.LauncherUtils;
import com.themelauncher.pokemon.R;

public class LookFeelSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private FixedSwitchPreference wallpaperBlurPref;
    private SettingsActivity settingsActivity;
    private Preference fontScanPref;
    private FontListPreference gridNumberPref;
    private int initialGridNumber;
    private Preference pendingTransitionPref;


    /**
     * Maps the stored folder grid number to an entry value: 3 gives entry value 0, and any other
     * number gives entry value 1. For example, a stored 2 returns getEntryValues()[1]. This is the
     * same order that onSelected uses in reverse.
     */
    private CharSequence getGridNumberSummary() {
        int gridNum = LauncherPreference.getInstance().getFolderGridNum();
        CharSequence summary = gridNum == 3 ?
                gridNumberPref.getEntryValues()[0] : gridNumberPref.getEntryValues()[1];
        return summary;
    }

    /**
     * Attaches the activity's shared listener, then invokes it directly with the current grid
     * label so the initial display reflects the stored number before any change.
     */
    private void bindGridNumberPref(Preference preference) {
        Preference.OnPreferenceChangeListener onPreferenceChangeListener = settingsActivity.getPreferenceChangeListener();
        preference.setOnPreferenceChangeListener(onPreferenceChangeListener);
        onPreferenceChangeListener.onPreferenceChange(preference, getGridNumberSummary());
    }

    /**
     * Like bindGridNumberPref, but seeds the listener with the string saved under the preference's
     * own key in default SharedPreferences, or "" when nothing is stored.
     */
    private void bindSavedValue(Preference preference) {
        Preference.OnPreferenceChangeListener onPreferenceChangeListener = settingsActivity.getPreferenceChangeListener();
        preference.setOnPreferenceChangeListener(onPreferenceChangeListener);
        onPreferenceChangeListener.onPreferenceChange(preference, PreferenceManager
                .getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager preferenceManager = getPreferenceManager();
        // The hosting activity must be a SettingsActivity, otherwise this cast throws.
        settingsActivity = (SettingsActivity) getActivity();
        addPreferencesFromResource(R.xml.launcher_settings_look_feel_pref);
        pendingTransitionPref = preferenceManager.findPreference("pref_pending_transition_key");
        bindSavedValue(pendingTransitionPref);
        wallpaperBlurPref = (FixedSwitchPreference) preferenceManager.findPreference("pref_wallpaper_blur");
        // The switch is seeded from LauncherPreference, not from its own persisted state.
        wallpaperBlurPref.setChecked(LauncherPreference.getInstance().isWallpaperBlur());
        wallpaperBlurPref.setOnPreferenceChangeListener(this);
        fontScanPref = preferenceManager.findPreference("pref_font_scan");
        fontScanPref.setOnPreferenceClickListener(this);
        gridNumberPref = (FontListPreference) preferenceManager.findPreference("pre_folder_grid_number");
        bindGridNumberPref(gridNumberPref);
        // Captured here and refreshed after each reload so onPause can tell whether the grid size
        // changed since it was last applied.
        initialGridNumber = LauncherPreference.getInstance().getFolderGridNum();
        // The cast assumes the grid entry values are Strings.
        gridNumberPref.setValue((String) getGridNumberSummary());
        gridNumberPref.setSelectionListener(new FontListPreference.SelectionListener() {

            @Override
            public void onSelected(int newSelectedIndex) {

                // Index 0 stores 3 and index 1 stores 2, mirroring getGridNumberSummary. Any other
                // index is ignored and leaves the grid unchanged.
                switch (newSelectedIndex) {
                    case 0:
                        LauncherPreference.getInstance().setFolderGridNum(3, true);
                        break;
                    case 1:
                        LauncherPreference.getInstance().setFolderGridNum(2, true);
                        break;
                }

            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_preference, container, false);
    }

    /**
     * The workspace is reloaded only when the grid size actually differs from the value last
     * applied. Leaving and returning without a change costs nothing.
     */
    @Override
    public void onPause() {
        super.onPause();
        int newGridNum = LauncherPreference.getInstance().getFolderGridNum();
        if (newGridNum != initialGridNumber) {
            EventTracker.trackEvent("setting", "launcher_setting", "set_folder_grid_size");
            LauncherApp.getInstance().reloadLauncher();
            initialGridNumber = newGridNum;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the title on return, since opening the font screen changes it.
        settingsActivity.setActionBarTitle(getResources().getString(R.string.launcher_setting_look_feel));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A transaction is begun for every click but is committed only in the font-scan branch.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        switch (preference.getKey()) {

            case "pref_font_scan":
                settingsActivity.setActionBarTitle(getResources().getString(R.string.pref_setting_font));
                FontScanFragment fontScanFragment = new FontScanFragment();
                fragmentTransaction.replace(R.id.content, fontScanFragment, "font scan");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                EventTracker.trackEvent("setting", "launcher_setting", "font_scan");
                break;
        }
        // Returning false leaves the click unconsumed, so the preference's default click handling
        // still runs.
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only wallpaperBlurPref registers this listener, so newValue is always the switch's
        // Boolean.
        boolean isEnabled = (boolean) newValue;
        switch (preference.getKey()) {
            case "pref_wallpaper_blur":
                LauncherPreference.getInstance().setWallpaperBlur(isEnabled);
                LauncherUtils.refreshWallpaper(getActivity());
                break;
        }
        // Accepting the change lets the switch keep its new checked state.
        return true;
    }
}
