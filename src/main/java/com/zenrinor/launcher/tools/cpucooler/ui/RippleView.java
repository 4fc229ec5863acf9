/*
 * Turns a tap into a ripple and a callback. onTouchEvent marks a down as a tap and drops it if the
 * finger moves past the touch slop; on up a tap starts an animator that grows mRadius from 0 to
 * the farthest corner in 300 ms. dispatchDraw paints the circle over the children on each frame.
 * At the end the radius is reset and the listener is told, so it hears only after the ripple has
 * finished.
 */
package com.zenrinor.launcher.tools.cpucooler.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row container that answers a tap with a circle spreading from the touch point. The listener
 * hears about the tap only when the ripple has finished spreading.
 */
public class RippleView extends FrameLayout {
    private static final long RIPPLE_DURATION = 300;
    /**
     * Translucent black, so the children still show through the circle.
     */
    private static final int RIPPLE_COLOR = Color.argb(60, 0, 0, 0);

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RippleCompleteListener mListener;
    private ValueAnimator mAnimator;
    private float mCenterX;
    private float mCenterY;
    private float mRadius;
    private float mDownX;
    private float mDownY;
    /**
     * True from a down until the finger strays past the slop, or the gesture is cancelled or ends.
     */
    private boolean mTapCandidate;

    public RippleView(Context context) {
        super(context);
        init();
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        // With the view clickable, super.onTouchEvent keeps its usual pressed-state and click
        // handling.
        setClickable(true);
        mPaint.setColor(RIPPLE_COLOR);
    }

    public void setOnRippleCompleteListener(RippleCompleteListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mTapCandidate = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving more than the slop on either axis, measured from the down point, means
                // the gesture is not a tap.
                if (Math.abs(event.getX() - mDownX) > slop || Math.abs(event.getY() - mDownY) > slop) {
                    mTapCandidate = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTapCandidate) {
                    // The ripple starts from where the finger went down, not where it lifted.
                    startRipple(mDownX, mDownY);
                }
                mTapCandidate = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mTapCandidate = false;
                break;
        }
        super.onTouchEvent(event);
        // Always true, so the view keeps receiving the rest of every gesture it gets a down for.
        return true;
    }

    private void startRipple(float x, float y) {
        // A tap while a ripple is running starts nothing and calls no listener.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        mCenterX = x;
        mCenterY = y;
        // The distance to the farthest corner, so the circle ends covering the whole view. On a
        // 400x100 view tapped at (100, 20): hypot(300, 80) is about 310.5.
        final float maxRadius = (float) Math.hypot(Math.max(x, getWidth() - x), Math.max(y, getHeight() - y));
        mAnimator = ValueAnimator.ofFloat(0f, maxRadius);
        mAnimator.setDuration(RIPPLE_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRadius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The circle is cleared before the listener runs.
                mRadius = 0f;
                invalidate();
                if (mListener != null) {
                    mListener.onComplete(RippleView.this);
                }
            }
        });
        mAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the circle lies over them; onDraw would put it underneath.
        super.dispatchDraw(canvas);
        if (mRadius > 0f) {
            canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
        }
    }

    /**
     * Told once per finished ripple, with the view that rippled.
     */
    public interface RippleCompleteListener {
        void onComplete(RippleView rippleView);
    }
}
