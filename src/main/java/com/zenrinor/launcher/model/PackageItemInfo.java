/*
 * Item record for a package, carrying its name, icon, description and a selection flag on top of
 * the inherited item fields.
 */
package com.zenrinor.launcher.model;

import android.graphics.Bitmap;

import com.zenrinor.launcher.ItemInfo;

import java.util.Arrays;

public class PackageItemInfo extends ItemInfo {
    /**
     * Name of this package.
     */
    public String packageName;
    public Bitmap icon;
    public boolean selected;
    int count = 0;
    public String description;

    /**
     * Package-private, so only classes in this package create instances; the name is set here and
     * the other fields keep their defaults.
     */
    PackageItemInfo(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Formats the inherited title, id, type, container, screen, cell, span, drop position and user
     * fields.
     */
    @Override
    public String toString() {
        return "PackageItemInfo(title=" + this.title
                + " id=" + this.id
                + " type=" + this.itemType
                + " container=" + this.container
                + " screen=" + this.screenId
                + " cellX=" + this.cellX
                + " cellY=" + this.cellY
                + " spanX=" + this.spanX
                + " spanY=" + this.spanY
                + " dropPos=" + Arrays.toString(this.dropPos)
                + " user=" + this.user
                + ")";
    }
}
