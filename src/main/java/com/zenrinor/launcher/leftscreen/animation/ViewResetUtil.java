/*
 * Puts a view back in its untransformed state: full opacity, unit scale, no translation or
 * rotation, and its animator's interpolator and start delay cleared.
 */
package com.zenrinor.launcher.leftscreen.animation;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.Interpolator;

public final class ViewResetUtil
{
    public static void resetView(View view)
    {
        ViewCompat.setAlpha(view, 1.0F);
        ViewCompat.setScaleY(view, 1.0F);
        ViewCompat.setScaleX(view, 1.0F);
        ViewCompat.setTranslationY(view, 0.0F);
        ViewCompat.setTranslationX(view, 0.0F);
        ViewCompat.setRotation(view, 0.0F);
        ViewCompat.setRotationY(view, 0.0F);
        ViewCompat.setRotationX(view, 0.0F);
        // Integer division sets the pivot at the measured center, so a width of 101 gives 50. An
        // unmeasured view gives 0.
        ViewCompat.setPivotY(view, view.getMeasuredHeight() / 2);
        ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);
        ViewCompat.animate(view).setInterpolator((Interpolator) null).setStartDelay(0L);
    }
}
