/*
 * Animates an overscroll glow as a circle cap whose height and opacity grow with the pull. pull
 * and pullWithAnchor feed in drag distance and set a short pull state. Each draw call first
 * advances the animation, which goes from pull to a 2-second decay, then to release, then to idle.
 * release() starts a 600 ms fade from pull or decay. The stretch formula uses the bounds height
 * set by setSize; while that height is 0, stretch stays 0.
 */
package com.zenrinor.launcher.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Glow drawn as a scaled circle segment at an edge that is pulled beyond its end.
 */
public class EdgeGlow {
    private static final float sin30 = (float) Math.sin(Math.toRadians(30));
    private static final float cos30 = (float) Math.cos(Math.toRadians(30));

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_PULL_DECAY = 4;
    private static final int STATE_ABSORB = 2;
    private static final int STATE_RELEASE = 3;

    private static final float PULL_GLOW_BEGIN = 0;

    private float scaleFactor;
    private float radius;
    private float stretch;
    private float startStretch;
    private float targetStretch;
    private int state = STATE_IDLE;
    private float accumulatedDelta;


    private final Interpolator interpolator;

    private float displacement = PULL_GLOW_BEGIN;
    private float startDisplacement;
    private float targetDisplacement;

    private float anchor = .5f;
    private float targetAnchor = .5f;

    private long startTime;
    private float duration;

    private final Paint paint = new Paint();
    private final Rect bounds = new Rect();
    public EdgeGlow() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        interpolator = new DecelerateInterpolator();
    }

    /**
     * Displacement and stretch move from start to target over duration on a decelerating curve,
     * with the fraction clamped to 1. The anchor instead moves halfway toward targetAnchor on
     * every call, whatever the elapsed time.
     */
    private void updateAnimation() {
        final long systemClock = AnimationUtils.currentAnimationTimeMillis();
        final long elapsedTime = systemClock - startTime;
        float value = (float) elapsedTime / duration;
        value = Math.min(1, value);

        final float interp = interpolator.getInterpolation(value);
        displacement = startDisplacement + (targetDisplacement - startDisplacement) * interp;
        stretch = startStretch + (targetStretch - startStretch) * interp;
        anchor = (anchor + targetAnchor) / 2;

        if (value >= 1 - 1e-3f) {
            switch (state) {
                case STATE_PULL:
                    state = STATE_PULL_DECAY;
                    startTime = AnimationUtils.currentAnimationTimeMillis();
                    duration = 2000;

                    startDisplacement = displacement;
                    startStretch = stretch;
                    targetDisplacement = 0;
                    targetStretch = 0;

                    break;

                case STATE_ABSORB:
                    state = STATE_RELEASE;
                    startTime = AnimationUtils.currentAnimationTimeMillis();
                    duration = 600;

                    startDisplacement = displacement;
                    startStretch = stretch;
                    targetDisplacement = 0;
                    targetStretch = 0;
                    break;

                case STATE_RELEASE:
                    state = STATE_IDLE;
                    break;

                // The state becomes release without a new start time, so the next call finds the
                // fraction already complete and goes idle.
                case STATE_PULL_DECAY:
                    state = STATE_RELEASE;
                    break;
            }

        }
    }

    public void pull(float deltaDistance) {
        pullWithAnchor(deltaDistance, .5f);
    }

    public void pullWithAnchor(float deltaDistance, float y) {
        final long now = AnimationUtils.currentAnimationTimeMillis();

        this.targetAnchor = y;

        // A pull that arrives during an unfinished decay only updates the anchor.
        if (state == STATE_PULL_DECAY && now - startTime < duration) {
            return;
        }

        if (state != STATE_PULL) {
            stretch = Math.max(0, stretch);
        }
        state = STATE_PULL;
        startTime = now;
        duration = 167;

        accumulatedDelta += deltaDistance;

        // Displacement grows by 0.8 of each pull distance and is capped at 0.5, which caps the
        // paint alpha in draw at 127.
        displacement = Math.min(1f * .5f, displacement + Math.abs(deltaDistance) * .8f);
        startDisplacement = displacement;

        if (accumulatedDelta == 0) {
            startStretch = 0;
        } else {
            // Example: accumulatedDelta 0.1 with bounds height 26 gives sqrt(2.6) ≈ 1.61, so 1 -
            // 0.62 - 0.3 = 0.08, which divided by 0.7 is about 0.11. Start and target values are
            // equal, so the glow holds for 167 ms before decaying.
            startStretch = (float) (Math.max(0, 1 - 1 / Math.sqrt(Math.abs(accumulatedDelta) * bounds.height()) - .3) / .7);
        }
        stretch = startStretch;

        targetDisplacement = displacement;
        targetStretch = stretch;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    /**
     * Since sin 30° is 0.5, the radius equals width, and the cap height h is r(1 - cos 30°) ≈
     * 0.134r. Example: width 200 and height 100 give r 200, h ≈ 26.8, bounds height 26, and
     * scaleFactor 20.1 / 26.8 = 0.75.
     */
    public void setSize(int width, int height) {
        final float r = width * .5f / sin30;
        final float h = r - r * cos30;

        final float _r = height * .75f / sin30;
        final float _h = _r - _r * cos30;
        radius = r;

        scaleFactor = h > 0 ? Math.min(_h / h, 1f) : 1f;

        bounds.set(bounds.left, bounds.top, width, (int) Math.min(height, h));
    }

    public boolean isFinished() {
        return state == STATE_IDLE;
    }

    public boolean draw(Canvas canvas) {
        boolean replaintNeeded = false;

        updateAnimation();

        final float cx = bounds.centerX();
        final float cy = bounds.height() - radius;

        // The vertical scale is applied to the caller's canvas and is not undone here. Placing the
        // centre one radius above the bounds bottom makes the circle's lowest point touch it, and
        // the anchor shifts it sideways by up to a quarter of the width.
        canvas.scale(1, Math.min(stretch, 1) * scaleFactor, cx, 0);
        final float translation = (Math.max(0, Math.min(anchor, 1)) - .5f) * bounds.width() / 2;
        paint.setAlpha((int) (0xff * displacement));
        canvas.drawCircle(cx + translation, cy, radius, paint);

        // A true result tells the caller to keep redrawing; when release ends here, true is still
        // returned for that one frame.
        if (state == STATE_RELEASE && stretch == 0) {
            state = STATE_IDLE;
            replaintNeeded = true;
        }

        if (state != STATE_IDLE || replaintNeeded) {
            return true;
        }
        return false;
    }

    /**
     * accumulatedDelta is reset in every state, so the next pull's stretch starts from zero.
     */
    public void release() {
        accumulatedDelta = 0;

        if (state == STATE_PULL || state == STATE_PULL_DECAY) {
            state = STATE_RELEASE;

            startDisplacement = displacement;
            startStretch = stretch;

            targetDisplacement = 0;
            targetStretch = 0;
            startTime = AnimationUtils.currentAnimationTimeMillis();
            duration = 600;
        }
    }
}
