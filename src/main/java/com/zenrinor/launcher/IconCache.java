/*
 * Caches one bitmap per component and fills it on demand through getIcon. A miss calls loadIcon
 * and stores the result only when it is not null. flush empties the map, so later lookups load
 * again with the theme then in use. The Intent overload reaches the same cache through the
 * intent's component.
 */
package com.zenrinor.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zenrinor.launcher.theme.ThemeManager;

import java.util.HashMap;

/**
 * App icons as the current theme draws them, kept until the theme changes.
 */
public class IconCache {
    private static final String TAG = "IconCache";
    private final Context mContext;
    /**
     * Holds only non-null bitmaps, so a component without an icon is loaded again on every
     * request.
     */
    private final HashMap<ComponentName, Bitmap> mCache = new HashMap<ComponentName, Bitmap>();

    public IconCache(Context context) {
        mContext = context;
    }

    /**
     * Drops every cached icon, so they are drawn again with the theme now in use.
     */
    public synchronized void flush() {
        mCache.clear();
    }

    public synchronized Bitmap getIcon(ComponentName component) {
        Bitmap icon = mCache.get(component);
        if (icon == null) {
            icon = loadIcon(component);
            if (icon != null) {
                mCache.put(component, icon);
            }
        }
        return icon;
    }

    /**
     * Not synchronized itself. An intent that names no component, such as one with only an action,
     * gets null without touching the cache.
     */
    public Bitmap getIcon(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            return null;
        }
        return getIcon(component);
    }

    private Bitmap loadIcon(ComponentName component) {
        try {
            // When a theme manager exists, its answer is returned as it is, null included. The
            // package manager is asked only when there is no theme manager or its call throws.
            ThemeManager themeManager = LauncherApp.getInstance().getThemeManager();
            if (themeManager != null) {
                return themeManager.loadComponentIcon(component);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "theme icon failed for " + component, e);
        }
        try {
            Drawable drawable = mContext.getPackageManager().getActivityIcon(component);
            return ActivityLauncher.createIconBitmap(drawable, mContext);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
