package com.zenrinor.launcher.swidget.datetime;

import android.appwidget.AppWidgetProviderInfo;

import com.zenrinor.launcher.WidgetProvider;
import com.themelauncher.pokemon.R;

/**
 * Descriptor for the third date/time widget, the one whose weather row also names the city: a 4x1
 * cell default that can be resized both ways down to a single cell.
 */
public class DataTimeWidgetThree implements WidgetProvider {

    @Override
    public String getLabel() {
        return "DateTime";
    }

    @Override
    public int getIcon() {
        return 0;
    }

    @Override
    public int getWidgetLayout() {
        return R.layout.swidget_datetime_three;
    }

    @Override
    public int getPreviewImage() {
        return R.drawable.swidget_datetime_preview_three;
    }

    @Override
    public int getSpanX() {
        return 4;
    }

    @Override
    public int getSpanY() {
        return 1;
    }

    @Override
    public int getResizeMode() {
        return AppWidgetProviderInfo.RESIZE_BOTH;
    }

    @Override
    public int getMinSpanX() {
        return 1;
    }

    @Override
    public int getMinSpanY() {
        return 1;
    }
}
