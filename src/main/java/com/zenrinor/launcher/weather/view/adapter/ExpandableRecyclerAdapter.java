/*
 * Turns a list of parents into flat adapter rows, where each parent takes one row plus one row per
 * child while it is expanded. Positions are not cached: parentPosition, parentIndexAt and
 * getItemCount add up rowCount from the first parent on every call. Expansion state lives in an
 * identity map that overrides each parent's initial state. A click on a parent holder goes through
 * mHolderListener to setExpanded, which records the new state, notifies the inserted or removed
 * child range, and then tells the optional ExpandCollapseListener the parent's index.
 */
package com.zenrinor.launcher.weather.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zenrinor.launcher.weather.view.model.ParentListItem;
import com.zenrinor.launcher.weather.view.viewholder.ChildViewHolder;
import com.zenrinor.launcher.weather.view.viewholder.ParentViewHolder;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A RecyclerView adapter of parent rows, each followed by its children while it is expanded. The
 * rows are worked out from the parent list on every call, so changes to the parents' child lists
 * show after the matching notify call. Positions given to the bind methods are adapter positions;
 * the expand/collapse listener and the notify methods use parent and child indices.
 */
public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types. getItemViewType gives TYPE_PARENT only for the first row of a parent's block and
     * TYPE_CHILD for every row after it.
     */
    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;

    protected List<? extends ParentListItem> mParentItemList;
    /**
     * Keyed by object identity, so two equal but distinct parents keep separate states. A parent
     * with no entry falls back to isInitiallyExpanded.
     */
    private final Map<ParentListItem, Boolean> mExpanded = new IdentityHashMap<ParentListItem, Boolean>();
    private ExpandCollapseListener mExpandCollapseListener;

    /**
     * Parent holders report adapter positions, and setExpanded maps each one back to a parent
     * index through parentIndexAt.
     */
    private final ParentViewHolder.ParentListItemExpandCollapseListener mHolderListener =
            new ParentViewHolder.ParentListItemExpandCollapseListener() {
                @Override
                public void onParentListItemExpanded(int adapterPosition) {
                    setExpanded(adapterPosition, true);
                }

                @Override
                public void onParentListItemCollapsed(int adapterPosition) {
                    setExpanded(adapterPosition, false);
                }
            };

    /**
     * The list itself is kept, not copied. It must not be null, because getItemCount calls size on
     * it.
     */
    public ExpandableRecyclerAdapter(List<? extends ParentListItem> parentItemList) {
        mParentItemList = parentItemList;
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem);

    public void setExpandCollapseListener(ExpandCollapseListener listener) {
        mExpandCollapseListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_PARENT) {
            PVH holder = onCreateParentViewHolder(viewGroup);
            // Only parent holders get this listener. Without it, ParentViewHolder.onClick returns
            // early and a click does nothing.
            holder.setParentListItemExpandCollapseListener(mHolderListener);
            return holder;
        }
        return onCreateChildViewHolder(viewGroup);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int parentIndex = parentIndexAt(position);
        ParentListItem parent = mParentItemList.get(parentIndex);
        // Example: parent A is expanded with two children and is followed by B, so the rows are
        // A=0, a0=1, a1=2, B=3. Position 2 gives parentIndex 0 and childIndex 2-0-1=1. Position 3
        // gives parentIndex 1 and childIndex 3-3-1=-1, which is a parent row.
        int childIndex = position - parentPosition(parentIndex) - 1;
        if (childIndex < 0) {
            PVH parentHolder = (PVH) holder;
            // Holders are recycled, so the holder's flag is synced to the adapter's state before
            // binding. The next click then toggles from the right value.
            parentHolder.setExpanded(isExpanded(parent));
            onBindParentViewHolder(parentHolder, position, parent);
        } else {
            // A parent with a null child list has rowCount 1, so childIndex can only reach this
            // branch when the list is non-null.
            onBindChildViewHolder((CVH) holder, position, parent.getChildItemList().get(childIndex));
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < mParentItemList.size(); i++) {
            // This runs in time linear in the number of parents, and rowCount reads the live child
            // lists and expansion state.
            count += rowCount(i);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int parentIndex = parentIndexAt(position);
        // The parent row is the first row of its block, so any other row in the block is a child.
        return position == parentPosition(parentIndex) ? TYPE_PARENT : TYPE_CHILD;
    }

    public void notifyParentItemChanged(int parentIndex) {
        // Only the parent's own row is rebound. Its children's rows are not.
        notifyItemChanged(parentPosition(parentIndex));
    }

    public void notifyChildItemInserted(int parentIndex, int childIndex) {
        // The children of a collapsed parent are not rows, so there is nothing to notify. Call
        // this after the child is in the list. Child childIndex sits at
        // parentPosition+1+childIndex, for example row 2 for child 1 of a first parent.
        if (isExpanded(mParentItemList.get(parentIndex))) {
            notifyItemInserted(parentPosition(parentIndex) + 1 + childIndex);
        }
    }

    public void notifyChildItemRemoved(int parentIndex, int childIndex) {
        if (isExpanded(mParentItemList.get(parentIndex))) {
            notifyItemRemoved(parentPosition(parentIndex) + 1 + childIndex);
        }
    }

    private boolean isExpanded(ParentListItem parent) {
        Boolean expanded = mExpanded.get(parent);
        // A stored entry wins over the item's own default.
        return expanded != null ? expanded : parent.isInitiallyExpanded();
    }

    private int rowCount(int parentIndex) {
        ParentListItem parent = mParentItemList.get(parentIndex);
        List<?> children = parent.getChildItemList();
        // The parent row always counts. A null child list counts as no children.
        return 1 + (isExpanded(parent) && children != null ? children.size() : 0);
    }

    private int parentPosition(int parentIndex) {
        int position = 0;
        // The rows of every earlier parent, collapsed or not. With A expanded with two children, B
        // sits at 0+3=3.
        for (int i = 0; i < parentIndex; i++) {
            position += rowCount(i);
        }
        return position;
    }

    private int parentIndexAt(int position) {
        int start = 0;
        for (int i = 0; i < mParentItemList.size(); i++) {
            int rows = rowCount(i);
            // The cumulative row counts are walked until the position falls inside a parent's
            // block.
            if (position < start + rows) {
                return i;
            }
            start += rows;
        }
        // The position is past the last row. The message gives the total row count reached.
        throw new IndexOutOfBoundsException("position " + position + " of " + start);
    }

    private void setExpanded(int adapterPosition, boolean expanded) {
        int parentIndex = parentIndexAt(adapterPosition);
        ParentListItem parent = mParentItemList.get(parentIndex);
        // A request that matches the current state changes nothing and fires neither notifications
        // nor the listener.
        if (isExpanded(parent) == expanded) {
            return;
        }
        // The state is stored before notifying, so the row counts RecyclerView reads back already
        // include or leave out the children.
        mExpanded.put(parent, expanded);
        List<?> children = parent.getChildItemList();
        int childCount = children != null ? children.size() : 0;
        if (childCount > 0) {
            if (expanded) {
                // The children take the rows right after the parent's row. With no children,
                // nothing is notified but the listener still fires.
                notifyItemRangeInserted(adapterPosition + 1, childCount);
            } else {
                notifyItemRangeRemoved(adapterPosition + 1, childCount);
            }
        }
        if (mExpandCollapseListener != null) {
            if (expanded) {
                // The listener gets the parent index, not the adapter position.
                mExpandCollapseListener.onListItemExpanded(parentIndex);
            } else {
                mExpandCollapseListener.onListItemCollapsed(parentIndex);
            }
        }
    }

    /**
     * Both callbacks receive a parent index, whatever the parameter name says.
     */
    public interface ExpandCollapseListener {
        void onListItemExpanded(int position);

        void onListItemCollapsed(int position);
    }
}
