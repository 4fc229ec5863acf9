/*
 * Routes theme-store navigation to activities. Target keys map to activity class names, and two
 * key sets mark which targets each portal, theme or wallpaper, may return to. recordStoreVisit
 * saves the last target and its time in preferences. openPortal reuses that saved target if it was
 * recorded less than two minutes ago and belongs to the portal's set; otherwise it falls back to
 * that portal's online list. startTargetActivity launches the chosen class in a new task.
 */
package com.zenrinor.launcher.theme.nativead;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.theme.LiveWallpaperActivity;
import com.zenrinor.launcher.theme.ThemeCategoriesListActivity;
import com.zenrinor.launcher.theme.ThemeDetailActivity;
import com.zenrinor.launcher.theme.ThemeLocalDetailActivity;
import com.zenrinor.launcher.theme.ThemeOnlineActivity;
import com.zenrinor.launcher.theme.ThemeShopFavoriteActivity;
import com.zenrinor.launcher.theme.ThemeShopLocalActivity;
import com.zenrinor.launcher.theme.WallpaperCategoriesListActivity;
import com.zenrinor.launcher.theme.WallpaperDetailActivity;
import com.zenrinor.launcher.theme.WallpaperLocalDetailActivity;
import com.zenrinor.launcher.theme.WallpaperOnlineActivity;
import com.zenrinor.launcher.theme.WallpaperPreviewActivity;
import com.zenrinor.launcher.theme.iconpack.IconPackOnlineActivity;
import com.zenrinor.launcher.util.NetworkUtils;
import com.themelauncher.pokemon.R;

import java.util.HashMap;

public class ThemeStoreRouter {
    /**
     * Filled in the static block below. startTargetActivity looks up class names here by target
     * key.
     */
    public static HashMap<String, String> targetActivityMap = new HashMap<>();
    /**
     * Only the keys are checked, through containsKey; the value is always just the portal name.
     */
    public static HashMap<String, String> portalThemeTargets = new HashMap<>();
    public static HashMap<String, String> portalWallpaperTargets = new HashMap<>();

    /**
     * Menu ids not listed in the switch start nothing.
     */
    public static void startNavigationActivity(Context context, int id) {
        switch (id) {
            case R.id.nav_theme:
                context.startActivity(new Intent(context, ThemeOnlineActivity.class));
                break;
            case R.id.nav_wallpaper:
                context.startActivity(new Intent(context, WallpaperOnlineActivity.class));
                break;
            case R.id.nav_icon_pack:
                context.startActivity(new Intent(context, IconPackOnlineActivity.class));
                break;
            case R.id.nav_local:
                context.startActivity(new Intent(context, ThemeShopLocalActivity.class));
                break;
            case R.id.nav_favorite:
                context.startActivity(new Intent(context, ThemeShopFavoriteActivity.class));
                break;
        }
    }

    public static void startTargetActivity(Context context, String target) {
        String className = targetActivityMap.get(target);
        Intent intent = new Intent();
        // The first time the theme or wallpaper online list opens (its preference flag not yet
        // set), CLEAR_TASK with NEW_TASK clears that task so the list starts it fresh. Other
        // targets only reuse or reset an existing task.
        if (("target_theme_online_list".equals(target) && !LauncherPreference.getInstance().isThemeOnlineCreated()) || ("target_wallpaper_online_list".equals(target) && !LauncherPreference.getInstance().isWallpaperOnlineCreated())) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        intent.setClassName(context, className);
        ActivityLauncher.startActivitySafely(context, intent);
    }

    /**
     * The application context is used for the preference writes. resolveTargetKey reads back both
     * values, the target key and the timestamp.
     */
    public static void recordStoreVisit(Context context, String target) {
        NetworkUtils.putValue(context.getApplicationContext(), LauncherApp.getPreferencesName(), "theme_store_memory_key", target);
        NetworkUtils.putValue(context.getApplicationContext(), LauncherApp.getPreferencesName(), "theme_store_last_visit_time", Long.valueOf(System.currentTimeMillis()));
    }

    /**
     * A portal other than the two known ones resolves to a null target.
     */
    public static void openPortal(Context context, String portal) {
        String target = resolveTargetKey(context, portal);
        startTargetActivity(context, target);
    }

    public static String resolveTargetKey(Context context, String portal) {
        String target = NetworkUtils.getString(context, LauncherApp.getPreferencesName(), "theme_store_memory_key");
        long lastVisitThemeStoreTime = NetworkUtils.getLong(context, LauncherApp.getPreferencesName(), "theme_store_last_visit_time");

        String defaultTarget = null;
        if ("portal_theme".equals(portal)) {
            defaultTarget = "target_theme_online_list";
        } else if ("portal_wallpaper".equals(portal)) {
            defaultTarget = "target_wallpaper_online_list";
        }

        // Time elapsed since the last store visit
        long spareTime = System.currentTimeMillis() - lastVisitThemeStoreTime;

        // 120000 ms is two minutes. For example, if "target_wallpaper_preview" was saved 90 s ago,
        // portal_wallpaper returns it, while portal_theme gets target_theme_online_list because
        // the preview is not in its set. If it was saved 150 s ago, either portal gets its default
        // list.
        if (spareTime < 120000L && !TextUtils.isEmpty(target) && targetActivityMap.containsKey(target)) {
            if ("portal_theme".equals(portal) && portalThemeTargets.containsKey(target)) {
                defaultTarget = target;
            } else if ("portal_wallpaper".equals(portal) && portalWallpaperTargets.containsKey(target)) {
                defaultTarget = target;
            }
        }
        Log.d("ThemeDetailActivityxxx", "memKey:" + target + " elapseTime:" + spareTime + " lastvisit:" + lastVisitThemeStoreTime);

        return defaultTarget;
    }

    static {
        // Every key used by both portal sets must appear here, or a remembered target would fail
        // the containsKey check in resolveTargetKey.
        targetActivityMap.put("target_theme_online_list", ThemeOnlineActivity.class.getName());
        targetActivityMap.put("target_theme_online_detail", ThemeDetailActivity.class.getName());
        targetActivityMap.put("target_theme_Shop_local_list", ThemeShopLocalActivity.class.getName());
        targetActivityMap.put("target_theme_local_detail", ThemeLocalDetailActivity.class.getName());
        targetActivityMap.put("target_wallpaper_online_list", WallpaperOnlineActivity.class.getName());
        targetActivityMap.put("target_wallpaper_online_detail", WallpaperDetailActivity.class.getName());
        targetActivityMap.put("target_wallpaper_local_detail", WallpaperLocalDetailActivity.class.getName());
        targetActivityMap.put("target_wallpaper_preview", WallpaperPreviewActivity.class.getName());
        targetActivityMap.put("target_theme_shop_favorite", ThemeShopFavoriteActivity.class.getName());
        targetActivityMap.put("target_theme_category_list", ThemeCategoriesListActivity.class.getName());
        targetActivityMap.put("target_wallpaper_category_list", WallpaperCategoriesListActivity.class.getName());
        targetActivityMap.put("target_live_wallpaper", LiveWallpaperActivity.class.getName());

        // target_live_wallpaper and the wallpaper-only targets are not listed here, so the theme
        // portal never resumes to them.
        portalThemeTargets.put("target_theme_online_list", "portal_theme");
        portalThemeTargets.put("target_theme_online_detail", "portal_theme");
        portalThemeTargets.put("target_theme_Shop_local_list", "portal_theme");
        portalThemeTargets.put("target_theme_local_detail", "portal_theme");
        portalThemeTargets.put("target_theme_shop_favorite", "portal_theme");
        portalThemeTargets.put("target_theme_category_list", "portal_theme");


        portalWallpaperTargets.put("target_wallpaper_online_list", "portal_wallpaper");
        portalWallpaperTargets.put("target_wallpaper_online_detail", "portal_wallpaper");
        portalWallpaperTargets.put("target_wallpaper_local_detail", "portal_wallpaper");
        portalWallpaperTargets.put("target_wallpaper_preview", "portal_wallpaper");
        // The favorite and local-list targets are in both portal sets, so a recent visit to either
        // one is resumed from both portals.
        portalWallpaperTargets.put("target_theme_shop_favorite", "portal_wallpaper");
        portalWallpaperTargets.put("target_theme_Shop_local_list", "portal_wallpaper");
        portalWallpaperTargets.put("target_wallpaper_category_list", "portal_wallpaper");
        portalWallpaperTargets.put("target_live_wallpaper", "portal_wallpaper");
    }
}
