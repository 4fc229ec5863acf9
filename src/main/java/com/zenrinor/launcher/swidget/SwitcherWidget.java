package com.zenrinor.launcher.swidget;

import android.appwidget.AppWidgetProviderInfo;

import com.zenrinor.launcher.WidgetProvider;
import com.themelauncher.pokemon.R;

/**
 * Built-in quick-switch widget: one row of toggles (Wi-Fi, torch, brightness, ringer, mobile data) and a button to the system settings (the views of swidget.switcher).
 */
public class SwitcherWidget implements WidgetProvider {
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
        return R.drawable.swidget_switcher_preview;
    }

    @Override
    public int getWidgetLayout() {
        return R.layout.swidget_switcher;
    }

    @Override
    public int getIcon() {
        return 0;
    }

    @Override
    public String getLabel() {
        return "Switches";
    }

    @Override
    public int getResizeMode() {
        return AppWidgetProviderInfo.RESIZE_NONE;
    }
}
