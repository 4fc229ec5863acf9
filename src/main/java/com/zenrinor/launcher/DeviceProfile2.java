/*
 * Works out pixel sizes for one orientation of the screen: icon and label sizes, margins, the
 * hotseat bar and the size of one workspace cell. Everything is computed once in the constructor
 * from the shared DeviceProfile, the app's dimension resources and the given screen size in
 * pixels. The fields stay public and writable afterwards, so callers read them directly or through
 * the two getters. The status bar height is looked up from the system resources each time the
 * search bar bounds are asked for.
 */
package com.zenrinor.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.themelauncher.pokemon.R;

/**
 * Sizes of the launcher's parts for one orientation, worked out from the shared DeviceProfile.
 */
public class DeviceProfile2 {
    public final DeviceProfile baseProfile;
    public final boolean isLandscape;
    public final int widthPx;
    public final int heightPx;

    public int iconSizePx;
    public int iconTextSizePx;
    /** Gap between an icon and its label. */
    public int iconDrawablePaddingPx;
    public int allAppsIconSizePx;
    public int cellWidthPx;
    public int cellHeightPx;
    public int hotseatBarHeightPx;
    public int searchBarHeightPx;
    public int pageIndicatorHeightPx;
    public int edgeMarginPx;

    public DeviceProfile2(Context context, DeviceProfile base, Point smallestSize, Point largestSize,
                          int widthPx, int heightPx, boolean isLandscape) {
        this.baseProfile = base;
        this.isLandscape = isLandscape;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();

        iconSizePx = base.iconSizePx;
        allAppsIconSizePx = iconSizePx;
        // iconTextSpace is read as a size in sp and converted to whole pixels with the display
        // metrics, so it follows the user's font scale.
        iconTextSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                base.iconTextSpace, dm);
        iconDrawablePaddingPx = res.getDimensionPixelSize(R.dimen.dynamic_grid_icon_drawable_padding);
        edgeMarginPx = res.getDimensionPixelSize(R.dimen.dynamic_grid_edge_margin);
        searchBarHeightPx = res.getDimensionPixelSize(R.dimen.dynamic_grid_search_bar_height);
        pageIndicatorHeightPx = res.getDimensionPixelSize(R.dimen.dynamic_grid_page_indicator_height);

        // Both counts are raised to at least 1 so the divisions below never divide by zero.
        int columns = Math.max(1, base.columns);
        int rows = Math.max(1, base.rows);
        // Cell width shares the width left after both edge margins; for example 1080 px wide, 16
        // px margins and 4 columns give (1080 - 32) / 4 = 262.
        cellWidthPx = (widthPx - 2 * edgeMarginPx) / columns;
        // The hotseat fits one icon, its label, the gap between them and an edge margin above and
        // below.
        hotseatBarHeightPx = iconSizePx + iconTextSizePx + iconDrawablePaddingPx + 2 * edgeMarginPx;
        int workspaceHeight = heightPx - searchBarHeightPx - pageIndicatorHeightPx - hotseatBarHeightPx;
        // Landscape uses the whole share of the workspace height, while portrait caps it at the
        // base profile's cell height; for example a workspace of 1500 px and 5 rows gives 300, cut
        // to base.cellHeight when that is smaller.
        cellHeightPx = isLandscape ? workspaceHeight / rows : Math.min(base.cellHeight, workspaceHeight / rows);
    }

    public int getIconSizePx() {
        return iconSizePx;
    }

    public int getIconTextSizePx() {
        return iconTextSizePx;
    }

    /**
     * Margins of the search bar inside the window: the edge margin at the sides, the status bar
     * above it, and its height as the bottom.
     */
    public Rect getSearchBarBounds(boolean isLayoutRtl) {
        return new Rect(edgeMarginPx, getStatusBarHeight(), edgeMarginPx, searchBarHeightPx);
    }

    private int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is missing, so the height falls back to 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
