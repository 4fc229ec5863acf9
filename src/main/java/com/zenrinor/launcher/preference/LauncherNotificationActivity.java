/*
 * Lets the user choose which apps' notifications the launcher handles, shown as a checkable list.
 * loadApps builds the app list, seeds initialComponents and allowedComponents from the model's
 * enabled notification components, and sorts enabled apps first, then by the filter's
 * supported-component order. Row clicks edit allowedComponents; when permission is missing the
 * click shows a guide and parks the row in pendingHolder, which onResume completes once the
 * notification listener is enabled. onPause compares the two sets and pushes enables and disables
 * to the LauncherModel, then makes initialComponents match allowedComponents.
 */
package com.zenrinor.launcher.preference;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.EnabledComponent;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherModel;
import com.zenrinor.launcher.notification.MessageManager;
import com.zenrinor.launcher.notification.NotificationListener;
import com.zenrinor.launcher.sort.AppSorter;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class LauncherNotificationActivity extends AppCompatActivity {

    /**
     * Row waiting for notification access; set by a row click, consumed and cleared in onResume.
     */
    private AppViewHolder pendingHolder;

    /**
     * Raw Comparator over AppInfo: enabled apps sort before disabled ones, then by position in
     * appOrder, with apps missing from appOrder placed after listed ones.
     */
    public class NotificationComparator implements Comparator {
        private List<ComponentName> appOrder;

        public NotificationComparator(List<ComponentName> appOrder) {
            this.appOrder = appOrder;
        }

        /**
         * Example with appOrder [A, B]: A(0) vs B(1) gives -1, so A comes first; C(-1) vs A(0)
         * gives 1, so C comes after; A(0) vs C(-1) gives -1; two unlisted apps (-1, -1) tie at 0.
         */
        public int compareApps(AppInfo s1, AppInfo s2) {
            // Enabled state comes from enabledEntries loaded at startup, not allowedComponents, so
            // toggles during the session do not reorder the list.
            boolean s1Enabled = isNotificationEnabled(s1);
            boolean s2Enabled = isNotificationEnabled(s2);
            if (s1Enabled && !s2Enabled) {
                return -1;
            }
            if (!s1Enabled && s2Enabled) {
                return 1;
            }
            int s1Weight = appOrder.indexOf(s1.componentName);
            int s2Weight = appOrder.indexOf(s2.componentName);
            if (s1Weight == s2Weight) {
                return 0;
            } else {
                return (s2Weight != -1 && (s1Weight == -1 || s1Weight >= s2Weight)) ? 1 : -1;
            }

        }

        @Override
        public int compare(Object o, Object o2) {
            return compareApps((AppInfo) o, (AppInfo) o2);
        }

        @Override
        public boolean equals(Object o) {
            return false;
        }
    }

    /**
     * Example: initial {A, B} and allowed {B, C} give positiveChange {A}, which the model
     * disables, and negativeChange {C}, which it enables.
     */
    private void applyNotificationChanges() {
        HashSet<ComponentName> positiveChange = new HashSet<>(initialComponents);
        HashSet<ComponentName> negativeChange = new HashSet<>(allowedComponents);
        positiveChange.removeAll(allowedComponents);
        negativeChange.removeAll(initialComponents);
        if (negativeChange.size() != 0) {
            LauncherModel model = LauncherApp.getInstance().getModel();
            model.enableComponents(getApplicationContext(), negativeChange);
        }

        if (positiveChange.size() != 0) {
            LauncherModel model = LauncherApp.getInstance().getModel();
            model.disableComponents(getApplicationContext(), positiveChange);
        }
        // After syncing, the next onPause only applies edits made since this call; a pause with no
        // edits makes no model calls.
        initialComponents.clear();
        initialComponents.addAll(allowedComponents);
    }

    /**
     * Collections.sort is stable, so apps the comparator ties keep the order AppSorter gave them.
     */
    private void loadApps(Context ctx) {
        LauncherModel model = LauncherApp.getInstance().getModel();
        ArrayList<AppInfo> appCopy = model.getAllApps();
        AppSorter appSorter = AppSorter.getInstance(ctx);
        appSorter.sortAppInfos(appCopy);
        appOrderer = new NotificationComponentFilter(appCopy);

        // Must be loaded before the sort below, because the comparator reads enabledEntries
        // through isNotificationEnabled.
        enabledEntries = model.getEnabledComponents(LauncherModel.COMPONENTS_NOTIFICATION);
        for (EnabledComponent comp : enabledEntries) {
            ComponentName cn = new ComponentName(comp.packageName, comp.className);
            initialComponents.add(cn);
            allowedComponents.add(cn);

            MessageManager.getInstance().checkPermission(this, cn);
        }

        List<ComponentName> notificationOrderApps = appOrderer.getSupportedComponents(ctx);
        comparator = new NotificationComparator(notificationOrderApps);
        Collections.sort(appCopy, comparator);
        apps = appCopy;
    }

    /**
     * Linear scan matching package and class names separately against each enabled entry.
     */
    private boolean isNotificationEnabled(AppInfo app) {
        for (int i = 0; i < enabledEntries.size(); i++) {
            EnabledComponent comp = enabledEntries.get(i);
            if (app.componentName.getPackageName().equals(comp.packageName) && app.componentName.getClassName().equals(comp.className)) {
                return true;
            }
        }
        return false;
    }

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private Handler handler;
    private ArrayList<AppInfo> apps;
    private Comparator comparator;
    private NotificationComponentFilter appOrderer;
    private ArrayList<EnabledComponent> enabledEntries;
    /**
     * State last written to the model; the baseline for the diff in applyNotificationChanges.
     */
    private HashSet<ComponentName> initialComponents = new HashSet<ComponentName>();
    /**
     * Current checked state, edited by row clicks and by onResume.
     */
    private HashSet<ComponentName> allowedComponents = new HashSet<ComponentName>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_notification_activity_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        getSupportActionBar().setTitle(getString(R.string.pref_notification_settings));


        // Must run before the adapter is attached, since getItemCount reads apps.
        loadApps(getBaseContext());
        recyclerView = (RecyclerView) findViewById(R.id.notification_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AppAdapter());
        handler = new Handler();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing triggers onPause, which saves the edits.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when the user leaves for the notification-access screen.
        applyNotificationChanges();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Only a row parked by a click without permission is handled here; without listener access
        // the row stays unchecked and is simply dropped.
        if (pendingHolder != null) {
            NotificationListener.hideGuide(getBaseContext());
            // The app is taken from the row's current tag at resume time.
            AppInfo app = (AppInfo) pendingHolder.rootView.getTag();
            if (NotificationListener.isListenerEnabled(this)) {
                allowedComponents.add(app.componentName);
                pendingHolder.checkBox.setChecked(true);
            }
            pendingHolder = null;

        }

    }


    class AppViewHolder extends RecyclerView.ViewHolder {
        public CheckedTextView checkBox;
        public LinearLayout rootView;
        public ImageView iconView;

        public AppViewHolder(View itemView) {
            super(itemView);
            rootView = (LinearLayout) itemView.findViewById(R.id.ll_root_view);
            iconView = (ImageView) itemView.findViewById(R.id.app_icon);
            checkBox = (CheckedTextView) itemView.findViewById(R.id.checkbox);
        }
    }

    class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return apps.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            final AppInfo app = apps.get(i);
            final AppViewHolder holder = (AppViewHolder) viewHolder;
            // Holders are recycled, so the check is cleared first and then set only for apps in
            // allowedComponents.
            holder.checkBox.setChecked(false);
            holder.checkBox.setText(app.title);
            holder.iconView.setImageBitmap(app.iconBitmap);
            holder.rootView.setTag(app);

            if (allowedComponents.contains(app.componentName)) {
                holder.checkBox.setChecked(true);
            }
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppInfo targetApp=(AppInfo) view.getTag();
                    // isEnable is the state before the click: a checked row always unchecks with
                    // no permission check, while an unchecked row only checks when checkPermission
                    // returns true.
                    boolean isEnable = holder.checkBox.isChecked();
                    // Without notification access, show the guide so the user can grant it first
                    if(isEnable||MessageManager.getInstance().checkPermission(LauncherNotificationActivity.this, targetApp.getIntent().getComponent())){
                        if (holder.checkBox.isChecked()) {
                            allowedComponents.remove(((AppInfo) view.getTag()).componentName);
                        } else {
                            allowedComponents.add(((AppInfo) view.getTag()).componentName);
                        }
                        holder.checkBox.setChecked(!isEnable);
                    }else {
                        NotificationListener.showGuide(getBaseContext());
                        // The guide hides itself after 6000 ms, or earlier when onResume hides it.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NotificationListener.hideGuide(getBaseContext());
                            }
                        }, 6000);
                        pendingHolder = holder;
                    }

                }
            });

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the row gets no parent-based layout params at
            // inflation.
            return new AppViewHolder(View.inflate(LauncherNotificationActivity.this, R.layout.pref_applist_activity_item, null));
        }


    }


}
