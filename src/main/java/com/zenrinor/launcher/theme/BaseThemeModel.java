/*
 * Shared model for a launcher theme whose drawables, strings, font and preview come from a
 * Resources object, either from another package or from the launcher itself. Subclasses must set
 * resources in init, usually followed by loadConfig to fill iconResourceMap and cachePreview to
 * copy a preview image to disk; until then most lookups dereference a null resources. Name lookups
 * go through getIdentifier against the theme id, and a result of 0 counts as not found. Title,
 * description and preview path are cached lazily in fields, and needsReload compares the stored
 * versionCode with the installed one.
 */
package com.zenrinor.launcher.theme;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zenrinor.launcher.AppConfig;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseThemeModel implements Serializable {

    Context context;
    Context themeContext;
    Resources resources;
    /**
     * Set by subclass init only when package info is found; otherwise it stays 0, and that is the
     * value needsReload compares against.
     */
    int versionCode;
    public String themePackage;
    /**
     * True when resources came from ThemeResourceHelper by package rather than from an installed
     * package's application info.
     */
    boolean usesSharedResources = false;
    String themeTitle;
    String appNameDescription;
    /**
     * Keyed by ComponentName.flattenToString(), with values that are drawable ids in resources;
     * subclasses replace the whole map in loadConfig.
     */
    HashMap<String, Integer> iconResourceMap = new HashMap<>();
    /**
     * Drawable ids of preview images; null until a subclass fills it, and only its first entry
     * feeds the cached preview.
     */
    ArrayList<Integer> previewIds = null;
    Integer defaultPreviewId = 0;
    /**
     * Path of the copied preview file; once it is non-null, cachePreview returns true without
     * copying again.
     */
    String previewPath = null;
    /**
     * Compared with "our_theme" in cachePreview to choose the cover image and the common preview
     * folder.
     */
    String themeType = null;

    public BaseThemeModel(Context context, String packageName, String themeType) {
        this.context = context;
        this.themePackage = packageName;
        this.themeType = themeType;
    }

    /**
     * Falls back to 1 on any failure, so a missing package reads as version 1 instead of throwing.
     */
    private int getThemeVersionCode() {
        try {
            return context.getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    abstract void loadConfig();


    /**
     * Returns -1 for an unmapped component; the key must match the flattened form, for example
     * "com.example/com.example.MainActivity".
     */
    public int getIconIdForComponent(ComponentName componentName) {
        if (iconResourceMap.containsKey(componentName.flattenToString())) {
            return iconResourceMap.get(componentName.flattenToString());
        }
        return -1;
    }

    public int getResourceId(String name, String defType) {
        return resources.getIdentifier(name, defType, themePackage);
    }

    /**
     * getIdentifier yields 0 for unknown names, so an id of 0 or below returns null instead of
     * reaching getDrawable.
     */
    public Drawable getDrawableById(int id) {
        if (id > 0)
            return resources.getDrawable(id);
        else
            return null;
    }

    public Drawable getScaledDrawable(int resourceId, int width, int height) {
        Drawable drawable = null;
        try {
            // 读取图片的宽高
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled, so the source
            // size is known without allocating pixels.
            BitmapFactory.decodeResource(resources, resourceId, options);
            // 如果指定宽度为0，表示根据指定高度，同比例算出宽度值
            if (width == 0 && height != 0) {
                // Example: a 200x100 source asked for height 50 gives width 200/100*50 = 100, and
                // the cast drops any fraction; if both or neither size is 0, both pass through
                // unchanged.
                width = (int) (options.outWidth * 1.0F / options.outHeight * height);
            } else if (height == 0 && width != 0) {// 如果指定高度为0，表示根据指定宽度，同比例算出高度值
                height = (int) (options.outHeight * 1.0F / options.outWidth * width);
            }
            Bitmap bitmap = ActivityLauncher.decodeBitmap(resources, resourceId, width, height);
            drawable = new BitmapDrawable(resources, bitmap);
        } catch (Exception e) {
            // Any decode failure is only logged, and the method returns null.
            Log.d("BaseThemeModel", "Fail call getDrawable func:" + e.getMessage());
        }
        return drawable;
    }

    public Drawable getDrawableByName(String name, boolean smartSkin) {
        Drawable drawable = getDrawableById(getThemeResourceId(name, "drawable"));
        // With smartSkin, a name the theme lacks falls back to the launcher's own drawable of the
        // same name.
        if (smartSkin && drawable == null) {
            return getAppDrawable(name);
        } else
            return drawable;
    }


    public Drawable getIconDrawable(ComponentName componentName) {
        int id = getIconIdForComponent(componentName);
        if (id < 0)
            return null;
        else
            return getDrawableById(id);
    }

    public Drawable getAppDrawable(String id) {
        int rid = getAppResourceId(id, "drawable");
        if (rid > 0) {
            return context.getResources().getDrawable(rid);
        } else
            return null;
    }

    public int getAppResourceId(String id, String type) {
        // Resolves against the launcher's own package, not the theme package.
        return context.getResources().getIdentifier(id, type, context.getPackageName());
    }

    public String getStringResource(String id) {
        int resId = resources.getIdentifier(id, "string", getThemeId());
        if (resId != 0) {
            return resources.getString(resId);
        } else
            return null;
    }

    public void release() throws Exception {
        // Clears only themeContext; resources and the cached fields stay usable.
        themeContext = null;
    }

    /**
     * Empty here; subclasses resolve resources in their own init.
     */
    public void init() throws Exception {

    }

    public int getThemeResourceId(String name, String def) {
        return resources.getIdentifier(name, def, getThemeId());
    }

    public boolean needsReload() {
        // getThemeVersionCode queries the package manager twice, once for this log and once for
        // the check.
        Log.d("needReload",
                String.format("apply theme, old verions:%d, new version:%d", versionCode, getThemeVersionCode()));
        // Themes tagged common never ask for a reload.
        if(!isCommonTheme()){
            return getThemeVersionCode() != versionCode;
        }else{
            return false;
        }
    }

    /**
     * Returns true at once when a preview is already cached, and false when no preview resource
     * exists or the copy fails.
     */
    protected boolean cachePreview() {
        if (previewPath == null) {
            int previewResId = 0;
            String outputDir = AppConfig.ThemePaths.COMMON_PREVIEW_DIR;
            // Our themes prefer theme_cover, then theme_preview_1, and write to the common folder;
            // other types take the first previewIds entry into the icon pack folder.
            if ("our_theme".equals(themeType)) {
                previewResId = getThemeResourceId("theme_cover", "drawable");
                if (previewResId <= 0)
                    previewResId = getThemeResourceId("theme_preview_1", "drawable");
            } else if (previewIds != null && previewIds.size() > 0) {
                previewResId = previewIds.get(0);
                outputDir = AppConfig.ThemePaths.ICON_PACK_PREVIEW_DIR;
            }
            if (previewResId > 0) {
                InputStream in = resources.openRawResource(previewResId);
                byte[] buf;
                boolean success = false;
                FileOutputStream out = null;
                try {
                    buf = new byte[1024];
                    File dir = new File(outputDir);

                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // One file per theme id, so a later copy for the same theme overwrites it.
                    File file = new File(dir, getThemeId() + "_preview");
                    out = new FileOutputStream(file);
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    success = true;
                    // Set only after the whole stream is copied, so a failed copy leaves
                    // previewPath null and a later call tries again.
                    previewPath = file.getPath();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Both streams are closed whether or not the copy succeeded.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return success;
            }
            return false;
        } else
            return true;
    }

    /**
     * Copies the raw theme_font resource, if present, as <themeId>.ttf into the font folder; it
     * does nothing while resources is unset.
     */
    public void copyFontFile() {
        if (resources == null) {
            return;
        }
        int fontId = resources.getIdentifier("theme_font", "raw", getThemeId());
        if (fontId > 0) {
            FileUtils.saveStreamToFile(resources.openRawResource(fontId), AppConfig.FontPaths.FONT_DIR, getThemeId() + ".ttf");
        }
    }

    /**
     * Returns null when no font file exists for this theme, for example a theme without
     * theme_font.
     */
    public String getFontPath() {
        String fontPath = AppConfig.FontPaths.FONT_DIR + getThemeId() + ".ttf";
        if (!new File(fontPath).exists())
            return null;
        return fontPath;
    }

    public String getTitle() {
        if (themeTitle == null) {
            // The launcher's own theme reads theme_title and others read title; a null result is
            // not cached, so the lookup repeats on every call.
            if (themePackage.equals(context.getPackageName())) {
                themeTitle = getStringResource("theme_title");
            } else {
                themeTitle = getStringResource("title");
            }

        }
        return themeTitle;
    }

    public String getAppDescription() {
        if (appNameDescription == null) {
            appNameDescription = getStringResource("app_name_des");
        }
        return appNameDescription;
    }

    public float getIconScale() {
        String scale = getStringResource("theme_scale");
        float result = 1;
        if (scale != null)
            try {
                float tmp = Float.parseFloat(scale);
                // Only values strictly between 0 and 1 are used: "0.85" gives 0.85, while "1.2",
                // "0" or unparsable text keep 1.
                if (tmp > 0 && tmp < 1) {
                    result = tmp;
                }
            } catch (Exception e) {

            }
        return result;
    }

    public float getFolderBackgroundScale() {
        String scale = getStringResource("theme_folder_background_scale");
        float result = 0.9f;
        if (scale != null)
            try {
                float tmp = Float.parseFloat(scale);
                // Only values above 0 and below 0.9 replace the default: "0.8" gives 0.8, and
                // "0.95" stays 0.9.
                if (tmp > 0 && tmp < 0.9f) {
                    result = tmp;
                }
            } catch (Exception e) {

            }
        return result;
    }


    public int getWallpaperId() {
        return getThemeResourceId("wallpaper_1", "drawable");
    }

    public String getPackageName() {
        return getThemeId();
    }

    public Resources getThemeResources() {
        return resources;
    }

    /**
     * True whenever the package manager has no package under the theme id.
     */
    public boolean isPackageMissing() {
        try {
            if (context.getPackageManager()
                    .getPackageInfo(getPackageName(), 0) != null)
                return false;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    public String getThemeId() {
        return themePackage;
    }

    public boolean isThemeReady() {
        // Base themes count as ready at once; IconPackThemeModel overrides this.
        return true;
    }

    public boolean isCommonTheme() {
        return ThemeResourceHelper.isThemeInstalled(context, getThemeId(), "theme_type_common");
    }

    public String getPreviewPath() {
        // Tries cachePreview again on each call while no path is cached, so the result can still
        // be null.
        if (previewPath == null) {
            cachePreview();
        }
        return previewPath;
    }
}
