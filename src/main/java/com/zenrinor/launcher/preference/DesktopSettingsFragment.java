/*
 * Shows the launcher's desktop settings screen and routes its preferences to three kinds of
 * handling. The boolean switches write straight to the LauncherPreference singleton in
 * onPreferenceChange. The two list preferences are bound to the hosting SettingsActivity's change
 * listener. Clicks on grid, icon layout and auto wallpaper open a dialog or replace the content
 * pane with a sub-screen. Search bar visibility is stored at once but only pushed to the running
 * launcher in onPause, compared against the value captured in onCreate.
 */
package com.zenrinor.launcher.preference;

import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.util.LauncherUtils;
import com.themelauncher.pokemon.R;

public class DesktopSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private Preference gridPref;
    private Preference iconLayoutPref;
    private Preference autoWallpaperPref;
    private FixedSwitchPreference searchBarSwitch;
    private FixedSwitchPreference lockLayoutSwitch;
    private FixedSwitchPreference classificationSwitch;
    private FixedSwitchPreference desktopShortcutSwitch;
    private FontListPreference wallpaperDisplayPref;
    private FontListPreference scrollEffectPref;
    private SettingsActivity settingsActivity;
    /**
     * Search bar visibility last applied to the launcher. onPause compares against it so the launcher is
     * only told when the setting really differs; toggling twice does nothing.
     */
    private boolean searchBarInitialState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager prefMgr = getPreferenceManager();
        // Cast once here; bindPreferenceSummary and the click handlers rely on the host being a
        // SettingsActivity, so attaching this fragment to another activity fails with
        // ClassCastException.
        settingsActivity = (SettingsActivity) getActivity();
        addPreferencesFromResource(R.xml.launcher_settings_desktop_pref);
        gridPref = prefMgr.findPreference("pref_desktop_grid");
        iconLayoutPref = prefMgr.findPreference("pref_icon_layout");
        autoWallpaperPref = prefMgr.findPreference("pref_auto_wallpaper");
        searchBarSwitch = (FixedSwitchPreference) prefMgr.findPreference("pref_searchbar");
        lockLayoutSwitch = (FixedSwitchPreference) prefMgr.findPreference("pref_lock_layout");
        classificationSwitch = (FixedSwitchPreference) prefMgr.findPreference("pref_classification");
        desktopShortcutSwitch = (FixedSwitchPreference) prefMgr.findPreference("pref_add_desktop_shortcut");
        wallpaperDisplayPref = (FontListPreference) prefMgr.findPreference("pref_wallpaper_display_key");
        scrollEffectPref = (FontListPreference) prefMgr.findPreference("pref_scroll_effect");
        // The two list preferences get the activity's listener rather than this one, because
        // onPreferenceChange here casts every new value to boolean and their values are strings.
        bindPreferenceSummary(scrollEffectPref);
        bindPreferenceSummary(wallpaperDisplayPref);
        gridPref.setOnPreferenceClickListener(this);
        iconLayoutPref.setOnPreferenceClickListener(this);
        autoWallpaperPref.setOnPreferenceClickListener(this);
        scrollEffectPref.setOnPreferenceClickListener(this);
        wallpaperDisplayPref.setOnPreferenceClickListener(this);
        // Captured before the switch is set so onPause can tell whether the user changed it during
        // this visit.
        searchBarInitialState = LauncherPreference.getInstance().isSearchBarVisible();
        searchBarSwitch.setChecked(searchBarInitialState);
        searchBarSwitch.setOnPreferenceChangeListener(this);
        lockLayoutSwitch.setChecked(LauncherPreference.getInstance().isLayoutLocked());
        lockLayoutSwitch.setOnPreferenceChangeListener(this);
        desktopShortcutSwitch.setChecked(LauncherPreference.getInstance().isAddDesktopShortcut());
        desktopShortcutSwitch.setOnPreferenceChangeListener(this);
        // Choosing a display mode reapplies the current wallpaper bitmap with the picked index;
        // nothing happens when no bitmap can be obtained.
        wallpaperDisplayPref.setSelectionListener(new FontListPreference.SelectionListener() {
            @Override
            public void onSelected(int index) {
                Bitmap wallpaper = LauncherUtils.getWallpaperBitmap(getActivity());
                if (wallpaper != null) {
                    LauncherUtils.saveBitmapAsWallpaper(getActivity(), wallpaper, index);
                }
            }
        });
    }

    /**
     * Installs the activity's shared listener on the preference and calls it once by hand with the
     * stored string, or an empty string when unset, so it handles the current value before any
     * user change.
     */
    private void bindPreferenceSummary(Preference preference_) {
        Preference.OnPreferenceChangeListener bindPrefListener_ = settingsActivity.getPreferenceChangeListener();
        preference_.setOnPreferenceChangeListener(bindPrefListener_);
        bindPrefListener_.onPreferenceChange(preference_,
                PreferenceManager.getDefaultSharedPreferences(preference_.getContext())
                        .getString(preference_.getKey(), ""));
    }

    @Override
    public View onCreateView(LayoutInflater inflater_, ViewGroup container_, Bundle savedInstanceState) {
        return inflater_.inflate(R.layout.layout_preference, container_, false);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Unboxes the Boolean sent by a switch; only the three switch keys are wired to this
        // listener, and any other value type would throw ClassCastException.
        boolean value_ = (boolean) newValue;
        switch (preference.getKey()) {
            case "pref_searchbar":
                // Only stored here; the visible search bar is updated later in onPause.
                LauncherPreference.getInstance().setSearchBarVisible(value_);
                EventTracker.sendEvent("setting", "launcher_setting", "hide_search_bar");
                break;
            case "pref_lock_layout":
                LauncherPreference.getInstance().setLayoutLocked(value_);
                EventTracker.sendEvent("setting", "launcher_setting", "lock_launcher_layout");
                break;
            case "pref_add_desktop_shortcut":
                LauncherPreference.getInstance().setAddDesktopShortcut(value_);
                break;
        }
        // Returning true lets the switch accept and persist the new checked state.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Begun for every click but committed only in the icon layout and auto wallpaper branches.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        switch (preference.getKey()) {
            case "pref_desktop_grid":
                EventTracker.sendEvent("setting", "launcher_setting", "launcher_setting_desktop_grid");
                // GridSizeDialogFragment is a support-library DialogFragment, so it needs the
                // activity's support fragment manager rather than the framework one used for the
                // sub-screens.
                android.support.v4.app.FragmentTransaction t = settingsActivity.getSupportFragmentManager().beginTransaction();
                GridSizeDialogFragment newFragment = new GridSizeDialogFragment();
                newFragment.show(t, "desktopgrid");

                break;
            case "pref_icon_layout":
                EventTracker.sendEvent("setting", "launcher_setting", "launcher_setting_icon_layout");
                settingsActivity.setActionBarTitle(getResources().getString(R.string.icon_layout));
                fragmentTransaction.replace(R.id.content, new IconLayoutFragment(), "IconLayout");
                // The back stack entry lets Back return to this screen, whose onResume then
                // restores the title.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case "pref_auto_wallpaper":

                settingsActivity.setActionBarTitle(getResources().getString(R.string.pref_auto_wallpaper));
                fragmentTransaction.replace(R.id.content, new WallpaperPreferenceFragment(), "DailyWallpaperFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                break;
            // The list preferences open their own selection dialogs; these branches only log the
            // click.
            case "pref_scroll_effect":
                EventTracker.sendEvent("setting", "launcher_setting", "launcher_setting_screen_transition");
                break;
            case "pref_wallpaper_display_key":
                EventTracker.sendEvent("setting", "launcher_setting", "wallpaper_display");
                break;

        }
        // False leaves the click unconsumed, so the framework's normal handling for the preference
        // still runs.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Example: the bar was visible on entry and the user switched it off; the values differ,
        // the baseline becomes false and the bar is hidden. Switching it back on before leaving
        // makes them equal and skips all launcher calls.
        if (searchBarSwitch.isChecked() != searchBarInitialState) {
            searchBarInitialState = searchBarSwitch.isChecked();
            LauncherApp.getInstance().onSearchBarSettingChanged();
            if (searchBarSwitch.isChecked()) {
                LauncherApp.getInstance().getLauncher().getSearchBar().show(false);
            } else {
                LauncherApp.getInstance().getLauncher().getSearchBar().hide(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sub-screens set their own title, so resuming here after Back puts the desktop title
        // back.
        settingsActivity.setActionBarTitle(getResources().getString(R.string.launcher_setting_desktop));
    }
}
