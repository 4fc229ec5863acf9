package com.zenrinor.launcher;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * Breaks up a folder: its items are put on the folder's page, the first in the folder's own cell
 * and the rest in the free cells, and the folder goes away.
 */
public class FolderReleaseDropTarget extends DropTargetBar.ButtonDropTarget {

    public FolderReleaseDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Items that find no free cell stay in the folder, which then remains, and the out-of-space
     * message is shown. The workspace is rebound from the saved rows afterwards.
     */
    public static void releaseFolder(ItemInfo item, Launcher launcher) {
        if (!(item instanceof FolderInfo)) {
            return;
        }
        FolderInfo folder = (FolderInfo) item;
        ArrayList<int[]> cells = new ArrayList<>();
        cells.add(new int[]{folder.cellX, folder.cellY});
        CellLayout layout = launcher.getCellLayout(folder.container, folder.screenId);
        if (layout != null) {
            for (int y = 0; y < layout.getCountY(); y++) {
                for (int x = 0; x < layout.getCountX(); x++) {
                    if ((x != folder.cellX || y != folder.cellY) && !layout.isOccupied(x, y)) {
                        cells.add(new int[]{x, y});
                    }
                }
            }
        }

        if (folder.contents.size() > cells.size()) {
            cells.remove(0);
        }
        ArrayList<ShortcutInfo> items = new ArrayList<>();
        for (ShortcutInfo info : folder.contents) {
            items.add(info);
        }
        int placed = Math.min(cells.size(), items.size());
        for (int i = 0; i < placed; i++) {
            ShortcutInfo info = items.get(i);
            info.container = folder.container;
            info.screenId = folder.screenId;
            info.cellX = cells.get(i)[0];
            info.cellY = cells.get(i)[1];
            info.spanX = 1;
            info.spanY = 1;
            folder.contents.remove(info);
            LauncherModel.updateItemInDatabase(launcher, info);
        }
        if (placed < items.size()) {
            launcher.showOutOfSpaceMessage(false);
        } else {
            LauncherModel.deleteItemFromDatabase(launcher, folder);
        }
        LauncherApp.getInstance().reloadLauncher();
    }

    @Override
    protected boolean supportsDrop(ItemInfo info) {
        return info instanceof FolderInfo;
    }

    @Override
    protected void completeDrop(DropTarget.DragObject d) {
        releaseFolder((ItemInfo) d.dragInfo, launcher);
    }
}
