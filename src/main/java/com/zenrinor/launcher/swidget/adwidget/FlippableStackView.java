package com.zenrinor.launcher.swidget.adwidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose pages lie in a stack: the current page on top, the next ones smaller behind
 * it. Swiping takes the top page off the stack.
 */
public class FlippableStackView extends ViewPager {

    public FlippableStackView(Context context) {
        super(context);
    }

    public FlippableStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows numberOfStacked pages behind the current one, fanned out along the orientation.
     */
    public void initStack(int numberOfStacked, StackPageTransformer.Orientation orientation) {
        // Reverse drawing order puts the current page above the ones that follow it.
        setPageTransformer(true, new StackPageTransformer(numberOfStacked, orientation));
        setOffscreenPageLimit(numberOfStacked + 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A swipe that starts on the stack flips its cards: the page around it does not take it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
