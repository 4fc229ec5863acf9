package com.zenrinor.launcher.theme.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One theme of the store or of the phone. Kept in Bundles and saved with Gson in favorite_theme.json,
 * so the field names are the keys on disk.
 */
public class ThemeBean implements Serializable {
    public String title;
    /** Promotion image (JSON "promoteImg"). */
    public String themeCover;
    /** Package of the theme app (JSON "pname"). */
    public String pkgName;
    public String author;
    public String summary;
    public String logo;
    /** List image (JSON "timg"). */
    public String img;
    /** Play Store link (JSON "gpurl"). */
    public String gpUrl;
    /** APK download link (JSON "zipurl"). */
    public String zipUrl;
    /** Download count as text (JSON "dcount"). */
    public String downloadNum;
    public String tag;
    /** Preview image URLs (JSON "dimg"). */
    public List<String> thumbnails;
    public boolean isFavorite;
    public String thumbnailLocalPath;
}
