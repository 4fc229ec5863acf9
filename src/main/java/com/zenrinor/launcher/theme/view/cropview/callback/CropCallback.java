package com.zenrinor.launcher.theme.view.cropview.callback;

/**
 * Shared parent; every crop callback here inherits this onDone method.
 */
public interface CropCallback {

    /**
     * Called when a crop operation is complete.
     */
    void onDone();

}
