/*
 * Hosts the launcher's context menu as a full-size overlay: each child with positioned layout
 * params is laid out at explicit coordinates, and a black dim can be drawn behind the children.
 * Touches outside the menu dismiss it in two steps. onInterceptTouchEvent claims an ACTION_DOWN
 * that lands outside the first child's hit rectangle and sets mPendingDismiss. The same event then
 * reaches onTouchEvent, which hides the menu through the launcher and clears the flag.
 */
package com.zenrinor.launcher.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenrinor.launcher.InsettableFrameLayout;
import com.zenrinor.launcher.Launcher;

public class LauncherContextMenuContainer extends InsettableFrameLayout {

    private Launcher mLauncher;
    /**
     * Fraction of black drawn behind the children, read as 0 to 1; at 0 nothing is drawn.
     */
    private float mDimAlpha = 0f;
    private boolean mPendingDismiss = false;

    public LauncherContextMenuContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With splitting off, a multi-touch gesture is not divided between different children.
        setMotionEventSplittingEnabled(false);
        setChildrenDrawingOrderEnabled(true);
        mLauncher = (Launcher)context;

    }

    /**
     * Checks only the first child and casts it to LauncherContextMenu. With no child it reports
     * false, so nothing is dismissed. The hit rect is in this container's coordinates, as are the
     * event's x and y.
     */
    private boolean isTouchOutsideMenu(MotionEvent ev) {
        Rect bound = new Rect();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        LauncherContextMenu menu = (LauncherContextMenu) getChildAt(0);
        if (menu != null) {
            menu.getHitRect(bound);
            if (!bound.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LauncherContextMenuContainer.LayoutParams;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mDimAlpha > 0.0f) {
            // Only the alpha byte is set, e.g. 0.5 gives 127 and the color 0x7F000000.
            int alpha = (int) (mDimAlpha * 255);
            canvas.drawColor((alpha << 24) | 0);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean handled;
        // isShown also requires every ancestor to be visible, so no touch is claimed while the
        // container or its parents are hidden.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mLauncher.getLcmContainer().isShown() &&
                isTouchOutsideMenu(ev)) {
            handled = true;
            mPendingDismiss = true;
        } else {
            handled = super.onInterceptTouchEvent(ev);
        }
        return handled;
    }

    /**
     * FrameLayout's pass runs first, so children without the positioned flag keep their gravity
     * placement, and positioned ones are then moved to their explicit rectangles.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View lcm = getChildAt(i);
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lcm.getLayoutParams();
            if (flp instanceof LayoutParams) {
                LayoutParams clp = (LayoutParams) flp;
                if (clp.positioned) {
                    lcm.layout(clp.left, clp.top, clp.left + clp.width, clp.top + clp.height);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled;
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mLauncher.getLcmContainer().isShown() && mPendingDismiss) {
            handled = true;
            mLauncher.hideLauncherContextMenu();
            mPendingDismiss = false;
        } else {
            handled = super.onTouchEvent(ev);
        }
        return handled;
    }

    /**
     * Adds an absolute left and top to the inherited width and height, and onLayout honours them
     * only when positioned is true.
     */
    public static class LayoutParams extends InsettableFrameLayout.InsettableLayoutParams {
        public int left, top;
        public boolean positioned = false;

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
