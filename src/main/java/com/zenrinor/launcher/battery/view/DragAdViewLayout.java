package com.zenrinor.launcher.battery.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the lock screen's ad card. A tap on the card is reported as a tap; a sideways drag past a
 * third of its width throws the card out and is reported as a drag-away, a shorter one lets it
 * spring back.
 */
public class DragAdViewLayout extends FrameLayout {
    private static final float DISMISS_SHARE = 1f / 3f;
    private static final long SETTLE_DURATION = 200;

    private OnDragListener mListener;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    public DragAdViewLayout(Context context) {
        this(context, null);
    }

    public DragAdViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDragListener(OnDragListener listener) {
        mListener = listener;
    }

    /** Puts the card back where it was laid out, fully opaque. */
    public void reset() {
        animate().cancel();
        setTranslationX(0f);
        setAlpha(1f);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every gesture on the card is handled here, so its children never take the tap.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mDragging = false;
                animate().cancel();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - mDownX;
                if (!mDragging && (Math.abs(dx) > mTouchSlop || Math.abs(event.getRawY() - mDownY) > mTouchSlop)) {
                    mDragging = true;
                }
                if (mDragging) {
                    setTranslationX(dx);
                    setAlpha(1f - Math.min(1f, Math.abs(dx) / Math.max(1, getWidth())));
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    if (mListener != null) {
                        mListener.onTap();
                    }
                } else if (Math.abs(getTranslationX()) > getWidth() * DISMISS_SHARE) {
                    throwOut(getTranslationX() > 0 ? getWidth() : -getWidth());
                } else {
                    springBack();
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                springBack();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void springBack() {
        animate().translationX(0f).alpha(1f).setDuration(SETTLE_DURATION).setListener(null).start();
    }

    private void throwOut(float toX) {
        animate().translationX(toX).alpha(0f).setDuration(SETTLE_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animate().setListener(null);
                        setVisibility(GONE);
                        if (mListener != null) {
                            mListener.onDragged();
                        }
                    }
                }).start();
    }

    public interface OnDragListener {
        /** The card was tapped without being dragged. */
        void onTap();

        /** The card was dragged away and is now gone. */
        void onDragged();
    }
}
