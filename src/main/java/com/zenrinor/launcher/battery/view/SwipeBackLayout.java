/*
 * Moves the content view sideways with a ViewDragHelper. Touch events pass through
 * onInterceptTouchEvent and onTouchEvent into the helper. DragCallback limits drags to one width
 * either way, reports every position to updateCameraHint, and on release picks a target: the
 * dismiss edge, the camera edge or 0. computeScroll moves each frame of the settle animation, and
 * onSettled acts on where the content comes to rest: it finishes the activity, opens the camera
 * and slides the content back, or clears the camera state at 0. Touch handling does nothing until
 * setContentView has supplied the content.
 */
package com.zenrinor.launcher.battery.view;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Root of a swipe-to-dismiss screen. The content can be dragged sideways: dragged far enough in
 * the dismiss direction it slides out and the activity finishes; dragged the other way it pulls
 * toward the camera shortcut and springs back. Touches that start on the range view (an ad that
 * drags on its own) never start a swipe.
 */
public class SwipeBackLayout extends FrameLayout {
    /** Share of the width past which a released drag completes. */
    private static final float RELEASE_THRESHOLD = 0.3f;

    private final Activity mActivity;
    /**
     * A sensitivity of 1.0 keeps the platform's normal touch slop for starting a drag.
     */
    private final ViewDragHelper mDragHelper;
    private final Rect mRangeRect = new Rect();
    private View mContentView;
    private View mRangeView;
    private boolean mEnablePullToBack = true;
    private SwipeConstants.SwipeDirection mDirection = SwipeConstants.SwipeDirection.LEFT;
    private SwipeConstants.OnSwipeBackToRightListener mSwipeBackToRightListener;
    /**
     * Last hint state passed to the listener, so show and hide are only sent when the state
     * changes.
     */
    private boolean mCameraShown;
    /**
     * Makes sure the camera opens only once for each pull; it is cleared when the content is back
     * at 0.
     */
    private boolean mCameraReleased;
    /**
     * computeScroll can call onSettled again and again while the content is at rest, so this flag
     * makes finish run only once.
     */
    private boolean mDismissed;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        mActivity = activity;
        mDragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    void setContentView(View content) {
        mContentView = content;
        // Index 0 keeps the content below children added later, such as the camera shortcut, which
        // is then uncovered when the content is pulled away.
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void setDirection(SwipeConstants.SwipeDirection direction) {
        mDirection = direction;
    }

    public void setEnablePullToBack(boolean enable) {
        mEnablePullToBack = enable;
    }

    public void setRangeView(View view) {
        mRangeView = view;
    }

    public void setOnSwipeBackToRightListener(SwipeConstants.OnSwipeBackToRightListener listener) {
        mSwipeBackToRightListener = listener;
    }

    /**
     * Slides the content all the way out, as a full drag would: 0 toward the camera shortcut
     * (against the dismiss direction), which opens the camera; 1 in the dismiss direction, which
     * closes the screen.
     */
    public void swipeTo(int direction) {
        if (mContentView == null || (direction != 0 && direction != 1)) {
            return;
        }
        // With LEFT as the dismiss direction the sign is -1, so on a 1080px-wide layout swipeTo(1)
        // aims at -1080 and swipeTo(0) aims at 1080.
        int target = (direction == 0 ? -dismissSign() : dismissSign()) * getWidth();
        if (mDragHelper.smoothSlideViewTo(mContentView, target, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // smoothSlideViewTo returns false when the content is already at the target, so the
            // resting position is handled here straight away.
            onSettled(mContentView.getLeft());
        }
    }

    private int dismissSign() {
        // LEFT gives -1 and RIGHT gives 1, so left times this sign is positive whenever the
        // content has moved in the dismiss direction.
        return mDirection == SwipeConstants.SwipeDirection.LEFT ? -1 : 1;
    }

    private boolean startsOnRangeView(MotionEvent ev) {
        // A range view that is hidden or not on screen does not block swipes.
        if (mRangeView == null || mRangeView.getVisibility() != VISIBLE || !mRangeView.isShown()) {
            return false;
        }
        mRangeView.getGlobalVisibleRect(mRangeRect);
        // Uses the event's raw coordinates, so where the range view sits in the view tree does not
        // matter.
        return mRangeRect.contains((int) ev.getRawX(), (int) ev.getRawY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnablePullToBack || mContentView == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && startsOnRangeView(ev)) {
            // Resetting the helper stops a drag left over from an earlier gesture from carrying
            // on, and returning false leaves this gesture to the child view.
            mDragHelper.cancel();
            return false;
        }
        try {
            return mDragHelper.shouldInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnablePullToBack || mContentView == null) {
            return super.onTouchEvent(event);
        }
        try {
            mDragHelper.processTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling is true while the settle animation runs, and each frame asks for the
        // next. Once the helper is idle, the final position goes to onSettled, which can happen on
        // any later redraw too.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (mContentView != null && mDragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            onSettled(mContentView.getLeft());
        }
    }

    /** Runs once the content has come to rest at the given left edge. */
    private void onSettled(int left) {
        int width = getWidth();
        // Fully out in the dismiss direction: with width 1080 and LEFT, left -1080 times -1 gives
        // 1080, which is at least 1080.
        if (width > 0 && left * dismissSign() >= width) {
            if (!mDismissed) {
                mDismissed = true;
                mActivity.finish();
                // Turns off the exit animation, since the content has already slid out of view.
                mActivity.overridePendingTransition(0, 0);
            }
        } else if (width > 0 && left * dismissSign() <= -width) {
            if (!mCameraReleased) {
                mCameraReleased = true;
                if (mActivity instanceof SwipeBackActivity) {
                    ((SwipeBackActivity) mActivity).openCamera();
                }
                if (mSwipeBackToRightListener != null) {
                    mSwipeBackToRightListener.onCameraReleased();
                }
                // Slides the content back to 0; when it arrives there, the last branch clears
                // mCameraReleased so a later pull can open the camera again.
                if (mDragHelper.smoothSlideViewTo(mContentView, 0, 0)) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            }
        } else if (left == 0) {
            mCameraReleased = false;
            updateCameraHint(0);
        }
    }

    private void updateCameraHint(int left) {
        // The content is pulled toward the camera when its offset points against the dismiss
        // direction.
        boolean towardCamera = left * dismissSign() < 0;
        if (towardCamera != mCameraShown && mSwipeBackToRightListener != null) {
            if (towardCamera) {
                mSwipeBackToRightListener.showCameraBackground();
            } else {
                mSwipeBackToRightListener.hideCameraBackground();
            }
        }
        mCameraShown = towardCamera;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the content can be captured, so the camera shortcut and other added children
            // never move.
            return child == mContentView;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero horizontal range lets the helper take over sideways drags that start on
            // clickable children.
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Holds the content within one width either way; the vertical position is left to the
            // default callback, which keeps it at 0.
            return Math.max(-getWidth(), Math.min(getWidth(), left));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            updateCameraHint(left);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = getWidth();
            int left = releasedChild.getLeft();
            float threshold = width * RELEASE_THRESHOLD;
            int target = 0;
            // In the dismiss direction a release completes when the content is past 30 percent of
            // the width or is flung faster than 8 times the minimum velocity; toward the camera
            // only the distance counts. With width 1080 and LEFT, the threshold is 324, so left
            // -400 gives 400, which is more than 324, and the target is -1080.
            if (left * dismissSign() > threshold || xvel * dismissSign() > mDragHelper.getMinVelocity() * 8) {
                target = dismissSign() * width;
            } else if (-left * dismissSign() > threshold) {
                target = -dismissSign() * width;
            }
            if (mDragHelper.settleCapturedViewAt(target, 0)) {
                ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
            } else {
                // settleCapturedViewAt returns false when the content already rests at the target,
                // so the resting position is handled here without an animation.
                onSettled(releasedChild.getLeft());
            }
        }
    }
}
