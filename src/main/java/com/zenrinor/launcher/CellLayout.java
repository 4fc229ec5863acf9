package com.zenrinor.launcher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.launcher.drop.CellDropDelegate;

/**
 * One page of the grid (a workspace page or the hotseat row): countX by countY cells holding
 * icons, folders and desk widgets, each at a cell with a span.
 */
public class CellLayout extends ViewGroup {
    private int mCountX;
    private int mCountY;
    private int mCellWidth;
    private int mCellHeight;
    private boolean mIsHotseat;
    private boolean[][] mOccupied;
    private final ShortcutAndWidgetContainer mShortcutsAndWidgets;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mShortcutsAndWidgets = new ShortcutAndWidgetContainer(context);
        addView(mShortcutsAndWidgets);
        setGridSize(4, 4);
        // Offers the cells to accessibility services while a drag runs.
        new CellDropDelegate(this);
    }

    public void setGridSize(int x, int y) {
        mCountX = x;
        mCountY = y;
        mOccupied = new boolean[x][y];
        mShortcutsAndWidgets.setCellDimensions(mCellWidth, mCellHeight, mCountX);
        requestLayout();
    }

    public int getCountX() {
        return mCountX;
    }

    public int getCountY() {
        return mCountY;
    }

    public void setIsHotseat(boolean isHotseat) {
        mIsHotseat = isHotseat;
    }

    public boolean isHotseat() {
        return mIsHotseat;
    }

    public ShortcutAndWidgetContainer getShortcutsAndWidgets() {
        return mShortcutsAndWidgets;
    }

    public boolean isOccupied(int x, int y) {
        if (x < 0 || y < 0 || x >= mCountX || y >= mCountY) {
            return true;
        }
        return mOccupied[x][y];
    }

    /**
     * The item whose area covers the cell, or null.
     */
    public View getChildAt(int cellX, int cellY) {
        return mShortcutsAndWidgets.getChildAt(cellX, cellY);
    }

    /**
     * The item under a point given in window coordinates, or null.
     */
    public View findChildAt(int px, int py) {
        int[] loc = new int[2];
        getLocationInWindow(loc);
        int x = px - loc[0] - getPaddingLeft();
        int y = py - loc[1] - getPaddingTop();
        Rect hit = new Rect();
        for (int i = mShortcutsAndWidgets.getChildCount() - 1; i >= 0; i--) {
            View child = mShortcutsAndWidgets.getChildAt(i);
            child.getHitRect(hit);
            if (hit.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Sets the item's span from its kind: a desk widget takes the span its provider asks for
     * (cut to the grid), a system widget the cells its minimum size needs on this grid, anything
     * else one cell.
     */
    public void calculateSpans(ItemInfo info) {
        if (info instanceof LauncherAppWidgetInfo) {
            AppWidgetProviderInfo provider = AppWidgetManager.getInstance(getContext())
                    .getAppWidgetInfo(((LauncherAppWidgetInfo) info).appWidgetId);
            if (provider != null) {
                info.spanX = cellsFor(provider.minWidth, mCellWidth, mCountX);
                info.spanY = cellsFor(provider.minHeight, mCellHeight, mCountY);
                return;
            }
        }
        if (info instanceof FolderItemInfo) {
            WidgetProvider provider = ((FolderItemInfo) info).createProvider();
            if (provider != null) {
                info.spanX = Math.min(provider.getSpanX(), mCountX);
                info.spanY = Math.min(provider.getSpanY(), mCountY);
                return;
            }
        }
        info.spanX = 1;
        info.spanY = 1;
    }

    /** How many cells of cellSize a length of size needs, from 1 to count. */
    private static int cellsFor(int size, int cellSize, int count) {
        return Math.max(1, Math.min(count, (size + cellSize - 1) / Math.max(1, cellSize)));
    }

    /**
     * Finds the first free area of the span, row by row. Returns false when there is none; when
     * there is one and cellXY is not null, its top-left cell goes into cellXY.
     */
    public boolean findCellForSpan(int[] cellXY, int spanX, int spanY) {
        for (int y = 0; y + spanY <= mCountY; y++) {
            for (int x = 0; x + spanX <= mCountX; x++) {
                if (isAreaFree(x, y, spanX, spanY)) {
                    if (cellXY != null) {
                        cellXY[0] = x;
                        cellXY[1] = y;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isAreaFree(int cellX, int cellY, int spanX, int spanY) {
        if (cellX < 0 || cellY < 0 || cellX + spanX > mCountX || cellY + spanY > mCountY) {
            return false;
        }
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                if (mOccupied[x][y]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Adds an item view at the cell in its LayoutParams. Returns false, adding nothing, when the
     * area lies outside the grid or is taken.
     */
    public boolean addViewToCellLayout(View child, int index, LayoutParams params) {
        if (!isAreaFree(params.cellX, params.cellY, params.cellHSpan, params.cellVSpan)) {
            return false;
        }
        mShortcutsAndWidgets.addView(child, index, params);
        markCells(params, true);
        return true;
    }

    public void removeItemView(View child) {
        if (child.getLayoutParams() instanceof LayoutParams) {
            markCells((LayoutParams) child.getLayoutParams(), false);
        }
        mShortcutsAndWidgets.removeView(child);
    }

    @Override
    public void removeView(View view) {
        if (view.getParent() == mShortcutsAndWidgets) {
            removeItemView(view);
        } else {
            super.removeView(view);
        }
    }

    public void removeAllItems() {
        mShortcutsAndWidgets.removeAllViews();
        mOccupied = new boolean[mCountX][mCountY];
    }

    private void markCells(LayoutParams lp, boolean value) {
        for (int x = lp.cellX; x < lp.cellX + lp.cellHSpan && x < mCountX; x++) {
            for (int y = lp.cellY; y < lp.cellY + lp.cellVSpan && y < mCountY; y++) {
                if (x >= 0 && y >= 0) {
                    mOccupied[x][y] = value;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        mCellWidth = mCountX == 0 ? 0 : innerWidth / mCountX;
        mCellHeight = mCountY == 0 ? 0 : innerHeight / mCountY;
        mShortcutsAndWidgets.setCellDimensions(mCellWidth, mCellHeight, mCountX);
        mShortcutsAndWidgets.measure(
                MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mShortcutsAndWidgets.layout(getPaddingLeft(), getPaddingTop(),
                r - l - getPaddingRight(), b - t - getPaddingBottom());
    }

    /**
     * Where an item sits in the grid: its top-left cell and how many cells it spans.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan;
        public int cellVSpan;

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            cellHSpan = 1;
            cellVSpan = 1;
        }
    }
}
