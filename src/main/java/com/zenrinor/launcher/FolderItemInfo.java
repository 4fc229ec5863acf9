package com.zenrinor.launcher;

import android.content.ContentValues;

/**
 * A built-in desk widget placed on a page: the WidgetProvider class that makes it and its cell.
 */
public class FolderItemInfo extends ItemInfo {
    private final String widgetClassName;

    public FolderItemInfo(String widgetClassName) {
        this.widgetClassName = widgetClassName;
        itemType = ITEM_TYPE_CUSTOM_WIDGET;
    }

    public String getWidgetClassName() {
        return widgetClassName;
    }

    /**
     * A new instance of the provider named by the class name, or null if it cannot be made.
     */
    public WidgetProvider createProvider() {
        try {
            return (WidgetProvider) Class.forName(widgetClassName).newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put(LauncherModel.Favorites.WIDGET_CLASS, widgetClassName);
    }
}
