/*
 * Tools settings screen with three entries: app lock, hidden apps and notification settings.
 * onCreate inflates the XML, finds each entry by a key constant and sends every click to
 * onPreferenceClick, which switches on the key. App lock opens the lock manager or the password
 * entry screen, depending on whether a password is stored. Hidden apps finishes settings and asks
 * the launcher to show them. Notifications swaps in NotificationSettingsFragment on the back
 * stack. Every branch logs an analytics event under "launcher_setting".
 */
package com.zenrinor.launcher.preference;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.lockapp.AppLockEnterPasswordActivity;
import com.zenrinor.launcher.lockapp.AppLockManagerActivity;
import com.themelauncher.pokemon.R;

public class ToolsSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * These keys must match the preference XML; onPreferenceClick switches on the same literal
     * strings.
     */
    private static final String LAUNCHER_APP_NOTIFICATION_SETTINGS = "pref_set_notification";
    private static final String LAUNCHER_APP_LOCK_SETTINGS = "pref_lock_app";
    private static final String LAUNCHER_APP_HIDE_SETTINGS = "pref_hide_app";

    private SettingsActivity settingsActivity;
    private Preference lockAppPreference;
    private Preference hideAppPreference;
    private Preference notificationPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceManager pm = getPreferenceManager();

        // The host must be a SettingsActivity, because onResume and the notification branch set
        // its title.
        settingsActivity = (SettingsActivity) getActivity();
        addPreferencesFromResource(R.xml.launcher_settings_tools_pref);
        lockAppPreference = pm.findPreference(LAUNCHER_APP_LOCK_SETTINGS);
        hideAppPreference = pm.findPreference(LAUNCHER_APP_HIDE_SETTINGS);
        notificationPreference = pm.findPreference(LAUNCHER_APP_NOTIFICATION_SETTINGS);

        lockAppPreference.setOnPreferenceClickListener(this);
        hideAppPreference.setOnPreferenceClickListener(this);
        notificationPreference.setOnPreferenceClickListener(this);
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
        switch (preference.getKey()) {
            case "pref_lock_app":
                // With no stored password the manager activity opens to set one up; otherwise the
                // password entry activity opens with extra "from" set to "setting".
                if (TextUtils.isEmpty(LauncherPreference.getInstance().getAppLockPassword())) {
                    Intent appLockSetting = new Intent(getActivity(), AppLockManagerActivity.class);
                    appLockSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(appLockSetting);
                } else {
                    Intent appLockSetting = new Intent(getActivity(), AppLockEnterPasswordActivity.class);
                    appLockSetting.putExtra("from", "setting");
                    startActivity(appLockSetting);
                }
                EventTracker.trackEvent("setting", "launcher_setting", "lock_apps");
                break;
            case "pref_hide_app":
                try {

                    // The settings activity is finished before the launcher shows hidden apps. Any
                    // exception here is swallowed, and the event is still logged after.
                    getActivity().finish();
                    LauncherApp launcherApp = LauncherApp.getInstance();
                    Launcher launcher = launcherApp.getLauncher();
                    launcher.showHideApps();
                } catch (Exception e) {
                    //ignored
                }
                EventTracker.trackEvent("setting", "launcher_setting", "hide_apps");
                break;
            case "pref_set_notification":
                // The title is set before the swap. The transaction replaces R.id.content under
                // tag "PushNotificationSetting" and joins the back stack, so Back returns here and
                // onResume restores the tools title.
                settingsActivity.setActionBarTitle(getResources().getString(R.string.pref_set_notification));
                fragmentTransaction.replace(R.id.content, new NotificationSettingsFragment(),
                        "PushNotificationSetting");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                EventTracker.trackEvent("setting", "launcher_setting", "notification_settings");
                break;
            default:
                break;
        }
        // Returns false for every key.
        return false;
    }

    @Override
    public void onResume() {
        // Sets the title before super.onResume on each resume, restoring it after a child screen.
        settingsActivity.setActionBarTitle(getResources().getString(R.string.launcher_setting_tools));
        super.onResume();
    }
}
