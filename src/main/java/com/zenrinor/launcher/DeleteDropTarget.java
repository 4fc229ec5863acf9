package com.zenrinor.launcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zenrinor.launcher.util.TrajectoryAnimator;

/**
 * Removes a workspace item (shortcut, desk widget or system widget) from the home screen. An item
 * dropped on it, or flung upwards towards it, is deleted.
 */
public class DeleteDropTarget extends DropTargetBar.ButtonDropTarget {

    public DeleteDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shortcuts and widgets can be deleted; apps of the app list and folders cannot. */
    public static boolean supportsDelete(ItemInfo info) {
        return info instanceof ShortcutInfo || info instanceof FolderItemInfo
                || info instanceof LauncherAppWidgetInfo;
    }

    /**
     * Deletes the item's row, and a system widget's id with the system. The caller removes the
     * item's view (view) from its parent when this returns true.
     */
    public static boolean deleteItem(Launcher launcher, ItemInfo item, View view) {
        if (!supportsDelete(item)) {
            return false;
        }
        LauncherModel.deleteItemFromDatabase(launcher, item);
        if (item instanceof LauncherAppWidgetInfo) {
            launcher.getAppWidgetHost().deleteAppWidgetId(((LauncherAppWidgetInfo) item).appWidgetId);
        }
        return true;
    }

    @Override
    protected boolean supportsDrop(ItemInfo info) {
        return supportsDelete(info);
    }

    @Override
    protected void completeDrop(DropTarget.DragObject d) {
        deleteItem(launcher, (ItemInfo) d.dragInfo, null);
    }

    /**
     * Sends the drag view along the fling's path to the top of the screen, fading it out, and
     * deletes the item when it gets there.
     */
    public void onFlingToDelete(final DropTarget.DragObject d, PointF velocity) {
        DragLayer dragLayer = launcher.getDragLayer();
        Rect targetRect = new Rect();
        dragLayer.getDescendantRectRelativeToSelf(this, targetRect);
        TrajectoryAnimator trajectory = new TrajectoryAnimator(d, velocity, targetRect, dragLayer);
        d.deferDragViewCleanupPostAnimation = true;
        dragLayer.animateView(d.dragView, trajectory, trajectory.getTotalDuration(),
                new LinearInterpolator(), new Runnable() {
                    @Override
                    public void run() {
                        completeDrop(d);
                    }
                });
    }
}
