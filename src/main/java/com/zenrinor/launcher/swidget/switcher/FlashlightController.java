/*
 * A process-wide singleton that turns the camera torch on and off and tells its listeners the
 * resulting state. On Android M and later it calls CameraManager.setTorchMode for camera id "0";
 * there a failed call leaves the state unchanged but listeners are still notified. On older
 * versions it opens the legacy Camera, sets torch flash mode and starts a preview, keeping the
 * Camera open until switched off; an exception there skips the notification. mIsOpened is the
 * single state that the switch and every listener share.
 */
package com.zenrinor.launcher.swidget.switcher;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class FlashlightController {
    /**
     * True while the torch is on as far as this class knows; only switchFlashlight changes it.
     */
    private boolean mIsOpened = false;

    private static FlashlightController mInstance;

    private FlashlightController() {
    }

    public static FlashlightController getInstance() {
        if (mInstance == null) {
            mInstance = new FlashlightController();
        }
        return mInstance;
    }


    /**
     * Used only on the legacy path. It holds the camera from a successful open until the torch is
     * switched off, so the camera stays claimed while the light is on.
     */
    private Camera mCamera;

    private void notifyAllListener() {
        if (!mOnFlashlightSwitchListeners.isEmpty()) {
            for (int i = 0; i < mOnFlashlightSwitchListeners.size(); i++) {
                mOnFlashlightSwitchListeners.get(i).onFlashlightSwitched(mIsOpened);
            }
        }
    }

    private List<OnFlashlightSwitchListener> mOnFlashlightSwitchListeners = new ArrayList<>();

    public interface OnFlashlightSwitchListener {
        void onFlashlightSwitched(boolean isOn);
    }

    public void addOnFlashlightSwitchListener(OnFlashlightSwitchListener onFlashlightSwitchListener) {
        if (!mOnFlashlightSwitchListeners.contains(onFlashlightSwitchListener)) {
            mOnFlashlightSwitchListeners.add(onFlashlightSwitchListener);
            // Only the newly added listener gets the current state straight away.
            onFlashlightSwitchListener.onFlashlightSwitched(mIsOpened);
        }
    }

    public void removeOnFlashlightSwitchListener(OnFlashlightSwitchListener onFlashlightSwitchListener) {
        mOnFlashlightSwitchListeners.remove(onFlashlightSwitchListener);
    }

    public void switchFlashlight(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CameraManager m_cameramanage = (CameraManager) context
                        .getSystemService(Context.CAMERA_SERVICE);
                try {
                    // The flag flips only after setTorchMode succeeds, so listeners get the actual
                    // state.
                    m_cameramanage.setTorchMode("0", !mIsOpened);
                    mIsOpened = !mIsOpened;
                } catch (Exception e) {
                }
            } else {
                if (!mIsOpened) {
                    // Camera.open() returns null when there is no back-facing camera; the
                    // exception that follows ends up in the outer catch.
                    mCamera = Camera.open();
                    Camera.Parameters parameters = mCamera.getParameters();
                    List<String> flashModes = parameters.getSupportedFlashModes();
                    // Check if the camera supports torch mode
                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        mCamera.setParameters(parameters);
                        mCamera.startPreview();

                        try {
                            // Gives the preview a throwaway texture as its target. A failure here
                            // is ignored, and the torch is still recorded as on.
                            mCamera.setPreviewTexture(new SurfaceTexture(0));
                        } catch (Exception e) {
                        }

                        mIsOpened = true;
                    } else {
                        mCamera.release();
                        mCamera = null;
                        Toast.makeText(context, "it's not supported flashlight", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (mCamera != null) {
                        Camera.Parameters parameters = mCamera.getParameters();
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(parameters);
                        mCamera.stopPreview();
                        mCamera.release();
                        mCamera = null;
                    }
                    // Cleared even when no camera is held, so the state can always go back to off.
                    mIsOpened = false;
                }
            }
            notifyAllListener();
        } catch (Exception e) {
            e.printStackTrace();
            // Releases a camera opened in this call if setup threw before the torch was marked on,
            // so the device is not left claimed.
            if (!mIsOpened && mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }
    }
}
