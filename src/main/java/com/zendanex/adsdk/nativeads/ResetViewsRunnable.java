/*
 * Restarts an AppWall's load cycle on the calling thread. It resets the wall, leaves only the
 * loading view visible, then calls prepareLoading followed by startLoading.
 */
package com.zendanex.adsdk.nativeads;

import android.view.View;

// 重置view显示状态的任务类
final class ResetViewsRunnable implements Runnable {
    AppWall wall;

    ResetViewsRunnable(AppWall wall) {
        this.wall = wall;
    }

    @Override
    public final void run() {
        wall.reset();
        wall.loadingView.setVisibility(View.VISIBLE);
        wall.contentView.setVisibility(View.GONE);
        wall.timeoutView.setVisibility(View.GONE);
        wall.prepareLoading();
        wall.startLoading();
    }
}
