/*
 * UI-thread step that AdCountdownTask posts on timeout. It shows the timeout view, hides the
 * loading view and calls finishLoading on the task's AppWall.
 */
package com.zendanex.adsdk.nativeads;

import android.view.View;

// 显示超时界面的任务类
final class ShowFirstViewRunnable implements Runnable {
    AdCountdownTask task;

    ShowFirstViewRunnable(AdCountdownTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.wall.timeoutView.setVisibility(View.VISIBLE);
        task.wall.loadingView.setVisibility(View.GONE);
        task.wall.finishLoading();
    }
}
