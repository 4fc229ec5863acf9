package com.zenrinor.launcher.swidget;

import android.appwidget.AppWidgetProviderInfo;

import com.zenrinor.launcher.WidgetProvider;
import com.themelauncher.pokemon.R;

/**
 * Built-in boost widget: one cell showing memory use (SpeedUpLayout, id speed_layout); a tap frees memory.
 */
public class SpeedupWidget implements WidgetProvider {
    @Override
    public int getSpanX() {
        return 1;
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
        return R.drawable.swidget_speedup_preview;
    }

    @Override
    public int getWidgetLayout() {
        return R.layout.swidget_speedup;
    }

    @Override
    public int getIcon() {
        return 0;
    }

    @Override
    public String getLabel() {
        return "Boost";
    }

    @Override
    public int getResizeMode() {
        return AppWidgetProviderInfo.RESIZE_NONE;
    }
}
