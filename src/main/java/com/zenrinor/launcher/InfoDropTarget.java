/*
 * Adds a drop-target button that opens the system app-details screen. supportsInfo decides whether
 * a dragged item is accepted, and showAppInfo builds the same details intent and starts it;
 * completeDrop calls showAppInfo with the dropped item. Both take the package from
 * UninstallDropTarget.getAppComponent, so an item without an app component is neither accepted nor
 * opened.
 */
package com.zenrinor.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;

/**
 * Opens the system's app details screen for the dragged app. The item stays where it was.
 */
public class InfoDropTarget extends DropTargetBar.ButtonDropTarget {

    public InfoDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Apps of the app list and app shortcuts whose package is installed have a details screen. */
    public static boolean supportsInfo(Context context, ItemInfo info) {
        ComponentName component = UninstallDropTarget.getAppComponent(info);
        if (component == null) {
            return false;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", component.getPackageName(), null));
        // The item is accepted only when some activity on the device resolves the details intent
        // for that package.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static void showAppInfo(ItemInfo info, Launcher launcher) {
        ComponentName component = UninstallDropTarget.getAppComponent(info);
        if (component == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", component.getPackageName(), null));
        // The details screen starts in a task of its own and is kept out of the recents list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        ActivityLauncher.startActivitySafely(launcher, intent);
    }

    @Override
    protected boolean supportsDrop(ItemInfo info) {
        return supportsInfo(getContext(), info);
    }

    @Override
    protected boolean keepsItem() {
        return true;
    }

    @Override
    protected void completeDrop(DropTarget.DragObject d) {
        showAppInfo((ItemInfo) d.dragInfo, launcher);
    }
}
