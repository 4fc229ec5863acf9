package com.zenrinor.launcher.theme.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One icon pack of the store or of the phone, with what its appfilter and themecfg files hold.
 * Saved with Gson in favorite_icon_pack.json, so the field names are the keys on disk.
 */
public class IconPackBean implements Serializable {
    public String pkgName;
    public String title;
    public String summary;
    public String author;
    public String logo;
    public String img;
    public String gpUrl;
    public String zipUrl;
    public String downloadNum;
    public ArrayList<String> thumbnails;
    public boolean isFavorite;
    public String thumbnailLocalPath;
    /** "preview_type_resource" or "preview_type_default". */
    public String previewType;
    /** appfilter: "package/class" to the drawable id of its icon. */
    public HashMap<String, Integer> customIconResourceMap = new HashMap<>();
    /** appfilter: scale factor of themed icons. */
    public String factorStr;
    /** appfilter: drawable names of the icon backs. */
    public List<String> iconBacks = new ArrayList<>();
    public String iconMask;
    public String iconUpon;
    /** themecfg values. */
    public String version;
    public String versionName;
    public String themeName;
    public String themeInfo;
    /** themecfg: drawable ids of the preview images. */
    public ArrayList<Integer> themePreviews = new ArrayList<>();
}
