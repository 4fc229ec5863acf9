package com.zenrinor.launcher;

import android.content.ContentValues;

import com.zenrinor.launcher.compat.UserHandleCompat;

/**
 * Something placed by the launcher: an app, a shortcut, a folder or a desk widget, with where it
 * sits (container, screen, cell) and how large it is.
 */
public class ItemInfo {
    public static final long NO_ID = -1;
    /** Container of items that sit on a workspace page. */
    public static final long CONTAINER_DESKTOP = -100;
    /** Container of items that sit in the hotseat. */
    public static final long CONTAINER_HOTSEAT = -101;

    public static final int ITEM_TYPE_APPLICATION = 0;
    public static final int ITEM_TYPE_SHORTCUT = 1;
    public static final int ITEM_TYPE_FOLDER = 2;
    public static final int ITEM_TYPE_APPWIDGET = 4;
    public static final int ITEM_TYPE_CUSTOM_WIDGET = 5;

    public long id = NO_ID;
    public int itemType;
    /** NO_ID when not placed, a negative CONTAINER_ value, or the id of the folder holding it. */
    public long container = NO_ID;
    public long screenId = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public int[] dropPos = null;
    public CharSequence title;
    public CharSequence originalTitle;
    public UserHandleCompat user;

    public ItemInfo() {
        user = UserHandleCompat.myUserHandle();
    }

    /**
     * Writes the placement columns of the favorites table.
     */
    void onAddToDatabase(ContentValues values) {
        values.put(LauncherModel.Favorites.ITEM_TYPE, itemType);
        values.put(LauncherModel.Favorites.CONTAINER, container);
        values.put(LauncherModel.Favorites.SCREEN, screenId);
        values.put(LauncherModel.Favorites.CELLX, cellX);
        values.put(LauncherModel.Favorites.CELLY, cellY);
        values.put(LauncherModel.Favorites.SPANX, spanX);
        values.put(LauncherModel.Favorites.SPANY, spanY);
        values.put(LauncherModel.Favorites.TITLE, title == null ? null : title.toString());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(id=" + id + " type=" + itemType + " container="
                + container + " screen=" + screenId + " cell=" + cellX + "," + cellY + " span="
                + spanX + "," + spanY + " title=" + title + ")";
    }
}
