package com.zenrinor.launcher.theme.view.cropview.callback;

/**
 * Crop callback that reports state changes in addition to onDone.
 */
public interface CropStateListener extends CropCallback {

    /**
     * Invoked when the state has changed.
     */
    void onStateChanged();

}
