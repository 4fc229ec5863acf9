/*
 * UI-thread step that AdCountdownTask posts once an ad is ready. It shows the content view, hides
 * the loading view and calls finishLoading on the task's AppWall.
 */
package com.zendanex.adsdk.nativeads;

import android.view.View;

// 显示内容界面的任务类
final class ShowSecondViewRunnable implements Runnable {
    AdCountdownTask task;

    ShowSecondViewRunnable(AdCountdownTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.wall.contentView.setVisibility(View.VISIBLE);
        task.wall.loadingView.setVisibility(View.GONE);
        task.wall.finishLoading();
    }
}
