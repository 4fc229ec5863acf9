/*
 * Root settings screen that routes each entry to a sub-screen, dialog or activity. onCreate loads
 * the preference XML, removes the set-default entry and its "head" entry when this app already
 * resolves as the HOME activity, and always removes the news switch if it is present.
 * onPreferenceClick switches on the preference key: sub-screens replace R.id.content and are
 * pushed on the back stack, reset and rate-us open dialogs, gesture starts an activity, and
 * restart recreates the running launcher. onClick serves an update button and a set-default
 * button. Update checks use a lazily created UpdateChecker whose open dialogs are dismissed in
 * onDestroy.
 */
package com.zenrinor.launcher.preference;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.ZenriNor;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.customview.ToothedGearView;
import com.zenrinor.launcher.gesture.GestureDetectorActivity;
import com.zenrinor.launcher.util.FontManager;
import com.zenrinor.launcher.util.UpdateChecker;
import com.zenrinor.setdefault.DefaultLauncherResolver;
import com.themelauncher.pokemon.R;

/**
 * Main Settings Fragment
 */
public class MainSettingsFragment extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, View.OnClickListener {


    private Preference gesturePref;
    private Preference aboutUsPref;
    private Preference restartLauncherPref;
    private Preference rateUsPref;
    private ListView listView;
    private SettingsActivity settingsActivity;
    private Preference lookFeelPref;
    private Preference desktopPref;
    private Preference toolsPref;
    private Preference smartLockerPref;
    private Preference resetScreenPref;

    private FixedSwitchPreference abcNewsPref;
    private Preference setDefaultPref;


    /////////////// updatechecker ///////////

    private boolean updateInProgress;
    /**
     * Null until the first update-button click. After that the same checker is reused for later
     * checks and cleaned up in onDestroy.
     */
    private UpdateChecker updateChecker;
    private ToothedGearView gearView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager preferenceManager = getPreferenceManager();
        // The hosting activity must be a SettingsActivity, otherwise this cast throws.
        settingsActivity = (SettingsActivity) getActivity();
        addPreferencesFromResource(R.xml.launcher_preferences);
        aboutUsPref = preferenceManager.findPreference("pref_about_us");
        rateUsPref = preferenceManager.findPreference("pref_rate_us");
        gesturePref = preferenceManager.findPreference("pref_gesture");
        restartLauncherPref = preferenceManager.findPreference("pref_restart_launcher");
        abcNewsPref = (FixedSwitchPreference) preferenceManager.findPreference("pref_abc_news");
        setDefaultPref = preferenceManager.findPreference("pref_set_default");

        // When this app is already the default home, the set-default prompt and its "head" entry
        // are dropped. Otherwise the prompt gets the click listener and leads to
        // DefaultLauncherResolver.
        if (isDefaultLauncher()) {
            getPreferenceScreen().removePreference(setDefaultPref);
            getPreferenceScreen().removePreference(preferenceManager.findPreference("head"));
        } else {
            setDefaultPref.setOnPreferenceClickListener(this);
        }
        // The news switch is removed whenever the XML defines it, so it never appears on this
        // screen.
        if (abcNewsPref != null) {
            getPreferenceScreen().removePreference(abcNewsPref);
        }
        aboutUsPref.setOnPreferenceClickListener(this);
        rateUsPref.setOnPreferenceClickListener(this);
        gesturePref.setOnPreferenceClickListener(this);
        restartLauncherPref.setOnPreferenceClickListener(this);
        // Required for onCreateOptionsMenu to be called and the settings menu to be inflated.
        setHasOptionsMenu(true);

        desktopPref = preferenceManager.findPreference("desktop");
        lookFeelPref = preferenceManager.findPreference("look_feel");
        toolsPref = preferenceManager.findPreference("setting_tools");
        smartLockerPref = preferenceManager.findPreference("smart_locker_settings");
        resetScreenPref = preferenceManager.findPreference("pref_reset_screen");

        desktopPref.setOnPreferenceClickListener(this);
        lookFeelPref.setOnPreferenceClickListener(this);
        toolsPref.setOnPreferenceClickListener(this);
        smartLockerPref.setOnPreferenceClickListener(this);
        resetScreenPref.setOnPreferenceClickListener(this);


    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_setting, menu);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_preference, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        setUpViews();
        // Applies the app font to every view in the inflated preference layout before it is
        // returned.
        FontManager.applyFontToViews(getActivity(), (ViewGroup) view);
        return view;
    }

    private void setUpViews() {
    }

    /**
     * Resolves the activity that the system would start for a plain HOME intent, using
     * MATCH_DEFAULT_ONLY, and returns that activity's package name.
     */
    public String getDefaultLauncherPackage() {
        Intent localIntent = new Intent("android.intent.action.MAIN");
        localIntent.addCategory("android.intent.category.HOME");
        return getActivity().getPackageManager()
                .resolveActivity(localIntent,
                        PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;
    }

    public boolean isDefaultLauncher() {
        // True only when the resolved HOME package equals this app's own package name.
        return getActivity().getPackageName().equals(getDefaultLauncherPackage());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the title each time this screen returns, because sub-screens such as About us set
        // their own.
        settingsActivity.setActionBarTitle(getResources().getString(R.string.abc_settings));
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Accepts every change without side effects.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A transaction is begun on every click, but only the sub-screen branches commit it. The
        // dialog and activity branches leave it unused.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        switch (preference.getKey()) {
            case "pref_set_default":
                DefaultLauncherResolver.start(getActivity());
                EventTracker.trackEvent("launcher_setting", "launcher_setting_set_default");
                EventTracker.trackEvent("setdefault_from_all", "settings");
                // Closes settings after handing off to the default-launcher flow. This is the same
                // sequence as the set-default button in onClick.
                getActivity().finish();
                break;
            case "look_feel":
                LookFeelSettingsFragment lookfeelSettingsFragment = new LookFeelSettingsFragment();
                fragmentTransaction.replace(R.id.content, lookfeelSettingsFragment, "LookFeelFragment");
                // Back-stack entry with a null name, so Back pops the sub-screen and returns to
                // this list.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case "desktop":
                DesktopSettingsFragment desktopSettingsFragment = new DesktopSettingsFragment();
                fragmentTransaction.replace(R.id.content, desktopSettingsFragment, "DesktopFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case "setting_tools":
                ToolsSettingsFragment toolssetingsFragment = new ToolsSettingsFragment();
                fragmentTransaction.replace(R.id.content, toolssetingsFragment, "ToolsFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case "smart_locker_settings":
                SmartLockerSettingsFragment smartLockerSettingsFragment = new SmartLockerSettingsFragment();
                fragmentTransaction.replace(R.id.content, smartLockerSettingsFragment, "SmartLockerSettingsFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case "pref_reset_screen":
                ResetSettingsDialog dialog = new ResetSettingsDialog();
                // Shown through the fragment manager, so the dialog survives as a fragment rather
                // than a bare Dialog.
                dialog.show(getFragmentManager(), "ResetHomeScreenFragment");
                EventTracker.trackEvent("launcher_setting", "launcher_setting_reset");
                break;

            case "pref_about_us":
                settingsActivity.setActionBarTitle(getResources().getString(R.string.pref_about_us));
                AboutUsFragment aboutUsFragment = new AboutUsFragment();
                fragmentTransaction.replace(R.id.content, aboutUsFragment, "About us");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                EventTracker.trackEvent("setting", "launcher_setting", "launcher_setting_about_us");
                break;
            case "pref_rate_us":
                RateUsDialogFragment rateUsDialogFragment = new RateUsDialogFragment();
                // DialogFragment.show with a transaction adds the dialog and commits that
                // transaction.
                rateUsDialogFragment.show(getFragmentManager().beginTransaction(), "rateus");
                EventTracker.trackEvent("setting", "rate_us", "rate_us_open_from_setting");
                break;
            case "pref_gesture":
                Intent intent = new Intent(getActivity(), GestureDetectorActivity.class);
                // NEW_TASK makes the gesture screen start in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                EventTracker.trackEvent("setting", "launcher_setting", "open_gesture_set");
                break;
            case "pref_restart_launcher":
                EventTracker.trackEvent("setting", "launcher_setting", "restart_launcher");

                // The settings activity is finished first. The launcher is then recreated only if
                // LauncherApp holds one; otherwise the restart just closes settings.
                getActivity().finish();
                Launcher restartLauncher = LauncherApp.getInstance().getLauncher();
                if (restartLauncher != null) {
                    ZenriNor.clearInstance();
                    restartLauncher.recreate();
                }

                break;
        }
        // Returning true marks every click as handled, including keys that match no case.
        return true;
    }

    @Override
    public void onDestroy() {

        // Each update dialog is dismissed only if it exists and is showing. setActive(true)
        // reverses the setActive(false) applied when the checker was created. Any exception is
        // logged and swallowed so super.onDestroy still runs.
        try {
            if (updateChecker != null) {
                if (updateChecker.getUpdateDialog() != null && updateChecker.getUpdateDialog().isShowing()) {
                    updateChecker.getUpdateDialog().dismiss();
                }
                if (updateChecker.getProgressDialog() != null && updateChecker.getProgressDialog().isShowing()) {
                    updateChecker.getProgressDialog().dismiss();
                }
                if (updateChecker.getLatestVersionDialog() != null && updateChecker.getLatestVersionDialog().isShowing()) {
                    updateChecker.getLatestVersionDialog().dismiss();
                }
                updateChecker.setActive(true);
            }
        } catch (Exception e) {
            Log.e("SettingActivity", "Fail dismiss dialog");
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Logged for every click, including the set-default button, before the switch on the view
        // id.
        EventTracker.trackEvent("setting", "launcher_setting", "launcher_setting_check_update");
        switch (v.getId()) {
            case R.id.settings_update_btn:
                Log.d("DEBUG UPDATE", "onClick: -->");
                // Clicks are ignored while a check runs. The flag is set in onCheckStarted and
                // cleared in onCheckFinished, and the gear animation follows the same two
                // callbacks.
                if (!updateInProgress) {
                    if (updateChecker == null) {
                        updateChecker = UpdateChecker.create(getActivity());
                        // The checker stays inactive while this fragment owns it, and onDestroy
                        // sets it active again.
                        updateChecker.setActive(false);
                    }


                    updateChecker.checkForUpdateWithCallback(getActivity(), true, new UpdateChecker.UpdateCallback() {
                        @Override
                        public void onCheckStarted() {
                            updateInProgress = true;
                            gearView.startGearAnimation();
                        }

                        @Override
                        public void onCheckFinished() {
                            updateInProgress = false;
                            gearView.stopGearAnimation();
                        }
                    });
                }
                break;
            case R.id.pref_button_setdefault:

                DefaultLauncherResolver.start(getActivity());
                EventTracker.trackEvent("launcher_setting", "launcher_setting_set_default");
                EventTracker.trackEvent("setdefault_from_all", "settings");
                getActivity().finish();

                break;
        }

    }

}
