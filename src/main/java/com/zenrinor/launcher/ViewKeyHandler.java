package com.zenrinor.launcher;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.launcher.util.DpadNavigationHelper;

/**
 * Moves the focus between the icons of the workspace and the hotseat with the D-pad, Home, End,
 * Page Up and Page Down keys, turning workspace pages where the keys lead off the page.
 */
final class ViewKeyHandler {

    // Page-level targets of DpadNavigationHelper.getDpadTarget.
    private static final int PREVIOUS_PAGE_RIGHT_COLUMN = -2;
    private static final int PREVIOUS_PAGE_FIRST_ITEM = -3;
    private static final int PREVIOUS_PAGE_LEFT_COLUMN = -5;
    private static final int CURRENT_PAGE_FIRST_ITEM = -6;
    private static final int CURRENT_PAGE_LAST_ITEM = -7;
    private static final int NEXT_PAGE_FIRST_ITEM = -8;
    private static final int NEXT_PAGE_LEFT_COLUMN = -9;
    private static final int NEXT_PAGE_RIGHT_COLUMN = -10;

    private ViewKeyHandler() {
    }

    /**
     * Returns true when the key was used: both the down and the up of a key that moved the focus
     * are consumed.
     */
    static boolean handleKeyEvent(View v, int keyCode, KeyEvent event) {
        if (!DpadNavigationHelper.isNavigationKey(keyCode)
                || !(v.getParent() instanceof ShortcutAndWidgetContainer)) {
            return false;
        }
        ShortcutAndWidgetContainer parent = (ShortcutAndWidgetContainer) v.getParent();
        CellLayout layout = (CellLayout) parent.getParent();
        ViewGroup pages = (ViewGroup) layout.getParent();
        // Only the workspace has pages; the hotseat is a single grid.
        boolean paged = pages instanceof Workspace;
        int pageIndex = paged ? pages.indexOfChild(layout) : 0;
        int pageCount = paged ? pages.getChildCount() : 1;
        int[][] matrix = DpadNavigationHelper.buildGrid(layout);
        int target = DpadNavigationHelper.getDpadTarget(keyCode, layout.getCountX(), layout.getCountY(),
                matrix, parent.indexOfChild(v), pageIndex, pageCount, paged);
        if (target == -1) {
            return false;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }

        View newFocus = null;
        int newPage = pageIndex;
        switch (target) {
            case CURRENT_PAGE_FIRST_ITEM:
                newFocus = parent.getChildAt(0);
                break;
            case CURRENT_PAGE_LAST_ITEM:
                newFocus = parent.getChildAt(parent.getChildCount() - 1);
                break;
            case PREVIOUS_PAGE_FIRST_ITEM:
            case NEXT_PAGE_FIRST_ITEM:
                newPage = pageIndex + (target == PREVIOUS_PAGE_FIRST_ITEM ? -1 : 1);
                newFocus = ((CellLayout) pages.getChildAt(newPage)).getShortcutsAndWidgets().getChildAt(0);
                break;
            case PREVIOUS_PAGE_RIGHT_COLUMN:
            case PREVIOUS_PAGE_LEFT_COLUMN:
            case NEXT_PAGE_LEFT_COLUMN:
            case NEXT_PAGE_RIGHT_COLUMN:
                newPage = pageIndex + (target == PREVIOUS_PAGE_RIGHT_COLUMN || target == PREVIOUS_PAGE_LEFT_COLUMN ? -1 : 1);
                newFocus = DpadNavigationHelper.findViewAtEdge(
                        ((CellLayout) pages.getChildAt(newPage)).getShortcutsAndWidgets(), v, target);
                break;
            default:
                newFocus = parent.getChildAt(target);
                break;
        }
        if (newPage != pageIndex) {
            ((Workspace) pages).snapToPage(newPage);
        }
        if (newFocus != null) {
            newFocus.requestFocus();
        }
        return true;
    }
}
