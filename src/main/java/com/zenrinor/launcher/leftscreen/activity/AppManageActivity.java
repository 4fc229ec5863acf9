/*
 * Lists the launcher's non-excluded apps with checkboxes under a storage-usage header, and starts
 * the system uninstall screen for each checked app. onCreate copies the launcher model into apps,
 * builds the adapter, registers a package-removed receiver and requests a native ad. When an
 * uninstall broadcast arrives, the receiver only sets needsRefresh and queues the matching rows in
 * pendingRemovals. The next onResume drops those rows, sums their sizes and, after one second,
 * shows a freed-space dialog if an ad has loaded. onDestroy cancels that delayed task and
 * unregisters the receiver.
 */
package com.zenrinor.launcher.leftscreen.activity;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.UninstallDropTarget;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.compat.UserHandleCompat;
import com.zenrinor.launcher.AppListModel;
import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.leftscreen.util.StorageUtil;
import com.zenrinor.launcher.leftscreen.view.HorizontalProgress;
import com.zenrinor.launcher.leftscreen.view.UninstallAdDialog;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.nativead.AdLoader;
import com.zenrinor.launcher.theme.nativead.NativeAdListener2;
import com.facebook.ads.NativeAd;
import com.themelauncher.pokemon.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class AppManageActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private AppListAdapter adapter;
    private ArrayList<AppInfo> apps = new ArrayList<>();
    /**
     * Mirrors the checked rows: row clicks update it, bindAppItem reads it back on every bind, and
     * the receiver takes out apps that were removed.
     */
    private HashSet<AppInfo> selectedApps = new HashSet<>();
    private PackageRemovedReceiver packageReceiver;
    /**
     * Set by PackageRemovedReceiver and cleared in onResume, so the list is rebuilt once per
     * return to this screen, not once per broadcast.
     */
    private boolean needsRefresh;
    /**
     * Rows whose package was removed while another screen was in front; onResume consumes and
     * clears them.
     */
    private ArrayList<AppInfo> pendingRemovals = new ArrayList<>();
    private Handler handler = new Handler();
    private NativeAd nativeAd;
    private UninstallAdDialog uninstallDialog;

    /**
     * Opens one uninstall screen per selected app through startUninstall, so system apps only
     * produce a toast. The selection itself is not changed here; apps leave it only when their
     * removal broadcast arrives.
     */
    private void uninstallSelected() {
        for (AppInfo info : selectedApps) {
            Log.d("AppManageActivity", "onClick: " + info.title);
            Pair uninstallTarget = UninstallDropTarget.getComponentAndFlags(info);
            startUninstall((ComponentName) uninstallTarget.first, ((Integer) uninstallTarget.second).intValue(), info.user);
        }
    }

    /**
     * removedCount and freedBytes are written in onResume just before showDialogTask is posted,
     * and read when it runs a second later.
     */
    private int removedCount;
    private long freedBytes;
    private Runnable showDialogTask = new Runnable() {
        @Override
        public void run() {
            showSpaceDialog(freedBytes, removedCount);
        }
    };

    /**
     * Formats the byte count for display; when no ad has loaded, no dialog appears at all.
     */
    private void showSpaceDialog(long size, int count) {
        String freedSizeStr = StorageUtil.formatSize(size, false);
        if (nativeAd != null) {
            uninstallDialog = new UninstallAdDialog(this, nativeAd, freedSizeStr, count);
            uninstallDialog.show();
        }
    }

    /**
     * Clones the list while holding the launcher model's monitor, then filters outside the lock;
     * apps is cleared first so a reload does not duplicate rows.
     */
    private void loadApps(AppListModel model) {
        ArrayList<AppInfo> appInfos;
        synchronized (LauncherApp.getInstance().getModel()) {
            appInfos = (ArrayList<AppInfo>) model.data.clone();
        }
        apps.clear();
        for (AppInfo info : appInfos) {
            if (!info.isExcluded()) {
                apps.add(info);
            }
        }
    }

    /**
     * Returns true if the uninstall screen was started; apps without bit 1 in their flags
     * are treated as system apps and only get a toast.
     */
    boolean startUninstall(ComponentName app, int flags, UserHandleCompat user) {
        boolean success = false;
        if ((flags & 1) == 0) {
            Toast.makeText(this, R.string.uninstall_system_app_text, Toast.LENGTH_SHORT).show();
        } else {
            Log.d("AppManageActivity", "startApplicationUninstallActivity: ");
            String packageName = app.getPackageName();
            String className = app.getClassName();
            // The package name is the scheme-specific part and the class name the fragment, for
            // example package:com.example.app#com.example.app.Main.
            Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts(
                    "package", packageName, className));
            // NEW_TASK together with MULTIPLE_TASK gives each call its own task, so several
            // selected apps each get a separate uninstall screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            // The user is attached as EXTRA_USER only when one is given.
            if (user != null) {
                user.addToIntent(intent, Intent.EXTRA_USER);
            }
            startActivity(intent);
            success = true;
        }
        return success;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_uninstall:
                // Pressing the button with nothing checked does nothing.
                if (selectedApps.size() != 0) {
                    uninstallSelected();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.left_screen_app_manage_activity_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        getSupportActionBar().setTitle(getString(R.string.left_screen_app_manage));
        loadApps(LauncherApp.getInstance().getModel().getAppList());
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AppListAdapter();
        recyclerView.setAdapter(adapter);
        findViewById(R.id.btn_uninstall).setOnClickListener(this);
        // Package broadcasts carry a package: URI, so the filter must declare that data scheme or
        // it would match none of them.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        packageReceiver = new PackageRemovedReceiver();
        registerReceiver(packageReceiver, filter);
        // The ad loads asynchronously; only a successful load sets nativeAd. After an error it
        // stays null and showSpaceDialog shows nothing.
        AdLoader.loadAdBean(this, AdLoader.placementIdN, new NativeAdListener2() {

            @Override
            public void onNativeAdClick(com.facebook.ads.a_2 ad) {
            }

            @Override
            public void onNativeAdLoadError() {
            }

            @Override
            public void onNativeAdLoaded(FacebookNativeAdBean bean) {
                nativeAd = bean.nativeAd;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending task stops the delayed dialog from opening on a destroyed activity.
        handler.removeCallbacks(showDialogTask);
        if (uninstallDialog != null && uninstallDialog.isShowing()) {
            uninstallDialog.dismiss();
        }
        unregisterReceiver(packageReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        EventTracker.trackEvent("app_manager_page");
        super.onResume();
        // Example: two packages of 10 MB and 5 MB were removed. removedCount becomes 2 (taken
        // before the loop), freedBytes becomes 15 MB, both rows disappear and the dialog follows
        // 1000 ms later.
        if (needsRefresh) {
            freedBytes = 0;
            removedCount = pendingRemovals.size();
            for (AppInfo info : pendingRemovals) {
                freedBytes +=info.size;
                apps.remove(info);
            }
            pendingRemovals.clear();
            adapter.notifyDataSetChanged();
            handler.postDelayed(showDialogTask, 1000);
            // Tells the left screen that its app items have changed.
            LauncherApp.getInstance().getLauncher().getLeftScreenCallback().setAppItemChanged(true);
            needsRefresh = false;
        }
    }

    /**
     * Position 0 is the header and the last position is the footer; row i maps to apps index i -
     * 1. With 3 apps there are 5 items: rows at 1 to 3 and the footer at 4.
     */
    class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Lets the header animation run only once; later header binds set the final values
         * directly.
         */
        private boolean spaceLoaded;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case 0:
                    bindHeader(holder);
                    break;
                case 1:
                    bindAppItem(holder, position - 1);
                    break;
            }
        }

        private HeadHolder header;

        private void bindHeader(RecyclerView.ViewHolder holder) {
            header = (HeadHolder) holder;
            // The percentage is available space over total; the bar shows used space. Example: 30
            // GB free of 120 GB gives 25, so the progress is 75.
            if (spaceLoaded) {
                header.availableSpaceText.setText(StorageUtil.formatSize(StorageUtil.getAvailableSize(), false));
                int percentage = (int) (StorageUtil.getAvailableSize() * 100f / StorageUtil.getTotalSize());
                header.spaceProgress.setProgress(100 - percentage);
            } else {
                animateSpaceUsage();
            }
        }

        /**
         * Reads the APK file length from publicSourceDir on every bind and stores it in
         * appInfo.size, which onResume later sums as freed bytes.
         */
        private void bindAppItem(RecyclerView.ViewHolder holder, int position) {
            final AppInfo appInfo = apps.get(position);
            final AppItemHolder itemHolder = (AppItemHolder) holder;
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(appInfo.packageName, PackageManager.GET_CONFIGURATIONS);
                File sourceFile = new File(packageInfo.applicationInfo.publicSourceDir);
                appInfo.size = Long.valueOf(sourceFile.length());
                itemHolder.sizeView.setText(StorageUtil.formatSize(appInfo.size, false));
                if (selectedApps.contains(appInfo)) {
                    itemHolder.checkBox.setChecked(true);
                } else {
                    itemHolder.checkBox.setChecked(false);
                }
                itemHolder.titleView.setText(appInfo.title);
                itemHolder.iconView.setImageBitmap(appInfo.iconBitmap);
                // A new listener is set on each bind because holders are reused. The click toggles
                // the checkbox and keeps selectedApps in step with it.
                itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemHolder.checkBox.setChecked(!itemHolder.checkBox.isChecked());
                        if (itemHolder.checkBox.isChecked()) {
                            selectedApps.add(appInfo);
                        } else {
                            selectedApps.remove(appInfo);
                        }
                    }
                });
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                itemHolder.titleView.setText(appInfo.title);
                itemHolder.iconView.setImageBitmap(appInfo.iconBitmap);
                itemHolder.sizeView.setText("");
                itemHolder.checkBox.setChecked(selectedApps.contains(appInfo));
                itemHolder.rootView.setOnClickListener(null);
            }
        }

        /**
         * spaceLoaded is set even when no header is bound yet. The animator runs from 0 to 1 over
         * 500 ms after a 500 ms delay. The text counts up to the available size while the bar
         * falls from 100 to 100 minus the free percentage.
         */
        public void animateSpaceUsage() {
            spaceLoaded = true;
            if (header != null) {
                final int percentage = (int) (StorageUtil.getAvailableSize() * 100f / StorageUtil.getTotalSize());
                ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        header.availableSpaceText.setText(StorageUtil.formatSize((long) (value * StorageUtil.getAvailableSize()), false));
                        header.spaceProgress.setProgress((int) (100 - value * percentage));
                    }
                });
                animator.setDuration(500);
                animator.setStartDelay(500);
                animator.start();
            }
        }

        @Override
        public int getItemCount() {
            if (apps == null) {
                return 2;
            }
            // The two extra items are the header and the footer.
            return apps.size() + 2;
        }

        // Header first, footer last, app rows in between.
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else return position == getItemCount() - 1 ? 2 : 1;
        }

        /**
         * View types 0, 1 and 2 inflate the header, row and footer layouts, with no parent.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 0:
                    View head = View.inflate(AppManageActivity.this, R.layout.app_manage_activity_head_item, null);
                    holder = new HeadHolder(head);
                    break;
                case 1:
                    View item = View.inflate(AppManageActivity.this, R.layout.app_manage_activity_item, null);
                    holder = new AppItemHolder(item);
                    break;
                case 2:
                    View footer = View.inflate(AppManageActivity.this, R.layout.app_manage_activity_footer_item, null);
                    holder = new FooterHolder(footer);
                    break;
            }
            return holder;
        }

        class HeadHolder extends RecyclerView.ViewHolder {
            public TextView availableSpaceText;
            public HorizontalProgress spaceProgress;

            public HeadHolder(View itemView) {
                super(itemView);
                availableSpaceText = (TextView) itemView.findViewById(R.id.available_space_value);
                spaceProgress = (HorizontalProgress) itemView.findViewById(R.id.progress);
            }
        }

        class FooterHolder extends RecyclerView.ViewHolder {

            public FooterHolder(View itemView) {
                super(itemView);
            }
        }

        class AppItemHolder extends RecyclerView.ViewHolder {
            public LinearLayout rootView;
            public ImageView iconView;
            public TextView titleView;
            public TextView sizeView;
            public CheckBox checkBox;

            public AppItemHolder(View itemView) {
                super(itemView);
                rootView = (LinearLayout) itemView.findViewById(R.id.ll_root_view);
                iconView = (ImageView) itemView.findViewById(R.id.app_icon);
                titleView = (TextView) itemView.findViewById(R.id.app_title);
                sizeView = (TextView) itemView.findViewById(R.id.app_size);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            }
        }
    }

    /**
     * Skips removals that are part of an update (EXTRA_REPLACING). It matches rows by package
     * name, so every row of that package is queued and deselected. The list itself is rebuilt
     * later in onResume.
     */
    class PackageRemovedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String pkg = intent.getData().getSchemeSpecificPart();
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
                needsRefresh = true;
                for (int i = 0; i < apps.size(); i++) {
                    if (apps.get(i).packageName.equals(pkg)) {
                        pendingRemovals.add(apps.get(i));
                        selectedApps.remove(apps.get(i));
                    }
                }
            }
        }
    }
}
