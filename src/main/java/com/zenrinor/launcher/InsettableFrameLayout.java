package com.zenrinor.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FrameLayout that hands the window insets on: children that are InsetsAware get them, the
 * others have their margins moved by the change of the insets (unless their params ignore them).
 */
public class InsettableFrameLayout extends FrameLayout implements InsetsAware,
        ViewGroup.OnHierarchyChangeListener {
    protected Rect mInsets = new Rect();

    public InsettableFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InsettableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnHierarchyChangeListener(this);
    }

    public void setChildInsets(View child, Rect newInsets, Rect oldInsets) {
        if (child instanceof InsetsAware) {
            ((InsetsAware) child).setInsets(newInsets);
        } else if (child.getLayoutParams() instanceof InsettableLayoutParams) {
            InsettableLayoutParams lp = (InsettableLayoutParams) child.getLayoutParams();
            if (!lp.ignoreInsets) {
                lp.topMargin += newInsets.top - oldInsets.top;
                lp.leftMargin += newInsets.left - oldInsets.left;
                lp.rightMargin += newInsets.right - oldInsets.right;
                lp.bottomMargin += newInsets.bottom - oldInsets.bottom;
                child.setLayoutParams(lp);
            }
        }
    }

    @Override
    public void setInsets(Rect insets) {
        final int n = getChildCount();
        for (int i = 0; i < n; i++) {
            setChildInsets(getChildAt(i), insets, mInsets);
        }
        // Stored only after the loop, so setChildInsets still gets the previous insets.
        mInsets.set(insets);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new InsettableLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new InsettableLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof InsettableLayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new InsettableLayoutParams(p);
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // A child added later gets the insets known so far, as if it had been there from the start.
        setChildInsets(child, mInsets, new Rect());
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
    }

    public static class InsettableLayoutParams extends FrameLayout.LayoutParams {
        /** When true the child keeps its margins whatever the insets are. */
        public boolean ignoreInsets = false;

        public InsettableLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public InsettableLayoutParams(int width, int height) {
            super(width, height);
        }

        public InsettableLayoutParams(ViewGroup.LayoutParams lp) {
            super(lp);
        }
    }
}
