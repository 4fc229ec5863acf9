/*
 * Builds the launcher's built-in shortcuts as legacy install-shortcut intents. Each is an outer
 * Intent carrying the shortcut INTENT, NAME and ICON_RESOURCE extras around an inner launch
 * intent, which either names a component in this package or carries only an action. The public
 * lookups map a short key, a fully qualified class name or a widget class name to one of these
 * builders. The ShortcutInfo variants pass the result to
 * InstallShortcutReceiver.createShortcutInfo, and getShortcutIcon instead asks the theme manager
 * of LauncherApp for a themed drawable. Each lookup returns null when its input matches no branch.
 */
package com.zenrinor.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.zenrinor.launcher.abctools.ABCAppLockActivity;
import com.zenrinor.launcher.abctools.ABCZoneActivity;
import com.zenrinor.launcher.abctools.FontSettingActivity;
import com.zenrinor.launcher.preference.LauncherNotificationActivity;
import com.zenrinor.launcher.preference.SettingsActivity;
import com.zenrinor.launcher.theme.ThemeOnlineActivity;
import com.zenrinor.launcher.theme.WallpaperOnlineActivity;
import com.themelauncher.pokemon.R;

/**
 * Static builders for the launcher's built-in shortcuts. Each shortcut is identified by a short
 * key such as ".AbcTheme", which is also stored in the "zenrinor_shortcut" extra. The key lists
 * in createIntentForComponent, getShortcutIcon, createShortcutInfoForKey and
 * createShortcutInfoForClass must be kept in step when a shortcut is added or renamed.
 */
public class CreateShortcutActivity extends Activity {
    /**
     * Returns only the inner launch intent, with the action and key extra and no name or icon. It
     * has the same shape as the inner intent built in createAllAppsShortcut, so the two must
     * change together.
     */
    public static Intent createAllAppsIntent() {
        Intent intent = new Intent();
        intent.setAction("com.zenrinor.showallapps");
        intent.putExtra("zenrinor_shortcut", ".AbcAllApps");
        return intent;
    }

    /**
     * The result is the wrapped shortcut intent with INTENT, NAME and ICON_RESOURCE extras, not a
     * launch intent. String.replace removes every occurrence of the package text, not only a
     * leading one.
     */
    public static Intent createIntentForComponent(ComponentName componentName, Context context) {
        // getShortClassName keeps the full name when the class lies outside the component's
        // package. Removing the prefix still yields the key, e.g.
        // "com.zenrinor.launcher.AbcTheme" becomes ".AbcTheme".
        String componentNameByShortClassName = componentName.getShortClassName().replace("com.zenrinor.launcher", "");
        // Stays null when the stripped name matches no key, for example ".Unknown", and the caller
        // receives null.
        Intent intent = null;
        if (".AbcAllApps".equals(componentNameByShortClassName)) {
            intent = createAllAppsShortcut(context);
        } else if (".AbcTheme".equals(componentNameByShortClassName)) {
            intent = createThemeShortcut(context);
        } else if (".AbcWallpaper".equals(componentNameByShortClassName)) {
            intent = createWallpaperShortcut(context);
        } else if (".AbcFontSetting".equals(componentNameByShortClassName)) {
            intent = createFontSettingShortcut(context);
        } else if (".AbcZone".equals(componentNameByShortClassName)) {
            intent = createZoneShortcut(context);
        } else if (".AbcAppLock".equals(componentNameByShortClassName)) {
            intent = createAppLockShortcut(context);
        } else if (".AbcSearch".equals(componentNameByShortClassName)) {
            intent = createSearchShortcut(context);
        } else if (".AbcNotification".equals(componentNameByShortClassName)) {
            intent = createNotificationShortcut(context);
        } else if (".AbcScreenEdit".equals(componentNameByShortClassName)) {
            intent = createScreenEditShortcut(context);
        } else if (".AbcSettings".equals(componentNameByShortClassName)) {
            intent = createSettingsShortcut(context);
        } else if (".LauncherMarket".equals(componentNameByShortClassName)) {
            intent = createLauncherMarketShortcut(context);
        }
        return intent;
    }

    /**
     * Takes the short key, the same value stored in the "zenrinor_shortcut" extra, not a full
     * class name. Each branch asks the theme manager for a named drawable with the flag true, so
     * the icon follows the current theme rather than the fixed drawable resource used in the
     * builders. An unknown key returns null.
     */
    public static Drawable getShortcutIcon(String componentNameByShortClassName) {
        Drawable drawable = null;
        if (".AbcWallpaper".equals(componentNameByShortClassName)) {
            drawable = LauncherApp.getInstance().getThemeManager().getThemeDrawable("wallpaper", true);
        } else if (".AbcTheme".equals(componentNameByShortClassName)) {
            drawable = LauncherApp.getInstance().getThemeManager().getThemeDrawable("theme", true);
        } else if (".AbcAllApps".equals(componentNameByShortClassName)) {
            drawable = LauncherApp.getInstance().getThemeManager().getThemeDrawable("all_apps", true);
        }  else if (".AbcFontSetting".equals(componentNameByShortClassName)) {
            drawable = LauncherApp.getInstance().getThemeManager().getThemeDrawable("font_setting", true);
        } else if (".AbcZone".equals(componentNameByShortClassName)) {
            drawable = LauncherApp.getInstance().getThemeManager().getThemeDrawable("abc_zone", true);
        } else if (".AbcAppLock".equals(componentNameByShortClassName)) {
            drawable = LauncherApp.getInstance().getThemeManager().getThemeDrawable("app_lock", true);
        } else if (".AbcSearch".equals(componentNameByShortClassName)) {
            drawable = LauncherApp.getInstance().getThemeManager().getThemeDrawable("search", true);
        } else if (".AbcNotification".equals(componentNameByShortClassName)) {
            drawable = LauncherApp.getInstance().getThemeManager().getThemeDrawable("notification", true);
        } else if (".AbcScreenEdit".equals(componentNameByShortClassName)) {
            drawable = LauncherApp.getInstance().getThemeManager().getThemeDrawable("screen_edit", true);
        } else if (".AbcSettings".equals(componentNameByShortClassName)) {
            drawable = LauncherApp.getInstance().getThemeManager().getThemeDrawable("abc_settings", true);
        } else if (".LauncherMarket".equals(componentNameByShortClassName)) {
            drawable = LauncherApp.getInstance().getThemeManager().getThemeDrawable("launcher_market", true);
        }
        return drawable;
    }

    /**
     * The inner intent repeats createAllAppsIntent. The outer intent carries it as a nested
     * Parcelable under the shortcut INTENT extra, together with a localized label and an icon
     * reference.
     */
    public static Intent createAllAppsShortcut(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.zenrinor.showallapps");
        intent.putExtra("zenrinor_shortcut", ".AbcAllApps");
        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.widget_allapps));
        // ShortcutIconResource.fromContext stores the context's package name and the resource
        // name, not a bitmap. The icon is therefore looked up later against that package.
        shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                Intent.ShortcutIconResource.fromContext(context, R.drawable.all_apps));
        return shortcutIntent;
    }

    /**
     * Expects the fully qualified name, e.g. "com.zenrinor.launcher.AbcTheme", not the short
     * key. Returns null for any other name.
     */
    public static ShortcutInfo createShortcutInfoForClass(String className,
			Context context) {
        // No title override is applied here, so each ShortcutInfo keeps the title that
        // createShortcutInfo assigns from the intent, unlike createShortcutInfoForKey.
        ShortcutInfo shortcutInfo = null;
        if ("com.zenrinor.launcher.AbcTheme".equals(className)) {
            shortcutInfo = InstallShortcutReceiver.createShortcutInfo(context, createThemeShortcut(context));
        } else if ("com.zenrinor.launcher.AbcWallpaper".equals(className)) {
            shortcutInfo = InstallShortcutReceiver.createShortcutInfo(context, createWallpaperShortcut(context));
        } else if ("com.zenrinor.launcher.AbcFontSetting".equals(className)) {
            shortcutInfo = InstallShortcutReceiver.createShortcutInfo(context, createFontSettingShortcut(context));
        } else if ("com.zenrinor.launcher.AbcZone".equals(className)) {
            shortcutInfo = InstallShortcutReceiver.createShortcutInfo(context, createZoneShortcut(context));
        } else if ("com.zenrinor.launcher.AbcAppLock".equals(className)) {
            shortcutInfo = InstallShortcutReceiver.createShortcutInfo(context, createAppLockShortcut(context));
        } else if ("com.zenrinor.launcher.AbcSearch".equals(className)) {
            shortcutInfo = InstallShortcutReceiver.createShortcutInfo(context, createSearchShortcut(context));
        } else if ("com.zenrinor.launcher.AbcNotification".equals(className)) {
            shortcutInfo = InstallShortcutReceiver.createShortcutInfo(context, createNotificationShortcut(context));
        } else if ("com.zenrinor.launcher.AbcScreenEdit".equals(className)) {
            shortcutInfo = InstallShortcutReceiver.createShortcutInfo(context, createScreenEditShortcut(context));
        } else if ("com.zenrinor.launcher.AbcSettings".equals(className)) {
            shortcutInfo = InstallShortcutReceiver.createShortcutInfo(context, createSettingsShortcut(context));
        } else if ("com.zenrinor.launcher.AbcAllApps".equals(className)) {
            shortcutInfo = InstallShortcutReceiver.createShortcutInfo(context, createAllAppsShortcut(context));
        } else if ("com.zenrinor.launcher.LauncherMarket".equals(className)) {
            shortcutInfo = InstallShortcutReceiver.createShortcutInfo(context, createLauncherMarketShortcut(context));
        }
        return shortcutInfo;
    }

    /**
     * Inner-only intent like createAllAppsIntent, but it is action-based. It resolves through
     * whichever component handles that action, not through the explicit WallpaperOnlineActivity
     * component that createWallpaperShortcut sets.
     */
    public static Intent createWallpaperIntent() {
        Intent intent = new Intent();
        intent.setAction("com.zenrinor.launcher.AbcWallpaper");
        intent.putExtra("zenrinor_shortcut", ".AbcWallpaper");
        return intent;
    }

    /**
     * The inner intent names WallpaperOnlineActivity in the context's own package. The launch
     * therefore resolves inside this app without relying on an intent filter.
     */
    public static Intent createWallpaperShortcut(Context context) {
		String packageName = context.getPackageName();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName,
                WallpaperOnlineActivity.class.getName()));
        intent.putExtra("zenrinor_shortcut", ".AbcWallpaper");
        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.widget_wallpaper));
        shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                Intent.ShortcutIconResource.fromContext(context, R.drawable.wallpaper));
        return shortcutIntent;
    }

    /**
     * Looks up by short key and, for every key except ".AbcAllApps", also sets the title from a
     * string resource. For all apps, title stays null and the ShortcutInfo keeps whatever
     * createShortcutInfo set.
     */
    public static ShortcutInfo createShortcutInfoForKey(String key,
			Context context) {
        String title = null;
        Intent intent = null;
        if (".AbcTheme".equals(key)) {
            intent = createThemeShortcut(context);
            title = context.getResources().getString(R.string.widget_theme);
        } else if (".AbcWallpaper".equals(key)) {
            intent = createWallpaperShortcut(context);
            title = context.getResources().getString(R.string.widget_wallpaper);
        } else if (".AbcAllApps".equals(key)) {
            intent = createAllAppsShortcut(context);
        }  else if (".AbcFontSetting".equals(key)) {
            intent = createFontSettingShortcut(context);
            title = context.getResources().getString(R.string.abc_font);
        } else if (".AbcZone".equals(key)) {
            intent = createZoneShortcut(context);
            title = context.getResources().getString(R.string.abc_zone);
        } else if (".AbcAppLock".equals(key)) {
            intent = createAppLockShortcut(context);
            title = context.getResources().getString(R.string.abc_app_lock);
        } else if (".AbcSearch".equals(key)) {
            intent = createSearchShortcut(context);
            title = context.getResources().getString(R.string.abc_search);
        } else if (".AbcNotification".equals(key)) {
            intent = createNotificationShortcut(context);
            title = context.getResources().getString(R.string.abc_notification);
        } else if (".AbcScreenEdit".equals(key)) {
            intent = createScreenEditShortcut(context);
            title = context.getResources().getString(R.string.abc_screen_edit);
        } else if (".AbcSettings".equals(key)) {
            intent = createSettingsShortcut(context);
            title = context.getResources().getString(R.string.abc_settings);
        } else if (".LauncherMarket".equals(key)) {
            intent = createLauncherMarketShortcut(context);
            title = context.getResources().getString(R.string.abc_launcher_market);
        }
        ShortcutInfo shortcutInfo = null;
        // The intent is null only when the key matched no branch. No ShortcutInfo is created in
        // that case, and null is returned.
        if (intent != null) {
            shortcutInfo = InstallShortcutReceiver.createShortcutInfo(context, intent);
            // Title is null only on the all-apps branch, so only that shortcut skips the override.
            if (title != null)
                shortcutInfo.title = title;
        }
        return shortcutInfo;
    }

    /**
     * Inner explicit intent to ThemeOnlineActivity, tagged ".AbcTheme". The widget_theme label
     * here matches the title that createShortcutInfoForKey sets for the same key.
     */
    public static Intent createThemeShortcut(Context context) {
		String packageName = context.getPackageName();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName,
                ThemeOnlineActivity.class.getName()));
        intent.putExtra("zenrinor_shortcut", ".AbcTheme");
        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.widget_theme));
        shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                Intent.ShortcutIconResource.fromContext(context, R.drawable.theme));
        return shortcutIntent;
    }

    /**
     * Only three widget class names are recognized, each mapped to the wrapped shortcut intent of
     * the matching feature. Any other name, including the other built-in keys, returns null.
     */
    public static Intent createWidgetIntent(String widgetClassName, Context context) {
        Intent intent = null;
        if ("com.zenrinor.launcher.swidget.AllAppsButtonWidget".equals(widgetClassName)) {
            intent = createAllAppsShortcut(context);
        } else if ("com.zenrinor.launcher.swidget.ThemeButtonWidget".equals(widgetClassName)) {
            intent = createThemeShortcut(context);
        } else if ("com.zenrinor.launcher.swidget.WallpaperWidget".equals(widgetClassName)) {
            intent = createWallpaperShortcut(context);
        }
        return intent;
    }

	/**
	 * Same two-layer shape as createThemeShortcut, with an inner explicit intent to
	 * FontSettingActivity tagged ".AbcFontSetting". The abc_font label matches the title used in
	 * createShortcutInfoForKey, so both paths show the same name.
	 */
	private static Intent createFontSettingShortcut(Context context) {
		String packageName = context.getPackageName();
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(packageName,
				FontSettingActivity.class.getName()));
		intent.putExtra("zenrinor_shortcut", ".AbcFontSetting");
		Intent shortcutIntent = new Intent();
		shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.abc_font));
        shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                Intent.ShortcutIconResource.fromContext(context, R.drawable.font_setting));
		return shortcutIntent;
	}

    /**
     * Inner explicit intent to ABCZoneActivity tagged ".AbcZone". The outer intent is labelled
     * abc_zone, the same string createShortcutInfoForKey uses as the title.
     */
    private static Intent createZoneShortcut(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName,
                ABCZoneActivity.class.getName()));
        intent.putExtra("zenrinor_shortcut", ".AbcZone");
        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.abc_zone));
        shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                Intent.ShortcutIconResource.fromContext(context, R.drawable.abc_zone));
        return shortcutIntent;
    }

    /**
     * Inner explicit intent to ABCAppLockActivity tagged ".AbcAppLock". It is labelled
     * abc_app_lock and uses the app_lock drawable for the icon reference.
     */
    private static Intent createAppLockShortcut(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName,
                ABCAppLockActivity.class.getName()));
        intent.putExtra("zenrinor_shortcut", ".AbcAppLock");
        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.abc_app_lock));
        shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                Intent.ShortcutIconResource.fromContext(context, R.drawable.app_lock));
        return shortcutIntent;
    }

    /**
     * Action-based like all apps, with no explicit component. The launch depends on some activity
     * handling "com.zenrinor.search".
     */
    private static Intent createSearchShortcut(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.zenrinor.search");
        // The key is carried on the inner intent, so it travels with the launch and identifies the
        // shortcut even though no component is named.
        intent.putExtra("zenrinor_shortcut", ".AbcSearch");
        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.abc_search));
        shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                Intent.ShortcutIconResource.fromContext(context, R.drawable.search));
        return shortcutIntent;
    }

    /**
     * Inner explicit intent to LauncherNotificationActivity tagged ".AbcNotification". It is
     * labelled abc_notification, matching the title in createShortcutInfoForKey.
     */
    private static Intent createNotificationShortcut(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName,
                LauncherNotificationActivity.class.getName()));
        intent.putExtra("zenrinor_shortcut", ".AbcNotification");
        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.abc_notification));
        shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                Intent.ShortcutIconResource.fromContext(context, R.drawable.notification));
        return shortcutIntent;
    }

    /**
     * Action-based with no component. The launch depends on a handler for
     * "com.zenrinor.screen.edit".
     */
    private static Intent createScreenEditShortcut(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.zenrinor.screen.edit");
        // As with search, the inner intent carries the ".AbcScreenEdit" key alongside the action,
        // so the handler can recognize which built-in shortcut fired.
        intent.putExtra("zenrinor_shortcut", ".AbcScreenEdit");
        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.abc_screen_edit));
        shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                Intent.ShortcutIconResource.fromContext(context, R.drawable.screen_edit));
        return shortcutIntent;
    }

    /**
     * Action-based with no component. The launch depends on a handler for
     * "com.zenrinor.launcher.market".
     */
    private static Intent createLauncherMarketShortcut(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.zenrinor.launcher.market");
        // The key ".LauncherMarket" lacks the "Abc" prefix the other keys use. Every lookup list,
        // and the theme drawable name "launcher_market", uses this exact spelling.
        intent.putExtra("zenrinor_shortcut", ".LauncherMarket");
        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.abc_launcher_market));
        shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                Intent.ShortcutIconResource.fromContext(context, R.drawable.launcher_market));
        return shortcutIntent;
    }

    /**
     * Inner explicit intent to SettingsActivity tagged ".AbcSettings". It is labelled
     * abc_settings, and its icon resource shares its name with the themed drawable that
     * getShortcutIcon requests for this key.
     */
    private static Intent createSettingsShortcut(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName,
                SettingsActivity.class.getName()));
        intent.putExtra("zenrinor_shortcut", ".AbcSettings");
        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.abc_settings));
        shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                Intent.ShortcutIconResource.fromContext(context, R.drawable.abc_settings));
        return shortcutIntent;
    }
}
