package com.zenrinor.launcher;

import android.graphics.Rect;

/**
 * A view that takes drops. DragController finds the target under the touch point among the
 * targets added with DragController.addDropTarget.
 */
public interface DropTarget {

    /** The state of the drag in progress, handed to every target. */
    class DragObject extends DragObject2.DragState {
        /** Touch point in drag layer coordinates. */
        public int x;
        public int y;
        /** Touch point relative to the drag view's top-left corner. */
        public int xOffset;
        public int yOffset;
        public DragView dragView;
        public com.zenrinor.launcher.DragObject dragSource;
        /** True once the drag has been dropped (the touch went up). */
        public boolean dragComplete;
        /**
         * Set when the drag was cancelled, or by a target whose drop leaves the item where it
         * was: the source then gets success = false and puts the item back.
         */
        public boolean cancelled;
    }

    /** Whether this target takes part in the drag at all (visible and active). */
    boolean isDropEnabled();

    boolean acceptDrop(DragObject d);

    void onDrop(DragObject d);

    void onDragEnter(DragObject d);

    void onDragExit(DragObject d);

    /** The area of this target, in the drag layer's coordinates. */
    void getHitRectRelativeToDragLayer(Rect outRect);
}
