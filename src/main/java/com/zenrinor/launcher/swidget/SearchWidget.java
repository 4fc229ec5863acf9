/*
 * Describes a built-in search bar widget for the launcher. It is fixed at four cells by one, since
 * its minimum span equals its default span and resizing is off, and it supplies its preview and
 * layout resources.
 */
package com.zenrinor.launcher.swidget;

import android.appwidget.AppWidgetProviderInfo;

import com.zenrinor.launcher.WidgetProvider;
import com.themelauncher.pokemon.R;

public class SearchWidget implements WidgetProvider {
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
        return 4;
    }

    @Override
    public int getMinSpanY() {
        return 1;
    }

    @Override
    public int getPreviewImage() {
        return R.drawable.swidget_search_preview;
    }

    @Override
    public int getWidgetLayout() {
        return R.layout.swidget_search;
    }

    @Override
    public int getIcon() {
        // No icon resource is given; 0 is never a valid Android resource ID.
        return 0;
    }

    @Override
    public String getLabel() {
        return "SearchWidget";
    }

    @Override
    public int getResizeMode() {
        return AppWidgetProviderInfo.RESIZE_NONE;
    }
}
