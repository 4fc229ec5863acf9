/*
 * Interface whose onDismiss ShareDialog calls each time it is dismissed.
 */
package com.zenrinor.launcher.share;

public interface ShareCallback {
    void onDismiss();
}
