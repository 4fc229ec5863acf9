/*
 * Keeps its own expanded flag, which the adapter sets on each bind, and flips it on every click.
 * It then reports the row's adapter position to the listener that the adapter installs. With no
 * listener, clicks are ignored.
 */
package com.zenrinor.launcher.weather.view.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of a parent row in an ExpandableRecyclerAdapter. A click on the row expands or collapses
 * it and reports that to the adapter.
 */
public class ParentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ParentListItemExpandCollapseListener mExpandCollapseListener;
    private boolean mExpanded;

    public ParentViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    public void setParentListItemExpandCollapseListener(ParentListItemExpandCollapseListener listener) {
        mExpandCollapseListener = listener;
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        // NO_POSITION means the row has no adapter position at the moment, so the click is dropped
        // and the flag is left unchanged.
        if (mExpandCollapseListener == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        // The flag is flipped before the callback, so the method chosen reflects the new state.
        mExpanded = !mExpanded;
        if (mExpanded) {
            mExpandCollapseListener.onParentListItemExpanded(position);
        } else {
            mExpandCollapseListener.onParentListItemCollapsed(position);
        }
    }

    public interface ParentListItemExpandCollapseListener {
        void onParentListItemExpanded(int adapterPosition);

        void onParentListItemCollapsed(int adapterPosition);
    }
}
