/*
 * Holds a context, a ThemeStore created from it in the constructor, and a listener that
 * setListener replaces; ShareListener declares no methods.
 */
package com.zenrinor.launcher.share;

import android.content.Context;

import com.zenrinor.launcher.theme.nativead.ThemeStore;

public class ShareHelper {

    private Context context;
    private ThemeStore themeStore;
    private ShareListener listener;

    public interface ShareListener {
    }

    public ShareHelper(Context context) {
        this.context = context;
        this.themeStore = new ThemeStore(context);
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }
}
