/*
 * Pages an open folder's item views sideways as square grids. bindItems rebuilds the list of
 * GridLayout pages and notifies the adapter, which serves those prebuilt pages. onMeasure sizes
 * the pager exactly from gridNum and cellSize. All pages are kept attached so a search by tag
 * reaches items on any page.
 */
package com.zenrinor.launcher;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import java.util.ArrayList;

/**
 * The content of an open folder: its item views on pages of gridNum x gridNum cells, swiped
 * sideways. Every page is kept, so findViewWithTag finds any item.
 */
public class FolderPagedView extends ViewPager {

    private final ArrayList<GridLayout> pages = new ArrayList<>();
    private int gridNum = 3;
    private int cellSize;

    public FolderPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                GridLayout page = pages.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager destroy and reinstantiate every page after
                // notifyDataSetChanged, which is needed because bindItems replaces the page list
                // wholesale.
                return POSITION_NONE;
            }
        });
    }

    /**
     * Lays out the views in reading order, gridNum x gridNum to a page, each in a square cell of
     * cellSize pixels.
     */
    public void bindItems(ArrayList<View> views, int gridNum, int cellSize) {
        // Clamped so perPage and the column count are never zero; i % 0 would throw.
        this.gridNum = Math.max(1, gridNum);
        this.cellSize = cellSize;
        // Old pages are emptied before being dropped. Each view is also detached from its parent
        // below, since it may sit elsewhere.
        for (GridLayout page : pages) {
            page.removeAllViews();
        }
        pages.clear();
        int perPage = this.gridNum * this.gridNum;
        for (int i = 0; i < views.size(); i++) {
            // A new page starts every perPage items. With gridNum 3, items 0, 9 and 18 each open a
            // page.
            if (i % perPage == 0) {
                GridLayout page = new GridLayout(getContext());
                page.setColumnCount(this.gridNum);
                pages.add(page);
            }
            View view = views.get(i);
            // A view can have only one parent, and addView throws if it already has one.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = cellSize;
            lp.height = cellSize;
            pages.get(pages.size() - 1).addView(view, lp);
        }
        // The limit equals the page count so every page stays attached, and findViewWithTag can
        // reach items off screen.
        setOffscreenPageLimit(Math.max(1, pages.size()));
        getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int columns = gridNum;
        int rows = gridNum;
        // Four items with gridNum 3 give (4 + 2) / 3 = 2 rows. With more pages, or none, the full
        // gridNum rows are used so the height stays the same while swiping.
        if (pages.size() == 1) {
            // A single page is only as tall as its rows.
            rows = (pages.get(0).getChildCount() + gridNum - 1) / gridNum;
        }
        int width = columns * cellSize + getPaddingLeft() + getPaddingRight();
        int height = Math.max(1, rows) * cellSize + getPaddingTop() + getPaddingBottom();
        // Both specs are forced EXACTLY, so the parent's constraints are ignored.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
