/*
 * Holds one share target's label and icon for display, plus the package and activity names that
 * identify it. The constructor is package-private, so items are created only within this package,
 * and no setters exist to change them afterwards.
 */
package com.zenrinor.launcher.share;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class ShareItem implements Serializable{

    private CharSequence label;
    private Drawable icon;
    private String packageName;
    private String activityName;

    ShareItem(CharSequence label, Drawable icon, String packageName, String activityName) {
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
        this.activityName = activityName;
    }

    public CharSequence getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getActivityName() {
        return activityName;
    }

}
