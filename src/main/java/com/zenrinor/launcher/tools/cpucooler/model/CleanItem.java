/*
 * A Serializable model for one listed process. checked starts as true, so new items begin
 * selected. Items sort by packageName in ascending order, and within the same package by heatLevel
 * from high to low.
 */
package com.zenrinor.launcher.tools.cpucooler.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class CleanItem implements Serializable, Comparable {

    public String name;
    public Drawable icon;
    public String tag;
    public boolean checked = true;
    public String packageName;
    public String category;
    public String description;
    public int heatLevel;
    public int coolLevel;
    public long memorySize;
    public int processId;

    /**
     * For the same package, heat 10 against 5 returns -1, so the hotter item sorts first. A null
     * packageName on either item throws.
     */
    public int compareWith(CleanItem item){
        return packageName.compareTo(item.packageName)==0 ?
                heatLevel<item.heatLevel?1:heatLevel==item.heatLevel?0:-1 : packageName.compareTo(item.packageName);
    }

    @Override
    public int compareTo(Object o) {
        return compareWith((CleanItem) o);
    }
}
