package com.zenrinor.launcher.leftscreen;

import android.util.Log;

import com.zenrinor.launcher.Launcher;

/**
 * Forwards launcher show events to the listener and clears each pending flag after acting on it.
 */
public class LeftScreenCallback implements Launcher.LauncherStateListener {

    private boolean refreshPending;
    private boolean appItemChanged;
    private boolean speedUpItemHidden;

    private LeftScreenListener leftScreenListener;

    /**
     * The left screen's layout registers itself here once it is inflated.
     */
    public void setLeftScreenListener(LeftScreenListener listener) {
        leftScreenListener = listener;
    }

    /**
     * Set after apps were removed, so that the next show replays the storage animation.
     */
    public void setAppItemChanged(boolean changed) {
        appItemChanged = changed;
    }

    /**
     * Set after a boost, so that the next show takes the speed-up card away.
     */
    public void setSpeedUpItemHidden(boolean hidden) {
        speedUpItemHidden = hidden;
    }

    @Override
    public void onStateChanged() {
    }

    @Override
    public void onScrollProgress(float progress) {

    }

    @Override
    public void onShow(boolean wasHidden) {
        Log.d("LeftScreenCallback", "onShow: ");
        // Flags are only cleared when a listener is set. Without one they stay pending for a later
        // show.
        if (leftScreenListener != null) {
            // The speed card is shown on every call before the hidden flag is checked, so a
            // pending hide removes it again in the same pass.
            leftScreenListener.onSpeedUpShown();
            if (appItemChanged) {
                Log.d("LeftScreenCallback", "onShow: mIsAppItemChanged");
                appItemChanged = false;
                leftScreenListener.onAppItemChanged();
            }

            if (speedUpItemHidden) {
                speedUpItemHidden = false;
                leftScreenListener.onSpeedUpHidden();
            }

            if (refreshPending) {
                refreshPending = false;
                leftScreenListener.onLeftScreenRefresh();
            }
        }

    }

    @Override
    public boolean isOverlay() {
        return true;
    }

}
