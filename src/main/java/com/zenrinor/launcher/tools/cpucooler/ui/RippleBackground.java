/*
 * Draws rings that spread from the centre behind the children. startRipple runs an endless
 * 3-second animator from 0 to 1; each frame stores the progress and redraws, and onDraw turns it
 * into three rings a third of a cycle apart, each growing and fading. Detaching cancels the
 * animator, after which nothing is drawn until startRipple is called again.
 */
package com.zenrinor.launcher.tools.cpucooler.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * Scan background: rings spread from the centre and fade out, one after another, behind the
 * children, for as long as the view is attached after startRipple.
 */
public class RippleBackground extends RelativeLayout {
    private static final int RING_COUNT = 3;
    private static final long RING_DURATION = 3000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mProgress;

    public RippleBackground(Context context) {
        super(context);
        init();
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // ViewGroups skip onDraw by default; without this no ring would appear.
        setWillNotDraw(false);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
    }

    public void startRipple() {
        // A second call while running keeps the one animator.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(RING_DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            // After cancel isRunning is false, so onDraw stops drawing rings.
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs before the children are drawn, so the rings sit behind them.
        super.onDraw(canvas);
        if (mAnimator == null || !mAnimator.isRunning()) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the shorter side keeps every ring inside the view.
        float maxRadius = Math.min(cx, cy);
        for (int i = 0; i < RING_COUNT; i++) {
            // Rings are spaced evenly in time: each one is a third of a cycle behind the last.
            float phase = (mProgress + i / (float) RING_COUNT) % 1f;
            // Alpha falls from 90 at the centre to 0 at the edge. At progress 0.5 the rings have
            // phases 0.5, 0.833 and 0.167, so alphas 45, 15 and 75.
            mPaint.setAlpha((int) (90 * (1f - phase)));
            canvas.drawCircle(cx, cy, maxRadius * phase, mPaint);
        }
    }
}
