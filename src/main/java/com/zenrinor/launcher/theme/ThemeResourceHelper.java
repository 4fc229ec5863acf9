/*
 * Finds theme APK files in the common-theme and icon-pack directories, matches them to package
 * names, and loads Resources from them. Two static caches are kept: one Resources object for the
 * most recently loaded package, and a map from package name to APK path that fills as files are
 * parsed. Lookups by package list the directory and parse files until one matches. removeThemeFile
 * deletes a file and clears that package from both caches. Resources are built from a new
 * AssetManager, with the APK added through reflection, using the launcher's display metrics and
 * configuration.
 */
package com.zenrinor.launcher.theme;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zenrinor.launcher.AppConfig;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ThemeResourceHelper {
    public static final String themeCommonDirectory = AppConfig.ThemePaths.COMMON_THEME_DIR;
    /**
     * A single-entry cache shared by both getters. Loading any other package replaces it.
     */
    private static Resources cachedThemeResources;
    private static String cachedThemePackage;
    /**
     * Created on first use. getPackageNameFromApk and getThemeResourcesByPackage fill it, and
     * removeThemeFile removes entries from it.
     */
    private static HashMap<String, String> packageToThemePath;

    /**
     * A null appInfo gives the launcher's own resources. A package that matches the cached one
     * returns the cached object. Otherwise the APK at sourceDir is loaded and cached. The result
     * is null when sourceDir is null or loading fails.
     */
    public static Resources getThemeResources(Context context, ApplicationInfo appInfo) {
        Resources themeResources = null;
        if (appInfo == null) {
            themeResources = context.getResources();
        } else {
            if (cachedThemePackage != null && appInfo.packageName.equals(cachedThemePackage) && cachedThemeResources != null) {
                return cachedThemeResources;
            }
            if (appInfo.sourceDir != null) {
                try {
                    // Load the APK's resources through the hidden addAssetPath method.
                    AssetManager am = AssetManager.class.newInstance();
                    Method addAssetPath_method = am.getClass().getMethod("addAssetPath", String.class);
                    addAssetPath_method.invoke(am, appInfo.sourceDir);
                    Resources oldResources = context.getResources();
                    Resources res = new Resources(am, oldResources.getDisplayMetrics(), oldResources.getConfiguration());
                    cachedThemeResources = res;
                    cachedThemePackage = appInfo.packageName;
                    themeResources = res;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return themeResources;
    }

    /**
     * Paths already in the map are answered without parsing. Otherwise the archive is parsed and
     * its package is recorded. It returns null when the archive cannot be parsed, and the fixed
     * fallback name when parsing throws.
     */
    public static String getPackageNameFromApk(Context context, String apkPath) {
        String packageName;
        if (apkPath == null || apkPath.length() < 0) {
            packageName = "com.zenrinor.launcherex";
        } else {
            if (packageToThemePath != null) {
                for (Map.Entry<String, String> entry : packageToThemePath.entrySet()) {
                    String pkg = entry.getKey();
                    String path = entry.getValue();
                    if (path != null && path.equals(apkPath)) {
                        return pkg;
                    }
                }
            }
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageArchiveInfo(apkPath,
                        PackageManager.GET_ACTIVITIES);
                if (pInfo == null) {
                    return null;
                }
                if (packageToThemePath == null) {
                    packageToThemePath = new HashMap<String, String>();
                }
                if (pInfo.packageName != null) {
                    packageToThemePath.put(pInfo.packageName, apkPath);
                }
                packageName = pInfo.packageName;
            } catch (Exception e) {
                e.printStackTrace();
                packageName = "com.zenrinor.launcherex";
            }
        }
        return packageName;
    }

    /**
     * The preview path is folder + name + "_preview". The icon-pack base path uses the icon-pack
     * preview folder, and every other value uses the common one.
     */
    public static void deleteThemePreview(String themeFileName, String basePath) {
        String previewName = themeFileName + "_preview";
        String folder = AppConfig.ThemePaths.COMMON_PREVIEW_DIR;

        if ("theme_type_icon_pack".equals(basePath)) {
            folder = AppConfig.ThemePaths.ICON_PACK_PREVIEW_DIR;
        }
        File previewFile = new File(folder + previewName);
        if (previewFile.exists()) {
            previewFile.delete();
        }
    }

    public static boolean isThemeInstalled(Context context, String packageName, String basePath) {
        String themeFileName = findThemeFileName(context, packageName, basePath);
        return themeFileName != null;
    }

    /**
     * Only the common-theme and icon-pack base paths map to a directory; any other value, or a
     * directory that does not exist, gives null. Common themes are filtered by the package prefix,
     * while icon-pack files are all accepted.
     */
    public static String[] listThemeFiles(final String basePath) {
        String[] files = null;
        String dir = getThemeDirectory(basePath);

        if (!TextUtils.isEmpty(dir)) {
            File apkFiles = new File(dir) ;
            if(apkFiles.exists()) {
                files = apkFiles.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        File file = new File(filename);
                        if ("theme_type_common".equals(basePath)) {
                            return file.getName().startsWith("com.zenrinor.theme");
                        } else {
                            return true;
                        }
                    }
                });
            }
        }
        return files;
    }

    /**
     * Returns the bare file name, not the full path, of the first APK whose package matches, or
     * null. Files not yet in the map are parsed one by one.
     */
    public static String findThemeFileName(Context context, String packageName, String basePath) {
        String result = null;
        String[] files = listThemeFiles(basePath);

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String apkFile = null;
                if ("theme_type_common".equals(basePath)) {
                    apkFile = themeCommonDirectory + files[i];
                }else if ("theme_type_icon_pack".equals(basePath)) {
                    apkFile = AppConfig.ThemePaths.ICON_PACK_DIR + files[i];
                }
                if (apkFile != null) {
                    String packageNameFromApk = getPackageNameFromApk(context, apkFile);
                    if (packageNameFromApk != null && packageNameFromApk.equals(packageName)) {
                        return files[i];
                    }
                }
            }
        }
        return result;
    }

    private static String getThemeDirectory(String basePath) {
        String dir = null;
        if ("theme_type_common".equals(basePath)) {
            dir = themeCommonDirectory;
        } else if ("theme_type_icon_pack".equals(basePath)) {
            dir = AppConfig.ThemePaths.ICON_PACK_DIR;
        }
        return dir;
    }

    /**
     * An empty package name gives the launcher's own resources, and the cached package returns the
     * cached object. Otherwise the APK path comes from the map, or from a scan that records each
     * file it parses and stops at the match; that APK is then loaded and cached. When nothing can
     * be loaded, only the launcher's own package falls back to its resources, and every other
     * package gets null.
     */
    public static Resources getThemeResourcesByPackage(Context context, String themePackage, String basePath) {
        Resources resources = null;
        if (themePackage == null || themePackage.length() == 0) {
            resources = context.getResources();
        } else if (cachedThemePackage != null && themePackage.equals(cachedThemePackage) && cachedThemeResources != null) {
            return cachedThemeResources;
        } else {
            String[] files = listThemeFiles(basePath);
            if (files != null) {
                String currentFilePath = null;

                String packageName = null;
                if (packageToThemePath == null) {
                    packageToThemePath = new HashMap<String, String>();
                } else {
                    currentFilePath = packageToThemePath.get(themePackage);
                }
                if (currentFilePath == null) {
                    for (int i = 0; i < files.length; i++) {
                        if ("theme_type_common".equals(basePath)) {
                            currentFilePath = AppConfig.ThemePaths.COMMON_THEME_DIR + files[i];
                        }else if ("theme_type_icon_pack".equals(basePath)) {
                            currentFilePath = AppConfig.ThemePaths.ICON_PACK_DIR + files[i];
                        }
                        packageName = getPackageNameFromApk(context, currentFilePath);
                        if (packageName != null) {
                            packageToThemePath.put(packageName, currentFilePath);
                        }
                        if (packageName != null && packageName.equals(themePackage)) {
                            break;
                        }
                        // Cleared at the end of each pass, so the loop ends with a null path when
                        // no file matches and nothing is loaded.
                        currentFilePath = null;
                    }
                }
                if (currentFilePath != null) {
                    try {
                        AssetManager am = AssetManager.class.newInstance();
                        Method addAssetPath_method = am.getClass().getMethod("addAssetPath",
                                String.class);
                        addAssetPath_method.invoke(am, currentFilePath);
                        Resources oldResources = context.getResources();
                        Resources res = new Resources(am, oldResources.getDisplayMetrics(),
                                oldResources.getConfiguration());
                        cachedThemeResources = res;
                        cachedThemePackage = themePackage;

                        return res;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Fall back to the launcher's own resources for its built-in theme.
            if (themePackage.equals(context.getPackageName())) {
                resources = context.getResources();
            }
        }
        return resources;
    }

    /**
     * Deletes the theme's file, drops its path from the map, clears the resources cache if it
     * holds this package, and deletes the preview named after the package.
     */
    public static void removeThemeFile(Context context, String packageName, String basePath) {
        String name = findThemeFileName(context, packageName, basePath);
        String dir = getThemeDirectory(basePath);
        File apkFiles = new File(dir + name);
        if(apkFiles.exists()) {
            apkFiles.delete();
        }
        if (packageToThemePath != null) {
            packageToThemePath.remove(packageName);
        }
        if (packageName != null && packageName.equals(cachedThemePackage)) {
            cachedThemePackage = null;
            cachedThemeResources = null;
        }
        deleteThemePreview(packageName, basePath);
    }
}
