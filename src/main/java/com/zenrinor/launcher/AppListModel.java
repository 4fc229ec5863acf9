package com.zenrinor.launcher;

import java.util.ArrayList;

/**
 * The launchable apps the model knows, as one list.
 */
public class AppListModel {
    public ArrayList<AppInfo> data = new ArrayList<AppInfo>();
}
