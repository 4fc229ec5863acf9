/*
 * A ViewPager that stores the most recent window insets and passes them to each child page that
 * implements InsetsAware.
 */
package com.zenrinor.launcher.weather;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.zenrinor.launcher.InsetsAware;

public class InssetablePager extends ViewPager implements InsetsAware {
    protected Rect mInsets = new Rect();

    public InssetablePager(Context context) {
        super(context);
    }

    public InssetablePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-sends the stored insets after every measure pass, so pages attached since the last
        // setInsets call also receive them.
        setInsets(mInsets);
    }

    public void setChildInsets(View child, Rect newInsets, Rect oldInsets) {
        if (child instanceof InsetsAware)
            ((InsetsAware) child).setInsets(newInsets);
    }

    @Override
    public void setInsets(Rect newInsets) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            setChildInsets(child, newInsets, mInsets);
        }
        // Updated only after the loop so setChildInsets gets the previous insets as oldInsets; set
        // copies the values, keeping the caller's Rect separate.
        mInsets.set(newInsets);
    }
}
