package com.zenrinor.launcher;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * An icon on the workspace, the hotseat or in a folder: an app or a shortcut with its own intent.
 */
public class ShortcutInfo extends ItemInfo {
    public Intent intent;
    /** Position inside a folder. */
    public int rank;
    /** Where a shortcut's icon comes from when it names a resource. */
    public Intent.ShortcutIconResource iconResource;
    /** True when the icon was stored with the shortcut itself. */
    public boolean hasIcon;
    private Bitmap mIcon;

    public ShortcutInfo() {
        itemType = ITEM_TYPE_SHORTCUT;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIcon(Bitmap icon) {
        mIcon = icon;
    }

    /**
     * The icon, asking the cache for the app's icon when none was set.
     */
    public Bitmap getIcon(IconCache iconCache) {
        if (mIcon == null && iconCache != null && intent != null) {
            mIcon = iconCache.getIcon(intent);
        }
        return mIcon;
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put(LauncherModel.Favorites.INTENT, intent == null ? null : intent.toUri(0));
        values.put(LauncherModel.Favorites.RANK, rank);
        if (iconResource != null) {
            values.put(LauncherModel.Favorites.ICON_TYPE, 0);
            values.put(LauncherModel.Favorites.ICON_PACKAGE, iconResource.packageName);
            values.put(LauncherModel.Favorites.ICON_RESOURCE, iconResource.resourceName);
        } else if (itemType == ITEM_TYPE_SHORTCUT && mIcon != null) {
            values.put(LauncherModel.Favorites.ICON_TYPE, 1);
            values.put(LauncherModel.Favorites.ICON, LauncherModel.flattenBitmap(mIcon));
        }
    }
}
