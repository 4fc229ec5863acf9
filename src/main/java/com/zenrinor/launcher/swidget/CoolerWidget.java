/*
 * Describes the built-in cooler widget through WidgetProvider: a single cell that cannot be
 * resized, built from the swidget_cooler layout, with its own preview image and the fixed label
 * Cooler.
 */
package com.zenrinor.launcher.swidget;

import android.appwidget.AppWidgetProviderInfo;

import com.zenrinor.launcher.WidgetProvider;
import com.themelauncher.pokemon.R;

/**
 * Built-in cooler widget: one cell showing the device temperature (CoolerLayout, id cooler_layout); a tap opens the cooler.
 */
public class CoolerWidget implements WidgetProvider {
    @Override
    public int getSpanX() {
        return 1;
    }

    @Override
    public int getSpanY() {
        return 1;
    }

    /**
     * The minimum span equals the default span, one by one, in line with RESIZE_NONE below.
     */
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
        return R.drawable.swidget_cooler_preview;
    }

    @Override
    public int getWidgetLayout() {
        return R.layout.swidget_cooler;
    }

    /**
     * 0 is Android's invalid resource id, so no icon drawable is named.
     */
    @Override
    public int getIcon() {
        return 0;
    }

    @Override
    public String getLabel() {
        return "Cooler";
    }

    @Override
    public int getResizeMode() {
        return AppWidgetProviderInfo.RESIZE_NONE;
    }
}
