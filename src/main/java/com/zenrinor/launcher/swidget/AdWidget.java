/*
 * Describes the built-in ad widget through WidgetProvider: a fixed block of four by two cells that
 * cannot be resized, built from the swidget_ad layout and shown in a picker by its preview image.
 */
package com.zenrinor.launcher.swidget;

import android.appwidget.AppWidgetProviderInfo;

import com.zenrinor.launcher.WidgetProvider;
import com.themelauncher.pokemon.R;

/**
 * Built-in ad widget: a stack of ad cards (AdRollLayout, id ad_desk_container) 4 cells wide and 2 high.
 */
public class AdWidget implements WidgetProvider {
    @Override
    public int getSpanX() {
        return 4;
    }

    @Override
    public int getSpanY() {
        return 2;
    }

    /**
     * The minimum span equals the default span, 4 by 2, in line with RESIZE_NONE below.
     */
    @Override
    public int getMinSpanX() {
        return 4;
    }

    @Override
    public int getMinSpanY() {
        return 2;
    }

    @Override
    public int getPreviewImage() {
        return R.drawable.swidget_ad_preview;
    }

    @Override
    public int getWidgetLayout() {
        return R.layout.swidget_ad;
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
        return "AdWidget";
    }

    @Override
    public int getResizeMode() {
        return AppWidgetProviderInfo.RESIZE_NONE;
    }
}
