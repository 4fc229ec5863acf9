/*
 * Lays out item views on a uniform grid of equal cells. The owner first sets the cell size and
 * column count through setCellDimensions. Each child is then measured to exactly its span times
 * the cell size and placed at the corner of its cell, with columns mirrored in right-to-left
 * layouts. getChildAt(x, y) finds the child whose span covers a cell. Only CellLayout.LayoutParams
 * are accepted; other params are wrapped in one.
 */
package com.zenrinor.launcher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the item views of a CellLayout and places each on the cells of its LayoutParams.
 */
public class ShortcutAndWidgetContainer extends ViewGroup {
    /**
     * Cell size in pixels; it stays 0 until setCellDimensions runs, so children measured before
     * that get zero size.
     */
    private int mCellWidth;
    private int mCellHeight;
    /**
     * Number of columns, needed only to mirror positions in right-to-left layouts.
     */
    private int mCountX;

    public ShortcutAndWidgetContainer(Context context) {
        super(context);
    }

    /**
     * This does not request a layout, so new values show at the next measure and layout pass.
     */
    void setCellDimensions(int cellWidth, int cellHeight, int countX) {
        mCellWidth = cellWidth;
        mCellHeight = cellHeight;
        mCountX = countX;
    }

    /**
     * The child covering the cell, or null.
     */
    public View getChildAt(int x, int y) {
        // Linear scan where the first match wins: if spans overlap, the child with the lowest
        // index is returned. The end is exclusive, so cellX 1 with span 2 covers columns 1 and 2
        // but not 3.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            if (lp.cellX <= x && x < lp.cellX + lp.cellHSpan
                    && lp.cellY <= y && y < lp.cellY + lp.cellVSpan) {
                return child;
            }
        }
        return null;
    }

    /**
     * True when cells run from right to left.
     */
    public boolean invertLayoutHorizontally() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            // Exact size from the span, ignoring the child's own wishes: span 2×1 with 100×120
            // cells gives 200×120.
            child.measure(
                    MeasureSpec.makeMeasureSpec(lp.cellHSpan * mCellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.cellVSpan * mCellHeight, MeasureSpec.EXACTLY));
        }
        // Takes whatever size the parent offers, whatever the measure mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean rtl = invertLayoutHorizontally();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            // Mirrors the column so the span ends where it started in left-to-right order: with
            // countX 4, cellX 0 and span 2, it gives 4−0−2 = 2, so columns 2–3.
            int cellX = rtl ? mCountX - lp.cellX - lp.cellHSpan : lp.cellX;
            int left = cellX * mCellWidth;
            int top = lp.cellY * mCellHeight;
            // Positions are relative to this container and have no gaps between cells; l and t are
            // not used.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof CellLayout.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new CellLayout.LayoutParams(p);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // A 1×1 item at cell 0,0.
        return new CellLayout.LayoutParams(0, 0, 1, 1);
    }
}
