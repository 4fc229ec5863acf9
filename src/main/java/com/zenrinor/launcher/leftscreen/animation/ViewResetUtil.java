package com.zenrinor.launcher.leftscreen.animation;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.Interpolator;

public final class ViewResetUtil
{
    /**
     * Before the view is measured, the last two values are 0. Integer division rounds odd sizes
     * down, e.g. a height of 101 gives 50.
     */
    public static void resetView(View view)
    {
        ViewCompat.c(view, 1.0F);
        ViewCompat.h(view, 1.0F);
        ViewCompat.g(view, 1.0F);
        ViewCompat.b(view, 0.0F);
        ViewCompat.a(view, 0.0F);
        ViewCompat.d(view, 0.0F);
        ViewCompat.f(view, 0.0F);
        ViewCompat.e(view, 0.0F);
        ViewCompat.j(view, view.getMeasuredHeight() / 2);
        ViewCompat.i(view, view.getMeasuredWidth() / 2);
        ViewCompat.t(view).a((Interpolator) null).b(0L);
    }
}
