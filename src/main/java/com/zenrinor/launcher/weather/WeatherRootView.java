/*
 * Frame layout that remembers the tallest top system inset seen and never passes a smaller one on
 * to its insets.
 */
package com.zenrinor.launcher.weather;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.zenrinor.launcher.InsettableFrameLayout;

public class WeatherRootView extends InsettableFrameLayout {
    private int statusBarHeight = 0;

    public WeatherRootView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Keeps statusBarHeight at the largest top inset so far, so if the top inset drops, e.g. from
     * 63 to 0, children still get 63. Returning true consumes the insets.
     */
    @Override
    protected boolean fitSystemWindows(Rect insets) {

        if (statusBarHeight < insets.top) {
            statusBarHeight = insets.top;
        }

        if (insets.top < statusBarHeight) {
            insets.top = statusBarHeight;
        }

        setInsets(insets);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
