/*
 * Passes each page and its position straight to applyTransformation, which every effect subclass
 * implements.
 */
package com.zenrinor.launcher.pagetransform;

import android.view.View;

import com.zenrinor.launcher.LauncherPager;

public abstract class BasePageTransformer implements LauncherPager.PageTransformer {

    @Override
    public void transformPage(View pageView, float position) {
        applyTransformation(pageView, position);
    }

    protected abstract void applyTransformation(View page, float position);
}
