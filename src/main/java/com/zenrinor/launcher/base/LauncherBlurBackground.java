/*
 * Builds a darkened background for this view from the launcher's wallpaper bitmap and fades the
 * view in and out. Each background path takes a downscaled wallpaper bitmap, passes it through
 * a_2.a, wraps the result in a BitmapDrawable with a gray multiply filter, and installs it with
 * setBackground. blurBackground first draws a quarter-size screenshot of the launcher window over
 * the wallpaper, applyWallpaperBlur uses the wallpaper alone with blurRadius, and the static
 * applyBlurredWallpaper does the same for any view. setBlurVisible rebuilds the background before
 * showing, then either switches visibility at once or runs animateAlpha.
 */
package com.zenrinor.launcher.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.zenrinor.launcher.InsettableFrameLayout;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.enrique.stackblur.a_2;

public class LauncherBlurBackground extends InsettableFrameLayout {

    /**
     * The constructor casts its context to Launcher, so inflating this view under any other
     * context throws ClassCastException.
     */
    private Launcher launcher;
    private WallpaperManager wallpaperManager;
    private Drawable blurDrawable;
    /**
     * Set to 10 in the constructor and read only by applyWallpaperBlur.
     */
    private int blurRadius;

    public LauncherBlurBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        launcher = (Launcher) context;
        wallpaperManager = WallpaperManager.getInstance(context);
        blurRadius = 10;
    }

    /**
     * Takes both the screenshot and the wallpaper at a divisor of 4, while scaleFactor is only
     * passed on to a_2.a. Any exception, including the IllegalStateException that new Canvas
     * throws for an immutable bitmap, is caught and logged, and the previous background stays.
     */
    public void blurBackground(int scaleFactor) {
        try {
            Bitmap screenShot = captureScreenshot(4);
            Bitmap wpBitmap = launcher.getWallpaperBitmap(4);
            // Without a wallpaper bitmap the view falls back to a solid black background.
            if (wpBitmap == null) {
                setBackgroundColor(Color.BLACK);
                Log.d("LauncherBlurBackground","blurBackground: wallpaper is null");

            } else {
                Log.d("LauncherBlurBackground","blurBackground: screen shot"+ screenShot);
                Canvas canvas = new Canvas(wpBitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                // The screenshot is drawn at its own size from the top-left corner, so it only
                // covers the wallpaper where both share the same quarter scale.
                canvas.drawBitmap(screenShot, 0, 0, paint);

                wpBitmap = a_2.a(wpBitmap, scaleFactor);
                BitmapDrawable blurDrawable = new BitmapDrawable(getResources(), wpBitmap);
                blurDrawable.setAlpha(255);
                // Multiplying by Color.GRAY (0x888888) scales each channel by 136/255, so a white
                // pixel of 255 comes out as 136.
                blurDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                // This local shadows the blurDrawable field, so that field is left unchanged by
                // this method.
                setBackground(blurDrawable);
            }
        } catch (Exception e) {
            Log.d("LauncherBlurBackground","blurBackground: "+e.getMessage());
        }
    }

    /**
     * A single-value ofFloat animates from the view's current alpha to 1.0, so the fade starts
     * from whatever alpha the view last had.
     */
    public void blurBackgroundAnimated(int scaleFactor, long durationMillis) {
        blurBackground(scaleFactor);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("alpha", 1.0f));
        alphaAnimator.setDuration(durationMillis);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(View.VISIBLE);
                // The hardware layer lets each alpha frame reuse a cached render of the view;
                // switching back to LAYER_TYPE_NONE at the end releases it.
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
        alphaAnimator.start();
    }

    /**
     * Returns false only when no wallpaper bitmap is available; there is no catch here, so
     * anything thrown propagates to setBlurVisible. Unlike blurBackground, the drawable is kept in
     * the blurDrawable field.
     */
    private boolean applyWallpaperBlur() {
        boolean success = false;
        Bitmap wpBitmap = launcher.getWallpaperBitmap(4);
        if (wpBitmap == null) {
            return false;
        }
        wpBitmap = a_2.a(wpBitmap, blurRadius);
        blurDrawable = new BitmapDrawable(getResources(), wpBitmap);
        blurDrawable.setAlpha(255);
        blurDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        setBackground(blurDrawable);
        success = true;
        return success;
    }

    /**
     * The background is rebuilt only when showing; hiding keeps the current background. A duration
     * of zero or less switches visibility immediately, any positive value fades.
     */
    public void setBlurVisible(boolean visible, int durationMillis) {
        if (visible) {
            boolean isBlured = applyWallpaperBlur();
            Log.d("LauncherBlurBackground","folder background blured:" + isBlured);
        }
        if (durationMillis <= 0) {
            if (visible) {
                // An earlier animated hide leaves alpha at 0, so alpha is restored before the view
                // becomes visible without animation.
                setAlpha(1.0f);
                setVisibility(View.VISIBLE);
            } else {
                // An immediate hide leaves alpha untouched.
                setVisibility(View.GONE);
            }
        } else {
            animateAlpha(visible, durationMillis);
        }
    }

    /**
     * Animates from the current alpha to 1 or 0. The view becomes VISIBLE when a fade-in starts,
     * so the fade can be seen, and GONE only when a fade-out ends, so it is not cut short.
     */
    private void animateAlpha(final boolean visible, int durationMillis) {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("alpha",
                (visible ? 1.0f : 0.0f)));
        alphaAnimator.setDuration(durationMillis);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (visible) {
                    setVisibility(View.VISIBLE);
                }
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!visible) {
                    setVisibility(View.GONE);
                }
                setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
        alphaAnimator.start();
    }

    /**
     * Reads the launcher from LauncherApp and returns silently when there is no launcher or no
     * wallpaper bitmap; any exception is swallowed. Here scaleFactor goes to getWallpaperBitmap,
     * while a_2.a always gets the fixed value 20.
     */
    public static void applyBlurredWallpaper(View blurLayer,int scaleFactor) {
        try {
            Launcher launcher = LauncherApp.getInstance().getLauncher();
            if (launcher != null) {
                Bitmap wpBitmap = launcher.getWallpaperBitmap(scaleFactor);
                if (wpBitmap != null) {
                    Canvas canvas = new Canvas(wpBitmap);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    canvas.drawBitmap(wpBitmap,0,0,paint);

                    wpBitmap = a_2.a(wpBitmap,20);
                    BitmapDrawable blurDrawable = new BitmapDrawable(launcher.getResources(),wpBitmap);
                    blurDrawable.setAlpha(255);
                    blurDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                    blurLayer.setBackground(blurDrawable);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Integer division sets the output size, e.g. a 1080x1920 root view with scaleFactor 4 gives a
     * 270x480 bitmap. The drawing cache is enabled only around getDrawingCache.
     * OPTIONS_RECYCLE_INPUT lets extractThumbnail recycle the cache bitmap, and the cache is
     * switched off right afterwards.
     */
    private Bitmap captureScreenshot(int scaleFactor) {
        Window ww = launcher.getWindow();
        View v = ww.getDecorView().getRootView();
        int width = v.getWidth() / scaleFactor;
        int height = v.getHeight() / scaleFactor;
        v.setDrawingCacheEnabled(true);
        Bitmap screenshot = ThumbnailUtils.extractThumbnail(v.getDrawingCache(), width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        v.setDrawingCacheEnabled(false);
        return screenshot;
    }
}
