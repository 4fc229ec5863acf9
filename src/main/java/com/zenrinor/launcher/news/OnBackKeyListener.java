/*
 * Callback for a back key press, used to close the web window.
 */
package com.zenrinor.launcher.news;

public interface OnBackKeyListener {
    abstract void onBackKey();
}
