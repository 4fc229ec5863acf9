/*
 * Resolves the column indexes of a shortcut row's icon fields once, then loads a bitmap for each
 * row read from the same kind of cursor. Along the way it fills in the shortcut's icon resource or
 * its hasIcon flag.
 */
package com.zenrinor.launcher.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.ShortcutInfo;

public class IconCursorLoader {

    public final int iconTypeColumn;
    public final int iconColumn;
    public final int iconPackageColumn;
    public final int iconResourceColumn;

    /**
     * getColumnIndexOrThrow fails fast with IllegalArgumentException if any of the four columns is
     * absent, so later reads can trust the stored indexes.
     */
    public IconCursorLoader(final Cursor cursor) {
        iconTypeColumn = cursor.getColumnIndexOrThrow(
                "iconType");
        iconColumn = cursor.getColumnIndexOrThrow(
                "icon");
        iconPackageColumn = cursor.getColumnIndexOrThrow(
                "iconPackage");
        iconResourceColumn = cursor.getColumnIndexOrThrow(
                "iconResource");
    }

    public Bitmap loadIcon(Cursor c, ShortcutInfo info, Context context) {
        final int iconType = c.getInt(iconTypeColumn);
        Bitmap icon = null;
        switch (iconType) {
            // icon from a resource
            case 0:
                String packageName = c.getString(iconPackageColumn);
                String resourceName = c.getString(iconResourceColumn);
                // The resource is recorded when either the package or the name is set, so a row
                // with only one part still gets an iconResource on the shortcut.
                if (!TextUtils.isEmpty(packageName) || !TextUtils.isEmpty(resourceName)) {
                    info.iconResource = new Intent.ShortcutIconResource();
                    info.iconResource.packageName = packageName;
                    info.iconResource.resourceName = resourceName;
                    icon = ActivityLauncher.loadIconFromResource(packageName, resourceName, context);
                }
                // fall back to the icon stored in the db
                if (icon == null) {
                    icon = ActivityLauncher.loadIconFromCursor(c, iconColumn, context);
                }
                break;
            // icon stored as a bitmap
            case 1:
                icon = ActivityLauncher.loadIconFromCursor(c, iconColumn, context);
                // hasIcon is set only for stored bitmaps; resource icons leave it unchanged, and
                // any other type value returns null.
                info.hasIcon = (icon != null);
                break;
        }
        return icon;
    }
}
