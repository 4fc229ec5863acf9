package com.zenrinor.launcher.util;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.animation.DecelerateInterpolator;

import com.zenrinor.launcher.DragLayer;
import com.zenrinor.launcher.DragView;
import com.zenrinor.launcher.DropTarget;

/**
 * <code>TrajectoryAnimator</code> can compute trajectory based on view position,
 * fling velocity and target position. With the computed trajectory the view can
 * be moved to the target position while it fades out.
 */
public class TrajectoryAnimator implements ValueAnimator.AnimatorUpdateListener {

    protected final DropTarget.DragObject dragInfo;
    protected final float velocityX;
    protected final float velocityY;
    protected final Rect targetRect;
    protected final Rect viewRect;
    protected final int duration;
    protected final float decelerateFraction;
    protected float accelerationY;
    protected float accelerationX;
    protected final TimeInterpolator interpolator = new DecelerateInterpolator(0.75f);
    final protected DragLayer dragLayer;

    public TrajectoryAnimator(DropTarget.DragObject dragInfo, PointF velocity,
                              Rect targetRect, DragLayer dragLayer) {
        this.dragInfo = dragInfo;
        // Dividing by 1000 turns per-second velocities into per-millisecond ones, so t in
        // computeDuration comes out in milliseconds. For example, 2000 px/s becomes 2 px/ms.
        this.velocityX = velocity.x / 1000f;
        this.velocityY = velocity.y / 1000f;
        this.targetRect = targetRect;
        this.dragLayer = dragLayer;

        viewRect = new Rect();
        dragLayer.getViewRectRelativeToSelf(dragInfo.dragView, viewRect);

        // The rect is narrowed by the scale excess on each side. For scale 1.2 and width 100, dw
        // is 10, so the rect shrinks by 20 px; a scale below 1 widens it instead.
        float rawScalePercent = dragInfo.dragView.getScaleX();
        float dw = ((rawScalePercent - 1.0f) * dragInfo.dragView.getMeasuredWidth()) / 2.0f;
        float dh = ((rawScalePercent - 1.0f) * dragInfo.dragView.getMeasuredHeight()) / 2.0f;
        viewRect.left += dw;
        viewRect.right -= dw;
        viewRect.top += dh;
        viewRect.bottom -= dh;

        duration = computeDuration();
        // The trajectory ends at this fraction of the total time, and the remaining 300 ms hold
        // the end state. For a duration of 600, this is 600 / 900 ≈ 0.67. The 300 must match
        // getTotalDuration.
        decelerateFraction = (float) duration / (duration + 300);
    }

    /**
     * Computes the duration of the animation. Y acceleration is constant unless
     * the view could not reach the target with it, X acceleration is calculated
     * to move the center of the *view* to the center of the target.
     * @return duration in milliseconds
     */
    protected int computeDuration() {
        // The vertical travel brings the view's bottom edge to y = 0 of the drag layer. The Y
        // position of targetRect plays no part.
        float viewY = -viewRect.bottom;
        float rawAccelY = 0.5f;
        /*
         * Discriminant of the motion equation
         * 
         * l = v0*t + accel/2*t^2
         * l: displacement
         * t: time
         * accel: acceleration
         * 
         * D = v0^2 + 2*accel*l
         * 
         * If D is negative the target can't be reached with the default acceleration,
         * so the acceleration is set such that D becomes zero.
         */
        float disc = velocityY * velocityY + 2 * viewY * rawAccelY;
        if (disc >= 0) {
            accelerationY = rawAccelY;
        } else {
            // This acceleration makes the discriminant exactly zero, so the view just reaches the
            // target height.
            float notQuiteZero = velocityY * velocityY / (-2f * viewY);
            disc = 0f;
            accelerationY = notQuiteZero;
        }
        /*
         * Time to reach the target Y position.
         * 
         * t = (-v0 - SQRT(v0^2+2*accel*l))/accel 
         */
        double t = (-velocityY - Math.sqrt(disc))/accelerationY;
        /*
         * X acceleration, stop the center of the *view* on the center of the target
         * 
         * x(t) = viewX + velocityX*t + accelX/2*t^2 = targetX
         * accelX = 2 * (targetX - viewX - velocityX*t) / t^2
         */
        float rawAccelerationX = (float) (2d * (-viewRect.exactCenterX()+targetRect.exactCenterX() - velocityX * t) / (t * t));
        accelerationX = rawAccelerationX;
        // The duration is rounded to whole milliseconds. The acceleration fields keep their
        // unrounded values.
        return (int) Math.round(t);
    }

    /**
     * Required for synchronization
     * @return complete animation duration
     */
    public final int getTotalDuration() {
        // The extra 300 ms must match the value used for decelerateFraction in the constructor.
        return duration + 300;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        final float rawFraction = animation.getAnimatedFraction();
        // Past decelerateFraction the fraction pins to 1. The view then rests at the end position
        // with alpha 0.
        final float animationFraction = rawFraction > decelerateFraction ? 1f : rawFraction / decelerateFraction;
        final DragView dragView = (DragView) dragLayer.getAnimatedView();

        final float t = animationFraction * duration;
        // Starting from the left edge rather than the center still lands centered, because
        // accelerationX was solved for the same displacement.
        float curX = viewRect.left + velocityX * t + accelerationX  * t * t / 2;
        dragView.setTranslationX(curX);
        float curY = viewRect.top  + velocityY * t + accelerationY * t * t / 2;    
        dragView.setTranslationY(curY);

        dragView.setAlpha(1f - interpolator.getInterpolation(animationFraction));
    } 
}
