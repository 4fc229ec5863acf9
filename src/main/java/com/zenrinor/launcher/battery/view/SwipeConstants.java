package com.zenrinor.launcher.battery.view;

/**
 * Shared types of the swipe-to-dismiss screens.
 */
public final class SwipeConstants {

    private SwipeConstants() {
    }

    /** The direction in which the content is dragged away to close the screen. */
    public enum SwipeDirection {
        LEFT, RIGHT
    }

    /**
     * Told about drags the other way, toward the camera shortcut: the shortcut is highlighted
     * while the content is pulled that way and released past the threshold.
     */
    public interface OnSwipeBackToRightListener {
        void showCameraBackground();

        void hideCameraBackground();

        void onCameraReleased();
    }
}
