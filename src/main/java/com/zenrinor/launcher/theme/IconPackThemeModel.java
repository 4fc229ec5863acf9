/*
 * Theme model for an icon pack whose metadata comes from IconPackUtil rather than from string
 * resources. The constructor runs init, which resolves resources from the installed package,
 * through ThemeResourceHelper, or from the launcher itself, then copies the font, loads the pack
 * bean and caches a preview. The app-filter icon mapping is loaded separately by loadIconFilter,
 * and isThemeReady stays false until that succeeds. Previews always go to the icon pack folder,
 * and when the pack has no preview image a bitmap is generated instead, which previewType records.
 */
package com.zenrinor.launcher.theme;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.zenrinor.launcher.AppConfig;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.theme.bean.IconPackBean;
import com.zenrinor.launcher.theme.nativead.IconPackUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class IconPackThemeModel extends BaseThemeModel implements Serializable {

    /**
     * Set once loadIconFilter succeeds and never reset.
     */
    private boolean loaded;
    private IconPackBean iconPack;
    /**
     * Switches to preview_type_default when the preview had to be generated.
     */
    private String previewType = "preview_type_resource";
    /**
     * Passed on to IconPackUtil.loadIconPack.
     */
    private boolean loadPreviews = true;
    public IconPackThemeModel(Context context, String packageName, String themeType, boolean loadPreviews) {
        super(context, packageName, themeType);
        this.loadPreviews = loadPreviews;
        init();
    }

    private Bitmap createPreviewBitmap() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return IconPackUtil.getIconBitmap(context, themePackage, ActivityLauncher.dpToPx(72.0F, dm), dm.widthPixels / 2, ActivityLauncher.dpToPx(320.0F, dm));

    }

    /**
     * Needs iconPack, so call it only after init has loaded the bean.
     */
    public void setThumbnails(ArrayList thumbnails) {
        iconPack.thumbnails = thumbnails;
    }

    @Override
    void loadConfig() {
        // A null bean makes construction fail with IllegalArgumentException, because init calls
        // this from the constructor.
        IconPackBean bean = IconPackUtil.loadIconPack(context, themePackage, loadPreviews);
        if (bean == null) {
            throw new IllegalArgumentException();
        }
        iconPack = bean;
        previewIds = bean.themePreviews;
        themeTitle = bean.themeName;
        // The pack's icon mapping replaces the map, and loadIconFilter may replace it again later.
        iconResourceMap = bean.customIconResourceMap;
    }

    @Override
    public void init() {
        // The launcher's own package uses the app's resources, keeps versionCode at 0 and copies
        // no font.
        if (themePackage.equals(context.getPackageName())) {
            themeContext = context;
            resources = themeContext.getResources();
        } else {
            PackageInfo info = ActivityLauncher
                    .getPackageInfo(context, getThemeId());

            if (info != null) {
                versionCode = info.versionCode;
                resources = ThemeResourceHelper.getThemeResources(context, info.applicationInfo);
            } else if (ThemeResourceHelper.isThemeInstalled(context, getThemeId(), "theme_type_icon_pack")) {
                resources = ThemeResourceHelper.getThemeResourcesByPackage(context,
                        themePackage, "theme_type_icon_pack");
                usesSharedResources = true;
            }
            copyFontFile();
        }
        loadConfig();
        // Needs the previewIds set by loadConfig, so it must run after it.
        cachePreview();

    }

    @Override
    protected boolean cachePreview() {
        if (previewPath == null) {
            int previewResId = 0;
            String outputDir = AppConfig.ThemePaths.ICON_PACK_PREVIEW_DIR;
            if (previewIds != null && previewIds.size() > 0) {
                previewResId = previewIds.get(0);
            }

            InputStream in = null;
            if (previewResId > 0) {
                in = resources.openRawResource(previewResId);
            } else {
                // A generated preview only marks the preview type; it is not written to disk
                Bitmap bmp = createPreviewBitmap();
                if (bmp == null)
                    return false;
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                in = new ByteArrayInputStream(outputStream.toByteArray());
                previewType = "preview_type_default";
            }
            // Only a real preview resource is copied; a generated bitmap ends in false with
            // previewPath still null, so getPreviewPath tries again on each call.
            if (previewResId > 0) {
                byte[] buf;
                boolean success = false;
                FileOutputStream out = null;
                try {
                    buf = new byte[1024];
                    File dir = new File(outputDir);

                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // Same naming scheme as the base, <themeId>_preview.
                    File file = new File(dir, getThemeId() + "_preview");
                    out = new FileOutputStream(file);
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    success = true;
                    previewPath = file.getPath();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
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

    @Override
    public float getIconScale() {
        if (iconPack != null) {
            String scale = iconPack.factorStr;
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
        } else
            return 1;

    }

    @Override
    public boolean isThemeReady() {
        return loaded;
    }

    /**
     * Loads the app filter once. A null result returns false and leaves loaded false so the call
     * can be retried, and after success later calls return true without reloading.
     */
    public boolean loadIconFilter() {
        if (!loaded) {
            IconPackBean bean = IconPackUtil.loadAppFilter(context, themePackage, iconPack);
            if (bean == null)
                return false;
            iconResourceMap = bean.customIconResourceMap;
            loaded = true;
        }

        return true;
    }

    public ArrayList<Integer> getPreviewIds() {
        return previewIds;
    }

    public IconPackBean getIconPack() {
        return iconPack;
    }

    public String getPreviewType() {
        return previewType;
    }
}
