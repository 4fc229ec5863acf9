/*
 * Draws a wrapped drawable shrunk to 87% of a square icon size and centred in that square, leaving
 * an even margin on every side.
 */
package com.zenrinor.launcher.swidget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class CoolerDrawable extends Drawable {
    private static final String TAG = "CoolerDrawable";
    private static final float SCALE = 0.87f;

    private Drawable mDrawable;
    private int mIconSize;

    public CoolerDrawable(int size,Drawable drawable){
        Log.d(TAG, "CoolerDrawable: " + size + drawable);
        mDrawable = drawable;
        mIconSize = size;
        // Bounds are set here because setCompoundDrawables in CoolerLayout uses a drawable's
        // existing bounds and does not set them.
        setBounds(0, 0, mIconSize, mIconSize);
    }
    @Override
    public void draw(Canvas canvas) {
        Log.d(TAG, "draw: " + mIconSize);
        if (mDrawable != null) {
            Log.d(TAG, "draw: " + mIconSize);
            // The margin is half the space freed by shrinking. With size 100, outset is 0.13 * 100
            // / 2 = 6.5 and the inner bounds are 0..87, so after the shift the icon spans
            // 6.5..93.5.
            float outset = (1 - SCALE) * mIconSize / 2;
            canvas.translate(outset, outset);
            mDrawable.setBounds(0, 0, (int) (mIconSize* SCALE), (int) (mIconSize* SCALE));
            mDrawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
