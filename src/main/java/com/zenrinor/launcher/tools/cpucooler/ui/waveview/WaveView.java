/*
 * Animates a phase from 0 to 2π every two seconds while attached and draws two filled sine shapes
 * from it. Each shape spans one wavelength across the width, and the two are a quarter period
 * apart at different white alphas. Both are painted after super.onDraw, so they sit on top of the
 * background. The animator is created anew on each attach and cancelled on detach.
 */
package com.zenrinor.launcher.tools.cpucooler.ui.waveview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Two light waves rolling along the bottom edge over the view's background colour, which the scan
 * screen turns red when the temperature is high.
 */
public class WaveView extends View {
    private static final long WAVE_PERIOD = 2000;
    /**
     * Share of the height that the wave's peak-to-trough takes: on a 200-pixel view the amplitude
     * is 25 and the baseline 150, so crests reach y 125 and troughs y 175.
     */
    private static final float WAVE_HEIGHT_SHARE = 0.25f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private ValueAnimator mAnimator;
    private float mPhase;

    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // One loop is a full turn of the sine, so the last and first frames match and the repeat
        // is seamless.
        mAnimator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        mAnimator.setDuration(WAVE_PERIOD);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            // Stops the infinite animator from invalidating a detached view; the next attach
            // builds a new one.
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWave(canvas, mPhase, Color.argb(70, 255, 255, 255));
        // Shifting the phase by π/2 keeps the two waves' crests from lining up.
        drawWave(canvas, mPhase + (float) Math.PI / 2, Color.argb(120, 255, 255, 255));
    }

    private void drawWave(Canvas canvas, float phase, int color) {
        int width = getWidth();
        int height = getHeight();
        // A zero width would also make the angle below NaN.
        if (width == 0 || height == 0) {
            return;
        }
        float amplitude = height * WAVE_HEIGHT_SHARE / 2;
        float baseline = height - amplitude * 2;
        mPath.reset();
        // Starting at the bottom-left corner lets the closed path fill everything below the curve.
        mPath.moveTo(0, height);
        // Samples every 4 pixels; when the width is not a multiple of 4, the lineTo to (width,
        // height) bridges the last gap.
        for (int x = 0; x <= width; x += 4) {
            // x from 0 to width covers exactly one wavelength, shifted by the phase.
            double angle = 2 * Math.PI * x / width + phase;
            mPath.lineTo(x, (float) (baseline + amplitude * Math.sin(angle)));
        }
        mPath.lineTo(width, height);
        mPath.close();
        mPaint.setColor(color);
        canvas.drawPath(mPath, mPaint);
    }
}
