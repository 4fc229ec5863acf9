/*
 * Turns touches on a floating panel into horizontal drag gestures reported to a DragCallback.
 * onInterceptTouchEvent claims every gesture from its down event, after which onTouchEvent tracks
 * velocity and reports movement as offsets from the down point. On release it either ends the drag
 * or reports a fling, depending on distance and horizontal speed. In landscape the container is
 * made fully transparent and no callbacks fire, though touches are still consumed.
 */
package com.zenrinor.launcher.news.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.zenrinor.launcher.InsettableFrameLayout;

public class FloatViewContainer extends InsettableFrameLayout {
    /**
     * Set on every down in onInterceptTouchEvent; cleared on cancel or on a release in portrait.
     */
    private boolean dragging = false;
    private VelocityTracker velocityTracker;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private int touchSlop;
    /**
     * Fling thresholds in pixels per second, scaled for screen density.
     */
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private DragCallback dragCallback;
    /**
     * Changed only by onConfigurationChanged; every drag callback is suppressed while false.
     */
    private boolean portrait = true;

    public FloatViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        readTouchConfig(context);
    }

    public FloatViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readTouchConfig(context);
    }

    /**
     * Returns the pooled tracker at the end of a gesture; the next event obtains a fresh one.
     */
    private void clearVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void readTouchConfig(Context context) {
        final ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    private void addVelocityMovement(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    /**
     * Width of the default display in pixels, used as both the distance and the fling threshold on
     * release.
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return dm.widthPixels;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            portrait = false;
            setAlpha(0);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
            setAlpha(1);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is the origin for every dx/dy reported until the gesture ends.
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                dragging = true;
                if (dragCallback != null && portrait) {
                    dragCallback.onDragStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float y = ev.getY();
                lastX = x;
                lastY = y;
                break;
            default:
                break;
        }
        // Returning true on down sends the rest of the gesture to onTouchEvent, so children do not
        // receive it.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Every event, down included, feeds the tracker, so velocity covers the whole gesture.
        addVelocityMovement(ev);
        float x = ev.getX();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = downX = x;
                lastY = downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float lx = ev.getX();
                float ly = ev.getY();
                if (dragging && dragCallback != null && portrait) {
                    // Offsets are total displacement from the down point, not per-event deltas.
                    dragCallback.onDragMove(lx - downX, ly - downY);
                }
                lastX = lx;
                lastY = ly;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragCallback != null && portrait) {
                    // Cancel reports the horizontal displacement with dy fixed at 0.
                    dragCallback.onDragEnd(x - downX, 0);
                }
                downX = lastX = 0;
                downY = lastY = 0;
                clearVelocityTracker();
                dragging = false;
                break;
            case MotionEvent.ACTION_UP:
                int currentTrann = (int) (x - downX);
                if (dragging && portrait) {
                    if (dragCallback != null) {
                        int screenWidth = getScreenWidth();
                        // Past half the screen the drag simply ends, e.g. on a 1080px screen a
                        // release 600px right of the down point.
                        if (x - downX > screenWidth / 2) {
                            dragCallback.onDragEnd(x - downX, y - lastY);
                        } else {
                            VelocityTracker vt = velocityTracker;
                            // Velocity in pixels per second, capped at the system's maximum fling
                            // speed.
                            vt.computeCurrentVelocity(1000, maxFlingVelocity);
                            float vx = vt.getXVelocity();
                            int vxValue = (int) vx;
                            // A fling needs rightward speed above the minimum and displacement
                            // plus speed beyond the screen width, e.g. 300px moved at 900px/s on a
                            // 1080px screen gives 1200 > 1080.
                            if (vxValue > minFlingVelocity && (currentTrann + vxValue) > screenWidth) {
                                if (dragCallback != null) {
                                    dragCallback.onFling((int) (x - downX));
                                }
                            } else {
                                dragCallback.onDragEnd(x - downX, y - lastY);
                            }
                        }
                    }
                    dragging = false;
                }
                // The reset runs on every release, even when no drag was active.
                downX = lastX = 0;
                downY = lastY = 0;
                clearVelocityTracker();
                break;
            default:
                break;
        }
        return dragging;
    }

    public void setDragCallback(DragCallback cb) {
        this.dragCallback = cb;
    }

    /**
     * Receives drag progress; this container never reads the returned booleans.
     */
    public interface DragCallback {

        boolean onDragMove(float dx, float dy);

        boolean onFling(int dx);

        boolean onDragStart();

        boolean onDragEnd(float dx, float dy);
    }
}
