/*
 * Common controls for crop animations: set a listener, start with a duration, cancel.
 */
package com.zenrinor.launcher.theme.view.cropview.animation;

public interface CropAnimator {
    void cancel();

    void setListener(AnimationListener animationListener);

    void start(long duration);
}
