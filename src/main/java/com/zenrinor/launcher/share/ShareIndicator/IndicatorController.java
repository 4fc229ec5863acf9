/*
 * Turns ViewPager scroll and selection events into per-page calls on an IndicatorListener so an
 * indicator can animate each page's marker. setPageCount sets the range for clampPage and clears
 * two caches. selectedPages records whether setPageActive (true) or setPageIdle (false) was last
 * sent for a page. pageOffsets records the last offset sent, where 0 means fully current and 1
 * means fully away. Most calls are sent only when a cached value changes. setScrollState must be
 * fed the pager state, because onPageScrolled animates a pair of pages while scrolling and resets
 * every page when idle.
 */
package com.zenrinor.launcher.share.ShareIndicator;

import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

public class IndicatorController {

    private IndicatorListener navigator;

    private SparseBooleanArray selectedPages = new SparseBooleanArray();
    private SparseArray<Float> pageOffsets = new SparseArray<>();

    private int currentPage;
    /**
     * The page that was current before the latest onPageSelected, so the page being left can keep
     * animating while the pager settles.
     */
    private int previousPage;

    private int pageCount;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * Position plus offset from the previous onPageScrolled, used to tell the scroll direction.
     */
    private float lastPosition;

    /**
     * When true, pages animate during settling even if they are not the current page.
     */
    private boolean followScroll;

    /**
     * Stores the old page before clamping the new one, so previousPage always holds a value that
     * was already clamped.
     */
    private int updateSelection(int page) {
        previousPage = currentPage;
        currentPage = clampPage(page);
        return currentPage;
    }

    public int getCurrentPage() {
        return clampPage(currentPage);
    }

    /**
     * With 3 pages, 5 becomes 2 and -1 becomes 0. With 0 pages, min gives -1 and max lifts it to
     * 0, so 0 is returned.
     */
    public int clampPage(int page) {
        return Math.max(Math.min(page, pageCount - 1), 0);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator == null) {
            return;
        }

        // For example, position 1 with offset 0.3 gives 1.3. If the previous value was 1.0, the
        // pager is scrolling right; if it was 1.5, it is scrolling left.
        float currentPagePosition = position + positionOffset;
        boolean scrollingRight = currentPagePosition >= lastPosition;

        int left = clampPage(position);
        int right = clampPage(position + 1);

        int selected;
        int unSelected;
        float actualOffset;

        if (scrollState != ViewPager.SCROLL_STATE_IDLE) {
            if (scrollingRight) {
                selected = right;
                unSelected = left;
                actualOffset = positionOffset;
            } else {
                selected = left;
                unSelected = clampPage(left + 1);
                actualOffset = 1f - positionOffset;
                positionOffset = 1f - positionOffset;
            }

            // Every page outside the moving pair is pushed fully away, once per change.
            for (int i = 0; i < pageCount; i++) {
                if (i != selected && i != unSelected) {
                    if (pageOffsets.get(i, 0f) != 1.0f) {
                        navigator.setPageActiveOffset(i, pageCount, 1.0f, scrollingRight);
                        pageOffsets.put(i, 1.0f);
                    }
                }
            }

            // Only happens when position is the last page, so position + 1 clamps onto the same
            // page. At offset 0 while moving right, that last page is restored to fully current.
            if (selected == unSelected) {

                if (selected == pageCount - 1) {
                    if (pageOffsets.get(selected, 0f) != 0.0f && actualOffset == 0.0f && scrollingRight) {
                        if (followScroll || scrollState == ViewPager.SCROLL_STATE_DRAGGING || selected == currentPage) {
                            navigator.setPageOffset(selected, pageCount, 1.0f, true);
                            pageOffsets.put(selected, 0f);
                        }
                    }
                }
                lastPosition = currentPagePosition;
                return;
            }

            // The selected page's stored value is 1 minus the offset sent, keeping 0 as fully
            // current. Moving pages animate only while dragging, when followScroll is set, or when
            // the page is already current.
            if ((1f - pageOffsets.get(selected, 0f)) != actualOffset)
                if (followScroll || scrollState == ViewPager.SCROLL_STATE_DRAGGING || selected == currentPage) {
                    navigator.setPageOffset(selected, pageCount, actualOffset, scrollingRight);
                    pageOffsets.put(selected, 1.0f - actualOffset);
                }

            if (pageOffsets.get(unSelected, 0f) != positionOffset) {
                // The page being left snaps back to fully current if the scroll has returned
                // exactly onto it.
                if (scrollingRight && unSelected == getCurrentPage() && positionOffset == 0.0f) {
                    if (followScroll || scrollState == ViewPager.SCROLL_STATE_DRAGGING || unSelected == currentPage) {
                        navigator.setPageOffset(unSelected, pageCount, 1.0f, true);
                        pageOffsets.put(unSelected, 0f);
                    }
                } else {
                    // During settling, the page being left still animates if it was the previous
                    // page, or if it is next to the current page and is not yet fully away.
                    if (followScroll || scrollState == ViewPager.SCROLL_STATE_DRAGGING || unSelected == previousPage
                            || (unSelected == (currentPage - 1) && pageOffsets.get(unSelected, 0f) != 1.0f)
                            || (unSelected == (currentPage + 1) && pageOffsets.get(unSelected, 0f) != 1.0f)) {
                        navigator.setPageActiveOffset(unSelected, pageCount, positionOffset, scrollingRight);
                        pageOffsets.put(unSelected, positionOffset);
                    }
                }
            }
        } else {
            // Once idle, every non-current page is made active and fully away if its cache says
            // otherwise. The current page is then always re-sent as fully current and idle.
            for (selected = 0; selected < pageCount; selected++) {
                if (selected != currentPage) {
                    if (!selectedPages.get(selected)) {
                        navigator.setPageActive(selected, pageCount);
                        selectedPages.put(selected, true);
                    }
                    if (pageOffsets.get(selected, 0f) != 1.0f) {
                        navigator.setPageActiveOffset(selected, pageCount, 1.0f, scrollingRight);
                        pageOffsets.put(selected, 1.0f);
                    }
                }
            }
            navigator.setPageOffset(currentPage, pageCount, 1.0f, false);
            pageOffsets.put(currentPage, 0f);
            navigator.setPageIdle(currentPage, pageCount);
            selectedPages.put(currentPage, false);
        }
        lastPosition = currentPagePosition;
    }

    public void setListener(IndicatorListener listener) {
        this.navigator = listener;
    }


    public void setFollowScroll(boolean followScroll) {
        this.followScroll = followScroll;
    }

    /**
     * Marks the new page idle, then sends setPageActive once to each other page that is not
     * already marked active.
     */
    public void onPageSelected(int position) {
        final int selected = updateSelection(position);
        if (navigator != null) {
            navigator.setPageIdle(selected, pageCount);
            selectedPages.put(selected, false);

            int count = pageCount;
            for (int i = 0; i < count; i++) {
                if (i != selected && !selectedPages.get(i)) {
                    navigator.setPageActive(i, pageCount);
                    selectedPages.put(i, true);
                }
            }
        }
    }

    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }

    /**
     * Clearing both caches makes the next event re-send state for every page.
     */
    public void setPageCount(int count) {
        pageCount = count;

        selectedPages.clear();
        pageOffsets.clear();
    }

    /**
     * Receiver of the per-page calls. pageCount is passed on every call so the receiver can lay
     * out its markers without holding the count itself.
     */
    public interface IndicatorListener {

        void setPageIdle(int pagePosition, int pageCount);

        void setPageOffset(int pagePosition, int pageCount, float pageOffset, boolean scrollingRight);

        void setPageActive(int pagePosition, int pageCount);

        void setPageActiveOffset(int pagePosition, int pageCount, float pageOffset, boolean scrollingRight);
    }

}
