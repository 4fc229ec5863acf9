/*
 * A RecyclerView adapter that shows CleanItem rows, each with an icon, a name, a level from 1 to 5
 * shown as text and as a CpuGuardProgressBar, a checkbox and a ripple view. onCreateViewHolder and
 * onBindViewHolder hand off to createHolder and bindItem. bindItem turns the item's heatLevel into
 * a level and writes that level back into the item. A checkbox click flips item.checked, rebinds
 * every row, and tells the SelectionListener whether any item is still checked. The list passed in
 * is kept, not copied, and clear and addItems change it in place, so the caller shares it.
 */
package com.zenrinor.launcher.tools.cpucooler.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrinor.launcher.tools.cpucooler.model.CleanItem;
import com.zenrinor.launcher.tools.cpucooler.ui.CpuGuardProgressBar;
import com.zenrinor.launcher.tools.cpucooler.ui.CpuProcessDialog;
import com.zenrinor.launcher.tools.cpucooler.ui.RippleView;
import com.zenrinor.launcher.util.DebouncedClickListener;
import com.themelauncher.pokemon.R;

import java.util.List;

public class CoolerItemAdapter extends RecyclerView.Adapter {

    private List<CleanItem> items;
    private Context context;
    private SelectionListener listener;

    public CoolerItemAdapter(List<CleanItem> items, Context context, SelectionListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Reports true when at least one item is checked and false for an empty list. The loop does
     * not stop at the first checked item, but the result is the same.
     */
    private void refreshCheckAll() {
        boolean flag = false;
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).checked)
                flag = true;
        }
        listener.onSelectionChanged(flag);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView nameText;
        TextView levelText;
        CheckBox checkBox;
        CpuGuardProgressBar progressBar;
        private final ImageView warningIcon;
        private final RippleView rippleView;


        public ItemHolder(View convertView) {
            super(convertView);
            icon = (ImageView) convertView.findViewById(R.id.image);
            nameText = (TextView) convertView.findViewById(R.id.name);
            levelText = (TextView) convertView.findViewById(R.id.level);
            checkBox = (CheckBox) convertView.findViewById(R.id.cpu_checkbox);
            progressBar = (CpuGuardProgressBar) convertView.findViewById(R.id.cpu_guard_progress_bar);
            rippleView = (RippleView) convertView.findViewById(R.id.ripple);
            warningIcon = (ImageView) convertView.findViewById(R.id.icon_warning);
        }
    }

    public CoolerItemAdapter.ItemHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_memory_clean, parent, false);
        CoolerItemAdapter.ItemHolder rowHolder = new CoolerItemAdapter.ItemHolder(v);
        return rowHolder;
    }

    /**
     * Removes from the front once for each item the list held, then sends a single range
     * notification covering them all. An empty list sends no notification.
     */
    public void clear() {
        int size = items.size();
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                items.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * Fills a recycled holder from the item at this position, and also writes coolLevel, and
     * sometimes heatLevel, back into that item.
     */
    public void bindItem(final ItemHolder convertView, int position) {
        final CleanItem item = items.get(position);
        // For a null entry the method returns early, so the holder keeps the views of whatever row
        // it showed before.
        if (item == null) return;


        convertView.icon.setImageDrawable(item.icon);
        convertView.nameText.setText(item.name);
        convertView.itemView.setTag(position);
        // The warning is hidden first so that a holder reused from a hot row does not keep showing
        // it.
        convertView.warningIcon.setVisibility(View.GONE);
        // The bands are: heat 22 and up gives 5, 17 to 21 gives 4, 12 to 16 gives 3, 6 to 11 gives
        // 2, and anything lower gives 1. Only levels 4 and 5 show the warning. For example,
        // heatLevel 17 fails the first test, passes "> 16", and the row shows "4", a four-segment
        // red bar and the warning.
        if (item.heatLevel > 21) {
            convertView.levelText.setText("5");
            convertView.progressBar.setProgress(5);
            item.coolLevel = 5;
            convertView.warningIcon.setVisibility(View.VISIBLE);

        } else if (item.heatLevel > 16) {
            convertView.levelText.setText("4");
            convertView.progressBar.setProgress(4);
            item.coolLevel = 4;
            convertView.warningIcon.setVisibility(View.VISIBLE);

        } else if (item.heatLevel > 11) {
            convertView.levelText.setText("3");
            convertView.progressBar.setProgress(3);
            item.coolLevel = 3;

        } else if (item.heatLevel > 5) {
            convertView.progressBar.setProgress(2);
            convertView.levelText.setText("2");
            item.coolLevel = 2;

        } else {
            convertView.progressBar.setProgress(1);
            convertView.levelText.setText("1");
            item.coolLevel = 1;
            // A heat of 0 is raised to 1 in the model itself. Negative values are left as they
            // are.
            if (item.heatLevel == 0)
                item.heatLevel = 1;
        }
        if (item.checked) {
            convertView.checkBox.setChecked(true);

        } else {
            convertView.checkBox.setChecked(false);

        }

        // A new listener is set on every bind, so it always holds the item from the latest bind of
        // this holder.
        convertView.checkBox.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                if (item.checked) {
                    item.checked = false;
                } else {
                    item.checked = true;
                }
                // Rebinds every visible row, not only this one, before the listener is told the
                // new selection state.
                notifyDataSetChanged();
                refreshCheckAll();
            }
        });

        // When the ripple finishes, a CpuProcessDialog opens for the item bound at that time.
        convertView.rippleView.setOnRippleCompleteListener(new RippleView.RippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                CpuProcessDialog dialog = new CpuProcessDialog(context, item);
                dialog.show();
            }
        });
    }

    /**
     * Notifies from the old size onward. For example, 3 existing items plus 2 new ones reports 2
     * items inserted at position 3.
     */
    public void addItems(List<CleanItem> list) {
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever creates an ItemHolder.
        ItemHolder temp = (ItemHolder) viewHolder;
        bindItem(temp, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }


    /**
     * Called after each checkbox toggle with true when any item in the list is checked.
     */
    public interface SelectionListener {
        void onSelectionChanged(boolean flag);
    }
}
