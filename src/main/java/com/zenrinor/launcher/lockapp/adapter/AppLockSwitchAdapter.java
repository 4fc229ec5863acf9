/*
 * Lists the presenter's apps under a header that holds a master protection switch, and lets the
 * user mark apps as locked while protection is on. The header holder assigns the shared switchView
 * and protectionEnabled fields, and item binding and item clicks both read them. Item clicks
 * therefore depend on the header holder having been created first. Toggling the header switch
 * saves the setting and, when the detection service instance exists, starts or stops its timer. It
 * then rebinds every row. While protection is off, every row shows unchecked and row taps do
 * nothing.
 */
package com.zenrinor.launcher.lockapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.lockapp.AppLockManagerActivity;
import com.zenrinor.launcher.lockapp.d.LockAppPresenter;
import com.zenrinor.launcher.lockapp.service.AppLockDetectService;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;

public class AppLockSwitchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until the header holder is constructed, which is where it is assigned; item clicks
     * dereference it.
     */
    public SwitchCompat switchView;
    /**
     * Mirrors the switch state; row binding uses it to show every app as unchecked while
     * protection is off.
     */
    public boolean protectionEnabled;

    private AppLockManagerActivity activity;
    private LockAppPresenter appLockManager;
    private ArrayList<AppInfo> apps;

    public AppLockSwitchAdapter(AppLockManagerActivity activity, LockAppPresenter appLockManager) {
        this.activity = activity;
        this.appLockManager = appLockManager;

        apps = appLockManager.getSortedApps();
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the header; a null list yields only the header.
        return apps == null ? 1 : apps.size() + 1;
    }

    /**
     * The base getItemViewType returns 0, so this value sets the header apart from app rows.
     */
    private final int headerType = 1;

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return headerType;
        }
        return super.getItemViewType(position);
    }

    private boolean filterEnabled = true;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int p) {
        if (p == 0) {
            // Re-syncs the switch from protectionEnabled whenever the header is rebound, for
            // example after notifyDataSetChanged.
            switchView.setChecked(protectionEnabled);
        }

        if (p == 0) {
            //nothing to do here.
        } else {
            // position 0 is the header, so app entries are shifted by one
            final int position = p - 1;
            // Only position 0 is given the header type, so this cast matches the holder built for
            // every other position.
            final SwitchAppItemViewHolder itemHolder = (SwitchAppItemViewHolder) viewHolder;

            final AppInfo app = apps.get(position);

            itemHolder.icon.setImageBitmap(app.iconBitmap);
            itemHolder.name.setText(app.title);
            itemHolder.container.setTag(app);

            // With protection off, a locked app is still shown unchecked; its stored lock state is
            // left unchanged.
            if (!protectionEnabled) {
                itemHolder.checkBox.setChecked(false);
            } else {
                if (appLockManager.isLocked(app.componentName) && filterEnabled) {
                    itemHolder.checkBox.setChecked(true);
                } else {
                    itemHolder.checkBox.setChecked(false);
                }
            }

            itemHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads the live switch, not protectionEnabled; after a header click both hold
                    // the same value.
                    boolean switchEnabled = switchView.isChecked();
                    if (!switchEnabled) {
                        return;
                    }

                    boolean isChecked = itemHolder.checkBox.isChecked();

                    // True means the presenter accepted the change, so all rows are rebound;
                    // otherwise only this checkbox is flipped.
                    if (appLockManager.onItemClick(position, v, isChecked)) {
                        notifyDataSetChanged();
                    } else {
                        itemHolder.checkBox.setChecked(!isChecked);
                    }

                    // The message follows the state before the tap: an unchecked box becomes
                    // locked.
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
            // This header layout holds the switch and description, unlike the plain text header
            // used by AppListAdapter.
            View headerView = View.inflate(activity, R.layout.app_lock_header_view, null);
            return new SwitchHeaderViewHolder(headerView);
        } else {
            View itemView = View.inflate(activity, R.layout.app_lock_activity_item, null);
            return new SwitchAppItemViewHolder(itemView);
        }
    }

    class SwitchAppItemViewHolder extends ThemeViewHolder {
        public ImageView icon;
        public TextView name;
        public CheckBox checkBox;
        public LinearLayout container;

        public SwitchAppItemViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.ll_root_view);
            icon = (ImageView) itemView.findViewById(R.id.app_icon);
            name = (TextView) itemView.findViewById(R.id.app_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }

    class SwitchHeaderViewHolder extends ThemeViewHolder implements View.OnClickListener {

        private FrameLayout switchContainer;
        public TextView descText;

        public SwitchHeaderViewHolder(View itemView) {
            super(itemView);

            switchContainer = (FrameLayout) itemView.findViewById(R.id.ll_app_lock_switch);
            switchView = (SwitchCompat) itemView.findViewById(R.id.app_lock_switch_status);
            descText = (TextView) itemView.findViewById(R.id.tv_protection_des);
            // Taps land on the whole container, so the switch is toggled by hand in onClick.
            switchContainer.setOnClickListener(this);

            // The initial state comes from the saved preference each time this holder is created.
            switchView.setChecked(LauncherPreference.getInstance().isAppLockPasswordSwitch());
            protectionEnabled = switchView.isChecked();
            if (protectionEnabled) {
                descText.setText(R.string.app_lock_switch_enable);
            } else {
                descText.setText(R.string.app_lock_switch_disable);
            }
        }

        @Override
        public void onClick(View v) {
            switchView.setChecked(!switchView.isChecked());

            boolean enabled = switchView.isChecked();

            // Saved before the service check, so the preference changes even when no service
            // instance exists.
            LauncherPreference.getInstance().setAppLockPasswordSwitch(enabled);

            // With no service instance, the timer, app flag, description text, toast and event are
            // all skipped, but protectionEnabled is still updated and the rows are still rebound.
            if (AppLockDetectService.getInstance() != null) {
                if (enabled) {
                    AppLockDetectService.getInstance().startTimer();

                    LauncherApp.getInstance().setAppLockEnabled(true);

                    descText.setText(R.string.app_lock_switch_enable);
                    Toast.makeText(activity, R.string.app_lock_switch_enable, Toast.LENGTH_SHORT).show();
                    EventTracker.logEvent("lock_apps","open");
                } else {
                    AppLockDetectService.getInstance().stopTimer();

                    descText.setText(R.string.app_lock_switch_disable);
                    Toast.makeText(activity, R.string.app_lock_switch_disable, Toast.LENGTH_SHORT).show();
                    EventTracker.logEvent("lock_apps","close");
                }
            }

            protectionEnabled = enabled;
            // Rebinds every row so that the checkboxes follow the new protection state.
            AppLockSwitchAdapter.this.notifyDataSetChanged();
        }
    }
}
