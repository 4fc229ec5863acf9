/*
 * Shows the model's predicted apps as a fixed four-column grid of prediction icons. refresh copies
 * the model's current predicted apps into a private list and notifies the RecyclerView.
 * getItemCount and binding then read that copy, so the bar shows a snapshot until refresh is
 * called again. Every icon gets the touch, click and long-click listeners passed to the
 * constructor.
 */
package com.zenrinor.launcher.allapps;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.BubbleTextView;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;

public class PredictionBarAdapter extends RecyclerView.Adapter {
    LayoutInflater inflater;
    AppListModel model;
    /**
     * Snapshot filled only by refresh; it is empty until the first call.
     */
    private final ArrayList<AppInfo> items;
    private GridLayoutManager layoutManager;
    private View.OnTouchListener touchListener;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    public PredictionBarAdapter(Context context, AppListModel model, View.OnTouchListener touchListener, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.inflater = LayoutInflater.from(context);
        this.model = model;
        this.touchListener = touchListener;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.items = new ArrayList<>();
        // The bar always lays out four columns; only the number of rows varies with the item
        // count.
        this.layoutManager = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
    }

    public GridLayoutManager getLayoutManager() {
        return this.layoutManager;
    }

    /**
     * viewType is ignored, because every item is a prediction icon. The long-press timeout is set
     * only when the layout isn't locked.
     */
    public PredictionViewHolder createPredictionViewHolder(ViewGroup parent, int viewType) {
        BubbleTextView icon = (BubbleTextView) this.inflater.inflate(R.layout.all_apps_prediction_bar_icon, parent, false);
        icon.setOnTouchListener(this.touchListener);
        icon.setOnClickListener(this.clickListener);
        icon.setOnLongClickListener(this.longClickListener);
        if (!LauncherPreference.getInstance().isLayoutLocked()) {
            icon.setLongPressTimeout(ViewConfiguration.get(parent.getContext()).getLongPressTimeout());
        }
        icon.setFocusable(true);
        return new PredictionViewHolder(icon);
    }

    public void bindPredictionViewHolder(PredictionViewHolder holder, int position) {
        AppInfo info = this.items.get(position);
        ((BubbleTextView) holder.view).allappsFromApplicationInfo(info);
    }

    /**
     * Clearing first keeps each refresh a full replacement rather than an append.
     * notifyDataSetChanged then rebinds every visible icon.
     */
    public void refresh() {
        this.items.clear();
        for (int i = 0; i < this.model.getPredictedApps().size(); i++) {
            this.items.add(this.model.getPredictedApps().get(i));
        }
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return this.items.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPredictionViewHolder((PredictionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPredictionViewHolder(parent, viewType);
    }

    /**
     * Keeps the item view in a public field for direct casting in bindPredictionViewHolder.
     */
    public static class PredictionViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public PredictionViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
        }
    }
}
