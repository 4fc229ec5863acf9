/*
 * Marker callback adding nothing beyond CropCallback's onDone completion notification.
 */
package com.zenrinor.launcher.theme.view.cropview.callback;

public interface CropEventCallback extends CropCallback {
}
