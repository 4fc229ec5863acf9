/*
 * Draws a scanning animation in which a light band and an oval ring move up over a fixed phone
 * outline and CPU icon as progress rises. initParam must run first: it reads every size and image
 * from resources, centers the phone and CPU images, and sets the drawable's own bounds. Callers
 * then feed setAnimProcess a progress value. That call moves the shared scan line, recomputes the
 * shared alpha and the oval bounds, and invalidates, so draw repaints the layers in a fixed order.
 */
package com.zenrinor.launcher.tools.cpucooler.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.themelauncher.pokemon.R;

public class CpuScanningDrawable extends Drawable {
    private int width;
    private int height;
    private int phoneWidth;
    private int phoneHeight;
    private int ovalWidth;
    private int ovalHeight;
    private int lightWidth;
    private int lightHeight;
    private int scanY;
    private int cpuImageSize;
    private int centerX;
    private int centerY;
    private Drawable lightDrawable;
    private Drawable phoneMaskDrawable;
    private Drawable cpuDrawable;
    private Drawable ovalBottomDrawable;
    private Drawable ovalTopDrawable;
    private float animProcess = 0f;
    /**
     * Alpha from 0 to 255, shared by the light band and the oval, and written only by
     * setAnimProcess.
     */
    private int alpha = 0;
    /**
     * Set once the scan line is above the middle; it picks the top oval image instead of the
     * bottom one.
     */
    private boolean ovalOnTop = false;
    private Rect ovalBounds;

    @Override
    public void draw(Canvas canvas) {
        drawFrame(canvas);
    }

    private void drawFrame(Canvas canvas) {
        // The light band is drawn first, so the phone mask and CPU icon painted after it cover it,
        // while the oval goes on top of everything.
        lightDrawable.setBounds(centerX - lightWidth / 2, scanY - lightHeight / 2, centerX + lightWidth / 2, scanY + lightHeight / 2);
        lightDrawable.setAlpha(alpha);
        lightDrawable.draw(canvas);
        phoneMaskDrawable.draw(canvas);
        cpuDrawable.draw(canvas);
        if (!ovalOnTop) {
            ovalBottomDrawable.setAlpha(alpha);
            ovalBottomDrawable.setBounds(ovalBounds);
            ovalBottomDrawable.draw(canvas);
        } else {
            ovalTopDrawable.setAlpha(alpha);
            ovalTopDrawable.setBounds(ovalBounds);
            ovalTopDrawable.draw(canvas);
        }
    }

    public void setAnimProcess(float process) {
        animProcess = process;
        // Progress 0 puts the scan line at the bottom edge (scanY = height) and progress 1 puts it
        // at the top (scanY = 0), moving linearly in between.
        scanY = (int) (height - animProcess * height);
        Log.d("CpuScanningDrawable", "setAnimProcess: " + scanY);
        // Fade-in near the bottom. With height 400 and lightHeight 100 this covers scanY 300 to
        // 400: alpha is 0 below 350, scanY 320 gives dy 20 and (1 - 20/50) * 255 = 153, and scanY
        // 300 gives 255.
        if (scanY >= height - lightHeight) {
            int dy = scanY - (height - lightHeight);
            if (scanY > height - lightHeight / 2) {
                alpha = 0;
            } else {
                alpha = (int) ((1 - dy * 1f / (lightHeight / 2)) * 255);
            }
            Log.d("CpuScanningDrawable", "setAnimProcess: > dy" + dy + "alpha: " + alpha);
        }
        // Mirror fade-out near the top: with lightHeight 100, scanY 80 gives dy 30 and 30/50 * 255
        // = 153, falling to 0 below 50. Between the two bands, and at scanY 0, alpha keeps the
        // value the previous call left.
        if (scanY > 0 && scanY < lightHeight) {
            int dy = scanY - lightHeight / 2;
            if (scanY < lightHeight / 2) {
                alpha = 0;
            } else {
                alpha = (int) (dy * 1f / (lightHeight / 2) * 255);
            }
            Log.d("CpuScanningDrawable", "setAnimProcess: < dy" + dy + "alpha: " + alpha);
        }
        float ovalProcess;
        // The oval flattens toward the middle and grows toward either edge, and the image switches
        // at the midpoint. With height 400, scanY 300 gives (300 - 200) / 200 = 0.5, so the oval
        // is drawn at half its height.
        if (scanY >= height / 2) {
            ovalOnTop = false;
            ovalProcess = (scanY - height / 2) * 1f / (height / 2);
        } else {
            ovalOnTop = true;
            ovalProcess = 1 - scanY * 1f / (height / 2);
        }
        // The clamp keeps the oval at a tenth of its height or more, so it never collapses to a
        // line at the midpoint.
        if (ovalProcess < 0.1f) {
            ovalProcess = 0.1f;
        }
        int ovalDrawHeight = (int) (ovalProcess * ovalHeight);
        ovalBounds = new Rect(centerX - ovalWidth / 2, scanY - ovalDrawHeight / 2, centerX + ovalWidth / 2, scanY + ovalDrawHeight / 2);
        invalidateSelf();
    }

    /**
     * Must run before draw or setAnimProcess, since every size and image they use is set here.
     */
    public void initParam(Context context) {
        Resources resources = context.getResources();
        width = resources.getDimensionPixelSize(R.dimen.cpu_scan_drawable_width);
        height = resources.getDimensionPixelSize(R.dimen.cpu_scan_drawable_height);
        phoneWidth = resources.getDimensionPixelSize(R.dimen.cpu_scan_phone_width);
        phoneHeight = resources.getDimensionPixelSize(R.dimen.cpu_scan_phone_height);
        ovalWidth = resources.getDimensionPixelSize(R.dimen.cpu_scan_oval_width);
        ovalHeight = resources.getDimensionPixelSize(R.dimen.cpu_scan_oval_height);
        lightWidth = resources.getDimensionPixelSize(R.dimen.cpu_scan_light_width);
        lightHeight = resources.getDimensionPixelSize(R.dimen.cpu_scan_light_height);
        cpuImageSize = resources.getDimensionPixelSize(R.dimen.center_cpu_image_size);
        centerX = width / 2;
        centerY = height / 2;
        lightDrawable = resources.getDrawable(R.drawable.bg_scan_light);
        phoneMaskDrawable = resources.getDrawable(R.drawable.ic_phone_mask);
        cpuDrawable = resources.getDrawable(R.drawable.ic_cpu);
        ovalBottomDrawable = resources.getDrawable(R.drawable.ic_scan_out_oval_bottom);
        ovalTopDrawable = resources.getDrawable(R.drawable.ic_scan_out_oval_top);
        phoneMaskDrawable.setBounds(centerX - phoneWidth / 2, centerY - phoneHeight / 2, centerX + phoneWidth / 2, centerY + phoneHeight / 2);
        cpuDrawable.setBounds(centerX - cpuImageSize / 2, centerY - cpuImageSize / 2, centerX + cpuImageSize / 2, centerY + cpuImageSize / 2);
        Log.d("CpuScanningDrawable", "initParam: " + width + "" + height + "" + centerX + centerY);
        // Start state before any progress: the scan line sits half a light height above the bottom
        // and the oval is at full height.
        scanY = height - lightHeight / 2;
        ovalBounds = new Rect(centerX - ovalWidth / 2, scanY - ovalHeight / 2, centerX + ovalWidth / 2, scanY + ovalHeight / 2);
        setBounds(0, 0, width, height);
    }

    /**
     * Alpha and color filters set from outside are ignored; the only fading comes from the alpha
     * computed in setAnimProcess.
     */
    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
