package com.zenrinor.launcher;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;

/**
 * Moves a view to a vertical translation: set the target, the duration and the interpolator,
 * then start.
 */
public class TranslateAnimator {
    private final View target;
    private final ObjectAnimator animator = new ObjectAnimator();

    public TranslateAnimator(View target) {
        this.target = target;
        animator.setTarget(target);
    }

    /** Animates from the view's current translation to the given Y translation in pixels. */
    public TranslateAnimator translateY(float y) {
        animator.setProperty(View.TRANSLATION_Y);
        animator.setFloatValues(target.getTranslationY(), y);
        return this;
    }

    public TranslateAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public TranslateAnimator setInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
        return this;
    }

    public void start() {
        animator.start();
    }
}
