/*
 * Builds a float ValueAnimator that cancels itself if its target view is detached from its window.
 * The detach listener is registered on the view only while the animation runs: it is added on
 * start and removed on end.
 */
package com.zenrinor.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Animators tied to a view: they are cancelled when the view leaves its window, so no update runs
 * on a detached view.
 */
public final class ViewAnimations {
    private ViewAnimations() {
    }

    public static ValueAnimator ofFloat(final View target, float[] values) {
        final ValueAnimator animator = new ValueAnimator();
        animator.setFloatValues(values);
        final View.OnAttachStateChangeListener detachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                animator.cancel();
            }
        };
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Removing first keeps a restarted animator from registering the same listener
                // twice.
                target.removeOnAttachStateChangeListener(detachListener);
                target.addOnAttachStateChangeListener(detachListener);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd after a cancel, so the listener is dropped
                // however the animation stops.
                target.removeOnAttachStateChangeListener(detachListener);
            }
        });
        return animator;
    }
}
