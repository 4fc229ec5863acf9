/*
 * Builds icon-pack and theme descriptions by reading XML from another package's resources, and
 * lists the packages that can supply them. loadIconPack fills one IconPackBean in two passes: the
 * appfilter pass adds icon mappings and back, mask and overlay drawables, then the themecfg pass
 * adds metadata, previews and the package name. Both passes get Resources through
 * getThemeResources. Each pass prefers a compiled res/xml file and falls back to an asset, and
 * closeQuietly releases whichever source was opened. The remaining methods merge installed theme
 * packages with stored, uninstalled icon packs, and draw an app icon centred on a tinted square.
 */
package com.zenrinor.launcher.theme.nativead;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.theme.ThemeResourceHelper;
import com.zenrinor.launcher.theme.bean.IconPackBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class IconPackUtil {
    private static final String TAG = "IconPackUtil";

    /**
     * When mItemOnly is true, appfilter is skipped, so the bean gets theme metadata and previews
     * but no icon mappings. Otherwise loadAppFilter runs first. If it returns null (no resources,
     * no appfilter, or a parse error), loadThemeConfig receives null and returns null too, so the
     * whole load yields null.
     */
    public static IconPackBean loadIconPack(Context context, String pkgName, boolean mItemOnly) {
        IconPackBean iconPackBean = new IconPackBean();
        if (mItemOnly) {
            return loadThemeConfig(context, pkgName, iconPackBean);
        }
        return loadThemeConfig(context, pkgName, loadAppFilter(context, pkgName, iconPackBean));
    }

    /**
     * The two intent actions are ones that launcher theme apps declare. Results are merged into a
     * set, so a package answering both appears once, and the returned order follows the HashSet
     * and is not stable.
     */
    public static ArrayList<String> getThemePackageNames(Context context) {
        Set<String> installPackages = new HashSet<String>();

        PackageManager pm = context.getPackageManager();

        List<ResolveInfo> adwThemes = pm.queryIntentActivities(new Intent("org.adw.launcher.THEMES"),
                PackageManager.GET_META_DATA);
        List<ResolveInfo> goThemes = pm.queryIntentActivities(new Intent("com.gau.go.launcherex.theme"),
                PackageManager.GET_META_DATA);

        ArrayList<ResolveInfo> alThemes = new ArrayList<ResolveInfo>(adwThemes);
        alThemes.addAll(goThemes);

        for (ResolveInfo info : alThemes) {
            installPackages.add(info.activityInfo.packageName);
        }

        return new ArrayList<String>(installPackages);
    }

    /**
     * Returns the same bean it was given, now filled in. It returns null if the bean is null, the
     * package's resources cannot be found, neither res/xml/appfilter nor an "appfilter" asset
     * exists, or parsing throws.
     */
    public static IconPackBean loadAppFilter(Context context, String pkgName, IconPackBean iconPackBean) {
        if (iconPackBean == null) {
            return null;
        }

        XmlPullParser parser = null;
        Resources mResources = getThemeResources(context, pkgName);
        if (mResources == null) {
            return null;
        }
        InputStream open = null;
        // getIdentifier returns 0 when no such resource exists, so only a positive id means a
        // compiled res/xml/appfilter file is present.
        int resId = mResources.getIdentifier("appfilter", "xml", pkgName);
        if (resId > 0) {
            parser = mResources.getXml(resId);
        } else {
            try {
                // The asset name has no ".xml" extension, unlike the themecfg asset read by
                // loadThemeConfig.
                open = mResources.getAssets().open("appfilter");
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                parser = factory.newPullParser();
                parser.setInput(open, "utf-8");
            } catch (Exception e) {
                // If the asset opened but parser setup failed, the stream is closed here because
                // the finally block below is never reached on this path.
                closeQuietly(null, open);
                Log.w(TAG, "No get appfilter.xml file");
                return null;
            }
        }

        if (parser != null) {
            try {
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // 遍历到开始标签
                    if (eventType == XmlPullParser.START_TAG) {
                        // 获取该开始标签的Tag
                        String tag = parser.getName();
                        if (tag.equals("item")) {
                            String componentName = null;
                            String drawable = null;
                            for (int i = 0; i < parser.getAttributeCount(); i++) {

                                if (parser.getAttributeName(i).equals("component")) {
                                    String icompoanentName = parser.getAttributeValue(i);
                                    // For example, "ComponentInfo{com.example/com.example.Main}"
                                    // gives s = 13, and the text between the braces,
                                    // "com.example/com.example.Main", becomes the key. With no
                                    // closing brace, or empty braces "{}", e is not greater than s
                                    // + 1, so the raw value is kept unchanged.
                                    int s = icompoanentName.indexOf("{");
                                    int e = icompoanentName.indexOf("}", s + 1);
                                    if (e > s + 1)
                                        componentName = icompoanentName.substring(s + 1, e);
                                    else
                                        componentName = icompoanentName;
                                } else if (parser.getAttributeName(i).equals("drawable")) {
                                    drawable = parser.getAttributeValue(i);
                                }
                            }

                            // An item needs both attributes. Its drawable name must also resolve
                            // inside the pack's own package, otherwise the item is silently
                            // dropped.
                            if (componentName != null && drawable != null) {
                                int drawId = getResourceId(mResources, pkgName, drawable, "drawable");
                                if (drawId > 0)
                                    iconPackBean.customIconResourceMap.put(componentName, drawId);
                            }

                        } else if (tag.equals("scale")) {
                            // The factor is read only when it is the first attribute, and it is
                            // kept as the raw string without being parsed.
                            if (parser.getAttributeCount() > 0 && parser.getAttributeName(0).equals("factor"))
                                iconPackBean.factorStr = parser.getAttributeValue(0);

                        } else if (tag.equals("iconback")) {
                            // Every attribute whose name starts with "img" counts, so one iconback
                            // tag can add several backgrounds. The drawable name is stored, not
                            // its id, and only after checking that it resolves.
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                if (parser.getAttributeName(i).startsWith("img")) {
                                    String drawable = parser.getAttributeValue(i);
                                    int resourceId = getResourceId(mResources, pkgName, drawable, "drawable");
                                    if (resourceId > 0) {
                                        iconPackBean.iconBacks.add(drawable);
                                    }
                                }
                            }
                        } else if (tag.equals("iconmask")) {
                            // Only the first attribute is read, and only when it is named img1. If
                            // the tag appears again, the later value overwrites the earlier one.
                            if (parser.getAttributeCount() > 0 && parser.getAttributeName(0).equals("img1")) {
                                String drawable = parser.getAttributeValue(0);
                                int resourceId = getResourceId(mResources, pkgName, drawable, "drawable");
                                if (resourceId > 0) {
                                    iconPackBean.iconMask = drawable;
                                }
                            }
                        } else if (tag.equals("iconupon")) {
                            // Follows the same img1-only rule as iconmask, filling iconUpon
                            // instead.
                            if (parser.getAttributeCount() > 0 && parser.getAttributeName(0).equals("img1")) {
                                String drawable = parser.getAttributeValue(0);
                                int resourceId = getResourceId(mResources, pkgName, drawable, "drawable");
                                if (resourceId > 0) {
                                    iconPackBean.iconUpon = drawable;
                                }
                            }
                        }
                    }
                    eventType = parser.next();
                }
            } catch (Exception e) {
                // Any parse failure makes the method return null, even though the caller's bean
                // may already hold entries added before the failure.
                e.printStackTrace();
                return null;
            } finally {
                // Runs on success and on failure alike, releasing both the resource parser and any
                // asset stream.
                closeQuietly(parser, open);
            }
        }
        return iconPackBean;
    }

    /**
     * Unlike loadAppFilter, a missing themecfg file or a parse error does not null the result; the
     * bean comes back with whatever was read. The early return when no themecfg exists happens
     * before pkgName is assigned.
     */
    public static IconPackBean loadThemeConfig(Context context, String pkgName, IconPackBean iconPackBean) {
        if (iconPackBean == null) {
            return null;
        }

        XmlPullParser parser = null;
        Resources mResources = getThemeResources(context, pkgName);
        if (mResources == null) {
            return null;
        }
        InputStream open = null;
        int resId = mResources.getIdentifier("themecfg", "xml", pkgName);
        if (resId > 0) {
            parser = mResources.getXml(resId);
        } else {
            try {
                // Here the asset name includes the ".xml" extension.
                open = mResources.getAssets().open("themecfg.xml");
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                parser = factory.newPullParser();
                parser.setInput(open, "utf-8");
            } catch (Exception e) {
                closeQuietly(null, open);
                Log.w(TAG, "No get themeCfg.xml file");
                return iconPackBean;
            }
        }

        if (parser != null) {
            try {
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String tagName = parser.getName();
                        if ("version".equals(tagName)) {
                            // nextText returns the element's text and leaves the parser on its end
                            // tag, so the next() below continues after that element.
                            iconPackBean.version = parser.nextText();
                        } else if ("versionName".equals(tagName)) {
                            iconPackBean.versionName = parser.nextText();
                        } else if ("themeName".equals(tagName)) {
                            iconPackBean.themeName = parser.nextText();
                        } else if ("themeInfo".equals(tagName)) {
                            iconPackBean.themeInfo = parser.nextText();
                        } else if ("preview".equals(tagName) || "themePreview".equals(tagName)) {
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                if (parser.getAttributeName(i).startsWith("img")) {
                                    String preview = parser.getAttributeValue(i);
                                    int drawId = getResourceId(mResources, pkgName, preview, "drawable");
                                    if (drawId > 0)
                                        iconPackBean.themePreviews.add(drawId);
                                }
                            }
                        }
                    }

                    eventType = parser.next();
                }

            } catch (Exception e) {
                // Errors are only logged. Fields read before the failure are kept, and pkgName is
                // still set below.
                e.printStackTrace();
            } finally {
                closeQuietly(parser, open);
            }
        }
        iconPackBean.pkgName = pkgName;
        return iconPackBean;
    }

    /**
     * Either argument may be null. Only XmlResourceParser has close(); a factory-made pull parser
     * is released by closing its stream, and IOException on close is ignored.
     */
    private static void closeQuietly(XmlPullParser parser, InputStream open) {
        if (parser instanceof XmlResourceParser) {
            ((XmlResourceParser) parser).close();
        }
        if (open != null) {
            try {
                open.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns 0 when the name is not found, which every caller here treats as absent through its
     * "> 0" check.
     */
    public static int getResourceId(Resources resources, String packageName, String name,
                                    String resourceType)
    {
        return resources.getIdentifier(name, resourceType, packageName);
    }

    /**
     * An installed package supplies resources from its ApplicationInfo. Otherwise a stored
     * icon-pack theme is used if ThemeResourceHelper reports one. The result is null when neither
     * exists.
     */
    private static Resources getThemeResources(Context context, String pkgName) {
        Resources toResources = null;
        PackageInfo packageInfo = ActivityLauncher.getPackageInfo(context, pkgName);
        if (packageInfo != null) {
            toResources = ThemeResourceHelper.getThemeResources(context, packageInfo.applicationInfo);
        } else {
            if (ThemeResourceHelper.isThemeInstalled(context, pkgName, "theme_type_icon_pack")) {
                toResources = ThemeResourceHelper.getThemeResourcesByPackage(context, pkgName, "theme_type_icon_pack");
            }
        }
        return toResources;
    }

    /**
     * Returns null when the package is not installed; otherwise returns a width by height bitmap
     * built by drawIconOnCanvas.
     */
    public static Bitmap getIconBitmap(Context context, String pkg, int iconSize,
                                       int width, int height)
    {
        Bitmap mIconBitmap = null;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo iAppInfo = pm.getApplicationInfo(pkg, 0);
            Drawable iAppIconDrawable = iAppInfo.loadIcon(pm);
            mIconBitmap = drawIconOnCanvas(iAppIconDrawable, iconSize, width, height);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return mIconBitmap;
    }

    private static Bitmap drawIconOnCanvas(Drawable iAppIconDrawable, int iconSize, int width,
                                           int height)
    {
        // A BitmapDrawable gives its bitmap directly; any other drawable type is drawn into one.
        Bitmap iAppIconBitmap;
        if (iAppIconDrawable instanceof BitmapDrawable) {
            iAppIconBitmap = ((BitmapDrawable) iAppIconDrawable).getBitmap();
        } else {
            // Bitmap.createBitmap rejects a zero or negative size, so this temporary bitmap is at
            // least 1x1.
            int size = Math.max(iconSize, 1);
            iAppIconBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas iconCanvas = new Canvas(iAppIconBitmap);
            iAppIconDrawable.setBounds(0, 0, size, size);
            iAppIconDrawable.draw(iconCanvas);
        }
        // The background colour is derived from the icon's own pixels, so each icon sits on a tint
        // matched to it.
        int iconColor = ActivityLauncher.getIconColor(iAppIconBitmap, 10);
        Bitmap map = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(map);
        canvas.drawColor(iconColor);
        // Black at alpha 0x40 (64 of 255, about 25%) is laid over the tint to darken it.
        canvas.drawColor(Color.parseColor("#40000000"));
        // Centres the icon. For example, width = height = 192 and iconSize = 128 translate by (32,
        // 32); integer division drops the half pixel when the gap is odd.
        canvas.translate((width - iconSize) / 2, (height - iconSize) / 2);
        // The bounds are reset to iconSize because the non-bitmap branch above set them to the
        // clamped size.
        iAppIconDrawable.setBounds(0, 0, iconSize, iconSize);
        iAppIconDrawable.draw(canvas);
        // Detaches the canvas from the bitmap before the bitmap is returned.
        canvas.setBitmap(null);
        return map;
    }

    /**
     * Stored icon-pack files are named after their package plus an extension. For example,
     * "com.example.pack.zip" yields "com.example.pack", which is kept only when that package is
     * not installed.
     */
    public static ArrayList<String> getUninstalledIconPackNames(Context context) {
        ArrayList<String> pkgList = new ArrayList<String>();
        String[] listThemeFiles = ThemeResourceHelper.listThemeFiles("theme_type_icon_pack");
        if (listThemeFiles != null) {
            for (String file : listThemeFiles) {
                String pkg = file.substring(0, file.lastIndexOf("."));
                boolean appInstalledOrNot = ActivityLauncher.isPackageInstalled(context, pkg);
                if (!appInstalledOrNot) {
                    pkgList.add(pkg);
                }
            }
        }
        return pkgList;
    }

    /**
     * The union removes duplicates, so a package found both as an installed theme and as a stored
     * file is listed once.
     */
    public static Set<String> getAllThemePackageNames(Context context) {
        Set<String> result = new HashSet<String>();
        ArrayList<String> themePackageNames = getThemePackageNames(context);
        ArrayList<String> uninstalledIconPackNames = getUninstalledIconPackNames(context);
        result.addAll(themePackageNames);
        result.addAll(uninstalledIconPackNames);
        return result;
    }


}
