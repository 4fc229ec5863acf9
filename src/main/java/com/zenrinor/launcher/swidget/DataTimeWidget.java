/*
 * Describes a built-in date-and-time widget for the launcher. It defaults to four cells by one,
 * can shrink to one by one, resizes in both directions, and supplies its preview and layout
 * resources.
 */
package com.zenrinor.launcher.swidget;

import android.appwidget.AppWidgetProviderInfo;

import com.zenrinor.launcher.WidgetProvider;
import com.themelauncher.pokemon.R;

public class DataTimeWidget implements WidgetProvider {
    @Override
    public int getSpanX() {
        return 4;
    }

    @Override
    public int getSpanY() {
        return 1;
    }

    @Override
    public int getMinSpanX() {
        return 1;
    }

    @Override
    public int getMinSpanY() {
        return 1;
    }

    @Override
    public int getPreviewImage() {
        return R.drawable.swidget_datetime_preview_default;
    }

    @Override
    public int getWidgetLayout() {
        return R.layout.swidget_datetime;
    }

    @Override
    public int getIcon() {
        // No icon resource is given; 0 is never a valid Android resource ID.
        return 0;
    }

    @Override
    public String getLabel() {
        return "DateTime";
    }

    @Override
    public int getResizeMode() {
        return AppWidgetProviderInfo.RESIZE_BOTH;
    }
}
