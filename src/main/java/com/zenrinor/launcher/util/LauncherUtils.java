package com.zenrinor.launcher.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.enrique.stackblur.a_2;
import com.zenrinor.launcher.preference.LauncherPreference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wallpaper helpers built on WallpaperManager (set, read, display mode, blur) and the launcher's
 * auto-start setting.
 */
public class LauncherUtils {
    private static final String TAG = "LauncherUtils";
    /** Display mode: the wallpaper is twice the screen width and scrolls with the pages. */
    public static final int DISPLAY_SCROLL = 0;
    /** Display mode: the wallpaper is the screen size and stays still. */
    public static final int DISPLAY_FIXED = 1;
    private static final int BLUR_RADIUS = 20;
    /** The unblurred wallpaper, kept while the blurred one is shown. */
    private static final String ORIGINAL_WALLPAPER_FILE = "wallpaper_original.png";
    private static final String AUTO_START_PREFS = "auto_start";
    private static final String KEY_AUTO_START = "auto_start_enabled";
    private static final String KEY_AUTO_START_SOURCE = "auto_start_source";

    /** Sets the image file as the wallpaper. */
    public static void setWallpaper(Context context, String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            setWallpaperStream(context, in);
        } finally {
            in.close();
        }
    }

    /** Sets the image resource of the given resources (a theme's) as the wallpaper. */
    public static void setWallpaper(Context context, Resources resources, int resId) throws IOException {
        InputStream in = resources.openRawResource(resId);
        try {
            setWallpaperStream(context, in);
        } finally {
            in.close();
        }
    }

    private static void setWallpaperStream(Context context, InputStream in) throws IOException {
        WallpaperManager.getInstance(context).setStream(in);
        // A new wallpaper replaces the one that a blur was made from.
        originalWallpaperFile(context).delete();
    }

    /** The current wallpaper as a bitmap, or null when it cannot be read. */
    public static Bitmap getWallpaperBitmap(Context context) {
        try {
            Drawable drawable = WallpaperManager.getInstance(context).getDrawable();
            return toBitmap(drawable);
        } catch (Exception e) {
            Log.w(TAG, "Unable to read the wallpaper", e);
            return null;
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Sets the bitmap as the wallpaper in the given display mode (DISPLAY_SCROLL or
     * DISPLAY_FIXED), asking the system for a wallpaper of two screen widths or of one.
     */
    public static void saveBitmapAsWallpaper(Context context, Bitmap bitmap, int displayMode) {
        WallpaperManager manager = WallpaperManager.getInstance(context);
        Point size = getPortraitScreenSize(context);
        int width = displayMode == DISPLAY_FIXED ? size.x : size.x * 2;
        manager.suggestDesiredDimensions(width, size.y);
        try {
            manager.setBitmap(bitmap);
            originalWallpaperFile(context).delete();
        } catch (IOException e) {
            Log.w(TAG, "Unable to set the wallpaper", e);
        }
    }

    private static Point getPortraitScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }
        return new Point(Math.min(size.x, size.y), Math.max(size.x, size.y));
    }

    /**
     * Applies the wallpaper blur setting on a background thread: with blur on, the current
     * wallpaper is kept aside and a blurred copy is set; with blur off, the kept wallpaper is set
     * back.
     */
    public static void refreshWallpaper(Context context) {
        final Context appContext = context.getApplicationContext();
        final boolean blur = LauncherPreference.getInstance().isWallpaperBlur();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    applyBlur(appContext, blur);
                } catch (IOException e) {
                    Log.w(TAG, "Unable to refresh the wallpaper", e);
                }
            }
        }).start();
    }

    private static synchronized void applyBlur(Context context, boolean blur) throws IOException {
        WallpaperManager manager = WallpaperManager.getInstance(context);
        File original = originalWallpaperFile(context);
        if (blur) {
            Bitmap current;
            if (original.exists()) {
                current = BitmapFactory.decodeFile(original.getPath());
            } else {
                current = getWallpaperBitmap(context);
                if (current == null) {
                    return;
                }
                FileOutputStream out = new FileOutputStream(original);
                try {
                    current.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
            }
            if (current != null) {
                manager.setBitmap(a_2.a(current, BLUR_RADIUS));
            }
        } else if (original.exists()) {
            Bitmap kept = BitmapFactory.decodeFile(original.getPath());
            if (kept != null) {
                manager.setBitmap(kept);
            }
            original.delete();
        }
    }

    private static File originalWallpaperFile(Context context) {
        return new File(context.getFilesDir(), ORIGINAL_WALLPAPER_FILE);
    }

    /** Whether the launcher may start its services by itself; on unless turned off. */
    public static boolean getAutoStartState(Context context) {
        return autoStartPrefs(context).getBoolean(KEY_AUTO_START, true);
    }

    /** Stores the auto-start choice with the code of what set it (2 = a settings reset). */
    public static void setAutoStart(Context context, boolean enabled, int source) {
        autoStartPrefs(context).edit()
                .putBoolean(KEY_AUTO_START, enabled)
                .putInt(KEY_AUTO_START_SOURCE, source)
                .apply();
    }

    private static SharedPreferences autoStartPrefs(Context context) {
        return context.getSharedPreferences(AUTO_START_PREFS, Context.MODE_PRIVATE);
    }
}
