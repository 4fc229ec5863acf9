package com.zenrinor.launcher;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Animators tied to a view: they are cancelled when the view leaves its window, so no update runs
 * on a detached view.
 */
public final class ViewAnimations {
    private ViewAnimations() {
    }

    public static ValueAnimator ofFloat(View target, float[] values) {
        final ValueAnimator animator = new ValueAnimator();
        animator.setFloatValues(values);
        target.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                animator.cancel();
            }
        });
        return animator;
    }
}
