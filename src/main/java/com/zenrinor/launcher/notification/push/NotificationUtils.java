/*
 * Builds, posts, cancels and handles clicks on the launcher's own notifications: the set-default
 * reminder, speedup, temperature, weather forecast, and theme and wallpaper updates. Check methods
 * are called from elsewhere with current readings; they gate each notification by a threshold and
 * by a last-shown mark in LauncherPreference, then build it and send an analytics event. Each
 * notification carries a PushMessage whose click action later comes back through
 * handleNotificationClick, which dispatches on that string to an activity, a launcher panel or a
 * system toggle. Set-default reminders keep their state in two static fields shared by
 * showSetDefaultReminder, cancelSetDefaultNotification and resetSetDefaultState.
 */
package com.zenrinor.launcher.notification.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.Folder;
import com.zenrinor.launcher.FolderItemInfo;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.ShortcutContainer;
import com.zenrinor.launcher.Workspace;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.preference.SettingsActivity;
import com.zenrinor.launcher.search.SearchPage;
import com.zenrinor.launcher.swidget.SpeedupWidget;
import com.zenrinor.launcher.swidget.speedup.TemperatureManager;
import com.zenrinor.launcher.swidget.switcher.DataRoamController;
import com.zenrinor.launcher.swidget.switcher.FlashlightController;
import com.zenrinor.launcher.swidget.switcher.WifiController;
import com.zenrinor.launcher.theme.ThemeOnlineActivity;
import com.zenrinor.launcher.theme.WallpaperOnlineActivity;
import com.zenrinor.launcher.tools.cpucooler.launcher.CoolerStarter;
import com.zenrinor.launcher.weather.WeatherActivity;
import com.zenrinor.launcher.weather.WeatherModel;
import com.zenrinor.launcher.weather.WeatherUtils;
import com.zenrinor.launcher.weather.api.model.DayForecast;
import com.zenrinor.setdefault.DefaultLauncherResolver;
import com.themelauncher.pokemon.R;

import java.lang.reflect.Method;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class NotificationUtils {
    /**
     * Three states: null before any show or cancel, true while a reminder is considered posted,
     * false once it was cancelled, reset or clicked; only null or false lets a new reminder
     * through.
     */
    private static Boolean setDefaultNotified = null;
    /**
     * Counts reminders shown in this process; showSetDefaultReminder stops at 2, and the value
     * labels the show and click events.
     */
    private static int setDefaultReminderCount = 0;

    /**
     * Clearing the flag lets showSetDefaultReminder post the second reminder, as long as fewer
     * than two have been shown.
     */
    public static void resetSetDefaultState() {
        setDefaultNotified = false;
    }

    /**
     * Fires only above 38 degrees and at most once per 12 hours; the timestamp is saved before the
     * notification is built, so a failed show still starts the 12-hour wait.
     */
    public static void checkTemperature(Context context) {
        float temperature = TemperatureManager.getInstance(context).getCurrentTemperature();

        if (temperature > 38 && isTemperatureNotificationDue()) {
            LauncherPreference.getInstance().putLongKey("temperature_notification", System.currentTimeMillis());
            try {
                // The reading is truncated for display, so 39.8 is passed as 39.
                int temp = (int) temperature;
                showTemperatureNotification(context, temp);
                EventTracker.sendEvent("temperature", "message_push", NotificationUtils.getCurrentHour() + ":00");
            } catch (Exception e) {
                Log.e(NotificationUtils.class.getSimpleName(), e.getMessage(), e);
            }
        }
    }

    /**
     * Percent is a memory-use figure from the caller; 70 exactly does not trigger, 70.5 does.
     */
    public static void checkSpeedup(Context context, float percent) {
        if (!PushSettings.getInstance(context).isMemoryCleanEnabled()) {
            return;
        }
        if (percent > 70 && !isSpeedupNotifiedToday()) {
            // The day is recorded before showing, so an exception while building the notification
            // still blocks it until the day number changes.
            LauncherPreference.getInstance().putIntKey("speedup_notification", getCurrentDay());

            try {
                showSpeedupNotification(context, percent);
                EventTracker.sendEvent("widgets_speedup", "message_push", NotificationUtils.getCurrentHour() + ":00");
            } catch (Exception e) {
                Log.e(NotificationUtils.class.getSimpleName(), e.getMessage(), e);
            }
        }
    }

    /**
     * Used with the fixed ids below: 10000 theme, 10002 wallpaper, 20000 set default, 20001
     * weather, 20002 speedup, 20011 temperature.
     */
    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }

    private static void showSetDefaultNotification(Context context, int titleId, int contentId) {
        PushMessage message = new PushMessage("set_default");
        PushNotification notification = new PushNotification(context, message, titleId, contentId);

        // The dedicated set-default icon is applied only on Lollipop and later; older versions
        // keep the icon PushNotification picks itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification.setIconResId(R.drawable.set_default_notify);
        }
        notification.show();
    }

    /**
     * Does nothing when the intent holds no PushMessage or no launcher instance is available;
     * otherwise one branch runs per click action and a final notification_click event is sent for
     * every type, unknown ones included.
     */
    public static void handleNotificationClick(Context context, Intent intent) {
        Launcher launcher = null;
        // A failure to reach the launcher is swallowed on purpose; the null check below then ends
        // the call.
        try {
            launcher = LauncherApp.getInstance().getLauncher();
        } catch (Exception e1) {
        }

        PushMessage message = PushMessage.fromIntent(intent);
        if (message == null || launcher == null) {
            return;
        }

        String type = message.getClickAction();
        Log.d(NotificationUtils.class.getSimpleName(), "type:" + type);

        if ("theme_update".equals(type)) {
            startActivity(context, ThemeOnlineActivity.class);
            EventTracker.sendEvent("notification", message.getMessageId(), "click");

        } else if ("wallpaper_update".equals(type)) {
            startActivity(context, WallpaperOnlineActivity.class);
            EventTracker.sendEvent("notification", message.getMessageId(), "click");

        } else if ("url".equals(type)) {
            String data = message.getData();
            // A url message with empty data opens nothing but is still counted as a click.
            if (!TextUtils.isEmpty(data)) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityLauncher.startActivitySafely(context, webIntent);
                Log.d(NotificationUtils.class.getSimpleName(), "data:" + data);
            }
            EventTracker.sendEvent("notification", message.getMessageId(), "click");

        } else if ("set_default".equals(type)) {
            DefaultLauncherResolver.start(context);
            NotificationUtils.resetSetDefaultState();
            // The label uses the count at click time, so it tells whether the first or second
            // reminder was clicked.
            EventTracker.sendEvent("setdefault", "click", "set_default_" + setDefaultReminderCount);

        } else if ("weather".equals(type)) {
            NotificationUtils.startActivity(context, WeatherActivity.class);
            EventTracker.sendEvent("weather", "click", NotificationUtils.getCurrentHour() + ":00");

        } else if ("speedup".equals(type) || "tools_speedup".equals(type)) {
            // Works only if a SpeedupWidget is on the workspace: the first match is brought on
            // screen and its first child is clicked as if by the user, then the speedup
            // notification is removed.
            final ComponentName cn = new ComponentName(context, SpeedupWidget.class);
            Workspace workspace = launcher.getWorkspace();
            List<ShortcutContainer> shortcuts = workspace.findWidgetViews(cn);
            if (shortcuts != null && !shortcuts.isEmpty() && workspace != null) {
                Log.d(NotificationUtils.class.getSimpleName(), "found");
                NotificationUtils.closeOpenPanels(launcher);
                ShortcutContainer view = shortcuts.get(0);
                // The view's tag holds the item's screen id, which must be mapped to the current
                // page index before snapping.
                int screen = workspace.getPageIndexForScreenId(((FolderItemInfo) view.getTag()).screenId);
                workspace.snapToPage(screen);
                view.getChildAt(0).callOnClick();
                cancelSpeedupNotification(context);
            }
            EventTracker.sendEvent("widgets_speedup", "click", NotificationUtils.getCurrentHour() + ":00");

        } else if ("tools_search".equals(type)) {
            SearchPage searchPage = launcher.getSearchPage();
            // Panels are closed and the search page opened only when it is not already showing;
            // the click is logged either way.
            if (!searchPage.isShown()) {
                closeOpenPanels(launcher);
                searchPage.showFromClick();
            }
            EventTracker.sendEvent("notification_toolbar", "click", type);

        } else if ("tools_all_apps".equals(type)) {
            Log.d(NotificationUtils.class.getSimpleName(), "TOOLS_ACTION_ALL_APPS");
            if (!launcher.isAllAppsVisible()) {
                closeOpenPanels(launcher);
                launcher.onClickAllAppsButton(null);
            }
            EventTracker.sendEvent("notification_toolbar", "click", type);

        } else if ("tools_settings".equals(type)) {
            // The settings_key extra is passed so SettingsActivity can tell it was started from
            // the notification toolbar.
            closeOpenPanels(launcher);
            Bundle bundle = new Bundle();
            bundle.putString("settings_key", "settings_value");
            NotificationUtils.startActivity(context, SettingsActivity.class, bundle);
            EventTracker.sendEvent("notification_toolbar", "click", type);

        } else if ("tools_wifi".equals(type)) {
            WifiController.getInstance(context).changeWifiEnabledState(context);
            EventTracker.sendEvent("notification_toolbar", "click", type);

        } else if ("tools_flashlight".equals(type)) {
            FlashlightController.getInstance().switchFlashlight(context);
            EventTracker.sendEvent("notification_toolbar", "click", type);

        } else if ("tools_data".equals(type)) {
            DataRoamController.getInstance(context).changeDataEnabledState(context);
            EventTracker.sendEvent("notification_toolbar", "click", type);
        } else if ("temperature".equals(type)) {
            Log.d("NotificationUtils", "parserNotificationParameters: --->");
            CoolerStarter.startCoolerScreen(context);
            cancelNotification(context, 20011);
            EventTracker.sendEvent("temperature", "notify_click");
        } else {
            Log.w(NotificationUtils.class.getSimpleName(), "type error :" + type);
            EventTracker.sendEvent("notification_toolbar", "click", type);
        }

        EventTracker.sendEvent("notification_click", type, message.getMessageFrom());
    }

    /**
     * Convenience overload with no extras.
     */
    public static void startActivity(Context context, Class<?> destination) {
        startActivity(context, destination, null);
    }

    /**
     * NEW_TASK is required because the context may not be an activity, such as the receiver or
     * service that handles a notification click.
     */
    public static void startActivity(Context context, Class<?> destination, Bundle bundle) {
        Intent intent = new Intent(context, destination);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        ActivityLauncher.startActivitySafely(context, intent);
    }

    /**
     * Any theme update notification under id 10000 is cancelled first, so a new one replaces the
     * previous one instead of stacking.
     */
    public static void showThemeUpdateNotification(Context context, String title, String content) {
        NotificationUtils.cancelThemeUpdateNotification(context);
        PushMessage message = new PushMessage("theme_update");
        PushNotification notification = new PushNotification(context, message, title, content,
                R.drawable.theme);
        notification.setIconResId(R.drawable.theme);
        notification.show();
    }

    /**
     * Closes, in order, the context menu, an open folder, all apps (by returning to the
     * workspace), the launcher menu and the search page; a null launcher is looked up again.
     */
    private static void closeOpenPanels(Launcher launcher) {
        if (launcher == null) {
            launcher = LauncherApp.getInstance().getLauncher();
        }
        boolean contextMenuShow = launcher.isLauncherContextMenuShow();
        if (contextMenuShow) {
            launcher.hideLauncherContextMenu();
        }
        Workspace workspace = launcher.getWorkspace();
        Folder folder = workspace.getOpenFolder();
        if (folder != null) {
            folder.closeFolder(0);
        }
        if (launcher.isAllAppsVisible()) {
            launcher.showWorkspace(true);
        }
        if (launcher.getLauncherMenu().isMenuOpen()) {
            launcher.getLauncherMenu().setMenuVisible(false, true);
        }
        SearchPage searchPage = launcher.getSearchPage();
        if (searchPage.isShown()) {
            searchPage.dismiss();
        }
    }

    /**
     * Returns 0 to 23 in local time; event labels append ":00", so 9 becomes "9:00" with no
     * leading zero.
     */
    public static int getCurrentHour() {
        GregorianCalendar calendar = new GregorianCalendar();
        return calendar.get(GregorianCalendar.HOUR_OF_DAY);
    }

    public static void cancelSpeedupNotification(Context context) {
        cancelNotification(context, 20002);
    }

    /**
     * The percent is truncated into the text, so 83.6 shows as 83; id 20002 is the one
     * cancelSpeedupNotification and the click handler clear.
     */
    private static void showSpeedupNotification(Context context, float percent) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        RemoteViews view = new RemoteViews(context.getPackageName(),
                R.layout.speed_notify_layout);
        PushMessage message = new PushMessage("speedup");

        view.setTextViewText(R.id.title, String.format(
                context.getString(R.string.set_speedup_notify_content), (int) percent));
        notificationBuilder.setContent(view).setContentIntent(message.getPendingIntent(context))
                .setWhen(System.currentTimeMillis())
                .setPriority(0).setAutoCancel(true).setDefaults(0)
                .setSmallIcon(R.drawable.ic_battery_notify_speed);
        Notification notification = notificationBuilder.build();
        // Assigning rather than OR-ing sets the flags to the ongoing flag alone.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(20002, notification);
    }

    /**
     * Uses a fixed layout with no data bound into it; id 20011 is the one the temperature click
     * branch cancels.
     */
    private static void showTemperatureNotification(Context context, int temperature) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        RemoteViews view = new RemoteViews(context.getPackageName(),
                R.layout.notify_temperature_layout);
        PushMessage message = new PushMessage("temperature");

        notificationBuilder.setContent(view).setContentIntent(message.getPendingIntent(context))
                .setWhen(System.currentTimeMillis())
                .setPriority(0).setAutoCancel(true).setDefaults(0)
                .setSmallIcon(R.drawable.ic_notify_temperature);
        Notification notification = notificationBuilder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(20011, notification);
    }

    /**
     * Same pattern as the theme update, using id 10002 and the wallpaper drawable.
     */
    public static void showWallpaperUpdateNotification(Context context, String title, String content) {
        NotificationUtils.cancelWallpaperUpdateNotification(context);
        PushMessage message = new PushMessage("wallpaper_update");
        PushNotification notification = new PushNotification(context, message, title, content,
                R.drawable.wallpaper);
        notification.setIconResId(R.drawable.wallpaper);
        notification.show();
    }

    public static void cancelThemeUpdateNotification(Context context) {
        cancelNotification(context, 10000);
    }

    /**
     * Compares only the day of the month, so a mark of 14 matches the 14th of any month.
     */
    private static boolean isSpeedupNotifiedToday() {
        int daySpeedup = LauncherPreference.getInstance().readIntKey(
                "speedup_notification");
        int day = getCurrentDay();

        return daySpeedup == day;
    }

    public static void cancelWallpaperUpdateNotification(Context context) {
        cancelNotification(context, 10002);
    }

    /**
     * 1000 * 60 * 60 * 12 is 43,200,000 ms; a mark at 08:00 blocks a new notification until just
     * after 20:00.
     */
    private static boolean isTemperatureNotificationDue() {
        long timeMillis = System.currentTimeMillis();
        long lastTime = LauncherPreference.getInstance().readLongKey(
                "temperature_notification");
        return timeMillis - lastTime > 1000 * 60 * 60 * 12;
    }

    /**
     * Returns 1 to 31 for the current local day; used as a once-per-day mark by the speedup and
     * weather checks.
     */
    private static int getCurrentDay() {
        GregorianCalendar calendar = new GregorianCalendar();
        return calendar.get(GregorianCalendar.DAY_OF_MONTH);
    }

    public static void checkWeatherNotification(Context context) {
        if (!PushSettings.getInstance(context).isWeatherEnabled()) {
            return;
        }
        // Tomorrow's forecast is pushed at most once a day, in the evening
        if (isWeatherNotificationDue() && getCurrentHour() >= 17) {
            // The day is stored only after a successful show, so a failed attempt at 17:30 is
            // retried on the next call that evening.
            boolean shown = showWeatherForecastNotification(context);
            if (shown) {
                LauncherPreference.getInstance().putIntKey("weather_notification", getCurrentDay());
            }
        }
    }

    public static void cancelWeatherNotification(Context context) {
        cancelNotification(context, 20001);
    }

    /**
     * True whenever the stored day number differs from today's, including when no day has been
     * stored yet.
     */
    private static boolean isWeatherNotificationDue() {
        int dayWeather = LauncherPreference.getInstance().readIntKey(
                "weather_notification");
        int day = getCurrentDay();
        return dayWeather != day;
    }


    /**
     * Shows at most two reminders per process: the first call (flag null) shows reminder one, and
     * later calls stay silent until the flag is cleared by a cancel or reset, after which the
     * second text is shown; once the count reaches 2 no more are shown.
     */
    public static void showSetDefaultReminder(Context context) {
        Log.d("NotificationUtils", "checkAndShowSetdefaultNotification");
        if (setDefaultNotified == null || (!setDefaultNotified && setDefaultReminderCount < 2)) {
            setDefaultNotified = true;
            setDefaultReminderCount++;
            if (setDefaultReminderCount == 1) {
                showSetDefaultNotification(context, R.string.set_default_notify_title, R.string.set_default_notify_content);
            } else if (setDefaultReminderCount == 2) {
                showSetDefaultNotification(context, R.string.set_default_notify_title_for_second, R.string.set_default_notify_content_for_second);
            }
            EventTracker.sendEvent("setdefault", "message_push", "set_default_" + setDefaultReminderCount);
        }
    }

    /**
     * Clears the flag and the notification when a reminder may be posted (true), or before any
     * reminder has been shown (null); when already false nothing is done.
     */
    public static void cancelSetDefaultNotification(Context context) {
        Log.d("NotificationUtils", "checkAndRemoveSetdefaultNotification");
        if (setDefaultNotified == null || setDefaultNotified) {
            setDefaultNotified = false;
            cancelNotification(context, 20000);
        }
    }

    public static void collapseStatusBar(Context context) {
        try {
            // The status bar service is only reachable through reflection
            Object statusBarManager = context.getSystemService("statusbar");
            Method collapse;
            // API 16 and older expose collapse, later versions collapsePanels; any failure, such
            // as a missing method or permission, is only printed.
            if (Build.VERSION.SDK_INT <= 16) {
                collapse = statusBarManager.getClass().getMethod("collapse");
            } else {
                collapse = statusBarManager.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarManager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Returns true only when a notification was actually shown; any exception, including missing
     * weather data, yields false so the caller does not record the day.
     */
    private static boolean showWeatherForecastNotification(Context context) {
        try {
            final WeatherModel model = WeatherModel.getInstance().initClient(context);
            if (model == null) {
                return false;
            }
            // Reads the cached weather stored under the current-city key, not a fresh request.
            WeatherModel.CityWeather cityWeather = model.getWeather("__current_city");
            List<DayForecast> forecastList = cityWeather.weatherForecast.getForecast();
            // Index 0 is skipped; at least two forecast entries are needed to show the next one.
            if (forecastList == null || forecastList.size() <= 1) {
                return false;
            }
            DayForecast dayForecast = forecastList.get(1);

            String status = dayForecast.weather.currentCondition.getDescr();
            String tempRange = WeatherUtils.getTemperatureStr(dayForecast.forecastTemp.min, dayForecast.forecastTemp.max);
            // Forecast timestamps are in seconds, hence the multiplication by 1000 to get
            // milliseconds.
            String time = DateUtils.formatDateTime(context, dayForecast.timestamp * 1000L,
                    DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
            // The day name uses the city's time zone from the current weather, so it matches the
            // forecast location, not the device.
            TimeZone tz = TimeZone.getTimeZone(cityWeather.currentWeather.weather.timeZone);
            String dayStr = WeatherUtils.getDay(dayForecast.timestamp * 1000L, tz);
            int iconId = WeatherUtils.getWeatherIconResId(dayForecast.weather.currentCondition.getIcon());

            // Any missing text piece cancels the notification rather than showing a partial one.
            if (TextUtils.isEmpty(cityWeather.city.getName()) || status == null || tempRange == null || time == null || dayStr == null) {
                return false;
            }
            // For example, a city "Oslo", status "Rain" and range "3~8" give "Oslo  Rain  3~8",
            // with two spaces between parts.
            String content = cityWeather.city.getName() + "  " + status + "  " + tempRange;
            String title = time + " (" + dayStr + ")";

            PushMessage pushMessage = new PushMessage("weather");
            PushNotification weatherNotification = new PushNotification(context, pushMessage, title, content, R.drawable.logo_notify);
            // Non-positive ids mean no icon for the condition, so the logo set in the constructor
            // stays.
            if (iconId > 0) {
                weatherNotification.setIconResId(iconId);
            }
            weatherNotification.show();
            EventTracker.sendEvent("weather", "message_push", NotificationUtils.getCurrentHour() + ":00");
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
