/*
 * Holds a wallpaper bitmap together with its name.
 */
package com.zenrinor.launcher.swidget.switchwallpaper.beans;

import android.graphics.Bitmap;

public class WallpaperInfo {

    public Bitmap wallpaper;

    public String wallpaperName;
}
