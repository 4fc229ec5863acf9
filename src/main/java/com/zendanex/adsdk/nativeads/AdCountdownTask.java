/*
 * Polls an AppWall on a timer while its ads load. Each run adds one to loadTicks. Once loadTicks
 * exceeds maxLoadTicks, it posts ShowFirstViewRunnable to the UI thread to show the timeout view.
 * Before that, it posts ShowSecondViewRunnable as soon as the first page, or the first banner of
 * any banner group that is not GONE, reports ready.
 */
package com.zendanex.adsdk.nativeads;

import android.view.View;

import java.util.TimerTask;

// 广告加载计时任务类
final class AdCountdownTask extends TimerTask {
    AppWall wall;

    AdCountdownTask(AppWall wall) {
        this.wall = wall;
    }

    @Override
    public final void run() {
        // The test is strictly greater-than, so with maxLoadTicks of 3 the timeout view is posted
        // on the fourth run.
        wall.loadTicks++;
        // 倒数结束
        if (wall.loadTicks > wall.maxLoadTicks) {
            // 显示超时界面
            wall.runOnUiThread(new ShowFirstViewRunnable(this));
        } else {
            // 检查是否已有加载完成的广告
            boolean isVisible = false;
            AppWall.Page page = wall.pageFlipper.getPage(0);
            if (page != null && page.isReady()) {
                isVisible = true;
            }
            // A banner group set to GONE is skipped, so a ready banner in a hidden group does not
            // count.
            if (wall.firstBannerGroup.getVisibility() != View.GONE) {
                AppWall.Banner banner = wall.firstBannerGroup.getBanner(0);
                if (banner != null && banner.isReady()) {
                    isVisible = true;
                }
            }
            if (wall.secondBannerGroup.getVisibility() != View.GONE) {
                AppWall.Banner banner = wall.secondBannerGroup.getBanner(0);
                if (banner != null && banner.isReady()) {
                    isVisible = true;
                }
            }
            if (wall.thirdBannerGroup.getVisibility() != View.GONE) {
                AppWall.Banner banner = wall.thirdBannerGroup.getBanner(0);
                if (banner != null && banner.isReady()) {
                    isVisible = true;
                }
            }
            if (isVisible) {
                wall.runOnUiThread(new ShowSecondViewRunnable(this));
            }
        }
    }

}
