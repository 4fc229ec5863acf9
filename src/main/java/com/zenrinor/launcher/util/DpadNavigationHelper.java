/*
 * Maps D-pad, home/end and page keys to focus targets on a launcher cell grid. The build methods
 * turn one or two CellLayouts into a matrix indexed [x][y] that holds child indices, with -1 for
 * empty cells. getDpadTarget then finds the focused index in that matrix and searches along rows
 * or columns for the nearest occupied cell. A result of -1 means no target, and other negative
 * results are page-level codes for the caller to act on; findViewAtEdge picks a view in the first
 * or last column of a page.
 */
package com.zenrinor.launcher.util;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.launcher.CellLayout;
import com.zenrinor.launcher.ShortcutAndWidgetContainer;

import java.util.Arrays;

public class DpadNavigationHelper {

    /**
     * Returns the index of the item to move to for the given key. Negative values other
     * than -1 are page-level targets (home, end, neighbouring pages).
     */
    public static int getDpadTarget(int key, int width, int height, int[][] matrix,
                                    int index, int pageIndex, int pageCount, boolean wrapToPages) {
        // Up, down, home, end and page keys never fall back to other pages here; unlisted keys,
        // including the delete keys that isNavigationKey accepts, yield -1.
        int target;
        switch (key) {
            case KeyEvent.KEYCODE_DPAD_LEFT : {
                target = findTargetAlongRows(index, width, height, matrix, -1);
                //nothing found on this page, fall back to a neighbouring page
                if (wrapToPages && target == -1 && pageIndex > 0) {
                    // On any page after the first, left yields -2; only on the first page of
                    // several does it yield -10, and with a single page it stays -1.
                    target = -2;
                } else if (wrapToPages && target == -1 && pageIndex < pageCount - 1) {
                    target = -10;
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT : {
                target = findTargetAlongRows(index, width, height, matrix, +1);
                //nothing found on this page, fall back to a neighbouring page
                if (wrapToPages && target == -1 && pageIndex < pageCount - 1) {
                    // Right mirrors left: -9 whenever a later page exists, otherwise -5 on the
                    // last page of several.
                    target = -9;
                } else if (wrapToPages && target == -1 && pageIndex > 0) {
                    target = -5;
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_UP : {
                target = findTargetAlongColumns(index, width, height, matrix, -1);
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN : {
                target = findTargetAlongColumns(index, width, height, matrix, +1);
                break;
            }
            case KeyEvent.KEYCODE_MOVE_HOME : {
                target = getHomeTarget();
                break;
            }
            case KeyEvent.KEYCODE_MOVE_END : {
                target = getEndTarget();
                break;
            }
            // On page 0, page-up collapses to the home code -6 instead of -3.
            case KeyEvent.KEYCODE_PAGE_UP : {
                target = getPageUpTarget(pageIndex);
                break;
            }
            // Example: pageIndex 2 of pageCount 3 fails 2 < 3 - 1, so the end code -7 is returned
            // instead of -8.
            case KeyEvent.KEYCODE_PAGE_DOWN : {
                target = getPageDownTarget(pageIndex, pageCount);
                break;
            }
            default : {
                target = -1;
                break;
            }
        }
        return target;
    }

    /**
     * Picks a view in an edge column of a page: column 0 when targetID is -9 in a left-to-right
     * layout, or is anything else in a right-to-left one, otherwise the last column. The origin
     * view must carry CellLayout.LayoutParams and the container's parent must be a CellLayout, or
     * the casts throw; null is returned when no child is found.
     */
    public static View findViewAtEdge(ShortcutAndWidgetContainer layout, View originView, int targetID) {
        View view = null;

        final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) originView.getLayoutParams();
        final boolean isRtl = layout.invertLayoutHorizontally();
        final int x = (targetID == -9 ^ isRtl) ? 0 : ((CellLayout) layout.getParent()).getCountX() - 1;
        final int startY = lp.cellY;
        // Scans columns from x down to 0 and, in each, rows from the origin's cellY up to 0, so
        // from column 3 and row 2 it tries (3,2), (3,1), (3,0), then (2,2); the first child found
        // ends both loops.
        outerloop:
            for(int i=x; i>=0; i--) {
                for(int j=startY; j>=0; j--) {
                    View v = layout.getChildAt(i, j);
                    if(v != null) {
                        view = v;
                        break outerloop;
                    }
                }
            }

        return view;
    }

    public static boolean isNavigationKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_MOVE_HOME
                || keyCode == KeyEvent.KEYCODE_MOVE_END
                || keyCode == KeyEvent.KEYCODE_PAGE_UP
                || keyCode == KeyEvent.KEYCODE_PAGE_DOWN
                || keyCode == KeyEvent.KEYCODE_DEL
                || keyCode == KeyEvent.KEYCODE_FORWARD_DEL;
    }

    private static boolean isInBounds(int x, int y, int width, int height) {
        return x >= 0 && x < width && y >= 0 && y < height;
    }

    /**
     * Every cell starts as -1, the value getMatrixTarget treats as empty, so only cells later
     * given a child index can become targets.
     */
    private static int[][] newOccupancyMatrix(int width, int height) {
        int[][] matrix = new int[width][height];
        for (int i = 0; i < width; i++) {
            Arrays.fill(matrix[i], -1);
        }

        return matrix;
    }

    /**
     * Only each child's origin cell is filled, so a widget spanning several cells occupies one
     * entry, and a later child with the same origin cell overwrites the earlier index.
     */
    public static int[][] buildGrid(CellLayout layout) {
        ShortcutAndWidgetContainer shortcutsAndWidgets = layout.getShortcutsAndWidgets();
        int width = layout.getCountX();
        int height = layout.getCountY();
        boolean isRtl = shortcutsAndWidgets.invertLayoutHorizontally();

        int[][] matrix = newOccupancyMatrix(width, height);

        for (int i=0; i<shortcutsAndWidgets.getChildCount(); i++) {
            // Right-to-left layouts mirror x so matrix columns follow on-screen order: with 4
            // columns, cellX 0 lands in column 3.
            final int theX = isRtl ? width - (((CellLayout.LayoutParams)shortcutsAndWidgets.getChildAt(i).getLayoutParams()).cellX)-1 : ((CellLayout.LayoutParams)shortcutsAndWidgets.getChildAt(i).getLayoutParams()).cellX;
            final int theY = ((CellLayout.LayoutParams)shortcutsAndWidgets.getChildAt(i).getLayoutParams()).cellY;
            matrix[theX][theY] = i;
        }

        return matrix;
    }

    /**
     * Builds a matrix one column wider than the layout and writes 100 into a target cell. A
     * negative targetID shifts every child right by -targetID and puts the 100 in column 0 at
     * targetY; otherwise children keep their cells and the 100 goes in column targetID. Example:
     * targetID -1 on a 4-column layout gives width 5 and moves a child at cellX 0 to column 1. No
     * right-to-left mirroring is applied.
     */
    public static int[][] buildGridWithTarget(CellLayout layout, int targetID, int targetY) {
        ViewGroup shortcutsAndWidgets = layout.getShortcutsAndWidgets();
        int width = layout.getCountX() + 1;
        int height = layout.getCountY();

        int[][] matrix = newOccupancyMatrix(width, height);

        for (int i=0; i<shortcutsAndWidgets.getChildCount(); i++) {
            final int theX = ((CellLayout.LayoutParams)shortcutsAndWidgets.getChildAt(i).getLayoutParams()).cellX;
            final int theY = ((CellLayout.LayoutParams)shortcutsAndWidgets.getChildAt(i).getLayoutParams()).cellY;
            if(targetID < 0) {
                matrix[theX-targetID][theY] = i;
            } else {
                matrix[theX][theY] = i;
            }
        }

        if(targetID < 0) {
            matrix[0][targetY] = 100;
        } else {
            matrix[targetID][targetY] = 100;
        }

        return matrix;
    }

    /**
     * With reverseY the second layout sits below the first (first layout's width, summed heights),
     * otherwise beside it (summed widths, first layout's height). Second-layout children are
     * packed into the single row or column just past the first layout, and their indices are
     * offset by the first layout's child count, so a value n at or above that count stands for
     * second-layout child n minus the count.
     */
    public static int[][] buildCombinedGrid(CellLayout firstLayout, CellLayout secondLayout, boolean reverseY, int splitLine, boolean targetOnLeft) {
        ViewGroup firstShortcutsAndWidgets = firstLayout.getShortcutsAndWidgets();
        ViewGroup secondShortcutsAndWidgets = secondLayout.getShortcutsAndWidgets();

        int width = 0;
        int height = 0;
        if(reverseY) {
            width = firstLayout.getCountX();
            height = firstLayout.getCountY() + secondLayout.getCountY();
        } else {
            width = firstLayout.getCountX() + secondLayout.getCountX();
            height = firstLayout.getCountY();
        }

        int[][] matrix = newOccupancyMatrix(width, height);

        //First layout icons
        for (int i=0; i<firstShortcutsAndWidgets.getChildCount(); i++) {
            final int theX = ((CellLayout.LayoutParams)firstShortcutsAndWidgets.getChildAt(i).getLayoutParams()).cellX;
            final int theY = ((CellLayout.LayoutParams)firstShortcutsAndWidgets.getChildAt(i).getLayoutParams()).cellY;
            matrix[theX][theY] = i;
        }
        //Second layout icons
        for (int i=secondShortcutsAndWidgets.getChildCount()-1; i>=(targetOnLeft ? 0 : 1); i--) {
            // Children of the second layout are walked from last to first, and child 0 is skipped
            // when targetOnLeft is false.
            if(reverseY) {
                final int theX = ((CellLayout.LayoutParams)secondShortcutsAndWidgets.getChildAt(i).getLayoutParams()).cellX;
                // Positions past splitLine move back one slot, and with targetOnLeft the split
                // position itself moves too. Example with splitLine 2: cellX 2 stays in slot 2
                // when targetOnLeft is false but goes to slot 1 when it is true.
                final int offset = ((targetOnLeft && theX >= splitLine) ||
                        (!targetOnLeft && theX > splitLine)) ? -1 : 0;
                matrix[theX+offset][firstLayout.getCountY()] = firstShortcutsAndWidgets.getChildCount() + i;
            } else {
                final int theY = ((CellLayout.LayoutParams)secondShortcutsAndWidgets.getChildAt(i).getLayoutParams()).cellY;
                final int offset = ((targetOnLeft && theY >= splitLine) ||
                        (!targetOnLeft && theY > splitLine)) ? -1 : 0;
                matrix[firstLayout.getCountX()][theY+offset] = firstShortcutsAndWidgets.getChildCount() + i;
            }
        }

        return matrix;
    }

    /**
     * Returns the item index stored at the given cell, or -1 if the cell is out of bounds or empty.
     */
    private static int getMatrixTarget(int x, int y, int width, int height, int[][] matrix) {
        if (isInBounds(x, y, width, height) && matrix[x][y] != -1) {
            return matrix[x][y];
        }
        return -1;
    }

    private static int getHomeTarget() {
        return -6;
    }

    private static int getEndTarget() {
        return -7;
    }

    private static int getPageUpTarget(int x) {
        return (x > 0) ? -3 : getHomeTarget();
    }

    private static int getPageDownTarget(int x, int width) {
        return (x < width - 1) ? -8 : getEndTarget();
    }

    /**
     * Locates startIndex by scanning the whole matrix, where the last match in x-then-y order wins
     * and no match leaves startX and startY at -1. It then looks straight along column startX
     * before widening the search; direction is -1 for up and +1 for down.
     */
    private static int findTargetAlongColumns(int startIndex, int width, int height, int[][] matrix, int direction) {
        int startX = -1;
        int startY = -1;

        if (matrix == null) {
            throw new IllegalStateException("Dpad navigation requires a matrix.");
        }

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (matrix[x][y] == startIndex) {
                    startX = x;
                    startY = y;
                }
            }
        }

        final int target = -1;

        for (int y = startY + direction; y >= 0 && y < height; y += direction) {
            final int newTarget = getMatrixTarget(startX, y, width, height, matrix);
            if (newTarget != -1) {
                return newTarget;
            }
        }

        // At distance i the widening pass checks columns startX + i*direction and startX -
        // i*direction, starting i rows further along and trying both columns on each row. Example:
        // from (2,1) moving down it tries (3,2), (1,2), (3,3), (1,3), and so on, then at i = 2
        // starts at row 3 in columns 4 and 0.
        for (int i = 1; i < width; i++) {
            final int forwardRow = startX + i * direction;
            final int backwardRow = startX - i * direction;
            for (int y = startY + i * direction; y >= 0 && y < height; y += direction) {
                int newTarget = getMatrixTarget(forwardRow, y, width, height, matrix);
                if (newTarget != -1) {
                    return newTarget;
                }
                newTarget = getMatrixTarget(backwardRow, y, width, height, matrix);
                if (newTarget != -1) {
                    return newTarget;
                }
            }
        }

        return target;
    }

    /**
     * Runs the same search as findTargetAlongColumns with the axes swapped: a straight scan along
     * row startY, then a widening scan of rows startY ± i that starts i columns further along.
     * Here forwardX and backwardX hold row numbers.
     */
    private static int findTargetAlongRows(int startIndex, int width, int height, int[][] matrix, int direction) {
        int startX = -1;
        int startY = -1;

        if (matrix == null) {
            throw new IllegalStateException("Dpad navigation requires a matrix.");
        }

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (matrix[x][y] == startIndex) {
                    startX = x;
                    startY = y;
                }
            }
        }

        int target = -1;

        for (int x = startX + direction; x >= 0 && x < width; x += direction) {
            target = getMatrixTarget(x, startY, width, height, matrix);
            if (target != -1) {
                return target;
            }
        }

        for (int i = 1; i < height; i++) {
            final int forwardX = startY + i * direction;
            final int backwardX = startY - i * direction;
            for (int x = startX + i * direction; x >= 0 && x < width; x += direction) {
                target = getMatrixTarget(x, forwardX, width, height, matrix);
                if (target != -1) {
                    return target;
                }
                target = getMatrixTarget(x, backwardX, width, height, matrix);
                if (target != -1) {
                    return target;
                }
            }
        }


        return target;
    }
}
