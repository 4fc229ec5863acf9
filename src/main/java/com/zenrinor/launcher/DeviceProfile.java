/*
 * Computes the launcher's grid and icon metrics from the default display and stored preferences.
 * The constructor reads the display's size range, real size and current size, then takes the grid
 * dimensions from LauncherPreference, using 4 columns by 5 rows when none are usable. From these
 * it derives the cell height and width, icon sizes, hotseat values and page spacing. It then
 * builds one landscape and one portrait DeviceProfile2 from this instance. The static fields are
 * shared by all instances, and each construction rewrites cellSizePx.
 */
package com.zenrinor.launcher;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zenrinor.launcher.preference.LauncherPreference;
import com.themelauncher.pokemon.R;

public class DeviceProfile {
    public static float baseSize = 55.199997F;
    public static int defaultColumns = 4;
    public static int defaultRows = 4;

    public static float textSize = 13.200001F;
    public static int minColumns = 2;
    public static int defaultHotseatCount = 5;
    public static String defaultTransition = "cube";
    public static int defaultPageIndex = 0;
    /**
     * Static, so each new profile overwrites the single value every instance sees; it holds the
     * preferred icon size converted to pixels.
     */
    public static int cellSizePx;
    float smallWidth;
    float smallHeight;
    public int rows;
    public int columns;
    int iconCount;
    float cellSpan;
    int pageSpacing;
    int defaultLayoutRes;
    // Hotseat
    public int hotseatSize;
    public int hotseatRows;
    public int cellHeight;
    public int cellWidth;
    int lastRow;
    float iconSizeDp;
    public int iconSizePx;
    float iconTextSpace;
    float iconSizeDpCopy;
    int iconSizeSnap;

    public DeviceProfile2 landscapeProfile;
    public DeviceProfile2 portraitProfile;

    private static float minScale = 3f;
    private static float maxScale = 5f;
    private static float maxPixels = 1e5f;

    /**
     * The annotation only silences lint; the display calls below still need a device at that API
     * level at run time.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    DeviceProfile(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        Point smallestSize = new Point();
        Point largestSize = new Point();
        // The shorter side of the smallest range sizes cellWidth and smallWidth regardless of
        // current rotation.
        display.getCurrentSizeRange(smallestSize, largestSize);
        
        // real size
        Point realSize = new Point();
        // Real size is used only to split the portrait and landscape dimensions passed to the two
        // DeviceProfile2 instances.
        display.getRealSize(realSize);
        
        Point size = new Point();
        display.getSize(size);


        LauncherPreference lp = LauncherPreference
                .getInstance();

        Point n = lp.getGrid();
        // A negative dimension falls back to 4x5, while zero passes through and leaves a divisor
        // of 1 below.
        if (n == null || n.x < 0 || n.y < 0) {
            n = new Point(4, 5);
        }

        // With the current size as the target, height is divided into rows + 1 slices.
        cellHeight = computeCellHeight(size, n, context.getResources());
        // For example, a shortest side of 1080 px with 4 columns gives 1080 / 5 = 216 px.
        cellWidth = Math.min(smallestSize.x, smallestSize.y) / (n.x + 1);
        cellSizePx = ActivityLauncher.dpToPx(lp.getIconSize(), dm);
        smallWidth = ActivityLauncher.dpToPx(Math.min(smallestSize.x,
                smallestSize.y), dm);
        smallHeight = ActivityLauncher.dpToPx(
                Math.min(largestSize.x, largestSize.y), dm);
        rows = n.y;
        columns = n.x;
        iconCount = lp.getDefaultHomeScreen();
        cellSpan = lp.getHotseat(n);

        // Truncates half the hotseat value, then adds 10; a cellSpan of 5 gives 2 + 10 = 12.
        pageSpacing = (int) (cellSpan / 2f) + 10;
        defaultLayoutRes = R.xml.default_workspace_4x4;
        // Hotseat
        hotseatSize = 3;
        hotseatRows = hotseatSize;
        // Index of the bottom row, so 5 rows give 4.
        lastRow = rows - 1;
        iconSizeDp = lp.getIconSize();
        iconSizePx = ActivityLauncher.dpToPx(iconSizeDp, dm);
        iconTextSpace = lp.getTextSize();
        iconSizeDpCopy = iconSizeDp;
        iconSizeSnap = closestDensity(iconSizePx);

        int portraitWidth = Math.min(realSize.x, realSize.y);
        int portraitHeight = Math.max(realSize.x, realSize.y);
        // Created only after every field above is assigned, because this instance is passed in;
        // the landscape profile gets the long side first.
        landscapeProfile = new DeviceProfile2(context, this, smallestSize,
                largestSize, portraitHeight, portraitWidth, true);
        portraitProfile = new DeviceProfile2(context, this, smallestSize,
                largestSize, portraitWidth, portraitHeight, false);
    }

    // Smallest listed density whose 48dp size still covers the given pixel size
    private int closestDensity(int screenPixels) {
        int densities[] = {
                120, 160, 213, 240, 320, 480, 640
        };
        float shortAxis = 48;
        int rv = 640;
        // Scanning from the highest density down, each covering entry overwrites rv, so the last
        // overwrite is the smallest. For 100 px, 320 gives 96 and fails, while 213 gives about 64
        // and fails, leaving 480 (144). If nothing covers, the result is 640.
        for (int i = densities.length - 1; i >= 0; i--) {
            float length = shortAxis * densities[i] / DisplayMetrics.DENSITY_DEFAULT;
            if (length >= screenPixels)
                rv = densities[i];
        }
        return rv;
    }

    private int availableHeight(Point size, Resources r) {
        int HeightGap = r.getDimensionPixelSize(R.dimen.dynamic_grid_search_bar_height);
        int bottomHeight = r
                .getDimensionPixelSize(R.dimen.dynamic_grid_page_indicator_height);
        int HeightUsage = HeightGap + bottomHeight;
        return size.y - HeightUsage;
    }

    private int computeCellHeight(Point targetSize, Point inv,
            Resources r) {
        int fllow = r
                .getDimensionPixelSize(R.dimen.dynamic_grid_page_indicator_height);
        // The indicator height subtracted in availableHeight is added back, so only the search bar
        // is removed: 1920 - 100 = 1820, and 1820 / 6 = 303 for 5 rows.
        int height = (availableHeight(targetSize, r) + fllow);
        return height / (inv.y + 1);
    }
}
