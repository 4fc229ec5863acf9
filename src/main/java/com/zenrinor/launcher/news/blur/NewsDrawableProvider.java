/*
 * Builds a background drawable for the news panel from the launcher's current screen. It first
 * checks that this app is among the foreground processes, then captures the launcher's root view
 * and wallpaper at the same reduction, draws the capture over the wallpaper, and passes the result
 * to a_2.a with 30. Any failed step yields null, so callers must handle a missing background.
 */
package com.zenrinor.launcher.news.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.util.Log;
import android.view.View;

import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

public final class NewsDrawableProvider {
    /**
     * Returns a snapshot of the launcher's root view with each side divided by reduce, or null
     * when no launcher is registered; for example, a 1080 by 1920 view with reduce 4 gives a 270
     * by 480 bitmap. The drawing cache is on only around the copy, and reduce must be nonzero.
     */
    private static Bitmap captureLauncherView(int reduce) {
        Launcher launcher = LauncherApp.getInstance().getLauncher();
        Bitmap bitmap = null;
        if (launcher != null) {
            View decorView = launcher.getWindow().getDecorView().getRootView();
            int H = decorView.getHeight() / reduce;
            int W = decorView.getWidth() / reduce;
            decorView.setDrawingCacheEnabled(true);
            bitmap = ThumbnailUtils.extractThumbnail(decorView.getDrawingCache(), W, H, 2);
            decorView.setDrawingCacheEnabled(false);
        }
        return bitmap;
    }

    public static Drawable loadBackground(Context context) {
        boolean isRunning = false;
        // isRunning becomes true only if some foreground process carries this context's package
        // name.
        for (AndroidAppProcess process : com.jaredrummler.android.processes.AndroidProcesses.getRunningForegroundApps(context)) {
            if (process.getPackageName().equals(context.getPackageName())) {
                Log.d("BlurUtils", "blurBackground: --->" + process.getPackageName());
                isRunning = true;
            }
        }
        // One divisor for both the view capture and the wallpaper request, so both are taken at
        // the same reduction and are drawn from the origin.
        int scale = 4;
        Bitmap launcherBitmap;
        Bitmap wallpaperBitmap;
        // Exceptions from the launcher lookup or either capture are logged and turned into a null
        // result.
        try {
            Launcher launcher = LauncherApp.getInstance().getLauncher();
            if (!isRunning || launcher == null) {
                Log.d("BlurUtils", "blurBackground: launcher is background ");
                return null;
            }
            launcherBitmap = captureLauncherView(scale);
            wallpaperBitmap = launcher.getWallpaperBitmap(scale);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (wallpaperBitmap == null) {
            Log.d("BlurUtils", "blurBackground: wallpaper is null --->");
            return null;
        }
        // Draw the launcher snapshot over the wallpaper, then blur the result
        Canvas canvas = new Canvas(wallpaperBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(wallpaperBitmap, 0.0f, 0.0f, paint);
        // A missing view capture is tolerated, and the wallpaper is then used alone.
        if (launcherBitmap != null) {
            canvas.drawBitmap(launcherBitmap, 0.0f, 0.0f, paint);
        }
        Bitmap blurredBitmap = com.enrique.stackblur.a_2.a(wallpaperBitmap, 30);
        Drawable blurredDrawable = new BitmapDrawable(context.getResources(), blurredBitmap);
        // At alpha 0 the returned drawable draws nothing until its alpha is raised.
        blurredDrawable.setAlpha(0);
        blurredDrawable.setColorFilter(-7829368, PorterDuff.Mode.MULTIPLY);
        canvas.setBitmap(null);
        return blurredDrawable;
    }
}
