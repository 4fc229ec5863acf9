package com.zenrinor.launcher;

import android.view.View;

/**
 * A view that items can be dragged out of (the workspace, an open folder, the hidden-apps panel).
 * DragController asks it before a drag starts and tells it how the drag ended.
 */
public interface DragObject {

    /**
     * Called when the drag has been dropped. target is the view that took the drop (null when
     * nothing did); success is false when the drop was refused or cancelled, or when the target
     * keeps the item where it was (info, uninstall, hide).
     */
    void onDropCompleted(View target, DragObject2.DragState d, boolean isFlingToDelete, boolean success);

    /** Whether an item dragged out of this source may be dropped back onto it. */
    boolean acceptsDrop();

    /** When false every drop from this source is treated as cancelled. */
    boolean isDropEnabled();

    /** When false DragController does not start a drag from this source. */
    boolean isDragEnabled();

    /** Size of this source's icons relative to the workspace icon size (1 for the workspace). */
    float getIntrinsicIconScaleFactor();

    /** Called last, once the drag is over and the drag view has been handled. */
    void onDragEnd();
}
