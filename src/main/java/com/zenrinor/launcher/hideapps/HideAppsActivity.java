/*
 * Shows, in a grid, the apps returned by the model's getApps(0, true); tapping one launches it.
 * The add button opens HideAppsManageActivity and the settings menu opens
 * HideAppsSettingsActivity. On every resume the list is reloaded and the adapter notified, so
 * changes made in those screens show on return. The column count comes from the grid preference
 * and the row height from the device profile's cell height; loadDeviceState reads both once in
 * onCreate.
 */
package com.zenrinor.launcher.hideapps;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.BubbleTextView;
import com.zenrinor.launcher.DeviceProfile2;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.base.LauncherBlurBackground;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;

public class HideAppsActivity extends AppCompatActivity implements View.OnClickListener{

    private DeviceProfile2 deviceProfile;
    private LauncherPreference prefs;
    private Launcher launcher;
    private RecyclerView recyclerView;
    private HideAppsAdapter adapter;
    private FrameLayout containerView;
    private ArrayList<AppInfo> apps;
    private Toolbar toolbar;
    private int iconSize;

    /**
     * Must run before the adapter creates holders, since AppViewHolder reads iconSize and
     * bindHolder reads deviceProfile.
     */
    private void loadDeviceState() {
        launcher = LauncherApp.getInstance().getLauncher();
        deviceProfile = launcher.getDeviceProfile();
        iconSize = deviceProfile.cellHeightPx;
        prefs = LauncherPreference.getInstance();
    }

    private void loadHiddenApps() {
        // Replaces the list reference. The adapter reads apps directly, so notifyDataSetChanged
        // must follow, as onResume does.
        apps = LauncherApp.getInstance().getModel().getApps(0, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_hidden_app:
                startActivity(new Intent(this, HideAppsManageActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.pref_hide_app_activity_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        findViewById(R.id.add_hidden_app).setOnClickListener(this);
        containerView = (FrameLayout) findViewById(R.id.container_hide_app);
        LauncherBlurBackground.applyBlurredWallpaper(containerView, 4);
        loadDeviceState();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new HideAppsAdapter();
        int gridX = prefs.getGrid().x;
        // A value of -1 means no grid is set, so the grid falls back to four columns.
        if (gridX == -1) {
            gridX = 4;
        }
        GridLayoutManager glm = new GridLayoutManager(this, gridX, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(glm);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pref_tools_hide_app_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_settings:
                startActivity(new Intent(this, HideAppsSettingsActivity.class));
                break;
            default:
                break;
        }
        // Home finishes the screen and settings opens the settings screen; both still pass the
        // item on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadHiddenApps();
        // Loading here rather than in onCreate means the grid reflects changes made while another
        // screen was on top.
        adapter.notifyDataSetChanged();
    }

    class HideAppsAdapter extends RecyclerView.Adapter{

        public AppViewHolder createHolder(ViewGroup parent, int viewType) {
            return new AppViewHolder(View.inflate(HideAppsActivity.this, R.layout.pref_tools_activity_item, null));
        }

        public void bindHolder(AppViewHolder holder, int position) {
            AppInfo appInfo = apps.get(position);
            // The icon bitmap is wrapped in a new drawable on each bind and sized to the profile's
            // icon size.
            BitmapDrawable drawable = new BitmapDrawable(appInfo.iconBitmap);
            holder.label.setIcon(drawable, deviceProfile.getIconSizePx());
            holder.label.setText(appInfo.title);
            // The AppInfo rides on the view tag, so the listener launches whatever app the view is
            // bound to now, even after recycling.
            holder.label.setTag(appInfo);
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInfo appInfo = (AppInfo) v.getTag();
                    ActivityLauncher.startActivitySafely(HideAppsActivity.this, appInfo.intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero until onResume has loaded the list.
            return apps == null ? 0 : apps.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AppViewHolder appVH = (AppViewHolder) holder;
            bindHolder(appVH, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        class AppViewHolder extends ThemeViewHolder {
            public LinearLayout rootLayout;
            public BubbleTextView label;

            /**
             * Builds the icon view in code: a single-line, centered BubbleTextView with no
             * padding, wrap-content wide and iconSize high, added to ll_root.
             */
            public AppViewHolder(View itemView) {
                super(itemView);
                rootLayout = (LinearLayout)itemView.findViewById(R.id.ll_root);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, iconSize);
                lp.gravity = Gravity.CENTER;
                BubbleTextView appIcon = new BubbleTextView(getApplicationContext());
                appIcon.setGravity(Gravity.CENTER_HORIZONTAL);
                appIcon.setCompoundDrawablePadding(LauncherApp.getInstance().getLauncher().getDeviceProfile().iconDrawablePaddingPx);
                appIcon.setPadding(0, 0, 0, 0);
                appIcon.setSingleLine(true);
                rootLayout.addView(appIcon, lp);
                // Child 0 is the icon added above only while ll_root starts with no children of
                // its own.
                label = (BubbleTextView) rootLayout.getChildAt(0);
            }
        }
    }
}
