/*
 * Decides where a dragged item may land in a CellLayout grid and builds text describing that
 * target and the drop's outcome. Each method takes a linear cell index, x + countX * y, and splits
 * it back into column and row with the column count. All three read the current drag through the
 * inherited mDragObject and classify the cell's occupant by its view tag.
 */
package com.zenrinor.launcher.drop;

import android.text.TextUtils;
import android.view.View;

import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.CellLayout;
import com.zenrinor.launcher.FolderInfo;
import com.zenrinor.launcher.ItemInfo;
import com.zenrinor.launcher.ShortcutInfo;
import com.themelauncher.pokemon.R;

public class CellDropDelegate extends CellLayoutDelegate {

    public CellDropDelegate(CellLayout cellLayout) {
        super(cellLayout);
    }

    @Override
    protected int resolveDropCell(int spot) {
        int countX = mCellLayout.getCountX();
        int countY = mCellLayout.getCountY();
        int cellX = spot % countX;
        int cellY = spot / countX;

        final DragObject.DragInfo dragInfo = mDragObject.getDragInfo();
        if (dragInfo.type == DragObject.ItemType.WIDGET && mCellLayout.isHotseat()) {
            spot = -1;
        } else if (dragInfo.type == DragObject.ItemType.WIDGET) {
            int spanX = dragInfo.item.spanX;
            int spanY = dragInfo.item.spanY;
            boolean breakOuter = false;
            // Find nearest empty grid cell to place widget
            for (int gridX = 0; gridX < spanX; gridX++) {
                for (int gridY = 0; gridY < spanY; gridY++) {
                    // Each candidate moves the widget's top-left up and left, keeping the hovered
                    // cell inside its span. Example: countX 4, spot 6 is column 2 row 1; a 2x2
                    // widget tries top-left (2,1), (2,0), (1,1), (1,0), giving spot 6, 2, 5 or 1
                    // for the first whose cells are all in bounds and free.
                    int grectLeft = cellX - gridX;
                    int grectTop = cellY - gridY;

                    if (grectLeft < 0 || grectTop < 0) {
                        continue;
                    }

                    breakOuter = true;
                    // The x loop also tests breakOuter because the inner break only leaves the y
                    // loop; a cell past the grid edge counts as blocked.
                    for (int x = grectLeft; x < grectLeft + spanX && breakOuter; x++) {
                        for (int y = grectTop; y < grectTop + spanY; y++) {
                            if (x >= countX || y >= countY ||
                                    mCellLayout.isOccupied(x, y)) {
                                breakOuter = false;
                                break;
                            }
                        }
                    }
                    if (breakOuter) {
                        spot = grectLeft + countX * grectTop;
                        break;
                    }
                }
                if (breakOuter) break;
            }
            if (!breakOuter) spot = -1;
        } else {
            View view = mCellLayout.getChildAt(cellX, cellY);
            // The dragged item's own view counts as empty, so its original cell is accepted.
            if (view == null || view == dragInfo.dragView) {
                return spot;
            } else if (dragInfo.type == DragObject.ItemType.FOLDER) {
                spot = -1;
            } else {
                ItemInfo item = (ItemInfo) view.getTag();
                if (item instanceof AppInfo || item instanceof FolderInfo || item instanceof ShortcutInfo) {
                    return spot;
                } else {
                    spot = -1;
                }
            }
        }

        return spot;
    }

    @Override
    protected String describeDropTarget(int spot) {
        int cellX = spot % mCellLayout.getCountX();
        int cellY = spot / mCellLayout.getCountX();

        final DragObject.DragInfo dragInfo = mDragObject.getDragInfo();
        final String error = "";
        final View view = mCellLayout.getChildAt(cellX, cellY);
        if (view == null || view == dragInfo.dragView) {
            // No other item occupies the cell, so the empty cell is the drop target
            if (mCellLayout.isHotseat()) {
                return mContext.getString(R.string.move_to_hotseat_position, spot + 1);
            } else {
                return mContext.getString(R.string.move_to_empty_cell, cellY + 1, cellX + 1);
            }
        } else {
            ItemInfo targetInfo = (ItemInfo) view.getTag();
            if (targetInfo instanceof ShortcutInfo) {
                return mContext.getString(R.string.create_folder_with, targetInfo.title);
            } else if (targetInfo instanceof FolderInfo) {
                // An untitled folder is described by its content item with the smallest rank,
                // keeping the earlier one on ties; an empty folder falls back to its title.
                if (TextUtils.isEmpty(targetInfo.title)) {
                    FolderInfo folderInfo = (FolderInfo) targetInfo;
                    ShortcutInfo theLastItem = null;
                    for (ShortcutInfo item : folderInfo.contents) {
                        theLastItem = theLastItem == null ? item : theLastItem;
                        theLastItem = theLastItem.rank <= item.rank ? theLastItem : item;
                    }
                    if (theLastItem != null) {
                        return mContext.getString(R.string.add_to_folder_with_app, theLastItem.title);
                    }
                }
                return mContext.getString(R.string.add_to_folder, targetInfo.title);
            } else {
                // Any occupant that is not a shortcut or folder, AppInfo included, yields the
                // empty string.
                return error;
            }
        }
    }

    @Override
    protected String describeDropResult(int insertAtFirst) {
        int cellX = insertAtFirst % mCellLayout.getCountX();
        int cellY = insertAtFirst / mCellLayout.getCountX();

        final DragObject.DragInfo dragInfo = mDragObject.getDragInfo();
        String msg = "";
        final View view = mCellLayout.getChildAt(cellX, cellY);
        if (view == null || view == dragInfo.dragView) {
            msg = mContext.getString(R.string.item_moved);
        } else {
            ItemInfo targetInfo = (ItemInfo) view.getTag();
            if (targetInfo instanceof AppInfo || targetInfo instanceof ShortcutInfo) {
                msg = mContext.getString(R.string.folder_created);
            } else if (targetInfo instanceof FolderInfo) {
                msg = mContext.getString(R.string.added_to_folder);
            }
        }

        return msg;
    }

}
