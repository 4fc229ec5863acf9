package com.zenrinor.launcher;

/**
 * Holder of the drag state that a drag source gets back in DragObject.onDropCompleted.
 */
public final class DragObject2 {

    private DragObject2() {
    }

    /**
     * The part of a drag's state that the source reads when the drag ends. DropTarget.DragObject
     * extends it with the position and the drag view.
     */
    public static class DragState {
        /** The dragged item, usually an ItemInfo. */
        public Object dragInfo;
        /**
         * Set by a target that animates the drag view itself and removes it when its animation
         * ends, so DragController leaves the view in the drag layer.
         */
        public boolean deferDragViewCleanupPostAnimation;
    }
}
