package com.zenrinor.launcher;

import android.content.ContentValues;

/**
 * A system widget placed on a page: the id under which the launcher's AppWidgetHost holds it.
 */
public class LauncherAppWidgetInfo extends ItemInfo {
    public final int appWidgetId;

    public LauncherAppWidgetInfo(int appWidgetId) {
        this.appWidgetId = appWidgetId;
        itemType = ITEM_TYPE_APPWIDGET;
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put(LauncherModel.Favorites.APPWIDGET_ID, appWidgetId);
    }
}
