/*
 * Callbacks a crop animation sends when it starts, for each progress fraction, and when it ends.
 */
package com.zenrinor.launcher.theme.view.cropview.animation;

public interface AnimationListener {
    void onEnd();

    void onStart();

    void onUpdate(float fraction);
}
