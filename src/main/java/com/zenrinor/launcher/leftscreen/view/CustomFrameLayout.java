/*
 * A FrameLayout that claims every touch reaching its own onTouchEvent, so touches its children
 * don't handle stop here and don't pass to views behind it.
 */
package com.zenrinor.launcher.leftscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CustomFrameLayout extends FrameLayout
{
    public CustomFrameLayout(Context context)
    {
        super(context);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Consumes all touch events on this layout.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Because ACTION_DOWN also returns true, this view receives the rest of each gesture.
        return true;
    }
}
