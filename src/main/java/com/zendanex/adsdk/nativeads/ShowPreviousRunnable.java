/*
 * Moves an AppWall's pager one page back from a given index. It moves the indicator selection from
 * that page to the previous one and sets the backward animations before calling showPrevious.
 */
package com.zendanex.adsdk.nativeads;

// 显示上一个广告的任务类
final class ShowPreviousRunnable implements Runnable{
    AppWall wall;
    int index;

    ShowPreviousRunnable(AppWall wall, int index) {
        this.wall = wall;
        this.index = index;
    }

    @Override
    public final void run() {
        wall.resetFlip();
        int currentPageIdx = index;
        int previousPageIdx = currentPageIdx - 1;
        // Index 0 wraps to the last page, so with 5 pages the page before 0 is 4.
        previousPageIdx = previousPageIdx < 0 ? wall.pageFlipper.getPageCount() - 1 : previousPageIdx;
        wall.currentIndicatorItem = wall.pageIndicator.getItem(currentPageIdx);
        wall.previousIndicatorItem = wall.pageIndicator.getItem(previousPageIdx);
        wall.currentIndicatorItem.deselect();
        wall.previousIndicatorItem.select();
        // The in and out animations must be set before showPrevious, or the flip would use
        // whatever animations were set last.
        wall.pageFlipper.setInAnimation(wall.prevInAnimation);
        wall.pageFlipper.setOutAnimation(wall.prevOutAnimation);
        wall.pageFlipper.showPrevious();
    }
}
