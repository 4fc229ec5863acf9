package com.zenrinor.setdefault.ui;

import android.view.View;

/**
 * Animations of the set-default tips.
 */
public class AnimatorUtils {

    /**
     * Fades the view in from transparent to opaque after the delay.
     */
    public static void alphaAppearance(View view, int durationMs, int startDelayMs) {
        if (view == null) {
            return;
        }
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(durationMs).setStartDelay(startDelayMs).start();
    }
}
