package com.zenrinor.launcher;

import android.content.ComponentName;

/**
 * Decides which apps the launcher shows; this base shows everything.
 */
public class AppFilter {

    public boolean shouldShowApp(ComponentName app) {
        return true;
    }

    public boolean shouldShowMonitorApp(String pkgName) {
        return true;
    }

    public boolean shouldShowWidgetsAndShortcut(ComponentName cn) {
        return true;
    }
}
