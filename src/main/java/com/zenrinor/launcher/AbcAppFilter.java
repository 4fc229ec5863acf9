/*
 * Decides what the launcher shows: apps and monitored packages are hidden only when their package
 * name matches the one hard-coded package, and every widget and shortcut is allowed.
 */
package com.zenrinor.launcher;

import android.content.ComponentName;

public class AbcAppFilter extends AppFilter {

    @Override
    public boolean shouldShowApp(ComponentName app) {
        if (app != null && app.getPackageName().equals("com.themelauncher.pokemon")) {
            return false;
        }

        return true;
    }

    @Override
    public boolean shouldShowMonitorApp(String pkgName) {
        if (pkgName != null && pkgName.equals("com.themelauncher.pokemon")) {
            return false;
        }
        return true;
    }

    @Override
    public boolean shouldShowWidgetsAndShortcut(ComponentName cn) {
        return true;
    }
}
