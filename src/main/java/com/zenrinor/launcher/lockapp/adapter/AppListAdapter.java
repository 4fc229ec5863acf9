/*
 * Shows every app the presenter returns in a RecyclerView, with a fixed header row at position 0
 * and one row per app below it. Each app row shows its icon and title, plus a checkbox that is
 * re-read from the presenter's lock state on every bind. Tapping a row passes the app's list index
 * and the checkbox state from before the tap to the presenter's onItemClick. If that call returns
 * true, every row is rebound; if it returns false, only that checkbox is flipped. A toast then
 * reports the app as locked or unlocked.
 */
package com.zenrinor.launcher.lockapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.lockapp.AppLockManagerActivity;
import com.zenrinor.launcher.lockapp.d.LockAppPresenter;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private AppLockManagerActivity activity;
    private LockAppPresenter appLockManager;
    /**
     * Fetched once in the constructor; notifyDataSetChanged here rebinds against this same
     * reference without asking the presenter again.
     */
    private ArrayList<AppInfo> apps;

    public AppListAdapter(AppLockManagerActivity activity, LockAppPresenter appLockManager) {
        this.activity = activity;
        this.appLockManager = appLockManager;

        apps = appLockManager.getSortedApps();
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header: 5 apps give 6 items, and a null list still gives the
        // header alone.
        return apps == null ? 1 : apps.size() + 1;
    }

    /**
     * Differs from the 0 that the base getItemViewType returns, so app rows get type 0 and reach
     * the item branch of onCreateViewHolder.
     */
    private final int headerType = 1;

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return headerType;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int p) {
        if (p == 0) {
            //nothing to do here.
        } else {

            // position 0 is the header, so app entries are shifted by one
            final int position = p - 1;
            // The cast holds because only position 0 gets the header type.
            final AppItemViewHolder itemHolder = (AppItemViewHolder) viewHolder;

            final AppInfo app = apps.get(position);

            itemHolder.icon.setImageBitmap(app.iconBitmap);
            itemHolder.name.setText(app.title);
            // Holders are recycled, so the checkbox must be reset on every bind or it would keep
            // the state of the app shown there before.
            itemHolder.checkBox.setChecked(false);

            // The AppInfo tag travels with the clicked view that is handed to onItemClick.
            itemHolder.container.setTag(app);

            if (appLockManager.isLocked(app.componentName)) {
                itemHolder.checkBox.setChecked(true);
            } else {
                itemHolder.checkBox.setChecked(false);
            }

            itemHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Captures the state shown before this tap; the choices below are all based on
                    // it.
                    boolean isChecked = itemHolder.checkBox.isChecked();

                    // True means the presenter changed the lock state, so all rows are rebound
                    // from isLocked; otherwise only this checkbox is toggled in place.
                    if (appLockManager.onItemClick(position, v, isChecked)) {
                        notifyDataSetChanged();
                    } else {
                        itemHolder.checkBox.setChecked(!isChecked);
                    }

                    // An unchecked box before the tap means the app has just been locked, so the
                    // toast says locked.
                    if (!isChecked) {
                        Toast.makeText(activity, app.title + " " + activity.getResources().getString(R.string.locked), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, app.title + " " + activity.getResources().getString(R.string.unlocked), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == headerType) {
            // Inflated without a parent, so the header and item layouts are built without the
            // RecyclerView's layout params.
            View headerView = View.inflate(activity, R.layout.app_lock_header_view_textview, null);
            return new HeaderViewHolder(headerView);
        } else {
            View itemView = View.inflate(activity, R.layout.app_lock_activity_item, null);
            return new AppItemViewHolder(itemView);
        }
    }

    class AppItemViewHolder extends ThemeViewHolder {
        public ImageView icon;
        public TextView name;
        public CheckBox checkBox;
        public LinearLayout container;

        public AppItemViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.ll_root_view);
            icon = (ImageView) itemView.findViewById(R.id.app_icon);
            name = (TextView) itemView.findViewById(R.id.app_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }

    class HeaderViewHolder extends ThemeViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
