package com.zenrinor.launcher.drop;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.widget.ExploreByTouchHelper;
import android.view.View;

import com.zenrinor.launcher.CellLayout;
import com.zenrinor.launcher.DragController;
import com.zenrinor.launcher.DragLayer;
import com.zenrinor.launcher.ItemInfo;
import com.zenrinor.launcher.Launcher;

import java.util.List;

/**
 * Lets an accessibility service place a dragged item on a CellLayout: while a drag runs, every cell
 * the item may land on is offered as a virtual view described by describeDropTarget, and clicking
 * one drops the item there and announces describeDropResult. Spots are row-major cell indexes.
 */
public abstract class CellLayoutDelegate extends ExploreByTouchHelper implements DragController.DragListener,
        View.OnAttachStateChangeListener {

    protected final CellLayout mCellLayout;
    protected final Context mContext;
    protected DragObject mDragObject;
    private final Rect mTmpRect = new Rect();

    public CellLayoutDelegate(CellLayout cellLayout) {
        super(cellLayout);
        mCellLayout = cellLayout;
        mContext = cellLayout.getContext();
        cellLayout.addOnAttachStateChangeListener(this);
        if (ViewCompat.isAttachedToWindow(cellLayout)) {
            onViewAttachedToWindow(cellLayout);
        }
    }

    /** The spot the item lands on when dropped at spot, or -1 when it cannot go there. */
    protected abstract int resolveDropCell(int spot);

    protected abstract String describeDropTarget(int spot);

    protected abstract String describeDropResult(int spot);

    /** The launcher's drag controller, or null for a grid shown outside the launcher. */
    private DragController getDragController() {
        return mContext instanceof Launcher ? ((Launcher) mContext).getDragController() : null;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        if (getDragController() != null) {
            getDragController().addDragListener(this);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        if (getDragController() != null) {
            getDragController().removeDragListener(this);
        }
    }

    @Override
    public void onDragStart(com.zenrinor.launcher.DragObject source, Object dragInfo, int dragAction) {
        if (dragInfo instanceof ItemInfo) {
            View dragView = ((Launcher) mContext).getWorkspace().getDragView();
            mDragObject = new DragObject(new DragObject.DragInfo((ItemInfo) dragInfo, dragView));
            ViewCompat.setAccessibilityDelegate(mCellLayout, this);
            invalidateRoot();
        }
    }

    @Override
    public void onDragEnd() {
        if (mDragObject != null) {
            mDragObject = null;
            ViewCompat.setAccessibilityDelegate(mCellLayout, null);
        }
    }

    private int getCellWidth() {
        return (mCellLayout.getWidth() - mCellLayout.getPaddingLeft() - mCellLayout.getPaddingRight())
                / mCellLayout.getCountX();
    }

    private int getCellHeight() {
        return (mCellLayout.getHeight() - mCellLayout.getPaddingTop() - mCellLayout.getPaddingBottom())
                / mCellLayout.getCountY();
    }

    private void getCellRect(int spot, Rect out) {
        int cellX = spot % mCellLayout.getCountX();
        int cellY = spot / mCellLayout.getCountX();
        int left = mCellLayout.getPaddingLeft() + cellX * getCellWidth();
        int top = mCellLayout.getPaddingTop() + cellY * getCellHeight();
        out.set(left, top, left + getCellWidth(), top + getCellHeight());
    }

    @Override
    protected int getVirtualViewAt(float x, float y) {
        if (mDragObject == null || getCellWidth() <= 0 || getCellHeight() <= 0) {
            return INVALID_ID;
        }
        int cellX = (int) (x - mCellLayout.getPaddingLeft()) / getCellWidth();
        int cellY = (int) (y - mCellLayout.getPaddingTop()) / getCellHeight();
        if (cellX < 0 || cellY < 0 || cellX >= mCellLayout.getCountX() || cellY >= mCellLayout.getCountY()) {
            return INVALID_ID;
        }
        int spot = resolveDropCell(cellX + mCellLayout.getCountX() * cellY);
        return spot < 0 ? INVALID_ID : spot;
    }

    @Override
    protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {
        if (mDragObject == null) {
            return;
        }
        int count = mCellLayout.getCountX() * mCellLayout.getCountY();
        for (int spot = 0; spot < count; spot++) {
            if (resolveDropCell(spot) == spot) {
                virtualViewIds.add(spot);
            }
        }
    }

    @Override
    protected void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
        getCellRect(virtualViewId, mTmpRect);
        node.setContentDescription(mDragObject == null ? "" : describeDropTarget(virtualViewId));
        node.setBoundsInParent(mTmpRect);
        node.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
        node.setClickable(true);
        node.setFocusable(true);
    }

    /** A click drops the item in the middle of the cell. */
    @Override
    protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
        if (action != AccessibilityNodeInfoCompat.ACTION_CLICK || mDragObject == null) {
            return false;
        }
        String result = describeDropResult(virtualViewId);
        getCellRect(virtualViewId, mTmpRect);
        DragLayer dragLayer = ((Launcher) mContext).getDragLayer();
        Rect layoutRect = new Rect();
        dragLayer.getDescendantRectRelativeToSelf(mCellLayout, layoutRect);
        getDragController().dropAt(layoutRect.left + mTmpRect.centerX(), layoutRect.top + mTmpRect.centerY());
        mCellLayout.announceForAccessibility(result);
        return true;
    }
}
