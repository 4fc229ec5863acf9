/*
 * Shows the apps the LauncherModel reports as hidden in a full-screen grid and lets the user
 * launch one or drag it out to unhide it. Every setVisibility call reloads the list through
 * refresh, which also resets the pending set. A long press records the app's component in
 * dragComponent, hides this view and starts a workspace drag with this view as the DragObject
 * source. When that drop succeeds, onDropCompleted adds the component to pendingComponents and
 * saveHiddenApps clears its hidden flag in the model. Toolbar buttons close the view or open the
 * settings and manage activities.
 */
package com.zenrinor.launcher.hideapps;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenrinor.launcher.BubbleTextView;
import com.zenrinor.launcher.CellLayout;
import com.zenrinor.launcher.DeleteDropTarget;
import com.zenrinor.launcher.Folder;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherModel;
import com.zenrinor.launcher.Workspace;
import com.zenrinor.launcher.DragObject2;
import com.zenrinor.launcher.InsetsAware;
import com.zenrinor.launcher.ItemInfo;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.base.LauncherBlurBackground;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.EnabledComponent;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.DeviceProfile2;
import com.zenrinor.launcher.DragObject;
import com.facebook.FacebookSdk;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class HideAppsView extends FrameLayout implements View.OnClickListener, InsetsAware, DragObject {

    private ArrayList<EnabledComponent> items = new ArrayList<>();
    private Set<ComponentName> hiddenComponents = new HashSet<>();
    /**
     * Stays null until the first refresh; the adapter reports zero items until then.
     */
    private ArrayList<AppInfo> hiddenApps;
    private LinearLayout toolbar;
    private Launcher launcher;
    private DeviceProfile2 deviceProfile;
    private int cellHeight;
    private RecyclerView recyclerView;
    private HideAppsAdapter adapter;
    private LauncherPreference prefs;
    /**
     * Component of the app last long-pressed; onDropCompleted reads it, so it must be set before a
     * drag starts.
     */
    private ComponentName dragComponent;
    /**
     * Components to unhide after a successful drop; refresh replaces it with a new empty set each
     * time.
     */
    private HashSet<ComponentName> pendingComponents;

    public HideAppsView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Needs the Launcher instance to exist already, because its device profile supplies the cell
     * height used for every grid item.
     */
    private void initLauncherState() {
        launcher = LauncherApp.getInstance().getLauncher();
        deviceProfile = launcher.getDeviceProfile();
        cellHeight = deviceProfile.cellHeightPx;
        prefs = LauncherPreference.getInstance();
    }

    private void saveHiddenApps() {
        // Passing false clears the hidden flag for each component in pendingComponents, the
        // reverse of HideAppsManager.hideApp.
        LauncherApp.getInstance().getModel().setAppsHidden(getContext().getApplicationContext(), pendingComponents, false);
    }

    public void refresh() {
        LauncherModel model = LauncherApp.getInstance().getModel();
        hiddenApps = model.getApps(0, true);
        items = model.getEnabledComponents(LauncherModel.COMPONENTS_HIDDEN);
        pendingComponents = new HashSet<>();
        // Relies on adapter, which onFinishInflate creates, so refresh must not run before
        // inflation finishes.
        adapter.notifyDataSetChanged();
        LauncherBlurBackground.applyBlurredWallpaper(this, 4);
    }

    @Override
    public void onDropCompleted(View target, DragObject2.DragState d, boolean isFlingToDelete, boolean success) {
        boolean updateWorkspaceLayoutCells = false;
        // Spring-loaded mode is left after a 300 ms delay when the drag was flung to delete,
        // failed, or ended on anything but the workspace, a delete target or a folder; successful
        // drops on those three are left to them.
        if (isFlingToDelete || !success || (target != launcher.getWorkspace() &&
                !(target instanceof DeleteDropTarget) && !(target instanceof Folder))) {
            launcher.exitSpringLoadedDragModeDelayed(true,
                    300,
                    null);
        }
        launcher.unlockScreenOrientation(false);
        if (!success) {
            // On a failed drop onto the workspace, calculateSpans sets the item's span and
            // findCellForSpan looks for a free area of that size on the current screen; if there
            // is none, the out-of-space message appears.
            if (target instanceof Workspace) {
                int currentScreen = launcher.getCurrentWorkspaceScreen();
                Workspace workspace = (Workspace) target;
                CellLayout dropTargetLayout = (CellLayout) workspace.getChildAt(currentScreen);
                ItemInfo info = (ItemInfo) d.dragInfo;
                if (dropTargetLayout != null) {
                    dropTargetLayout.calculateSpans(info);
                    if (!dropTargetLayout.findCellForSpan(null, info.spanX, info.spanY)) {
                        updateWorkspaceLayoutCells = true;
                    }
                }
            }
            if (updateWorkspaceLayoutCells) {
                launcher.showOutOfSpaceMessage(false);
            }
            d.deferDragViewCleanupPostAnimation = false;
        }
        if (success) {
            // A successful drop takes the app out of the hidden list, so its component is unhidden
            // at once.
            pendingComponents.add(dragComponent);
            saveHiddenApps();
        }

        Log.d("HideAppsView", "onDropCompleted: success" + success);
    }

    @Override
    public boolean acceptsDrop() {
        // The view only acts as a drag source; nothing can be dropped onto it.
        return false;
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public boolean isDragEnabled() {
        return true;
    }

    @Override
    public float getIntrinsicIconScaleFactor() {
        DeviceProfile2 profile = launcher.getDeviceProfile();
        // The float cast applies before the division, so the ratio keeps its fraction: 60 px
        // all-apps icons over 48 px workspace icons give 1.25, not 1.
        return (float) profile.allAppsIconSizePx / profile.iconSizePx;
    }

    @Override
    public void onDragEnd() {
        // Repeats the cleanup in onDropCompleted, so a drag that ends in any way still leaves
        // spring-loaded mode and unlocks the orientation.
        launcher.exitSpringLoadedDragModeDelayed(true,
                300,
                null);
        launcher.unlockScreenOrientation(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hide_back:
                launcher.closeHideApps();
                break;
            case R.id.hide_setting:
                Intent setting = new Intent(getContext(), HideAppsSettingsActivity.class);
                getContext().startActivity(setting);
                break;
            case R.id.add_hidden_app:
                Intent intent = new Intent(getContext(), HideAppsManageActivity.class);
                getContext().startActivity(intent);
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The cast assumes the view is inflated inside an Activity. From KitKat on the status bar
        // is made translucent, and onWindowFocusChanged then moves the toolbar below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ((Activity) getContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        toolbar = (LinearLayout) findViewById(R.id.toolbar);
        findViewById(R.id.add_hidden_app).setOnClickListener(this);
        findViewById(R.id.hide_back).setOnClickListener(this);
        findViewById(R.id.hide_setting).setOnClickListener(this);
        initLauncherState();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new HideAppsAdapter();
        // The column count follows the launcher's grid width preference, and -1 falls back to
        // four; a 5-column grid, for example, shows five hidden apps per row.
        int grid = prefs.getGrid().x;
        if (grid == -1) {
            grid = 4;
        }
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), grid, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true consumes every touch, so taps on empty space never reach the views behind
        // this full-screen panel.
        super.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        Rect rect = new Rect();
        // With a translucent status bar the visible frame's top is the status bar height; for
        // example, rect.top 63 becomes a 63 px top margin on the toolbar.
        getWindowVisibleDisplayFrame(rect);
        if (toolbar != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
            params.topMargin = rect.top;
            toolbar.setLayoutParams(params);
        }
    }

    @Override
    public void setInsets(Rect insets) {

    }

    @Override
    public void setVisibility(int visibility) {
        // Every visibility change reloads the hidden list and resets pendingComponents, including
        // the INVISIBLE set when a drag starts.
        super.setVisibility(visibility);
        refresh();
    }

    class HideAppsAdapter extends RecyclerView.Adapter {


        /**
         * Each item holds one BubbleTextView built in code, cellHeight tall and centred, so grid
         * rows match the workspace cell height.
         */
        class HideAppsViewHolder extends ThemeViewHolder {
            public LinearLayout container;
            public BubbleTextView label;

            public HideAppsViewHolder(View itemView) {
                super(itemView);
                container = (LinearLayout) itemView.findViewById(R.id.ll_root);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                        .WRAP_CONTENT, cellHeight);
                lp.gravity = Gravity.CENTER;
                BubbleTextView btv = new BubbleTextView(getContext().getApplicationContext());
                btv.setGravity(Gravity.CENTER_HORIZONTAL);
                DeviceProfile2 deviceprofile = LauncherApp.getInstance().getLauncher().getDeviceProfile();
                int textPadding = deviceprofile.iconDrawablePaddingPx;
                btv.setCompoundDrawablePadding(textPadding);
                btv.setPadding(0, 0, 0, 0);
                btv.setSingleLine(true);
                container.addView(btv, lp);
                // label is read back as the container's first child, which is the added
                // BubbleTextView when ll_root has no children in the inflated layout.
                label = (BubbleTextView) container.getChildAt(0);
            }


        }

        @Override
        public int getItemCount() {
            return hiddenApps == null ? 0 : hiddenApps.size();
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((HideAppsViewHolder) holder, position);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public HideAppsViewHolder createHolder(ViewGroup parent, int viewType) {
            return new HideAppsViewHolder(View.inflate(getContext(), R.layout.pref_tools_activity_item, null));
        }

        public void bindHolder(HideAppsViewHolder hold, int position) {
            AppInfo info = hiddenApps.get(position);
            Log.d("HideAppsView", "onBindViewHolder: " + info.title);
            BitmapDrawable icon = new BitmapDrawable(info.iconBitmap);
            hold.label.setIcon(icon, deviceProfile.getIconSizePx());
            hold.label.setText(info.title);
            // The AppInfo is stored as the tag, so both listeners read the bound app from the view
            // and not from an adapter position that may change.
            hold.label.setTag(info);
            hold.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInfo info = (AppInfo) v.getTag();
                    ActivityLauncher.startActivitySafely(getContext(), info.intent);
                }
            });
            hold.label.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The return value tells the framework whether the long press was consumed. It
                    // is true when the layout is locked (after a haptic tick and a toast) or when
                    // a drag started. It is false when not in touch mode, when dragging is
                    // disabled, or when the panel is hidden or the workspace is switching state.
                    boolean circleView = false;
                    AppInfo appInfo = (AppInfo) v.getTag();
                    // Set before any check, so dragComponent holds the last long-pressed app even
                    // when no drag follows.
                    dragComponent = appInfo.componentName;
                    if (LauncherPreference.getInstance().isLayoutLocked()) {
                        circleView = true;
                        launcher.getDragLayer().performHapticFeedback(0);
                        Toast.makeText(FacebookSdk.getApplicationContext(), getResources().getString(R.string
                                .pre_tools_lock_layout_toast), Toast.LENGTH_LONG).show();
                    } else if (!v.isInTouchMode()) {
                        circleView = false;
                    } else if (launcher.isHideAppsVisible() && !launcher.getWorkspace().isSwitchingState()) {
                        if (!launcher.isDraggingEnabled()) {
                            circleView = false;
                        } else {
                            // Start long click
                            setVisibility(View.INVISIBLE);
                            // Hiding first triggers refresh through setVisibility, so
                            // pendingComponents is emptied before the drag begins; beginDragShared
                            // receives false because circleView has not been set yet.
                            launcher.getWorkspace().beginDragShared(v, HideAppsView.this, circleView);
                            launcher.enterSpringLoadedDragMode();
                            circleView = true;
                        }
                    }
                    return circleView;
                }
            });
        }
    }


}
