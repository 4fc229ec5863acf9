package com.zenrinor.launcher;

/**
 * A built-in desk widget: its size on the grid, its layout and how it is shown in a picker. A
 * placed widget keeps the implementing class name (FolderItemInfo.getWidgetClassName()).
 */
public interface WidgetProvider {
    int getSpanX();

    int getSpanY();

    int getMinSpanX();

    int getMinSpanY();

    int getPreviewImage();

    int getWidgetLayout();

    int getIcon();

    String getLabel();

    int getResizeMode();
}
