/*
 * Timer task that drives automatic page flips on an AppWall. While a flip animation is running it
 * calls resetFlip. Otherwise it counts idle ticks, and once idleTicks exceeds maxIdleTicks it
 * calls flipToPage with the index of the page now shown.
 */
package com.zendanex.adsdk.nativeads;

import java.util.TimerTask;

// 当前广告页翻转检测任务类
final class FlipCheckTask extends TimerTask {
    AppWall wall;

    FlipCheckTask(AppWall wall) {
        this.wall = wall;
    }

    @Override
    public final void run() {
        if (wall.pageFlipper.isFlipping()) {
            // 正在进行翻转动画
            wall.resetFlip();
        } else {
            if(wall.idleTicks > wall.maxIdleTicks) {
                // 触发翻转策略
                AppWall.Page currentPage = (AppWall.Page) wall.pageFlipper.getCurrentView();
                if (currentPage != null) {
                    int currentPageIdx = currentPage.getIndex();
                    wall.flipToPage(currentPageIdx);
                }
            }
            // idleTicks grows on every run without a running flip, including runs that just
            // requested a flip.
            wall.idleTicks++;
        }
    }
}
