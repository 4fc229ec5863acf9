package com.zenrinor.launcher.drop;

import android.view.View;

import com.zenrinor.launcher.FolderInfo;
import com.zenrinor.launcher.FolderItemInfo;
import com.zenrinor.launcher.ItemInfo;

/**
 * The item that an accessibility drop delegate places: what kind it is, its info and the view it
 * was dragged from.
 */
public class DragObject {

    public enum ItemType {
        ICON, FOLDER, WIDGET
    }

    public static class DragInfo {
        public final ItemType type;
        public final ItemInfo item;
        public final View dragView;

        public DragInfo(ItemInfo item, View dragView) {
            this.item = item;
            this.dragView = dragView;
            if (item instanceof FolderInfo) {
                type = ItemType.FOLDER;
            } else if (item instanceof FolderItemInfo || item.itemType == ItemInfo.ITEM_TYPE_APPWIDGET || item.itemType == ItemInfo.ITEM_TYPE_CUSTOM_WIDGET) {
                type = ItemType.WIDGET;
            } else {
                type = ItemType.ICON;
            }
        }
    }

    private final DragInfo dragInfo;

    public DragObject(DragInfo dragInfo) {
        this.dragInfo = dragInfo;
    }

    public DragInfo getDragInfo() {
        return dragInfo;
    }
}
