package com.zenrinor.launcher.theme.view.cropview.callback;

/**
 * Stand-alone listener: unlike the crop callbacks, it does not extend CropCallback.
 */
public interface ProgressListener {
    /**
     * Called when some progress is made.
     * @param progress the current progress.
     */
    void onProgress(int progress);
}
