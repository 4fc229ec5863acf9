/*
 * Runs the home-screen activity. onCreate registers it with the app, finds and wires the views in
 * setupViews, then starts the model's loader; the callbacks bindScreens, bindItems and
 * finishBindingItems then clear and fill the workspace and hotseat. mWorkspaceLoading stays true
 * from bindScreens until finishBindingItems, and item drags are refused in between. Taps go
 * through onClick to app launches or to the launcher's own actions. New items are placed by
 * addItemToWorkspace; shortcut creation and widget binding and configuration return through
 * onActivityResult, linked by request codes and mPendingAppWidgetId.
 */
package com.zenrinor.launcher;

import android.app.Activity;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.allapps.AllAppsContainerView;
import com.zenrinor.launcher.base.LauncherBlurBackground;
import com.zenrinor.launcher.base.LauncherContextMenu;
import com.zenrinor.launcher.base.LauncherContextMenuContainer;
import com.zenrinor.launcher.base.LauncherLoadingMask;
import com.zenrinor.launcher.base.LauncherMenu;
import com.zenrinor.launcher.base.ThemeLoadingView;
import com.zenrinor.launcher.hideapps.EnterPasswordActivity;
import com.zenrinor.launcher.hideapps.HideAppsView;
import com.zenrinor.launcher.leftscreen.LeftScreenCallback;
import com.zenrinor.launcher.news.FloatViewService;
import com.zenrinor.launcher.notification.MessageManager;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.search.DragLayerWrapper;
import com.zenrinor.launcher.search.SearchPage;
import com.zenrinor.launcher.util.DeleteScreenDialog;
import com.zenrinor.launcher.util.JsonUtils;
import com.zenrinor.launcher.widget.WidgetsContainerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home screen: pages of app icons, folders and desk widgets over the wallpaper, the hotseat,
 * the search bar, and the panels opened over them (menu, search page, hidden apps, widgets).
 * It asks the model for the items and places what the model binds.
 */
public class Launcher extends Activity implements LauncherModel.Callbacks, View.OnClickListener,
        View.OnLongClickListener {
    private static final String TAG = "Launcher";
    /**
     * Action of the broadcast sent after each launch from the home screen. Only receivers that
     * hold the permission named in sendLaunchBroadcast get it.
     */
    private static final String ACTION_LAUNCH = "com.zenrinor.launcher.action.LAUNCH";
    /**
     * Bundle key that keeps mPendingAppWidgetId across a recreation of the activity, so a bind or
     * configure result that arrives afterwards still finds its id.
     */
    private static final String STATE_PENDING_APPWIDGET_ID = "launcher.pending_appwidget_id";
    /**
     * Request codes told apart in onActivityResult. The two widget codes share the single pending
     * id.
     */
    private static final int REQUEST_CREATE_SHORTCUT = 1;
    private static final int REQUEST_BIND_APPWIDGET = 2;
    private static final int REQUEST_CREATE_APPWIDGET = 3;
    /** The launcher's widget host: the system keeps the ids of the hosted widgets under it. */
    static final int APPWIDGET_HOST_ID = 1024;

    /**
     * Told about changes of the launcher's state, for a panel shown beside the workspace.
     */
    public interface LauncherStateListener {
        void onStateChanged();

        void onScrollProgress(float progress);

        void onShow(boolean wasHidden);

        boolean isOverlay();
    }

    protected Workspace mWorkspace;
    /**
     * True from creation, and again from each bindScreens until finishBindingItems. While it is
     * true, isDraggingEnabled is false and onLongClick starts no item drag.
     */
    protected boolean mWorkspaceLoading = true;
    public SearchPage mSearchPage;
    public HideAppsView mHideAppsView;

    private LauncherModel mModel;
    private DeviceProfile2 mDeviceProfile;
    private LayoutInflater mInflater;
    private DragController mDragController;
    private DragLayer mDragLayer;
    private DragLayerWrapper mDragLayerWrapper;
    private DropTargetBar mDropTargetBar;
    private View mOverviewPanel;
    private Hotseat mHotseat;
    private SearchBar mSearchBar;
    private LauncherMenu mLauncherMenu;
    private LauncherContextMenu mLauncherContextMenu;
    private LauncherContextMenuContainer mLcmContainer;
    private LauncherBlurBackground mBlurBackground;
    private LauncherLoadingMask mLoadingMask;
    private ThemeLoadingView mThemeLoadingView;
    private WidgetsContainerView mWidgetsView;
    private AllAppsContainerView mAppsView;
    private final LeftScreenCallback mLeftScreenCallback = new LeftScreenCallback();
    /**
     * Set to true by onLongClick and read through isOnLongClick. This class never sets it back to
     * false, so resetting it is left to callers of setIsOnLongClick.
     */
    private boolean mOnLongClick;
    private SharedPreferences mSharedPrefs;
    /**
     * Created in onCreate. It listens for widget updates only between onStart and onStop.
     */
    private AppWidgetHost mAppWidgetHost;
    /** The widget id waiting for the system's bind screen or the widget's configure activity. */
    private int mPendingAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherApp app = LauncherApp.getInstance(this);
        // Shared preferences under the app-wide name, handed out through getSharedPrefs.
        mSharedPrefs = getSharedPreferences(LauncherApp.getPreferencesName(), MODE_PRIVATE);
        mModel = app.getModel();
        mInflater = getLayoutInflater();
        // Views of the layout look the launcher up in their constructors.
        app.setLauncher(this);
        // Needs the current configuration's orientation, so it is resolved once here and again by
        // resetDeviceProfile.
        mDeviceProfile = resolveDeviceProfile();
        mDragController = new DragController(this);
        mAppWidgetHost = new AppWidgetHost(this, APPWIDGET_HOST_ID);
        // After a recreation, the pending widget id is restored, so a bind or configure result
        // delivered to the new instance still finds its id.
        if (savedInstanceState != null) {
            mPendingAppWidgetId = savedInstanceState.getInt(STATE_PENDING_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // The loader starts only after setupViews, because its callbacks bind into the workspace
        // and hotseat found there.
        setContentView(R.layout.launcher);
        setupViews();
        mModel.startLoader();
        // The news switch: its edge handle over the home screen and other apps.
        if (LauncherPreference.getInstance().isAbcNews()) {
            startService(new Intent(this, FloatViewService.class));
        }
    }

    private DeviceProfile2 resolveDeviceProfile() {
        DeviceProfile profile = LauncherApp.getInstance().getDeviceProfile();
        boolean landscape = getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // Any orientation other than landscape, including square or undefined, gets the portrait
        // profile.
        return landscape ? profile.landscapeProfile : profile.portraitProfile;
    }

    /**
     * The drag layer and workspace are set up before setupLeftScreen adds its page to them. The
     * drop target bar and the context menu are added as drag listeners only after the drag
     * controller exists.
     */
    private void setupViews() {
        mDragLayerWrapper = (DragLayerWrapper) findViewById(R.id.drag_layer_wrapper);
        mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
        mWorkspace = (Workspace) findViewById(R.id.workspace);
        mHotseat = (Hotseat) findViewById(R.id.hotseat);
        mSearchBar = (SearchBar) findViewById(R.id.search_bar);
        mDropTargetBar = (DropTargetBar) findViewById(R.id.drop_target_bar);
        mOverviewPanel = findViewById(R.id.overview_panel);
        mSearchPage = (SearchPage) findViewById(R.id.search_page);
        mLauncherMenu = (LauncherMenu) findViewById(R.id.launcher_menu);
        mLcmContainer = (LauncherContextMenuContainer) findViewById(R.id.lcm_container);
        mBlurBackground = (LauncherBlurBackground) findViewById(R.id.blur_background);
        mLoadingMask = (LauncherLoadingMask) findViewById(R.id.loading_mask);
        mThemeLoadingView = (ThemeLoadingView) findViewById(R.id.theme_loading_view);
        mHideAppsView = (HideAppsView) findViewById(R.id.hide_apps_view);
        mWidgetsView = (WidgetsContainerView) findViewById(R.id.widgets_view);
        mAppsView = (AllAppsContainerView) findViewById(R.id.apps_view);
        // The all-apps panel gets the launcher before anything can show it.
        mAppsView.setup(this);

        mDragLayer.setup(this, mDragController);
        mWorkspace.setup(this, mDragController, (LinearLayout) findViewById(R.id.page_indicator));
        setupLeftScreen();
        // The hotseat width is the profile's cellSpan truncated to an int and kept at least 1. For
        // example, 4.7 gives 4 cells and 0.5 gives 1.
        mHotseat.setCellCount(Math.max(1, (int) LauncherApp.getInstance().getDeviceProfile().cellSpan));
        mDropTargetBar.setup(this, mDragController);
        mDragController.addDragListener(mDropTargetBar);
        mLauncherMenu.setLauncher(this);
        mWidgetsView.setup(this);
        // The context menu adds itself to its container when inflated, so it comes after it.
        mLauncherContextMenu = (LauncherContextMenu) mInflater.inflate(R.layout.launcher_context_menu,
                mLcmContainer, false);
        mDragController.addDragListener(mLauncherContextMenu);
        findViewById(R.id.overview_add_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new page is appended, so its index is the last child index, and the snap
                // shows it.
                mWorkspace.addEmptyScreen();
                mWorkspace.snapToPage(mWorkspace.getChildCount() - 1);
            }
        });
        findViewById(R.id.overview_delete_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteScreenDialog.showDeleteScreenDialog(Launcher.this);
            }
        });
        mSearchBar.update();
    }

    /**
     * The left screen lies over the pages, left of the first one, and moves with the workspace's
     * scroll. A sideways drag on its cards moves the workspace, so that it slides out again.
     */
    private void setupLeftScreen() {
        // The drag layer is passed only for layout params. The page is then added at index 1, so
        // it sits after the drag layer's first child and draws above it.
        View leftScreen = mInflater.inflate(R.layout.left_screen_layout, mDragLayer, false);
        mDragLayer.addView(leftScreen, 1);
        mWorkspace.setLeftPage(leftScreen);
        ((RecyclerView) leftScreen.findViewById(R.id.recyclerview)).addOnItemTouchListener(
                new RecyclerView.SimpleOnItemTouchListener() {
                    // Each touch on the card list is first offered to the workspace. Once the
                    // workspace intercepts a sideways swipe, RecyclerView sends the rest of the
                    // gesture to onTouchEvent below, which feeds the workspace's scroll.
                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                        return mWorkspace.onInterceptTouchEvent(e);
                    }

                    @Override
                    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                        mWorkspace.onTouchEvent(e);
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreation between the bind or configure request and its result keeps
        // the id.
        outState.putInt(STATE_PENDING_APPWIDGET_ID, mPendingAppWidgetId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Widgets on the pages get updates only while the activity is started; onStop stops the
        // listening.
        mAppWidgetHost.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAppWidgetHost.stopListening();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The hidden-apps panel is refreshed only when it is showing and no drag is running.
        if (mHideAppsView != null && mHideAppsView.getVisibility() == View.VISIBLE
                && !mDragController.isDragging()) {
            mHideAppsView.refresh();
        }
        // The unread counts of the apps chosen in the notification settings, on their icons.
        MessageManager.getInstance().refresh(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A drag still running when the activity leaves the foreground is cancelled.
        if (mDragController.isDragging()) {
            mDragController.cancelDrag();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Home pressed again while shown: close what is open and go to the default page.
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && hasWindowFocus()) {
            if (isLauncherContextMenuShow()) {
                hideLauncherContextMenu();
            }
            // The folder closes with a duration of zero, while back closes it with 150.
            Folder folder = mWorkspace.getOpenFolder();
            if (folder != null) {
                folder.closeFolder(0);
            }
            if (mSearchPage != null && mSearchPage.isShown()) {
                mSearchPage.dismiss();
            }
            closeHideApps();
            if (mLauncherMenu.isMenuOpen()) {
                mLauncherMenu.setMenuVisible(false, true);
            }
            // Leaves overview mode, widgets and all apps, then returns to the default page,
            // animated.
            showWorkspace(true);
            mWorkspace.moveToDefaultScreen(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters this instance from the app, the counterpart of setLauncher in onCreate.
        LauncherApp.getInstance().clearLauncher(this);
    }

    @Override
    public void onBackPressed() {
        // Each press closes only the first open layer, in this order: context menu, folder, all
        // apps, search page, hidden apps, widgets, menu, overview mode, left screen. With none
        // open the press does nothing, because super is never called, so back never finishes the
        // home activity.
        if (isLauncherContextMenuShow()) {
            hideLauncherContextMenu();
        } else if (mWorkspace.getOpenFolder() != null) {
            mWorkspace.getOpenFolder().closeFolder(150);
        } else if (isAllAppsVisible()) {
            mAppsView.hide();
        } else if (mSearchPage != null && mSearchPage.isShown()) {
            mSearchPage.dismiss();
        } else if (isHideAppsVisible()) {
            closeHideApps();
        } else if (isWidgetsViewVisible()) {
            hideWidgetsView(true);
        } else if (mLauncherMenu.isMenuOpen()) {
            mLauncherMenu.setMenuVisible(false, true);
        } else if (mWorkspace.isInOverviewMode()) {
            showWorkspace(true);
        } else if (mWorkspace.isLeftPageShown()) {
            // From the left screen, back goes to page 0.
            mWorkspace.snapToPage(0);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Model callbacks

    @Override
    public void bindScreens(ArrayList<Long> screenIds) {
        // Loading is marked again, so dragging stays off until finishBindingItems.
        mWorkspaceLoading = true;
        // A theme being applied: ThemeManager hides the loading view once the reload is done.
        if (LauncherPreference.getInstance().isThemeLoading()) {
            LauncherPreference.getInstance().setThemeLoading(false);
            mThemeLoadingView.show();
        }
        // Old items are removed from both the pages and the hotseat before the new screens are
        // bound, so a reload does not stack views on the previous ones.
        mWorkspace.removeAllItems();
        mHotseat.getLayout().removeAllItems();
        mWorkspace.bindScreens(screenIds);
    }

    @Override
    public void bindFolders(HashMap<Long, FolderInfo> folders) {
    }

    @Override
    public void bindItems(ArrayList<ItemInfo> items) {
        // Items whose view cannot be made are skipped. Items that find no room are only logged,
        // and they stay in the model as they are.
        for (ItemInfo item : items) {
            View view = createItemView(item);
            if (view == null) {
                continue;
            }
            if (!mWorkspace.addInScreen(view, item)) {
                Log.w(TAG, "no room for " + item);
            }
        }
    }

    /**
     * Called when every item is placed.
     */
    public void finishBindingItems() {
        // Ends the loading state begun in bindScreens, which enables dragging again unless the
        // layout is locked, and hides the loading mask.
        mWorkspaceLoading = false;
        if (mLoadingMask != null) {
            mLoadingMask.hide();
        }
    }

    /**
     * The view that shows the item: an icon, a folder icon, a desk widget or a system widget, or
     * null when it cannot be made.
     */
    View createItemView(ItemInfo item) {
        if (item instanceof ShortcutInfo) {
            BubbleTextView icon = new BubbleTextView(this);
            // The last argument tells the icon whether its item sits in the hotseat container.
            icon.applyFromShortcutInfo((ShortcutInfo) item, LauncherApp.getInstance().getIconCache(),
                    item.container == ItemInfo.CONTAINER_HOTSEAT);
            icon.setOnClickListener(this);
            return icon;
        } else if (item instanceof FolderInfo) {
            // A folder whose grid cannot be found, for example a page id not yet bound, gets the
            // workspace in its place.
            CellLayout layout = getCellLayout(item.container, item.screenId);
            return FolderIcon.fromXml(this, layout == null ? mWorkspace : layout, (FolderInfo) item);
        } else if (item instanceof FolderItemInfo) {
            return createWidgetView((FolderItemInfo) item);
        } else if (item instanceof LauncherAppWidgetInfo) {
            // The system knows no provider for this id when getAppWidgetInfo returns null; the
            // item then gets no view and bindItems skips it.
            int appWidgetId = ((LauncherAppWidgetInfo) item).appWidgetId;
            AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId);
            if (info == null) {
                return null;
            }
            View view = mAppWidgetHost.createView(this, appWidgetId, info);
            // The item is kept as the tag of the host view, as the other item views carry theirs.
            view.setTag(item);
            return view;
        }
        return null;
    }

    private View createWidgetView(FolderItemInfo info) {
        // A null provider means the stored widget class name gave no provider, so nothing is shown
        // for it.
        WidgetProvider provider = info.createProvider();
        if (provider == null) {
            Log.w(TAG, "unknown widget " + info.getWidgetClassName());
            return null;
        }
        try {
            // The provider's layout fills a ShortcutContainer, and that container carries the item
            // as its tag.
            ShortcutContainer host = new ShortcutContainer(this);
            View content = mInflater.inflate(provider.getWidgetLayout(), host, false);
            host.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            host.setTag(info);
            return host;
        } catch (RuntimeException e) {
            // A widget that cannot be drawn here must not take the home screen down with it.
            Log.e(TAG, "widget " + info.getWidgetClassName() + " failed", e);
            return null;
        }
    }

    /**
     * Called when the workspace settles on another page.
     */
    public void onPageSwitch(View newPage, int newPageIndex) {
        // A context menu belongs to an item of the page left behind.
        if (isLauncherContextMenuShow()) {
            hideLauncherContextMenu();
        }
    }

    // ------------------------------------------------------------------------------------------
    // Clicks

    @Override
    public void onClick(View v) {
        // Only ShortcutInfo and AppInfo tags do anything; taps on views with other tags are
        // ignored.
        Object tag = v.getTag();
        if (tag instanceof ShortcutInfo) {
            onClickAppShortcut(v);
        } else if (tag instanceof AppInfo) {
            startAppShortcutOrInfoActivity(v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v instanceof CellLayout) {
            // A long press on an empty spot of a page is the long-press gesture (the menu by default).
            setIsOnLongClick(true);
            mDragLayerWrapper.onLongPress();
            return true;
        }
        // An item drag needs dragging enabled (not loading and layout not locked) and no drag
        // already running. Returning false leaves the long press unconsumed.
        if (!isDraggingEnabled() || mWorkspaceLoading || mDragController.isDragging()) {
            return false;
        }
        setIsOnLongClick(true);
        // The context menu may open for this drag. The pressed view is made invisible while its
        // drag copy moves, and the workspace is the drag source.
        mDragController.setContextMenuAllowed(true);
        v.setVisibility(View.INVISIBLE);
        mWorkspace.beginDragShared(v, mWorkspace, false);
        return true;
    }

    /**
     * Opens the shortcut in the tapped view; the launcher's own actions are handled here.
     */
    public void onClickAppShortcut(View v) {
        Object tag = v.getTag();
        if (!(tag instanceof ShortcutInfo)) {
            return;
        }
        // A shortcut without an intent does nothing when tapped.
        Intent intent = ((ShortcutInfo) tag).getIntent();
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // Three actions are the launcher's own: all apps, the search page and page editing. They
        // open here instead of starting an activity, but they are still sent out as launches. Any
        // other intent is started as an activity.
        if ("com.zenrinor.showallapps".equals(action)) {
            onClickAllAppsButton(v);
            sendLaunchBroadcast(intent);
        } else if ("com.zenrinor.search".equals(action)) {
            if (mSearchPage != null) {
                mSearchPage.showFromClick();
            }
            sendLaunchBroadcast(intent);
        } else if ("com.zenrinor.screen.edit".equals(action)) {
            showOverviewMode(true);
            sendLaunchBroadcast(intent);
        } else {
            startActivitySafely(v, intent);
        }
    }

    /**
     * Opens the app of the tapped view (an app of a list).
     */
    public void startAppShortcutOrInfoActivity(View v) {
        Object tag = v.getTag();
        Intent intent = null;
        if (tag instanceof AppInfo) {
            intent = ((AppInfo) tag).getIntent();
        } else if (tag instanceof ShortcutInfo) {
            intent = ((ShortcutInfo) tag).getIntent();
        }
        if (intent != null) {
            startActivitySafely(v, intent);
        }
    }

    /**
     * Works on a copy of the intent, so NEW_TASK is added only to the copy and the stored shortcut
     * intent stays as it was. The broadcast carries the intent without that flag, and it is sent
     * only after a successful start.
     */
    private boolean startActivitySafely(View v, Intent intent) {
        Intent launch = new Intent(intent);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean started = ActivityLauncher.startActivitySafely(this, launch);
        if (started) {
            sendLaunchBroadcast(intent);
        }
        return started;
    }

    /**
     * Tells the launch counter which intent was started.
     */
    private void sendLaunchBroadcast(Intent intent) {
        Intent broadcast = new Intent(ACTION_LAUNCH);
        // The intent travels as a URI string made with flags 0, and only receivers holding the
        // launcher's permission string get it.
        broadcast.putExtra("intent", intent.toUri(0));
        sendBroadcast(broadcast, getString(R.string.receive_launch_broadcasts_permission));
    }

    /**
     * The menu key opens or closes the launcher menu.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handled on key up, so the menu toggles once per press, animated.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            mLauncherMenu.toggleMenu(true);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Puts a new item (a desk widget, a system widget or a shortcut) in the first free area of
     * its span, from the current page on, or on a new page when none has room; stores it and
     * shows its page.
     */
    public boolean addItemToWorkspace(ItemInfo item) {
        int[] cell = new int[2];
        int count = mWorkspace.getChildCount();
        int pageIndex = -1;
        // Pages are tried from the current one onwards and wrap around. For example, with 5 pages
        // and current page 3, the order is 3, 4, 0, 1, 2, and the loop stops at the first page
        // with room.
        for (int i = 0; i < count && pageIndex < 0; i++) {
            int index = (mWorkspace.getCurrentPage() + i) % count;
            CellLayout page = (CellLayout) mWorkspace.getChildAt(index);
            // The item's spanX and spanY are worked out for this page before the free area is
            // searched.
            page.calculateSpans(item);
            if (page.findCellForSpan(cell, item.spanX, item.spanY)) {
                pageIndex = index;
            }
        }
        if (pageIndex < 0) {
            // A new page is not measured yet: the spans are those worked out on the others.
            CellLayout page = mWorkspace.addEmptyScreen();
            // Even an empty new page can be too small for the span; the item is then not placed
            // and false is returned.
            if (!page.findCellForSpan(cell, item.spanX, item.spanY)) {
                return false;
            }
            pageIndex = mWorkspace.indexOfChild(page);
        }
        // The item is placed on the desktop container at the found page's screen id and cell.
        item.container = ItemInfo.CONTAINER_DESKTOP;
        item.screenId = mWorkspace.getScreenIdForPageIndex(pageIndex);
        item.cellX = cell[0];
        item.cellY = cell[1];
        View view = createItemView(item);
        // When no view can be made, nothing is stored; a page added above remains even then.
        if (view == null) {
            return false;
        }
        // The item is stored in the model, then added to its page, and then that page is shown.
        mModel.addItemToDatabase(item);
        mWorkspace.addInScreen(view, item);
        mWorkspace.snapToPage(pageIndex);
        return true;
    }

    /**
     * Asks another app's shortcut activity for a shortcut; the answer comes to onActivityResult.
     */
    public void startCreateShortcut(ComponentName component) {
        Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(component);
        // A missing or refusing activity throws ActivityNotFoundException or SecurityException.
        // Both are RuntimeExceptions, so the failure only shows a toast.
        try {
            startActivityForResult(intent, REQUEST_CREATE_SHORTCUT);
        } catch (RuntimeException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hosts the picked system widget under a new id, bound to its provider at once or through the
     * system's bind screen; the screen's answer comes to onActivityResult.
     */
    public void addAppWidget(AppWidgetProviderInfo info) {
        int appWidgetId = mAppWidgetHost.allocateAppWidgetId();
        // The bind succeeds at once only when the launcher may already bind this provider.
        // Otherwise the id is remembered and the system's bind screen asks the user.
        if (AppWidgetManager.getInstance(this).bindAppWidgetIdIfAllowed(appWidgetId, info.provider)) {
            configureOrAddAppWidget(appWidgetId);
        } else {
            mPendingAppWidgetId = appWidgetId;
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.provider);
            startActivityForResult(intent, REQUEST_BIND_APPWIDGET);
        }
    }

    /**
     * Opens the bound widget's configure activity, whose answer comes to onActivityResult, or
     * places the widget when it has none.
     */
    private void configureOrAddAppWidget(int appWidgetId) {
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId);
        // A widget without a configure activity, or an id the system cannot describe, is placed at
        // once.
        if (info == null || info.configure == null) {
            addAppWidgetToWorkspace(appWidgetId);
            return;
        }
        // Set before the start, so onActivityResult, or a save of the state in between, can find
        // it.
        mPendingAppWidgetId = appWidgetId;
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(info.configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        try {
            startActivityForResult(intent, REQUEST_CREATE_APPWIDGET);
        } catch (RuntimeException e) {
            // When the configure activity cannot start, the allocated id is freed and nothing is
            // placed.
            mAppWidgetHost.deleteAppWidgetId(appWidgetId);
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /** Places the widget like any new item; its id is freed when it cannot be placed. */
    private void addAppWidgetToWorkspace(int appWidgetId) {
        // LauncherAppWidgetInfo goes through the same placement as desk widgets and shortcuts.
        if (!addItemToWorkspace(new LauncherAppWidgetInfo(appWidgetId))) {
            mAppWidgetHost.deleteAppWidgetId(appWidgetId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data adds a shortcut. Extras without a target intent give null
        // and add nothing.
        if (requestCode == REQUEST_CREATE_SHORTCUT && resultCode == RESULT_OK && data != null) {
            ShortcutInfo info = InstallShortcutReceiver.createShortcutInfo(this, data);
            if (info != null) {
                addItemToWorkspace(info);
            }
        } else if (requestCode == REQUEST_BIND_APPWIDGET || requestCode == REQUEST_CREATE_APPWIDGET) {
            // A cancel of the bind screen or of the configure activity frees the id, placing nothing.
            int appWidgetId = mPendingAppWidgetId;
            mPendingAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
            if (resultCode != RESULT_OK) {
                mAppWidgetHost.deleteAppWidgetId(appWidgetId);
            } else if (requestCode == REQUEST_BIND_APPWIDGET) {
                configureOrAddAppWidget(appWidgetId);
            } else {
                addAppWidgetToWorkspace(appWidgetId);
            }
        }
    }

    public void onClickAllAppsButton(View v) {
        // The all-apps panel shows and hides itself; its visibility is what isAllAppsVisible
        // reads.
        mAppsView.show();
    }

    public boolean isAllAppsVisible() {
        return mAppsView.getVisibility() == View.VISIBLE;
    }

    public AllAppsContainerView getAppsView() {
        return mAppsView;
    }

    // ------------------------------------------------------------------------------------------
    // States of the screen

    public void showWorkspace(boolean animated) {
        // Leaving overview mode also hides its panel and returns to the default page. The widgets
        // panel and all apps are closed as well, but hidden apps, the search page and the menu are
        // left as they are.
        if (mWorkspace.isInOverviewMode()) {
            mWorkspace.setOverviewMode(false);
            mOverviewPanel.setVisibility(View.GONE);
            mWorkspace.moveToDefaultScreen(animated);
        }
        if (isWidgetsViewVisible()) {
            hideWidgetsView(animated);
        }
        if (isAllAppsVisible()) {
            mAppsView.hide();
        }
        mWorkspace.setVisibility(View.VISIBLE);
        mHotseat.setVisibility(View.VISIBLE);
    }

    public void showOverviewMode(boolean animated) {
        // Puts the workspace into overview mode and shows the panel beside it. showWorkspace or
        // back leaves it again.
        mWorkspace.setOverviewMode(true);
        mOverviewPanel.setVisibility(View.VISIBLE);
    }

    public WidgetsContainerView getWidgetsView() {
        return mWidgetsView;
    }

    public boolean isWidgetsViewVisible() {
        // False when the layout has no widgets panel; pubshowWidgetsView then does nothing.
        return mWidgetsView != null && mWidgetsView.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the widgets panel over the workspace, its list scrolled to the top when scrollToTop.
     */
    public void pubshowWidgetsView(boolean animated, boolean scrollToTop) {
        if (mWidgetsView == null) {
            return;
        }
        // When animated, the panel is made visible at alpha 0 and faded to 1 over 200 ms;
        // otherwise it is shown fully at once.
        mWidgetsView.show(scrollToTop);
        mWidgetsView.setVisibility(View.VISIBLE);
        mWidgetsView.setAlpha(animated ? 0f : 1f);
        if (animated) {
            mWidgetsView.animate().alpha(1f).setDuration(200).start();
        }
    }

    private void hideWidgetsView(boolean animated) {
        // When animated, the panel stays VISIBLE during the 200 ms fade and is set to GONE only in
        // the end action, so isWidgetsViewVisible reports true until then.
        final View panel = mWidgetsView;
        if (animated) {
            panel.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    panel.setVisibility(View.GONE);
                }
            }).start();
        } else {
            panel.setVisibility(View.GONE);
        }
    }

    public boolean isHideAppsVisible() {
        return mHideAppsView != null && mHideAppsView.getVisibility() == View.VISIBLE;
    }

    /**
     * Opens the hidden apps, after the password when one is set.
     */
    public void showHideApps() {
        // With the password switch on, a separate activity asks for the password, and the panel is
        // not opened here.
        if (LauncherPreference.getInstance().isHideAppPasswordSwitch()) {
            startActivity(new Intent(this, EnterPasswordActivity.class));
        } else {
            openHideApps();
        }
    }

    public void openHideApps() {
        if (mHideAppsView != null) {
            mHideAppsView.setVisibility(View.VISIBLE);
        }
    }

    public void closeHideApps() {
        if (mHideAppsView != null) {
            mHideAppsView.setVisibility(View.GONE);
        }
    }

    public boolean isOnLongClick() {
        return mOnLongClick;
    }

    public void setIsOnLongClick(boolean onLongClick) {
        mOnLongClick = onLongClick;
    }

    public boolean isDraggingEnabled() {
        // Item drags are refused while the model is binding or when the layout is locked in the
        // preferences.
        return !mWorkspaceLoading && !LauncherPreference.getInstance().isLayoutLocked();
    }

    /**
     * Drags from a panel (hidden apps) go to the workspace: the panel gives way to it.
     */
    public void enterSpringLoadedDragMode() {
        // A drag out of a panel needs the pages showing, so showWorkspace closes overview mode,
        // the widgets panel and all apps first.
        showWorkspace(true);
    }

    public void exitSpringLoadedDragModeDelayed(final boolean successfulDrop, int delay,
                                                final Runnable onCompleteRunnable) {
        // After delay milliseconds the workspace is shown, animated only after a successful drop,
        // and then the runnable, if any, runs on the main thread.
        mWorkspace.postDelayed(new Runnable() {
            @Override
            public void run() {
                showWorkspace(successfulDrop);
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
            }
        }, delay);
    }

    public void unlockScreenOrientation(boolean immediate) {
        // Lets the system choose the orientation again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public int getCurrentWorkspaceScreen() {
        return mWorkspace.getCurrentPage();
    }

    public void showOutOfSpaceMessage(boolean isHotseatFull) {
        // Picks the hotseat message when the hotseat is full, and the general message otherwise.
        Toast.makeText(this, isHotseatFull ? R.string.hotseat_out_of_space : R.string.out_of_space,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the default action of every gesture when reset is true or when none is stored yet.
     */
    public void setRecordGesture(boolean reset) {
        String stored = LauncherPreference.getInstance().getRecordGesture();
        // A null or empty stored text counts as nothing stored. The defaults map each gesture key
        // to an action name and are saved together as one JSON object.
        if (reset || stored == null || stored.isEmpty()) {
            HashMap<String, String> gestures = new HashMap<String, String>();
            gestures.put("pref_swipe_up", "all_apps");
            gestures.put("pref_swipe_down", "open_search");
            gestures.put("pref_long_press", "open_menu");
            gestures.put("pref_pinch_in", "eidt_screens");
            gestures.put("pref_pinch_out", "no_gesture");
            gestures.put("pref_two_swipe_up", "boost");
            gestures.put("pref_two_swipe_down", "open_notification_bar");
            gestures.put("pref_double_tap", "no_gesture");
            LauncherPreference.getInstance().setRecordGesture(JsonUtils.toJson(gestures));
        }
    }

    // ------------------------------------------------------------------------------------------
    // Context menu

    public LauncherContextMenuContainer getLcmContainer() {
        return mLcmContainer;
    }

    public LauncherContextMenu getLauncherContextMenu() {
        return mLauncherContextMenu;
    }

    public boolean isLauncherContextMenuShow() {
        return mLcmContainer != null && mLcmContainer.getVisibility() == View.VISIBLE;
    }

    public void hideLauncherContextMenu() {
        if (mLcmContainer != null) {
            // INVISIBLE rather than GONE, so the container keeps its place in the layout. The drag
            // controller also stops offering the menu, the counterpart of
            // setContextMenuAllowed(true) in onLongClick.
            mLcmContainer.setVisibility(View.INVISIBLE);
        }
        mDragController.setContextMenuAllowed(false);
    }

    // ------------------------------------------------------------------------------------------
    // Getters

    public DeviceProfile2 getDeviceProfile() {
        return mDeviceProfile;
    }

    public void resetDeviceProfile() {
        // The app rebuilds its profile first; the orientation's profile is then taken from the new
        // one.
        LauncherApp.getInstance().resetDeviceProfile();
        mDeviceProfile = resolveDeviceProfile();
    }

    public LauncherModel getModel() {
        return mModel;
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    public boolean isWorkspaceLoading() {
        return mWorkspaceLoading;
    }

    public SharedPreferences getSharedPrefs() {
        return mSharedPrefs;
    }

    public SearchBar getSearchBar() {
        return mSearchBar;
    }

    public SearchPage getSearchPage() {
        return mSearchPage;
    }

    public DropTargetBar getDropTargetBar() {
        return mDropTargetBar;
    }

    public LauncherLoadingMask getLauncherLoadingMask() {
        return mLoadingMask;
    }

    public LauncherMenu getLauncherMenu() {
        return mLauncherMenu;
    }

    public ThemeLoadingView getThemeLoadingView() {
        return mThemeLoadingView;
    }

    public AppWidgetHost getAppWidgetHost() {
        return mAppWidgetHost;
    }

    public DragController getDragController() {
        return mDragController;
    }

    public DragLayer getDragLayer() {
        return mDragLayer;
    }

    public DragLayerWrapper getDragLayerWrapper() {
        return mDragLayerWrapper;
    }

    public Hotseat getHotseat() {
        return mHotseat;
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    public LeftScreenCallback getLeftScreenCallback() {
        return mLeftScreenCallback;
    }

    /**
     * The grid that holds items of the container: the hotseat, or the workspace page of the
     * screen id; null for a folder or an unknown page.
     */
    public CellLayout getCellLayout(long container, long screenId) {
        // Any container other than hotseat or desktop, such as a folder id or NO_ID, gets null.
        if (container == ItemInfo.CONTAINER_HOTSEAT) {
            return mHotseat.getLayout();
        } else if (container == ItemInfo.CONTAINER_DESKTOP) {
            return mWorkspace.getScreenWithId(screenId);
        }
        return null;
    }

    /**
     * The wallpaper, shrunk by the divisor in each dimension, as a bitmap that may be drawn on;
     * null when there is none.
     */
    public Bitmap getWallpaperBitmap(int scaleDivisor) {
        Drawable wallpaper;
        try {
            // A failing wallpaper read gives null rather than an exception.
            wallpaper = WallpaperManager.getInstance(this).getDrawable();
        } catch (RuntimeException e) {
            return null;
        }
        if (wallpaper == null) {
            return null;
        }
        View root = getWindow().getDecorView();
        // The size comes from the window's decor view once it is laid out, or else from the
        // wallpaper's own size. It is divided by scaleDivisor and kept at least 1: a 1080x1920
        // window with divisor 4 gives 270x480, and a divisor larger than the size gives 1. A
        // divisor of zero throws ArithmeticException.
        int width = Math.max(1, (root.getWidth() > 0 ? root.getWidth() : wallpaper.getIntrinsicWidth()) / scaleDivisor);
        int height = Math.max(1, (root.getHeight() > 0 ? root.getHeight() : wallpaper.getIntrinsicHeight()) / scaleDivisor);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The wallpaper drawable's own bounds are changed to the bitmap size, so it is stretched
        // to the window's aspect ratio.
        wallpaper.setBounds(0, 0, width, height);
        wallpaper.draw(canvas);
        return bitmap;
    }
}
