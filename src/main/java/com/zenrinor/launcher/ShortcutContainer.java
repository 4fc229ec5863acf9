package com.zenrinor.launcher;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Hosts a built-in desk widget on a page: child 0 is the widget's inflated layout, the tag its
 * FolderItemInfo.
 */
public class ShortcutContainer extends FrameLayout {

    public ShortcutContainer(Context context) {
        super(context);
    }

    public FolderItemInfo getWidgetInfo() {
        return (FolderItemInfo) getTag();
    }
}
