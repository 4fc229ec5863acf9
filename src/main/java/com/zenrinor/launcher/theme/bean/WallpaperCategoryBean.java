package com.zenrinor.launcher.theme.bean;

/**
 * A wallpaper category of the store: its name, icon and id.
 */
public class WallpaperCategoryBean {
    public String category;
    public String iconUrl;
    public String id;
}
