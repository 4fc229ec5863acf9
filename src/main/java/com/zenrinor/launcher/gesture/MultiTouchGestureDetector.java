/*
 * Turns raw MotionEvents into GestureListener callbacks: one-finger and two-finger vertical
 * swipes, pinches, double taps, flings, and scroll start, progress and end. Each event is meant to
 * go to onTouchEvent first, which classifies the gesture once the focal point passes touch slop
 * and then sets scrolling. The same event then goes to onTouchEventAfter, which reports scroll
 * progress and closes the gesture on up or cancel. The two methods share the focal-point fields,
 * the saved down and up copies, the flags and the VelocityTracker. On up, onTouchEventAfter
 * recycles the tracker that onTouchEvent reads for fling velocity, which is why the order matters.
 * A Handler times both the double-tap window and a cutoff after which moves are no longer
 * classified.
 */
package com.zenrinor.launcher.gesture;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class MultiTouchGestureDetector {

    /**
     * The swipe, pinch and two-finger callbacks return whether they consumed the gesture; a true
     * result is what starts a scroll in onTouchEvent.
     */
    public interface GestureListener {
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        public void onScrollStart(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        public void onScrollEnd(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        public boolean onSwipeUp();

        public boolean onSwipeDown();

        public boolean onPinchIn();

        public boolean onPinchOut();

        public boolean onTwoFingerSwipeUp();

        public boolean onTwoFingerSwipeDown();

        public boolean onDoubleTap();

        /**
         * Called from onTouchEventAfter on up and on cancel; its return value is ignored.
         */
        public boolean onGestureEnd();
    }

    private static final int tapTimeout = ViewConfiguration.getTapTimeout();
    /**
     * Serves both as the double-tap window and as part of the delay before moves stop being
     * classified.
     */
    private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

    private int doubleTapSlop;
    private int touchSlop;
    /**
     * Squared slop lets isDoubleTap compare squared distances without a square root.
     */
    private int doubleTapSlopSquare;
    private int touchSlopSquare;

    /**
     * When delivered, sets longPressed, which blocks classification in ACTION_MOVE until the next
     * down clears it.
     */
    private static final int MSG_SHOW_PRESS = 1;
    /**
     * Carries no work; while this message is still queued, the double-tap window after the last
     * down is open.
     */
    private static final int MSG_DOUBLE_TAP = 2;

    private boolean longPressed;

    /**
     * True from a down until a gesture is classified, so each touch sequence starts at most one
     * scroll.
     */
    private boolean tracking;

    /**
     * Set once a classification callback returns true; while it is set, onTouchEventAfter forwards
     * moves as onScroll.
     */
    private boolean scrolling;

    private boolean doubleTapped;

    /**
     * singleTouch is set on down and cleared when another pointer lands; multiTouch is set when
     * the count reaches two. Together they choose which move handler runs.
     */
    private boolean singleTouch;
    private boolean multiTouch;

    /**
     * down is the focal point at the last down or pointer change and measures displacement; last
     * is the focal point at the last reported scroll step.
     */
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;

    private VelocityTracker velocityTracker;

    private int minFlingVelocity;
    private int maxFlingVelocity;

    /**
     * Private copies of the starting event and the last up, each recycled before it is replaced,
     * since the caller's MotionEvent may be reused after dispatch.
     */
    private MotionEvent downEvent;
    private MotionEvent upEvent;

    private GestureListener listener;

    /**
     * The no-argument Handler runs on the looper of the constructing thread; an unknown message
     * type throws.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_PRESS:
                    longPressed = true;
                    break;

                case MSG_DOUBLE_TAP:
                    // Only marks the double-tap window; nothing to do when it expires
                    break;

                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    };

    /**
     * A null listener throws at once. A null context falls back to the unscaled static
     * ViewConfiguration values, and in that case doubleTapSlop reuses touchSlop. Otherwise
     * density-scaled values are used; e.g. touchSlop 24 gives touchSlopSquare 576.
     */
    public MultiTouchGestureDetector(Context context, GestureListener listener) {
        if (listener == null) {
            throw new NullPointerException("Param listener shouldn't null");
        }

        this.listener = listener;
        if (context == null) {
            touchSlop = ViewConfiguration.getTouchSlop();
            doubleTapSlop = touchSlop;
            minFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
            maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
        } else {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            doubleTapSlop = configuration.getScaledDoubleTapSlop();
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        }

        touchSlopSquare = touchSlop * touchSlop;
        doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }

    /**
     * Only the cancel path calls this. It closes the double-tap window, releases the tracker and
     * clears the tracking and mode flags; longPressed and the saved events are left for the next
     * down to reset.
     */
    private void reset() {
        handler.removeMessages(MSG_DOUBLE_TAP);

        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }

        doubleTapped = false;
        tracking = false;
        scrolling = false;

        singleTouch = false;
        multiTouch = false;
    }

    /**
     * Compares the focal displacement since down against touch slop. With slop 24: deltaX 10 and
     * deltaY 40 gives onSwipeDown, while deltaX 50 and deltaY 40 matches nothing. A false result
     * leaves tracking set, so later moves try again.
     */
    private boolean handleSingleFingerMove(float currentX, float currentY) {
        boolean handled = false;

        float deltaX = currentX - downX;
        float deltaY = currentY - downY;

        // Screen Y grows downward, so a positive deltaY means the finger moved down.
        if (deltaY > touchSlop) {
            /* the starting Y is less than the finishing Y */
            if (Math.abs(deltaX) < deltaY) {
                handled = listener.onSwipeDown();
            }
        } else if (deltaY < -touchSlop) {
            if (Math.abs(deltaX) < Math.abs(deltaY)) {
                handled = listener.onSwipeUp();
            }
        }

        return handled;
    }

    /**
     * Only fires when both events have exactly two pointers carrying the same ids at indices 0 and
     * 1; any other combination returns false without calling the listener.
     */
    private boolean handleTwoFingerMove(MotionEvent startEvent, MotionEvent endEvent) {
        boolean handled = false;

        int startCount = startEvent.getPointerCount();
        int endCount = endEvent.getPointerCount();

        if (startCount == 2 && endCount == 2) {
            int startPointerID1 = startEvent.getPointerId(0);
            int startPointerID2 = startEvent.getPointerId(1);
            int endPointerID1 = endEvent.getPointerId(0);
            int endPointerID2 = endEvent.getPointerId(1);

            if (startPointerID1 == endPointerID1 && startPointerID2 == endPointerID2) {
                float pointer1DistanceX = endEvent.getX(0) - startEvent.getX(0);
                float pointer1DistanceY = endEvent.getY(0) - startEvent.getY(0);
                float pointer2DistanceX = endEvent.getX(1) - startEvent.getX(1);
                float pointer2DistanceY = endEvent.getY(1) - startEvent.getY(1);

                // Both fingers must pass slop in the same vertical direction and move more
                // vertically than horizontally.
                if (pointer1DistanceY > touchSlop && pointer2DistanceY > touchSlop
                        && (pointer1DistanceY > Math.abs(pointer1DistanceX))
                        && (pointer2DistanceY > Math.abs(pointer2DistanceX))) {
                    handled = listener.onTwoFingerSwipeDown();
                } else if (pointer1DistanceY < -touchSlop && pointer2DistanceY < -touchSlop
                        && (Math.abs(pointer1DistanceY) > Math.abs(pointer1DistanceX))
                        && (Math.abs(pointer2DistanceY) > Math.abs(pointer2DistanceX))) {
                    handled = listener.onTwoFingerSwipeUp();
                } else if (pointer1DistanceX * pointer2DistanceX < 0 || pointer1DistanceY * pointer2DistanceY < 0) {
                    if (isPinchIn(startEvent, endEvent)) {
                        handled = listener.onPinchIn();
                    } else if (isPinchOut(startEvent, endEvent)) {
                        handled = listener.onPinchOut();
                    }
                }
            }
        }

        return handled;
    }

    /**
     * True when downEvent comes within doubleTapTimeout of lastUpEvent and the int-truncated
     * offset between upEvent and downEvent has a squared length under doubleTapSlopSquare. With
     * slop 100 (square 10000), an offset of (60, 70) gives 8500 and passes.
     */
    private boolean isDoubleTap(MotionEvent upEvent, MotionEvent lastUpEvent, MotionEvent downEvent) {
        boolean handled = false;

        if (downEvent.getEventTime() - lastUpEvent.getEventTime() <= doubleTapTimeout) {
            int deltaX = (int) upEvent.getX() - (int) downEvent.getX();
            int deltaY = (int) upEvent.getY() - (int) downEvent.getY();

            if (deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquare) {
                handled = true;
            }
        }

        return handled;
    }

    /**
     * Runs when a second finger lands, closing the double-tap window and clearing the flags that
     * would block classification of a two-finger gesture.
     */
    private void cancelDoubleTap() {
        handler.removeMessages(MSG_DOUBLE_TAP);
        longPressed = false;
        doubleTapped = false;
    }

    /**
     * The start box around both pointers is grown by touchSlop on each side, and a pinch in means
     * the end box fits inside it. With slop 20, start points (100,100) and (300,300) give
     * (80,80)-(320,320), and end points (150,150) and (250,250) fit inside.
     */
    private boolean isPinchIn(MotionEvent startEvent, MotionEvent endEvent) {
        float pointer1X = startEvent.getX(0);
        float pointer1Y = startEvent.getY(0);
        float pointer2X = startEvent.getX(1);
        float pointer2Y = startEvent.getY(1);

        RectF rectF1 = new RectF(
                Math.min(pointer1X, pointer2X) - touchSlop,
                Math.min(pointer1Y, pointer2Y) - touchSlop,
                Math.max(pointer1X, pointer2X) + touchSlop,
                Math.max(pointer1Y, pointer2Y) + touchSlop);

        float pointer3X = endEvent.getX(0);
        float pointer3Y = endEvent.getY(0);
        float pointer4X = endEvent.getX(1);
        float pointer4Y = endEvent.getY(1);

        RectF rectF2 = new RectF(
                Math.min(pointer3X, pointer4X),
                Math.min(pointer3Y, pointer4Y),
                Math.max(pointer3X, pointer4X),
                Math.max(pointer3Y, pointer4Y));

        return rectF1.contains(rectF2);
    }

    /**
     * The mirror of isPinchIn: the end box, grown by touchSlop, must contain the start box.
     */
    private boolean isPinchOut(MotionEvent startEvent, MotionEvent endEvent) {
        float pointer1X = endEvent.getX(0);
        float pointer1Y = endEvent.getY(0);
        float pointer2X = endEvent.getX(1);
        float pointer2Y = endEvent.getY(1);

        RectF rectF1 = new RectF(
                Math.min(pointer1X, pointer2X) - touchSlop,
                Math.min(pointer1Y, pointer2Y) - touchSlop,
                Math.max(pointer1X, pointer2X) + touchSlop,
                Math.max(pointer1Y, pointer2Y) + touchSlop);

        float pointer3X = startEvent.getX(0);
        float pointer3Y = startEvent.getY(0);
        float pointer4X = startEvent.getX(1);
        float pointer4Y = startEvent.getY(1);

        RectF rectF2 = new RectF(
                Math.min(pointer3X, pointer4X),
                Math.min(pointer3Y, pointer4Y),
                Math.max(pointer3X, pointer4X),
                Math.max(pointer3Y, pointer4Y));

        return rectF1.contains(rectF2);
    }

    /**
     * Classification stage; returns true if any listener callback reported handling the event.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        int action = ev.getAction();
        // Obtained lazily because onTouchEventAfter releases the tracker on every up.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        /* Determine focal point */
        float sumX = 0, sumY = 0;
        int count = ev.getPointerCount();
        final boolean isPointerUp = (action & 0xff) == MotionEvent.ACTION_POINTER_UP;
        final int skipIndex = isPointerUp ? ev.getActionIndex() : -1;
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) continue;
            sumX += ev.getX(i);
            sumY += ev.getY(i);
        }
        final int div = isPointerUp ? count - 1 : count;
        final float focusX = sumX / div;
        final float focusY = sumY / div;
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A queued MSG_DOUBLE_TAP means the previous down was recent; it is removed either
                // way. A confirmed double tap sets doubleTapped, which blocks both move
                // classification and fling; otherwise a new window opens.
                boolean hasMessages = handler.hasMessages(MSG_DOUBLE_TAP);
                if (hasMessages) {
                    handler.removeMessages(MSG_DOUBLE_TAP);
                }
                if (downEvent != null && upEvent != null && hasMessages && isDoubleTap(downEvent, upEvent, ev)) {
                    doubleTapped = true;
                    handled |= listener.onDoubleTap();
                } else {
                    handler.sendEmptyMessageDelayed(MSG_DOUBLE_TAP, doubleTapTimeout);
                }
                singleTouch = true;
                tracking = true;
                lastX = downX = focusX;
                lastY = downY = focusY;

                longPressed = false;
                // The previous copy is recycled before this down is stored as the start event for
                // flings and scroll callbacks.
                if (downEvent != null) {
                    downEvent.recycle();
                }
                downEvent = MotionEvent.obtain(ev);
                handler.removeMessages(MSG_SHOW_PRESS);
                // Both times use the uptime clock; e.g. with a 300 ms double-tap timeout, moves
                // stop being classified 600 ms after the down.
                handler.sendEmptyMessageAtTime(MSG_SHOW_PRESS, downEvent.getDownTime() + doubleTapTimeout + 300L);
                break;
            // Rebasing down and last on the new centroid measures later motion from the new finger
            // layout. At exactly two pointers the two-pointer event replaces the start copy, but
            // only if a down copy already exists, so handleTwoFingerMove compares matching
            // pointers.
            case MotionEvent.ACTION_POINTER_DOWN:
                lastX = focusX;
                lastY = focusY;
                downX = focusX;
                downY = focusY;
                if (ev.getPointerCount() == 2) {
                    multiTouch = true;
                    if (downEvent != null) {
                        downEvent.recycle();
                        downEvent = MotionEvent.obtain(ev);
                    }
                }

                singleTouch = false;
                cancelDoubleTap();
                break;
            // The copy gives listener callbacks a stable event; dx and dy are the step since the
            // last reported focus, passed to onScrollStart.
            case MotionEvent.ACTION_MOVE:
                MotionEvent newEvent = MotionEvent.obtain(ev);

                float dx = lastX - focusX;
                float dy = lastY - focusY;

                if (!doubleTapped && !longPressed && tracking && (singleTouch | multiTouch)) {
                    if (!scrolling) {
                        int moveX = (int) (focusX - downX);
                        int moveY = (int) (focusY - downY);

                        // Once past slop on either axis, the double-tap window and the long-press
                        // timer are cancelled, even if no gesture is then recognized.
                        if (Math.abs(moveY) > touchSlop || Math.abs(moveX) > touchSlop) {
                            handler.removeMessages(MSG_DOUBLE_TAP);
                            if (handler.hasMessages(MSG_SHOW_PRESS)) {
                                handler.removeMessages(MSG_SHOW_PRESS);
                            }

                            if (singleTouch) {
                                handled |= handleSingleFingerMove(focusX, focusY);
                            } else if (multiTouch) {
                                handled |= handleTwoFingerMove(downEvent, newEvent);
                            }

                            // From here on, onTouchEvent stops classifying and onTouchEventAfter
                            // reports progress.
                            if (handled) {
                                scrolling = true;
                                tracking = false;
                                listener.onScrollStart(downEvent, newEvent, dx, dy);
                            }
                        }
                    }
                }
                break;
            // Rebases the focal point on the remaining fingers. If a remaining pointer's velocity
            // opposes the lifting one (negative dot product), the tracker is cleared so their
            // motions don't add up to a fling. E.g. x velocities 500 and -400 give -200000.
            case MotionEvent.ACTION_POINTER_UP:
                lastX = focusX;
                lastY = focusY;
                downX = focusX;
                downY = focusY;
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                // Holds the action index; getPointerId maps it to the pointer id the tracker is
                // keyed by.
                int pointerId = ev.getActionIndex();
                int id1 = ev.getPointerId(pointerId);
                float x1 = velocityTracker.getXVelocity(id1);
                float y1 = velocityTracker.getYVelocity(id1);
                for (int i = 0; i < count; i++) {
                    if (i == pointerId) continue;

                    int id2 = ev.getPointerId(i);
                    float x = x1 * velocityTracker.getXVelocity(id2);
                    float y = y1 * velocityTracker.getYVelocity(id2);

                    float dot = x + y;
                    if (dot < 0) {
                        velocityTracker.clear();
                        break;
                    }
                }
                break;
            // Unless this touch was a double tap, the first pointer's velocity in pixels per
            // second, capped at maxFlingVelocity, triggers onFling when either axis exceeds
            // minFlingVelocity.
            case MotionEvent.ACTION_UP:
                if (!doubleTapped) {
                    VelocityTracker velocityTracker = this.velocityTracker;
                    final int pointerId2 = ev.getPointerId(0);
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final float velocityY = velocityTracker.getYVelocity(pointerId2);
                    final float velocityX = velocityTracker.getXVelocity(pointerId2);

                    if ((Math.abs(velocityY) > minFlingVelocity)
                            || (Math.abs(velocityX) > minFlingVelocity)) {
                        handled |= listener.onFling(downEvent, ev, velocityX, velocityY);
                    }
                }

                if (upEvent != null) {
                    upEvent.recycle();
                    upEvent = null;
                }
                // Kept so the next down can test for a double tap.
                upEvent = MotionEvent.obtain(ev);
                break;
            // Nothing to classify; onTouchEventAfter handles the cancel cleanup.
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return handled;
    }

    /**
     * Progress and teardown stage, run on the same event after onTouchEvent; it always returns
     * false.
     */
    public boolean onTouchEventAfter(MotionEvent ev) {
        int action = ev.getAction();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);


        /* Determine focal point */
        float sumX = 0, sumY = 0;
        int count = ev.getPointerCount();
        final boolean isPointerUp = (action & 0xff) == MotionEvent.ACTION_POINTER_UP;
        final int skipIndex = isPointerUp ? ev.getActionIndex() : -1;
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) continue;
            sumX += ev.getX(i);
            sumY += ev.getY(i);
        }
        final int div = isPointerUp ? count - 1 : count;
        final float focusX = sumX / div;
        final float focusY = sumY / div;

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                MotionEvent newEvent = MotionEvent.obtain(ev);

                float dx = lastX - focusX;
                float dy = lastY - focusY;

                // lastX and lastY advance only here, so each onScroll gets the step since the
                // previous one; e.g. lastY 500 and focusY 480 give dy 20, positive when moving up.
                if (scrolling) {
                    listener.onScroll(downEvent, newEvent, dx, dy);
                    lastX = focusX;
                    lastY = focusY;
                }
                break;
            // The scroll ends with the total focal displacement since down, then all per-touch
            // state is cleared.
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    listener.onScrollEnd(downEvent, ev, focusX - downX, focusY - downY);
                }
                reset();
                listener.onGestureEnd();
                break;
            // Releasing the tracker makes the next event obtain a new one. Any scroll ends with
            // its total displacement, and the mode flags are cleared; tracking and longPressed are
            // reset by the next down.
            case MotionEvent.ACTION_UP:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                if (upEvent != null) {
                    upEvent.recycle();
                }

                if (scrolling) {
                    scrolling = false;
                    listener.onScrollEnd(downEvent, ev, focusX - downX, focusY - downY);
                }
                upEvent = MotionEvent.obtain(ev);
                doubleTapped = false;
                singleTouch = false;
                multiTouch = false;
                listener.onGestureEnd();
                break;
        }
        return false;
    }
}
