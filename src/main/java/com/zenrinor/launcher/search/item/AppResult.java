/*
 * Wraps an AppInfo's label, icon bitmap and launch intent as a search result of type 1, the app
 * slot in SearchResultList's tables.
 */
package com.zenrinor.launcher.search.item;

import android.content.Intent;
import android.graphics.Bitmap;

import com.zenrinor.launcher.AppInfo;

public class AppResult implements SearchResult {

    public String label;
    public Bitmap icon;
    public Intent intent;

    public AppResult(AppInfo appinfo) {
        // String.valueOf turns a null title into the text "null" rather than failing.
        label = String.valueOf(appinfo.title);
        icon = appinfo.iconBitmap;
        intent = appinfo.getIntent();
    }

    @Override
    public int getType() {
        return 1;
    }

}
