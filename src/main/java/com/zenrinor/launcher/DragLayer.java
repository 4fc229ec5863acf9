package com.zenrinor.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The launcher's top layer. It hands touches and keys to the DragController while a drag runs and
 * holds the drag view, the open folder and the views animated at the end of a drag.
 */
public class DragLayer extends FrameLayout {

    private static final int CLOSE_FOLDER_DURATION = 150;

    private DragController dragController;
    private View animatedView;
    private ValueAnimator dropAnimator;
    private final int[] tmpXY = new int[2];
    private final int[] tmpViewXY = new int[2];

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMotionEventSplittingEnabled(false);
    }

    public void setup(Launcher launcher, DragController controller) {
        dragController = controller;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragController != null && dragController.onInterceptTouchEvent(ev)) {
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && closeFolderOnTouchOutside(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragController != null && dragController.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (dragController != null && dragController.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** A touch going down outside the open folder closes it and is used up. */
    private boolean closeFolderOnTouchOutside(MotionEvent ev) {
        Rect hit = new Rect();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof Folder && ((Folder) child).isOpen()) {
                getDescendantRectRelativeToSelf(child, hit);
                if (!hit.contains((int) ev.getX(), (int) ev.getY())) {
                    ((Folder) child).closeFolder(CLOSE_FOLDER_DURATION);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The rect of a view, at its measured size, in this layer's coordinates.
     */
    public void getViewRectRelativeToSelf(View v, Rect r) {
        getLocationInWindow(tmpXY);
        v.getLocationInWindow(tmpViewXY);
        int left = tmpViewXY[0] - tmpXY[0];
        int top = tmpViewXY[1] - tmpXY[1];
        r.set(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
    }

    /**
     * The rect of any descendant, at its laid-out size, in this layer's coordinates.
     */
    public void getDescendantRectRelativeToSelf(View descendant, Rect r) {
        getLocationInWindow(tmpXY);
        descendant.getLocationInWindow(tmpViewXY);
        int left = tmpViewXY[0] - tmpXY[0];
        int top = tmpViewXY[1] - tmpXY[1];
        r.set(left, top, left + descendant.getWidth(), top + descendant.getHeight());
    }

    /** The view being animated by animateView, or null. */
    public View getAnimatedView() {
        return animatedView;
    }

    /**
     * Runs updateListener over duration ms on a view of this layer (getAnimatedView() returns it
     * meanwhile). The view is removed from the layer at the end, and then onComplete runs.
     */
    public void animateView(final DragView view, ValueAnimator.AnimatorUpdateListener updateListener,
                            int duration, TimeInterpolator interpolator, final Runnable onComplete) {
        if (dropAnimator != null) {
            dropAnimator.cancel();
        }
        animatedView = view;
        dropAnimator = ValueAnimator.ofFloat(0f, 1f);
        dropAnimator.setDuration(duration);
        if (interpolator != null) {
            dropAnimator.setInterpolator(interpolator);
        }
        dropAnimator.addUpdateListener(updateListener);
        dropAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(view);
                if (animatedView == view) {
                    animatedView = null;
                }
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
        dropAnimator.start();
    }
}
