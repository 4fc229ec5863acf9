/*
 * Runs a crop animation with a platform ValueAnimator from 0 to 1 and forwards its start, update
 * and end callbacks to an AnimationListener. When the animator is canceled it reports both a
 * cancel and an end; the canceled flag makes sure the listener still gets only one onEnd.
 */
package com.zenrinor.launcher.theme.view.cropview.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.view.animation.Interpolator;

@TargetApi(14)
public class ValueCropAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, CropAnimator {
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
    private ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
    /**
     * Set by the cancel callback and cleared by the end callback that follows it.
     */
    private boolean canceled;

    public ValueCropAnimator(Interpolator interpolator) {
        this.animator.addListener(this);
        this.animator.addUpdateListener(this);
        this.animator.setInterpolator(interpolator);
    }

    @Override
    public void cancel() {
        this.animator.cancel();
    }

    @Override
    public void start(long duration) {
        if (duration >= 0) {
            this.animator.setDuration(duration);
        } else {
            // A negative duration falls back to 150 ms.
            this.animator.setDuration(150);
        }
        this.animator.start();
    }

    @Override
    public void setListener(AnimationListener animationListener) {
        if (animationListener != null) {
            this.listener = animationListener;
        }
    }

    public void onAnimationCancel(Animator animator) {
        this.canceled = true;
        this.listener.onEnd();
    }

    public void onAnimationEnd(Animator animator) {
        // Skips the end callback that follows a cancel, since onEnd was already sent, and resets
        // the flag for the next run.
        if (this.canceled) {
            this.canceled = false;
            return;
        }
        this.listener.onEnd();
    }

    public void onAnimationRepeat(Animator animator) {
    }

    public void onAnimationStart(Animator animator) {
        this.listener.onStart();
    }

    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Passes on the animator's current animated fraction.
        this.listener.onUpdate(valueAnimator.getAnimatedFraction());
    }
}
