/*
 * Builds PropertyValuesHolder objects for standard View properties, so that several can be passed
 * together to ObjectAnimator.ofPropertyValuesHolder and run as one animation.
 */
package com.zenrinor.launcher.swidget.utils;

import android.animation.PropertyValuesHolder;

public class AnimatorUtils {

    public static final String LUFFY_TAG = "luffy";

    /**
     * Property names that ObjectAnimator resolves to the View's setters, such as "scaleX" to
     * setScaleX.
     */
    public static final String SCALE_X = "scaleX";
    public static final String SCALE_Y = "scaleY";
    public static final String TRANSLATION_X = "translationX";
    public static final String TRANSLATION_Y = "translationY";
    public static final String ALPHA = "alpha";
    public static final String ROTATION = "rotation";

    /**
     * Not instantiable; all members are static.
     */
    private AnimatorUtils() {
    }

    /**
     * The values are keyframes; a single value animates from the target's current value to that
     * value.
     */
    public static PropertyValuesHolder alpha(float... values) {
        return PropertyValuesHolder.ofFloat(ALPHA, values);
    }

    public static PropertyValuesHolder rotation(float... values) {
        return PropertyValuesHolder.ofFloat(ROTATION, values);
    }

    public static PropertyValuesHolder scaleX(float... values) {
        return PropertyValuesHolder.ofFloat(SCALE_X, values);
    }

    public static PropertyValuesHolder scaleY(float... values) {
        return PropertyValuesHolder.ofFloat(SCALE_Y, values);
    }

    public static PropertyValuesHolder translationX(float... values) {
        return PropertyValuesHolder.ofFloat(TRANSLATION_X, values);
    }

    public static PropertyValuesHolder translationY(float... values) {
        return PropertyValuesHolder.ofFloat(TRANSLATION_Y, values);
    }
}
