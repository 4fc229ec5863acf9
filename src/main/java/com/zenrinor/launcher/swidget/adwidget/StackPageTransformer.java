package com.zenrinor.launcher.swidget.adwidget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Lays the pages after the current one in a stack behind it: each one smaller and shifted a step
 * further along the orientation. The current page leaves sideways as it is swiped away.
 */
public class StackPageTransformer implements ViewPager.PageTransformer {
    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    private static final float MIN_SCALE = 0.8f;
    private static final float STEP_FRACTION = 0.04f;

    private final int numberOfStacked;
    private final Orientation orientation;
    private final ValueInterpolator scaleInterpolator;

    public StackPageTransformer(int numberOfStacked, Orientation orientation) {
        this.numberOfStacked = numberOfStacked;
        this.orientation = orientation;
        scaleInterpolator = new ValueInterpolator(0, numberOfStacked, 1f, MIN_SCALE);
    }

    @Override
    public void transformPage(View page, float position) {
        int width = page.getWidth();
        int height = page.getHeight();
        if (position < -1 || position > numberOfStacked) {
            page.setAlpha(0f);
            return;
        }
        page.setAlpha(1f);
        if (position <= 0) {
            // The top page keeps its size and slides out with the swipe.
            page.setTranslationX(0f);
            page.setTranslationY(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
            return;
        }
        float scale = scaleInterpolator.map(position);
        page.setScaleX(scale);
        page.setScaleY(scale);
        // Cancel the pager's own sideways offset so the page stays in the stack.
        float stay = -position * width;
        if (orientation == Orientation.VERTICAL) {
            page.setTranslationX(stay);
            page.setTranslationY(-position * STEP_FRACTION * height - (1 - scale) * height / 2);
        } else {
            page.setTranslationX(stay + position * STEP_FRACTION * width + (1 - scale) * width / 2);
            page.setTranslationY(0f);
        }
    }
}
