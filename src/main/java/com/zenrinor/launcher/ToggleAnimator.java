/*
 * Animates one float property of a view between a collapsed and an expanded value. expand and
 * collapse both restart the same ValueAnimator from its current value toward the target,
 * shortening the run by the time already played. The state field holds 1 while expanding and 2
 * while collapsing. It returns to 0 when an animation ends or is cancelled.
 */
package com.zenrinor.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

public class ToggleAnimator {
    private ValueAnimator animator;
    private long duration;
    private float collapsedValue;
    private float expandedValue;
    private boolean firstRun = true;
    private Object tag = null;
    int state = 0;

    public ToggleAnimator(View target, long duration, float collapsedValue,
            float expandedValue) {

        animator = ViewAnimations.ofFloat(target, new float[]{collapsedValue, expandedValue}).setDuration(duration);
        this.duration = duration;
        this.collapsedValue = collapsedValue;
        this.expandedValue = expandedValue;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                state = 0;
            }
        });
    }

    private void animateTo(int state) {
        // This is read before cancel() so that the remaining time comes from the run being
        // interrupted.
        long currentPlayTime = animator.getCurrentPlayTime();
        float end = state == 1 ? expandedValue : collapsedValue;
        // Before any start, the animator has no meaningful animated value, so the first run begins
        // at the collapsed value.
        float start = firstRun ? collapsedValue : (Float) animator.getAnimatedValue();
        // cancel existing animator
        cancel();

        // This must follow cancel(), because cancelling fires onAnimationEnd, which resets state
        // to 0.
        this.state = state;
        long newDuration = duration - currentPlayTime;
        // For a duration of 300 with 120 already played, the new run lasts 180; the result is
        // clamped to between 0 and the full duration.
        animator.setDuration(Math.max(0, Math.min(newDuration, duration)));
        animator.setFloatValues(start, end);
        animator.start();
        firstRun = false;
    }

    public void cancel() {
        animator.cancel();
        state = 0;
    }

    /**
     * Tag any info on the animation.
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void expand() {
        animateTo(1);
    }

    public void collapse() {
        animateTo(2);
    }

    public Object getTag() {
        return tag;
    }

    public ValueAnimator getAnimator() {
        return animator;
    }
}
