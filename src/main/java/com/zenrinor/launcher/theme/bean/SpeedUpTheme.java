package com.zenrinor.launcher.theme.bean;

import android.graphics.drawable.Drawable;

/**
 * How a theme draws the speed-up icon: background, memory icon and text look (textSize 0 = unset).
 */
public class SpeedUpTheme {
    public Drawable backgroundDrawable;
    public Drawable memoryIcon;
    public int textColor;
    public int textSize;
}
