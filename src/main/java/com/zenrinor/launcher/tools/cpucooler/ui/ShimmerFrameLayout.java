/*
 * Draws the children into an offscreen layer and then paints a gradient band over them with
 * SRC_ATOP, so only pixels the children covered are lit. startShimmer creates a looping animator
 * whose value, from -1 to 2, goes into mOffset and triggers a redraw. dispatchDraw turns that
 * value into the band's horizontal shift in view widths. stopShimmer and detaching cancel the
 * animator and drop it, and a null animator makes dispatchDraw draw the children plainly.
 */
package com.zenrinor.launcher.tools.cpucooler.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * Sweeps a band of light across its children, left to right, between startShimmer and
 * stopShimmer. The light is drawn only over the children's own pixels.
 */
public class ShimmerFrameLayout extends FrameLayout {
    /**
     * One sweep of mOffset from -1 to 2 takes this long, and the band is visible for only part of
     * it.
     */
    private static final long SWEEP_DURATION = 1500;
    private static final long SWEEP_PAUSE = 600;

    /**
     * SRC_ATOP, set in init, weights the band by the alpha already in the layer, so transparent
     * areas stay transparent.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    private ValueAnimator mAnimator;
    private float mOffset;
    /**
     * Width the current gradient was built for; it starts at 0, so the first frame drawn with a
     * nonzero width builds the gradient.
     */
    private int mShaderWidth;

    public ShimmerFrameLayout(Context context) {
        super(context);
        init();
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    public void startShimmer() {
        // A running shimmer is left alone, so repeated calls neither stack animators nor restart
        // the sweep.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        // The band spans offset*width to offset*width + width/3, so at -1 and at 2 it is fully off
        // screen; it shows only while the offset is between -1/3 and 1, about 4/9 of each sweep.
        mAnimator = ValueAnimator.ofFloat(-1f, 2f);
        mAnimator.setDuration(SWEEP_DURATION);
        mAnimator.setStartDelay(SWEEP_PAUSE);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    /**
     * dispatchDraw treats a null animator as "no shimmer"; the invalidate redraws once so the last
     * band disappears.
     */
    public void stopShimmer() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the infinite animator, which would otherwise keep updating and invalidating
        // after the view leaves the window.
        stopShimmer();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mAnimator == null || getWidth() == 0 || getHeight() == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // The layer gives SRC_ATOP a destination that holds only the children, not whatever was
        // drawn beneath this view.
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        // Rebuilt only when the width changes: a 300-pixel view gets a 100-pixel band, clear at
        // both ends and white at alpha 150 in the middle.
        if (mShaderWidth != getWidth()) {
            mShaderWidth = getWidth();
            int band = Math.max(1, getWidth() / 3);
            mPaint.setShader(new LinearGradient(0, 0, band, 0,
                    new int[]{Color.TRANSPARENT, Color.argb(150, 255, 255, 255), Color.TRANSPARENT},
                    null, Shader.TileMode.CLAMP));
        }
        // At mOffset 0.5 on a 300-pixel view the band covers x 150 to 250; CLAMP fills everything
        // outside it with the transparent end colour.
        mMatrix.setTranslate(mOffset * getWidth(), 0);
        mPaint.getShader().setLocalMatrix(mMatrix);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        // Restoring composites the layer, with the shimmer, back onto the canvas.
        canvas.restoreToCount(save);
    }
}
