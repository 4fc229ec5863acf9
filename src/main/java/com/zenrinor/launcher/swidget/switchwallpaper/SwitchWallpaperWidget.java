package com.zenrinor.launcher.swidget.switchwallpaper;

import android.appwidget.AppWidgetProviderInfo;

import com.zenrinor.launcher.WidgetProvider;
import com.themelauncher.pokemon.R;

/**
 * Built-in switch-wallpaper widget: one cell (SwitchWallPaperLayout); a tap sets a random wallpaper from the store.
 */
public class SwitchWallpaperWidget implements WidgetProvider {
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
        return R.drawable.swidget_switch_wallpaper;
    }

    @Override
    public int getWidgetLayout() {
        return R.layout.swidget_switch_wallpaper;
    }

    @Override
    public int getIcon() {
        return 0;
    }

    @Override
    public String getLabel() {
        return "Shuffle";
    }

    @Override
    public int getResizeMode() {
        return AppWidgetProviderInfo.RESIZE_NONE;
    }
}
