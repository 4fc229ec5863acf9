/*
 * Keeps four parallel per-flake arrays (column, start height, speed and radius), filled randomly
 * once at construction. getSnowAnimSet builds a linear 0-to-1 fall animator that writes mFall and
 * redraws. The set plays the message fade-in alongside the fall when tv_cool_down is found, and
 * fades this layout out after the fall. onDraw draws flakes only while mSnowing is set.
 * onSnowAnimStart restores the alpha that the fade-out left at 0, so the set can run again.
 */
package com.zenrinor.launcher.tools.cpucooler.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.themelauncher.pokemon.R;

import java.util.Random;

/**
 * Cool-down intro: snowflakes fall across the layout while its message (tv_cool_down) fades in,
 * then the whole layout fades out. The activity runs the set from getSnowAnimSet and calls
 * onSnowAnimStart and onSnowAnimEnd around it.
 */
public class SnowAnimLayout extends FrameLayout {
    private static final int FLAKE_COUNT = 40;
    private static final long FALL_DURATION = 2400;
    private static final long FADE_DURATION = 400;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Horizontal position as a fraction of the width, from 0 to 1.
     */
    private final float[] mFlakeX = new float[FLAKE_COUNT];
    /**
     * Start height as a fraction of the height, from -1 to 0, so every flake begins at or above
     * the top edge.
     */
    private final float[] mFlakeStart = new float[FLAKE_COUNT];
    /**
     * Speed factor from 0.8 to 1.6; onDraw doubles it, so a flake covers 1.6 to 3.2 heights over
     * the whole fall.
     */
    private final float[] mFlakeSpeed = new float[FLAKE_COUNT];
    /**
     * Radius in pixels, from 1.5 to 4 dp.
     */
    private final float[] mFlakeSize = new float[FLAKE_COUNT];
    /**
     * Fall progress from 0 to 1, written by the fall animator.
     */
    private float mFall;
    private boolean mSnowing;

    public SnowAnimLayout(Context context) {
        super(context);
        init();
    }

    public SnowAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        mPaint.setColor(Color.WHITE);
        // Multiplying by density turns the dp sizes into pixels, so flakes look the same size on
        // any screen.
        float density = getResources().getDisplayMetrics().density;
        Random random = new Random();
        for (int i = 0; i < FLAKE_COUNT; i++) {
            mFlakeX[i] = random.nextFloat();
            mFlakeStart[i] = -random.nextFloat();
            mFlakeSpeed[i] = 0.8f + random.nextFloat() * 0.8f;
            mFlakeSize[i] = (1.5f + random.nextFloat() * 2.5f) * density;
        }
    }

    public AnimatorSet getSnowAnimSet() {
        ValueAnimator fall = ValueAnimator.ofFloat(0f, 1f);
        fall.setDuration(FALL_DURATION);
        fall.setInterpolator(new LinearInterpolator());
        fall.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFall = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        AnimatorSet set = new AnimatorSet();
        TextView message = (TextView) findViewById(R.id.tv_cool_down);
        // Animates this whole layout, so the flakes and the message fade out together.
        Animator fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).setDuration(FADE_DURATION);
        if (message != null) {
            Animator fadeIn = ObjectAnimator.ofFloat(message, "alpha", 0f, 1f).setDuration(FALL_DURATION / 2);
            set.play(fall).with(fadeIn);
        } else {
            set.play(fall);
        }
        // after(fall) starts the fade-out once the fall ends; the fade-in, half as long as the
        // fall, has finished well before that.
        set.play(fadeOut).after(fall);
        return set;
    }

    public void onSnowAnimStart() {
        mSnowing = true;
        // A previous run leaves the alpha at 0 from the fade-out, so it is reset before the layout
        // is shown.
        setAlpha(1f);
        setVisibility(View.VISIBLE);
    }

    public void onSnowAnimEnd() {
        mSnowing = false;
        // GONE, not INVISIBLE, so the finished intro no longer takes up layout space.
        setVisibility(View.GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mSnowing) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // Example: a flake starting at -1 with speed 0.8 is at y = (-1 + 1 * 0.8 * 2) * height =
        // 0.6 of the height when the fall ends, so slow, high flakes never reach the bottom.
        for (int i = 0; i < FLAKE_COUNT; i++) {
            // Each flake starts above the top edge and falls at its own speed.
            float y = (mFlakeStart[i] + mFall * mFlakeSpeed[i] * 2f) * height;
            // Flakes above the top edge or past the bottom are skipped rather than drawn.
            if (y < 0 || y > height) {
                continue;
            }
            // Sways sideways by up to three radii; adding i gives each flake its own phase.
            float x = mFlakeX[i] * width + (float) Math.sin(mFall * 6 + i) * mFlakeSize[i] * 3;
            canvas.drawCircle(x, y, mFlakeSize[i], mPaint);
        }
    }
}
