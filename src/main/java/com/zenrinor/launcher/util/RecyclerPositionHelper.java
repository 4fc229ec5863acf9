/*
 * Wraps a RecyclerView and reads its current layout manager on every query. LinearLayoutManager,
 * which GridLayoutManager extends, answers directly. StaggeredGridLayoutManager answers per span,
 * and the spans are reduced to one value. Any other manager falls back to the first or last
 * attached child. Nothing is cached, so a swapped layout manager is picked up on the next call.
 */
package com.zenrinor.launcher.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * First and last visible adapter positions of a RecyclerView, whatever its layout manager.
 */
public class RecyclerPositionHelper {
    private final RecyclerView recyclerView;

    private RecyclerPositionHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public static RecyclerPositionHelper create(RecyclerView recyclerView) {
        return new RecyclerPositionHelper(recyclerView);
    }

    /** The adapter position of the first visible item, or RecyclerView.NO_POSITION. */
    public int getFirstVisiblePosition() {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        }
        if (lm instanceof StaggeredGridLayoutManager) {
            // One entry per span; passing null lets the manager allocate the array, and a span
            // with no visible item reports NO_POSITION.
            int[] positions = ((StaggeredGridLayoutManager) lm).findFirstVisibleItemPositions(null);
            int min = RecyclerView.NO_POSITION;
            for (int p : positions) {
                // NO_POSITION entries are skipped so an empty span cannot win the minimum: spans
                // {-1, 4, 3} give 3.
                if (p != RecyclerView.NO_POSITION && (min == RecyclerView.NO_POSITION || p < min)) {
                    min = p;
                }
            }
            return min;
        }
        return childPosition(true);
    }

    /** The adapter position of the last visible item, or RecyclerView.NO_POSITION. */
    public int findLastVisibleItemPosition() {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        }
        if (lm instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null);
            int max = RecyclerView.NO_POSITION;
            for (int p : positions) {
                // NO_POSITION is -1, below any real position, so a plain max already ignores empty
                // spans: {-1, 7, 9} give 9.
                max = Math.max(max, p);
            }
            return max;
        }
        return childPosition(false);
    }

    private int childPosition(boolean first) {
        // Uses attached children, which can include items only partly on screen, so the result is
        // the first or last laid-out child rather than a visibility test.
        int count = recyclerView.getChildCount();
        if (count == 0) {
            return RecyclerView.NO_POSITION;
        }
        View child = recyclerView.getChildAt(first ? 0 : count - 1);
        // getChildAdapterPosition returns NO_POSITION when the child's adapter position is not
        // known.
        return recyclerView.getChildAdapterPosition(child);
    }
}
