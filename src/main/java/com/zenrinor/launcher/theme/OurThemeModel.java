/*
 * Theme model for launcher-format themes, whose per-app icons are listed in an XML resource named
 * theme_app_icons. The constructor runs init, which resolves resources from the installed theme
 * package, from ThemeResourceHelper under the common tag, or from the launcher itself, and throws
 * if none is found. init then copies the font, rebuilds iconResourceMap through loadConfig and
 * caches the preview. Most lookups repeat the base logic against the same resources field, and
 * loadPreviewIds gathers up to five numbered preview drawables on demand.
 */
package com.zenrinor.launcher.theme;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zenrinor.launcher.ActivityLauncher;

import org.xmlpull.v1.XmlPullParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class OurThemeModel extends BaseThemeModel implements Serializable {
    private static String launcherPackage = "com.zenrinor.launcher";


    public OurThemeModel(Context context, String packageName, String themeType) throws Exception {
        super(context, packageName, themeType);
        init();
    }

    @Override
    public int getIconIdForComponent(ComponentName componentName) {
        if (iconResourceMap.containsKey(componentName.flattenToString())) {
            return iconResourceMap.get(componentName.flattenToString());
        }
        return -1;
    }

    @Override
    public int getResourceId(String name, String defType) {
        return resources.getIdentifier(name, defType, themePackage);
    }

    @Override
    public Drawable getDrawableById(int id) {
        if (id > 0)
            return resources.getDrawable(id);
        else
            return null;
    }

    @Override
    public Drawable getScaledDrawable(int resourceId, int width, int height) {
        Drawable drawable = null;
        try {
            // 读取图片的宽高
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, resourceId,
                    options);

            // 如果指定宽度为0，表示根据指定高度，同比例算出宽度值
            if (width == 0 && height != 0) {
                // Same aspect rule as the base: a 60x90 source asked for width 120 and height 0
                // gives height 90/60*120 = 180.
                width = (int) (options.outWidth * 1.0F / options.outHeight * height);
            }
            // 如果指定高度为0，表示根据指定宽度，同比例算出高度值
            else if (height == 0 && width != 0) {
                height = (int) (options.outHeight * 1.0F / options.outWidth * width);
            }

            Bitmap bitmap = ActivityLauncher.decodeBitmap(resources, resourceId, width, height);
            drawable = new BitmapDrawable(resources, bitmap);
        } catch (Exception e) {
            Log.d("OurThemeModel", "Fail call getDrawable func:" + e.getMessage());
        }

        return drawable;
    }

    @Override
    public Drawable getDrawableByName(String name, boolean smartSkin) {
        Drawable drawable = getDrawableById(getThemeResourceId(name, "drawable"));
        if (smartSkin && drawable == null) {
            return getAppDrawable(name);
        } else
            return drawable;
    }


    @Override
    public Drawable getIconDrawable(ComponentName componentName) {
        int id = getIconIdForComponent(componentName);
        if (id < 0)
            return null;
        else
            return getDrawableById(id);
    }

    @Override
    public Drawable getAppDrawable(String id) {
        int rid = getAppResourceId(id, "drawable");
        if (rid > 0) {
            return context.getResources().getDrawable(rid);
        } else
            return null;
    }

    @Override
    public void loadConfig() {
        // A fresh map on each run, so running init again after release rebuilds the map instead of
        // merging into it.
        iconResourceMap = new HashMap<>();
        int resId = resources.getIdentifier("theme_app_icons", "xml", themePackage);
        if (resId != 0) {
            XmlResourceParser xmlParser = null;
            try {
                xmlParser = resources.getXml(resId);
                int currentType = xmlParser.getEventType();
                // Walks parser events to the end of the document; only <item> start tags add
                // entries.
                while (XmlPullParser.END_DOCUMENT != currentType) {
                    switch (currentType) {
                        case XmlPullParser.START_TAG:
                            if ("item".equals(xmlParser.getName())) {
                                // The component value must be in ComponentName.flattenToString()
                                // form to match later lookups.
                                String component = xmlParser.getAttributeValue(null, "component");
                                String drawable = xmlParser.getAttributeValue(null, "drawable");
                                int rid = getResourceId(drawable, "drawable");
                                // Items whose drawable name does not resolve in the theme are
                                // skipped.
                                if (rid > 0) {
                                    iconResourceMap.put(component, rid);
                                }
                            }
                            break;
                    }
                    currentType = xmlParser.next();
                }
            } catch (Exception e) {
                // A parse error keeps the entries read so far.
                e.printStackTrace();
            } finally {
                if (xmlParser != null) {
                    // The parser is released even after a failure.
                    xmlParser.close();
                }
            }
        }
    }

    @Override
    public int getAppResourceId(String id, String type) {
        return context.getResources().getIdentifier(id, type, context.getPackageName());
    }

    @Override
    public void release() throws Exception {
        themeContext = null;
        // Unlike the base, re-runs init after clearing themeContext, so resources, font and icon
        // map are loaded again; the preview is not recopied because previewPath is already set.
        init();
    }

    @Override
    public void init() throws Exception {
        // The launcher itself as theme: its own resources, no version and no font copy.
        if (themePackage.equals(context.getPackageName())) {
            themeContext = context;
            resources = themeContext.getResources();
        } else {
            PackageInfo info = ActivityLauncher
                    .getPackageInfo(context, getThemeId());

            if (info != null) {
                versionCode = info.versionCode;
                resources = ThemeResourceHelper.getThemeResources(context, info.applicationInfo);
            } else if (ThemeResourceHelper.isThemeInstalled(context, getThemeId(), "theme_type_common")) {
                usesSharedResources = true;
                resources = ThemeResourceHelper.getThemeResourcesByPackage(context,
                        themePackage, "theme_type_common");
            }
            copyFontFile();
        }

        if (resources == null) {
            // Throwing here aborts the constructor, so no model exists without resources.
            throw new Exception("init OurThemeModel by failed: " + themePackage);
        }
        loadConfig();
        cachePreview();
    }

    @Override
    public float getIconScale() {
        // Same range rule as the base: only values strictly between 0 and 1 are used.
        String scale = getStringResource("theme_scale");
        float result = 1;
        if (scale != null)
            try {
                float tmp = Float.parseFloat(scale);
                if (tmp > 0 && tmp < 1) {
                    result = tmp;
                }
            } catch (Exception e) {

            }
        return result;
    }

    @Override
    public float getFolderBackgroundScale() {
        String scale = getStringResource("theme_folder_background_scale");
        float result = 0.9f;
        if (scale != null)
            try {
                float tmp = Float.parseFloat(scale);
                if (tmp > 0 && tmp < 0.9f) {
                    result = tmp;
                }
            } catch (Exception e) {

            }
        return result;
    }


    @Override
    public int getWallpaperId() {
        return getThemeResourceId("wallpaper_1", "drawable");
    }

    @Override
    public Resources getThemeResources() {
        return resources;
    }

    @Override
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

    @Override
    public String getThemeId() {
        return themePackage;
    }

    public ArrayList<Integer> loadPreviewIds() {
        if (previewIds == null) {
            previewIds = new ArrayList<>();
            // Collects theme_preview_1 through theme_preview_5 in order and skips gaps; the list
            // is cached after the first call, even if it is empty.
            for (int i = 1; i <= 5; ++i) {
                int resId = getThemeResourceId("theme_preview_" + i, "drawable");
                if (resId > 0) {
                    previewIds.add(resId);
                }
            }
        }

        return previewIds;
    }
}
