/*
 * Shows a confirm/cancel dialog and, on confirm, puts the launcher's settings back to defaults and
 * restarts the launcher. The positive button calls resetLauncher. It first stores the launcher and
 * an editor on the launcher's named preference file in fields. resetPreferences then writes
 * defaults through LauncherPreference, the default shared preferences, BatteryPrefs, both password
 * limiters and the weather model. Finally restartLauncher tears down app state and recreates the
 * launcher. resetPreferences reads both fields, so it only works after resetLauncher has assigned
 * them. One analytics event at the end names the groups that were reset.
 */
package com.zenrinor.launcher.preference;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.ZenriNor;
import com.zenrinor.launcher.DeviceProfile;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.battery.util.BatteryPrefs;
import com.zenrinor.launcher.hideapps.PasswordErrorLimiter;
import com.zenrinor.launcher.search.SearchHistory;
import com.zenrinor.launcher.util.LauncherUtils;
import com.zenrinor.launcher.weather.WeatherModel;
import com.zenrinor.launcher.weather.api.model.City;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResetSettingsDialog extends DialogFragment {
    private static final String LOG_TAG = ResetSettingsDialog.class.getSimpleName();
    /**
     * Editor on the launcher's named preference file, assigned in resetLauncher; resetPreferences
     * uses it for raw keys and commits each write immediately.
     */
    private SharedPreferences.Editor prefsEditor;
    private Launcher launcher;

    /**
     * Order matters: the fields are set before resetPreferences reads them, and the restart runs
     * last so the recreated launcher reads the restored values.
     */
    private void resetLauncher() {
        launcher = LauncherApp.getInstance().getLauncher();
        prefsEditor = launcher.getSharedPreferences(LauncherApp.getPreferencesName(), Context.MODE_PRIVATE).edit();
        resetPreferences();
        restartLauncher();
    }

    private void logEvent(String eventAction, String eventLabel) {
        EventTracker.trackEvent("setting", eventAction, eventLabel);
    }

    /**
     * Clears app state, the device profile and model data, and finishes the hosting activity
     * before recreating the launcher, so the launcher rebuilds from the reset preferences.
     */
    private void restartLauncher() {
        LauncherApp.getInstance().resetState();
        LauncherApp.getInstance().getLauncher().resetDeviceProfile();
        LauncherApp.getInstance().getModel().forceReload();
        getActivity().finish();
        ZenriNor.clearInstance();
        launcher.recreate();
    }

    /**
     * Writes defaults group by group and appends to settingResetEventLabel as some groups finish;
     * when every step runs, the label ends as "screen,grid,text,weather".
     */
    private void resetPreferences() {
        LauncherPreference pref = LauncherPreference.getInstance();
        // record gesture
        String settingResetEventLabel = ""; // make event lable include what is changed
        pref.setRecordAppInfo("");
        launcher.setRecordGesture(true);
        // all in one card view
        pref.setAllAppsModel(true);
        // all app navigation top
        pref.setAllAppsTop(true);
        // wallpaper blur disable
        if (pref.isWallpaperBlur()) {
            pref.setWallpaperBlur(false);
            LauncherUtils.refreshWallpaper(getActivity());
        }

        // search history
        SearchHistory.getInstance(getActivity()).clearHistory();
        // Default home page and hotseat count come from the static DeviceProfile defaults, not
        // from hard-coded numbers.
        pref.setDefaultHomeScreen(DeviceProfile.defaultPageIndex, false);
        pref.setHotseat(DeviceProfile.defaultHotseatCount, false);
        pref.setHotseatTextVisible(true);

        pref.setShowShareCheck(true);

        //show search bar
        LauncherApp.getInstance().getLauncher().getSearchBar().setHidden(false);
        LauncherPreference.getInstance().setLayoutLocked(false);
        LauncherPreference.getInstance().setAddDesktopShortcutAlt(false);
        // restore default theme
        LauncherApp.getInstance().getThemeManager().resetToDefaultTheme();

        // scroll effect
        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit()
                .putString("pref_scroll_effect",
                        getResources().getStringArray(R.array.pref_scroll_effect_values)[1])
                .commit();

        // folder grid
        pref.setFolderGridNum(DeviceProfile.minColumns, true);

        // desktop grid config
        settingResetEventLabel += "screen,";
        pref.setRecordGesture("");
        // hidden apps password off
        pref.setHideAppPasswordSwitch(false);
        // Clears the hidden-apps password lockout: init binds the limiter to the activity, then
        // the error count and both timestamps are zeroed.
        PasswordErrorLimiter hideAppsErrorLimiter = PasswordErrorLimiter.getInstance();
        hideAppsErrorLimiter.init(getActivity());
        hideAppsErrorLimiter.setErrorNum(0);
        hideAppsErrorLimiter.setThresholdTime(0L);
        hideAppsErrorLimiter.setErrorStartTime(0L);
        // lock app password off
        pref.setAppLockPasswordSwitch(false);
        pref.setSecurityQuestionIndex(0);
        pref.setAppLockPassword("");
        pref.setSecurityQuestionAnswer("");
        pref.setAppLockSetPasswordDialog(true);
        pref.setAppLockManagerDialog(true);
        // Same lockout reset for the app-lock password, which uses a separate tracker whose count
        // setter has a different name.
        com.zenrinor.launcher.lockapp.e.PasswordErrorTracker lockAppsErrorLimiter = com.zenrinor.launcher.lockapp.e.PasswordErrorTracker.getInstance();
        lockAppsErrorLimiter.init(getActivity());
        lockAppsErrorLimiter.setErrorStartTime(0L);
        lockAppsErrorLimiter.setThresholdTime(0L);
        lockAppsErrorLimiter.setErrorCount(0);
        // music and shake reset
        LauncherApp.getInstance().resetMusicAndShake(true);
        com.zenrinor.launcher.notification.push.PushSettings
                .getInstance(getActivity()).resetPreferences(getActivity());
        // The key is removed rather than overwritten, so later reads find it absent.
        prefsEditor.remove("message_manager_config_initialized").commit();
        // do not add desktop shortcut
        pref.setAddDesktopShortcut(false);
        // show share on menu
        pref.setFirstOnClickShare(false);
        // reset pending transition and show status bar
        LauncherPreference.getInstance().resetPendingTransition(getActivity());
        LauncherPreference.getInstance().showStatusBar(getActivity());
        // abc news on
        pref.setAbcNews(Boolean.valueOf(true));
        // wallpaper auto change off
        pref.setAutoChangeWallpaperLastTime(0L);
        pref.setAutoChangeWallpaper(Boolean.valueOf(false));
        pref.setAutoChangeWallpaperWifiOnly(Boolean.valueOf(true));
        pref.setWeatherAnim(Boolean.valueOf(true));
        // restore default select time
        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit()
                .putString("pref_select_time",
                        getResources().getStringArray(R.array.pref_auto_change_wallpaper_time_values)[3])
                .commit();
        BatteryPrefs.setBooleanPref(getActivity(), "settings_battery_lock_key", true);
        BatteryPrefs.setBooleanPref(getActivity(), "simple_locker_open_key", true);
        // set auto start
        LauncherUtils.setAutoStart(getActivity(), LauncherUtils.getAutoStartState(getActivity()), 2);
        // grid
        pref.setGrid(new Point(DeviceProfile.defaultColumns, DeviceProfile.defaultRows));
        settingResetEventLabel += "grid,";
        // icon size
        pref.setIconSizeScale(1f);
        // Slider positions are stored as raw keys in the named file, separate from the scale set
        // through LauncherPreference.
        prefsEditor.putInt("seekbar_icon_size_progress", 6).commit();
        // text size & color & typeface
        pref.setTextSizeScale(1f);
        pref.applyTextColor(Color.WHITE);
        pref.setTextVisible(true);
        pref.setShowTextShadow(true);
        pref.setTextSizeFromPoint(DeviceProfile.textSize);
        pref.setIconSize((int) DeviceProfile.baseSize);
        pref.setHotseatTextVisible(true);
        pref.setFontType(-1);
        prefsEditor.putInt("text_typeface", 0).commit();
        prefsEditor.putInt("seekbar_font_size_progress", 2).commit();
        // The selected color swatch id and the color view's fill and stroke colors are stored as
        // raw ints.
        prefsEditor.putInt("current_color_selected", R.id.select_one_one).commit();
        prefsEditor.putInt("color_view_fill_paint_color", 16250871).commit();
        prefsEditor.putInt("color_view_stroke_paint_color", 13027014).commit();
        settingResetEventLabel += "text,";
        // weather
        prefsEditor.remove("status").commit();
        prefsEditor.remove("isCelsius").commit();
        prefsEditor.remove("current_city").commit();
        prefsEditor.remove("res_id").commit();
        prefsEditor.remove("temp_temperature").commit();
        prefsEditor.remove("city_list").commit();
        // Placeholder entry for the current location, with id "__current_city"; -1000 lies outside
        // any valid latitude or longitude.
        City city = new City.CityBuilder().build();
        city.setId("__current_city");
        city.setName(getString(R.string.weather_current_city));
        city.lat = -1000;
        city.lon = -1000;
        List<City> cities = new ArrayList<City>();
        cities.add(city);
        // Replaces the city list with a one-element list, clears the per-city weather map, then
        // asks for fresh weather for the placeholder id.
        WeatherModel.getInstance().setCities(cities);
        WeatherModel.getInstance().addCity(city);
        WeatherModel.getInstance().mCityWeathers = new HashMap<>();
        WeatherModel.getInstance().updateWeather(city.getId());
        settingResetEventLabel += "weather";
        // Sent as action "launcher_setting_reset" in category "setting", with the accumulated
        // label.
        logEvent("launcher_setting_reset", settingResetEventLabel);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The positive button dismisses the dialog and then resets; the negative button only
        // dismisses, and a touch outside cancels without resetting.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.reset_home_screen_des);
        builder.setPositiveButton(R.string.theme_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                resetLauncher();
            }
        });

        builder.setNegativeButton(R.string.theme_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // The window exists once create() has returned, so the animation style is applied before
        // the dialog is shown.
        dialog.getWindow().setWindowAnimations(R.style.DialogWindowAnim);
        return dialog;
    }
}
