/*
 * Moves one dragged item at a time from a drag source to a drop target and keeps the shared drag
 * state in a single DropTarget.DragObject. startDrag snapshots the view into a DragView and
 * notifies the listeners; after that, each touch passed on by the DragLayer goes through
 * handleMove, which repositions the drag view, sends enter and exit events to targets and starts
 * or stops the timed page turning. When the finger goes up, drop checks first for an upward fling
 * that deletes the item and otherwise delivers the drop to the target under the finger. cancelDrag
 * follows the same ending path without a drop, and endDrag resets the state and notifies the
 * source and then the listeners.
 */
package com.zenrinor.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Runs drags: a drag source starts one with startDrag, the DragLayer hands on the touches, the
 * drag view follows the finger, the drop target under the finger gets the drop and the source is
 * told how it ended. Holding the item near the left or right edge of the workspace turns the page.
 */
public class DragController {

    public static final int DRAG_ACTION_MOVE = 0;

    /**
     * Drag view scale before dividing by the source's icon scale factor, so the dragged icon is
     * shown about 10% larger than a workspace icon.
     */
    private static final float DRAG_SCALE = 1.1f;
    /**
     * Milliseconds the finger must stay in a scroll zone before each page turn.
     */
    private static final int SCROLL_DELAY = 600;
    private static final int SCROLL_ZONE_DP = 24;
    /**
     * Minimum upward speed in dp per second; it is scaled by density in the constructor and
     * compared with velocities computed per 1000 ms.
     */
    private static final int FLING_TO_DELETE_VELOCITY_DP = 1500;

    /**
     * Told when a drag starts and when it is over.
     */
    public interface DragListener {
        void onDragStart(DragObject source, Object dragInfo, int dragAction);

        void onDragEnd();
    }

    private final Launcher launcher;
    private final ArrayList<DragListener> listeners = new ArrayList<>();
    private final ArrayList<DropTarget> dropTargets = new ArrayList<>();
    private final Handler handler = new Handler();
    private final int touchSlop;
    private final int scrollZone;
    private final float flingToDeleteVelocity;
    private final Rect tmpRect = new Rect();

    /**
     * State of the current drag; endDrag does not clear it, so it still refers to the last drag
     * after that drag ends.
     */
    private DropTarget.DragObject dragObject;
    /**
     * Target that last got onDragEnter and has not yet had onDragExit.
     */
    private DropTarget lastDropTarget;
    private boolean dragging;
    private boolean contextMenuAllowed;
    /**
     * Point of the last ACTION_DOWN in drag layer coordinates; startDrag moves it to the child's
     * centre when it lies outside the child.
     */
    private int motionDownX;
    private int motionDownY;
    private VelocityTracker velocityTracker;
    /**
     * -1 for the left zone, 1 for the right zone, 0 otherwise.
     */
    private int scrollDirection;

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            Workspace workspace = launcher.getWorkspace();
            // A stale post does nothing once the drag has ended or the finger has left the zone.
            if (!dragging || scrollDirection == 0 || workspace == null) {
                return;
            }
            int page = workspace.getCurrentPage() + scrollDirection;
            // Turning stops at the first or last page: for example on page 0 with direction -1 the
            // target page is -1, nothing is posted again, and page turning only resumes after the
            // finger leaves and re-enters a zone.
            if (page >= 0 && page < workspace.getChildCount()) {
                workspace.snapToPage(page);
                handler.postDelayed(this, SCROLL_DELAY);
            }
        }
    };

    public DragController(Launcher launcher) {
        this.launcher = launcher;
        float density = launcher.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(launcher).getScaledTouchSlop();
        // For example, a density of 3 gives a 72 px zone at each side.
        scrollZone = (int) (SCROLL_ZONE_DP * density);
        flingToDeleteVelocity = FLING_TO_DELETE_VELOCITY_DP * density;
    }

    public void addDragListener(DragListener listener) {
        // A listener is held at most once, so adding it twice still gives one callback.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeDragListener(DragListener listener) {
        listeners.remove(listener);
    }

    public void addDropTarget(DropTarget target) {
        dropTargets.add(target);
    }

    public void removeDropTarget(DropTarget target) {
        dropTargets.remove(target);
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * True from the start of a drag until the item has been moved by more than the touch slop;
     * the context menu shows only for a drag that ends while this holds.
     */
    public boolean isContextMenuAllowed() {
        return contextMenuAllowed;
    }

    public void setContextMenuAllowed(boolean allowed) {
        contextMenuAllowed = allowed;
    }

    /**
     * Starts dragging child, whose item is dragInfo, out of source. The drag view is a picture of
     * child taken where child is, held at the point where the finger last went down.
     */
    public void startDrag(View child, DragObject source, Object dragInfo) {
        DragLayer dragLayer = launcher.getDragLayer();
        // Zero-size children are skipped because Bitmap.createBitmap does not accept a width or
        // height of 0.
        if (dragging || !source.isDragEnabled() || child.getWidth() <= 0 || child.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
        child.draw(new Canvas(bitmap));

        Rect childRect = new Rect();
        dragLayer.getDescendantRectRelativeToSelf(child, childRect);
        // Keeps the grab point inside the picture, for example when no touch went down on this
        // child.
        if (!childRect.contains(motionDownX, motionDownY)) {
            motionDownX = childRect.centerX();
            motionDownY = childRect.centerY();
        }

        DragView dragView = new DragView(launcher);
        int extra = dragView.getExtraSize();
        dragLayer.addView(dragView, new FrameLayout.LayoutParams(bitmap.getWidth() + extra, bitmap.getHeight() + extra));
        dragView.setBitmap(bitmap);
        // For example, a source whose icons are 0.8 of the workspace size gets 1.1 / 0.8 = 1.375.
        float scale = DRAG_SCALE / source.getIntrinsicIconScaleFactor();
        dragView.setScaleX(scale);
        dragView.setScaleY(scale);

        dragObject = new DropTarget.DragObject();
        dragObject.dragInfo = dragInfo;
        dragObject.dragSource = source;
        dragObject.dragView = dragView;
        // The offsets place the finger at the same spot of the icon it grabbed; half the extra
        // size is added because the bitmap is centred in the larger view. For example, a down at
        // (130, 240) on a child at (100, 200) with extra 24 gives offsets 42 and 52.
        dragObject.xOffset = motionDownX - childRect.left + extra / 2;
        dragObject.yOffset = motionDownY - childRect.top + extra / 2;
        dragging = true;
        contextMenuAllowed = true;
        lastDropTarget = null;

        dragLayer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        // Loops over a copy so a listener can add or remove listeners from inside its callback.
        for (DragListener listener : new ArrayList<>(listeners)) {
            listener.onDragStart(source, dragInfo, DRAG_ACTION_MOVE);
        }
        // Places the drag view under the finger and enters the first target at once, before any
        // move arrives.
        handleMove(motionDownX, motionDownY);
    }

    /**
     * Called by the DragLayer for every touch it sees; true takes the rest of the gesture away from
     * its children while a drag runs.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every event is added to the tracker, including those before a drag starts, so the fling
        // speed is known at ACTION_UP.
        trackVelocity(ev);
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                motionDownX = x;
                motionDownY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    handleMove(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // The move runs first so lastDropTarget matches the point where the finger
                    // went up.
                    handleMove(x, y);
                    drop(x, y);
                }
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                releaseVelocityTracker();
                break;
        }
        // While a drag runs the DragLayer takes the gesture, and later events reach onTouchEvent
        // below.
        return dragging;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return false;
        }
        trackVelocity(ev);
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                motionDownX = x;
                motionDownY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                handleMove(x, y);
                drop(x, y);
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                releaseVelocityTracker();
                break;
        }
        return true;
    }

    /** Back cancels a running drag; other keys are ignored while dragging. */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!dragging) {
            return false;
        }
        // Only the release of Back cancels; its press and all other keys are still used up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            cancelDrag();
        }
        return true;
    }

    /**
     * Drops the running drag at (x, y) in drag layer coordinates, as a touch going up there does.
     */
    public void dropAt(int x, int y) {
        if (dragging) {
            handleMove(x, y);
            drop(x, y);
        }
    }

    public void cancelDrag() {
        if (!dragging) {
            return;
        }
        if (lastDropTarget != null) {
            lastDropTarget.onDragExit(dragObject);
            lastDropTarget = null;
        }
        // The source sees cancelled and dragComplete already set when onDropCompleted runs with no
        // target and success false.
        dragObject.cancelled = true;
        dragObject.dragComplete = true;
        dragObject.dragSource.onDropCompleted(null, dragObject, false, false);
        endDrag();
    }

    private void handleMove(int x, int y) {
        dragObject.x = x;
        dragObject.y = y;
        dragObject.dragView.setTranslationX(x - dragObject.xOffset);
        dragObject.dragView.setTranslationY(y - dragObject.yOffset);
        // Once the finger has moved past the slop, the context menu stays off for the rest of the
        // drag; for example, with a slop of 24, a move of (20, 20) is about 28.3 and turns it off.
        if (Math.hypot(x - motionDownX, y - motionDownY) > touchSlop) {
            contextMenuAllowed = false;
        }

        DropTarget target = findDropTarget(x, y);
        // Enter and exit are sent only when the target under the finger changes, not on every
        // move.
        if (target != lastDropTarget) {
            if (lastDropTarget != null) {
                lastDropTarget.onDragExit(dragObject);
            }
            if (target != null) {
                target.onDragEnter(dragObject);
            }
            lastDropTarget = target;
        }
        checkScrollZone(x);
    }

    private void checkScrollZone(int x) {
        Workspace workspace = launcher.getWorkspace();
        int direction = 0;
        // Pages turn only after the finger has moved past the slop, so a long press near an edge
        // does not turn the page.
        if (workspace != null && workspace.isShown() && !contextMenuAllowed) {
            if (x < scrollZone) {
                direction = -1;
            } else if (x > launcher.getDragLayer().getWidth() - scrollZone) {
                direction = 1;
            }
        }
        // The timer is restarted only when the zone changes, so moving inside the same zone does
        // not delay the next turn.
        if (direction != scrollDirection) {
            handler.removeCallbacks(scrollRunnable);
            scrollDirection = direction;
            if (direction != 0) {
                handler.postDelayed(scrollRunnable, SCROLL_DELAY);
            }
        }
    }

    /** The last added enabled target whose area holds the point; bar buttons win over the pages. */
    private DropTarget findDropTarget(int x, int y) {
        // Walking backwards makes later-added targets win where areas overlap.
        for (int i = dropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = dropTargets.get(i);
            if (!target.isDropEnabled()) {
                continue;
            }
            // The source is skipped as a target when it does not accept drops back onto itself.
            if (target == dragObject.dragSource && !dragObject.dragSource.acceptsDrop()) {
                continue;
            }
            target.getHitRectRelativeToDragLayer(tmpRect);
            if (tmpRect.contains(x, y)) {
                return target;
            }
        }
        return null;
    }

    private void drop(int x, int y) {
        dragObject.x = x;
        dragObject.y = y;
        dragObject.dragComplete = true;
        DropTarget target = lastDropTarget;
        // Cleared first so later calls see no entered target.
        lastDropTarget = null;
        DragObject source = dragObject.dragSource;

        // A fling wins over any target under the finger.
        DeleteDropTarget flingTarget = findFlingToDeleteTarget();
        if (flingTarget != null) {
            // Exit is sent to the delete target whether or not the finger was over it, and to the
            // target under the finger unless it is the same one.
            flingTarget.onDragExit(dragObject);
            if (target != null && target != flingTarget) {
                target.onDragExit(dragObject);
            }
            flingTarget.onFlingToDelete(dragObject,
                    new PointF(velocityTracker.getXVelocity(), velocityTracker.getYVelocity()));
            source.onDropCompleted(flingTarget, dragObject, true, true);
            endDrag();
            return;
        }

        boolean accepted = false;
        if (target != null) {
            target.onDragExit(dragObject);
            // A source with drops disabled makes every drop refused, even onto a target that would
            // accept it.
            if (source.isDropEnabled() && target.acceptDrop(dragObject)) {
                target.onDrop(dragObject);
                accepted = true;
            }
        }
        // Targets that are not Views are reported as null; success also needs the drag not to have
        // been marked cancelled during onDrop.
        source.onDropCompleted(target instanceof View ? (View) target : null, dragObject, false,
                accepted && !dragObject.cancelled);
        endDrag();
    }

    /**
     * A fast upward fling of an item that the shown delete target takes deletes it from wherever
     * the finger is.
     */
    private DeleteDropTarget findFlingToDeleteTarget() {
        // No fling is possible before the finger has moved past the slop or when the source's
        // drops are disabled.
        if (velocityTracker == null || contextMenuAllowed || !dragObject.dragSource.isDropEnabled()) {
            return null;
        }
        velocityTracker.computeCurrentVelocity(1000);
        float vx = velocityTracker.getXVelocity();
        float vy = velocityTracker.getYVelocity();
        // Screen y grows downwards, so an upward fling is negative; the fling must be fast enough
        // and more vertical than horizontal. For example, at density 2 the limit is 3000 px/s: vy
        // -3500 with vx 1000 passes, vy -2500 does not.
        if (vy > -flingToDeleteVelocity || Math.abs(vx) > Math.abs(vy)) {
            return null;
        }
        // The first enabled delete target that takes the item is used, in the order targets were
        // added.
        for (DropTarget target : dropTargets) {
            if (target instanceof DeleteDropTarget && target.isDropEnabled() && target.acceptDrop(dragObject)) {
                return (DeleteDropTarget) target;
            }
        }
        return null;
    }

    private void endDrag() {
        dragging = false;
        handler.removeCallbacks(scrollRunnable);
        scrollDirection = 0;
        DropTarget.DragObject finished = dragObject;
        // A deferring target, such as the delete fling, leaves the view for its animation, which
        // removes it when done.
        if (!finished.deferDragViewCleanupPostAnimation) {
            launcher.getDragLayer().removeView(finished.dragView);
        }
        // The source is told before the listeners.
        finished.dragSource.onDragEnd();
        for (DragListener listener : new ArrayList<>(listeners)) {
            listener.onDragEnd();
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            // The tracker is obtained lazily and recycled at the end of each gesture.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
