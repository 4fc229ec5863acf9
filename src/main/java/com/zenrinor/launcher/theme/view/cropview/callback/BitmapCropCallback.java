package com.zenrinor.launcher.theme.view.cropview.callback;

import android.graphics.Bitmap;

/**
 * Adds delivery of the cropped bitmap alongside the inherited onDone.
 */
public interface BitmapCropCallback extends CropCallback {

    /**
     * Called when a bitmap crop operation has finished.
     *
     * @param cropped the cropped {@link android.graphics.Bitmap}.
     */
    void onBitmapReady(Bitmap cropped);

}
