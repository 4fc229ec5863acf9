package com.zenrinor.launcher;

import java.util.ArrayList;

/**
 * A folder on the workspace or hotseat and the shortcuts in it.
 */
public class FolderInfo extends ItemInfo {
    public ArrayList<ShortcutInfo> contents = new ArrayList<ShortcutInfo>();

    public FolderInfo() {
        itemType = ITEM_TYPE_FOLDER;
    }

    public void add(ShortcutInfo item) {
        contents.add(item);
    }
}
