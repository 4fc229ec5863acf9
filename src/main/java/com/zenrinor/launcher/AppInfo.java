package com.zenrinor.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

/**
 * A launchable activity of an installed app, as listed in all apps.
 */
public class AppInfo extends ItemInfo {
    /** Set in flags for an app that the user installed (it can be uninstalled). */
    public static final int DOWNLOADED_FLAG = 1;

    public ComponentName componentName;
    public String packageName;
    public Intent intent;
    public Bitmap iconBitmap;
    /** Size of the installed package in bytes, filled in by whoever measures it. */
    public Long size;
    public int flags;

    public AppInfo() {
        itemType = ITEM_TYPE_APPLICATION;
    }

    public AppInfo(ResolveInfo info, CharSequence label, Bitmap icon) {
        this();
        componentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        packageName = componentName.getPackageName();
        title = label;
        originalTitle = label;
        iconBitmap = icon;
        intent = makeLaunchIntent(componentName);
        ApplicationInfo appInfo = info.activityInfo.applicationInfo;
        if (appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            flags |= DOWNLOADED_FLAG;
        }
    }

    public static Intent makeLaunchIntent(ComponentName cn) {
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(cn)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    public Intent getIntent() {
        return intent;
    }

    /**
     * System apps are left out of lists of apps the user can remove.
     */
    public boolean isExcluded() {
        return (flags & DOWNLOADED_FLAG) == 0;
    }

    /**
     * A shortcut to this app, to be placed on the workspace.
     */
    public ShortcutInfo makeShortcut() {
        ShortcutInfo info = new ShortcutInfo();
        info.itemType = ITEM_TYPE_APPLICATION;
        info.title = title;
        info.originalTitle = originalTitle;
        info.intent = new Intent(intent);
        info.setIcon(iconBitmap);
        info.user = user;
        return info;
    }
}
