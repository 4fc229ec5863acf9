package com.zenrinor.launcher.theme.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One wallpaper of the store, of the phone or of a theme. Kept in Bundles and intent extras and saved
 * with Gson in favorite_wallpaper.json and local_wallpaper.json, so the field names are the keys on disk.
 */
public class WallpaperBean implements Serializable {
    public String id;
    public String title;
    public String description;
    public int downloadCount;
    public String authorName;
    public String authorHomePage;
    public String authorDescription;
    /** Licence type such as "cc-by-sa"; its parts name the licence icons. */
    public String licenseType;
    public String licenseLink;
    /** Full image, the download source. */
    public String image;
    /** Largest image. */
    public String maxImage;
    public String previewImage;
    public String thumbnailImage;
    public List<String> tags;
    public boolean isFavorite;
    /** The downloaded image on the phone. */
    public String localFilePath;
    public String thumbnailLocalPath;
    /** True for a wallpaper taken from an installed theme. */
    public boolean isThemeWallpaper;
}
