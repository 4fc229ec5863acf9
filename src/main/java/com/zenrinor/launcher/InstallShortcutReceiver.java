package com.zenrinor.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;

/**
 * Reads the legacy install-shortcut extras (target intent, name, icon bitmap or icon resource).
 */
public class InstallShortcutReceiver {

    /**
     * The shortcut described by the extras, or null when they hold no target intent. A bitmap icon
     * is kept with the shortcut; an icon resource is remembered and loaded from its package.
     */
    public static ShortcutInfo createShortcutInfo(Context context, Intent data) {
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (intent == null) {
            return null;
        }
        ShortcutInfo info = new ShortcutInfo();
        info.intent = intent;
        info.title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        Parcelable bitmap = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        if (bitmap instanceof Bitmap) {
            info.setIcon(ActivityLauncher.createIconBitmap(
                    new BitmapDrawable(context.getResources(), (Bitmap) bitmap), context));
            info.hasIcon = true;
        } else if (extra instanceof Intent.ShortcutIconResource) {
            info.iconResource = (Intent.ShortcutIconResource) extra;
            info.setIcon(ActivityLauncher.loadIconFromResource(info.iconResource.packageName,
                    info.iconResource.resourceName, context));
        }
        return info;
    }
}
