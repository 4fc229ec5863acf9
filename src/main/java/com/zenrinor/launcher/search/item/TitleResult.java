/*
 * The header row of a result group, with type 0. The title string is looked up once, when the
 * object is built, using the application context.
 */
package com.zenrinor.launcher.search.item;

import com.zenrinor.launcher.LauncherApp;

public class TitleResult implements SearchResult {

    public String title;
    public int iconRes;

    public TitleResult(int titleRes, int icon) {
        this.title = LauncherApp.getInstance().getContext().getString(titleRes);
        this.iconRes = icon;
    }

    @Override
    public int getType() {
        return 0;
    }

}
