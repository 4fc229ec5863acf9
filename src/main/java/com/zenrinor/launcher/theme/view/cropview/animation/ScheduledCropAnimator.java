/*
 * Runs a crop animation on a single-thread scheduled executor, ticking about every 33 ms. Each
 * tick passes the interpolated elapsed fraction to the listener, and the animation ends once the
 * elapsed time passes the duration. The listener callbacks run on the executor thread, not on the
 * caller's thread. Each start replaces the executor, and the running flag lets cancel avoid a
 * second onEnd after the animation finished on its own.
 */
package com.zenrinor.launcher.theme.view.cropview.animation;

import android.os.SystemClock;
import android.view.animation.Interpolator;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ScheduledCropAnimator implements CropAnimator {
    // Roughly 30 frames per second
    private static final int FRAME_INTERVAL_MS = Math.round(33.333332f);
    ScheduledExecutorService executor;
    /**
     * A no-op default means callbacks never need null checks; setListener ignores null.
     */
    private AnimationListener listener = new AnimationListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onUpdate(float fraction) {
        }

        @Override
        public void onEnd() {
        }
    };
    private final Runnable frameTask = new Runnable() {
        public void run() {
            long uptimeMillis = SystemClock.uptimeMillis() - ScheduledCropAnimator.this.startTime;
            // The comparison is strict, so a tick landing exactly at the duration still sends an
            // update.
            if (uptimeMillis > ScheduledCropAnimator.this.duration) {
                ScheduledCropAnimator.this.running = false;
                ScheduledCropAnimator.this.listener.onEnd();
                ScheduledCropAnimator.this.executor.shutdown();
                return;
            }
            // Capped at 1. For example, with a linear interpolator, 75 ms into a 150 ms run gives
            // 0.5.
            float min = Math.min(ScheduledCropAnimator.this.interpolator.getInterpolation(((float) uptimeMillis) / ScheduledCropAnimator.this.duration), 1.0f);
            ScheduledCropAnimator.this.listener.onUpdate(min);
        }
    };
    private Interpolator interpolator;
    boolean running = false;
    long startTime;

    long duration;

    public ScheduledCropAnimator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public void cancel() {
        // Calling cancel on a stopped animator does nothing, so onEnd fires at most once per run.
        if (!this.running) {
            return;
        }
        this.running = false;
        this.executor.shutdown();
        this.listener.onEnd();
    }

    @Override
    public void start(long duration) {
        if (duration >= 0) {
            this.duration = duration;
        } else {
            // A negative duration falls back to 150 ms.
            this.duration = 150;
        }
        this.running = true;
        this.listener.onStart();
        this.startTime = SystemClock.uptimeMillis();
        // Shutting down the previous executor cancels its periodic frame task, so two runs never
        // tick at the same time.
        if (this.executor != null) {
            this.executor.shutdown();
        }
        this.executor = Executors.newSingleThreadScheduledExecutor();
        // With an initial delay of 0, the first update comes at once.
        this.executor.scheduleAtFixedRate(this.frameTask, 0, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    @Override
    public void setListener(AnimationListener animationListener) {
        if (animationListener != null) {
            this.listener = animationListener;
        }
    }
}
