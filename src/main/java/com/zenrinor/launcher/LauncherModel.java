/*
 * Holds what the launcher shows, in memory and in a SQLite database: the launchable apps and the
 * items placed on pages, in folders and in the hotseat. startLoader posts a job to one shared
 * worker thread, which under the model's lock runs loadAllApps, then loadWorkspace (which reads
 * the rows, and may seed the default layout and place apps), then bindAll. bindAll copies the
 * lists and hands them to the Callbacks on the main thread. The add, update and delete methods
 * write the database and keep the in-memory lists in step; the static ones reach the model through
 * sInstance. The hidden, locked and notification sets are rows of a components table, keyed by set
 * type.
 */
package com.zenrinor.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.zenrinor.launcher.util.IconCursorLoader;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What the launcher shows: the installed launchable apps, and the items placed on the workspace
 * and hotseat. The placement is kept in SQLite; on the very first start it comes from the default
 * layout (R.xml.default_workspace_4x4) and every app that layout leaves out is placed after it.
 * Later starts read the database back. Also keeps the component sets (hidden, locked,
 * notification-enabled apps).
 */
public class LauncherModel {
    private static final String TAG = "LauncherModel";
    /** Component set: apps hidden from the home screen. */
    public static final int COMPONENTS_HIDDEN = 0;
    /** Component set: apps behind the app lock. */
    public static final int COMPONENTS_LOCKED = 1;
    /** Component set: apps whose notifications the launcher shows. */
    public static final int COMPONENTS_NOTIFICATION = 2;

    /** Columns of the favorites table. */
    public static final class Favorites {
        /**
         * Column names shared by the CREATE TABLE in DatabaseHelper.onCreate and by every query,
         * insert and update against the favorites table, so a rename must be made in the schema as
         * well.
         */
        public static final String TABLE = "favorites";
        public static final String ID = "_id";
        public static final String TITLE = "title";
        public static final String INTENT = "intent";
        public static final String CONTAINER = "container";
        public static final String SCREEN = "screen";
        public static final String CELLX = "cellX";
        public static final String CELLY = "cellY";
        public static final String SPANX = "spanX";
        public static final String SPANY = "spanY";
        public static final String ITEM_TYPE = "itemType";
        public static final String RANK = "rank";
        public static final String ICON_TYPE = "iconType";
        public static final String ICON_PACKAGE = "iconPackage";
        public static final String ICON_RESOURCE = "iconResource";
        public static final String ICON = "icon";
        public static final String WIDGET_CLASS = "widgetClass";
        /**
         * Added by onUpgrade for databases made at version 1, so on those rows the column reads
         * back as null.
         */
        public static final String APPWIDGET_ID = "appWidgetId";
    }

    /** What the launcher does with a load. Called on the main thread. */
    public interface Callbacks {
        /**
         * bindAll calls the four methods in a fixed order: screens, then folders, then items, then
         * finishBindingItems. Pages therefore exist before anything is placed on them.
         */
        void bindScreens(ArrayList<Long> screenIds);

        void bindItems(ArrayList<ItemInfo> items);

        /**
         * Folders are keyed by their row id, which their children use as their container, and
         * their contents are already filled in when this is called.
         */
        void bindFolders(HashMap<Long, FolderInfo> folders);

        void finishBindingItems();
    }

    /**
     * Holds one launchable app in mAppEntries, keyed by its component name.
     */
    public static class AppEntry {
        public AppInfo appInfo;

        AppEntry(AppInfo appInfo) {
            this.appInfo = appInfo;
        }
    }

    /**
     * The most recently constructed model. The static update and delete methods do nothing while
     * it is null.
     */
    private static LauncherModel sInstance;
    /**
     * One worker thread for every model. It is started in the static block and never quit, so
     * posted loads run one after another and never overlap.
     */
    private static final HandlerThread sWorkerThread = new HandlerThread("launcher-loader");

    static {
        sWorkerThread.start();
    }

    private final Context mContext;
    private final IconCache mIconCache;
    private final AppFilter mAppFilter;
    private final DatabaseHelper mDb;
    private final Handler mWorker = new Handler(sWorkerThread.getLooper());
    private final Handler mMain = new Handler(Looper.getMainLooper());
    /**
     * Read on the main thread when a bind runs, so a launcher cleared in between receives nothing.
     */
    private Callbacks mCallbacks;

    private final AppListModel mAppList = new AppListModel();
    /**
     * Used to skip an activity that resolves twice, and to tie application rows to a loaded app
     * and its icon.
     */
    private final HashMap<ComponentName, AppEntry> mAppEntries = new HashMap<ComponentName, AppEntry>();
    /**
     * Top-level items only, meaning those with a negative container (desktop and hotseat). Items
     * inside folders live in their folder's contents instead.
     */
    private final ArrayList<ItemInfo> mWorkspaceItems = new ArrayList<ItemInfo>();
    /**
     * Desk widgets read from custom-widget rows or added later; getWidgetInfos returns a copy of
     * it.
     */
    private final ArrayList<FolderItemInfo> mWidgetInfos = new ArrayList<FolderItemInfo>();
    /**
     * Keyed by the folder's row id, the same value its children hold in their container column.
     */
    private final HashMap<Long, FolderInfo> mFolders = new HashMap<Long, FolderInfo>();
    /**
     * Screen ids in screenRank order, as read from the workspaceScreens table.
     */
    private final ArrayList<Long> mScreenIds = new ArrayList<Long>();
    /**
     * Guarded by the model's lock. forceReload clears it so that the next posted job reads
     * everything again instead of only binding.
     */
    private boolean mLoaded;
    /** Apps to put on the pages at the next load (shown again after being hidden). */
    private final HashSet<ComponentName> mPendingPlacement = new HashSet<ComponentName>();

    LauncherModel(Context context, IconCache iconCache) {
        mContext = context;
        mIconCache = iconCache;
        mAppFilter = new AbcAppFilter();
        mDb = new DatabaseHelper(context);
        // A newly constructed model takes over sInstance, so static calls reach the newest one.
        sInstance = this;
    }

    void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    // ------------------------------------------------------------------------------------------
    // Loading

    /**
     * Loads (or, when already loaded, only binds again) on the worker thread and binds on the main
     * thread.
     */
    void startLoader() {
        // The caller returns at once. Repeated calls queue up on the single worker thread, and
        // each one ends in a bind.
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                // The lock is held for the whole load, so synchronized getters and database
                // updates from other threads wait until it is done.
                synchronized (LauncherModel.this) {
                    if (!mLoaded) {
                        loadAllApps();
                        loadWorkspace();
                        mLoaded = true;
                    }
                }
                // Runs outside the lock; bindAll takes the lock only long enough to copy the
                // lists.
                bindAll();
            }
        });
    }

    /**
     * Forgets what was loaded, so apps, icons and layout are read again and bound.
     */
    public void forceReload() {
        synchronized (this) {
            // Cleared before the job is posted, so the posted job reloads even when an earlier
            // load already finished.
            mLoaded = false;
        }
        // Flushed so that loadAllApps fetches fresh icons through getIcon instead of cached ones.
        mIconCache.flush();
        startLoader();
    }

    private void bindAll() {
        final ArrayList<Long> screens;
        final ArrayList<ItemInfo> items;
        final HashMap<Long, FolderInfo> folders;
        // The main thread receives copies of the lists, so later worker-side changes to them do
        // not race with binding. The item objects themselves are still shared.
        synchronized (this) {
            screens = new ArrayList<Long>(mScreenIds);
            items = new ArrayList<ItemInfo>(mWorkspaceItems);
            folders = new HashMap<Long, FolderInfo>(mFolders);
        }
        mMain.post(new Runnable() {
            @Override
            public void run() {
                Callbacks callbacks = mCallbacks;
                if (callbacks == null) {
                    return;
                }
                callbacks.bindScreens(screens);
                callbacks.bindFolders(folders);
                callbacks.bindItems(items);
                callbacks.finishBindingItems();
            }
        });
    }

    private void loadAllApps() {
        // The sorted list and the map are rebuilt from nothing on every load.
        mAppList.data.clear();
        mAppEntries.clear();
        PackageManager pm = mContext.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infos = pm.queryIntentActivities(main, 0);
        for (ResolveInfo ri : infos) {
            ComponentName cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            // Apps the filter rejects never enter the map, so readItems later drops their
            // application rows.
            if (!mAppFilter.shouldShowApp(cn) || mAppEntries.containsKey(cn)) {
                continue;
            }
            AppInfo app = new AppInfo(ri, ri.loadLabel(pm), mIconCache.getIcon(cn));
            mAppList.data.add(app);
            mAppEntries.put(cn, new AppEntry(app));
        }
        Collections.sort(mAppList.data, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                // Compares titles without regard to case; String.valueOf turns a null title into
                // the text "null", which is then sorted like any other title.
                return String.valueOf(a.title).compareToIgnoreCase(String.valueOf(b.title));
            }
        });
    }

    private void loadWorkspace() {
        // Everything from the previous load is cleared, because readItems only adds.
        mWorkspaceItems.clear();
        mWidgetInfos.clear();
        mFolders.clear();
        mScreenIds.clear();
        SQLiteDatabase db = mDb.getWritableDatabase();
        // An empty favorites table counts as a first start, including one emptied by deleting
        // every item.
        boolean firstStart = isEmpty(db);
        if (firstStart) {
            loadDefaultLayout(db);
        }
        // Screens are read after the default layout has inserted its screens, so those screens are
        // included.
        readScreens(db);
        readItems(db);
        // After the first start the layout is only read back; apps come onto the pages again only
        // when they are shown again after being hidden.
        Set<ComponentName> toPlace;
        synchronized (this) {
            // A null set means no filter (place every app); otherwise only the pending components
            // are placed. The pending set is cleared so each one is placed only once.
            toPlace = firstStart ? null : new HashSet<ComponentName>(mPendingPlacement);
            mPendingPlacement.clear();
        }
        // Later starts with nothing pending skip placement entirely, so apps installed meanwhile
        // are not added to the pages.
        if (firstStart || !toPlace.isEmpty()) {
            placeNewApps(db, toPlace);
        }
    }

    private boolean isEmpty(SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + Favorites.TABLE, null);
        try {
            // COUNT(*) always returns one row, so the result is true exactly when that count is
            // zero.
            return c.moveToFirst() && c.getLong(0) == 0;
        } finally {
            c.close();
        }
    }

    private void readScreens(SQLiteDatabase db) {
        Cursor c = db.query("workspaceScreens", new String[]{"_id"}, null, null, null, null,
                "screenRank ASC");
        try {
            while (c.moveToNext()) {
                mScreenIds.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
    }

    private void readItems(SQLiteDatabase db) {
        // Sorted by container and then by rank, so each folder's children are added to the folder
        // in rank order.
        Cursor c = db.query(Favorites.TABLE, null, null, null, null, null,
                Favorites.CONTAINER + " ASC, " + Favorites.RANK + " ASC");
        try {
            IconCursorLoader iconLoader = new IconCursorLoader(c);
            int idCol = c.getColumnIndexOrThrow(Favorites.ID);
            int typeCol = c.getColumnIndexOrThrow(Favorites.ITEM_TYPE);
            int titleCol = c.getColumnIndexOrThrow(Favorites.TITLE);
            int intentCol = c.getColumnIndexOrThrow(Favorites.INTENT);
            int widgetCol = c.getColumnIndexOrThrow(Favorites.WIDGET_CLASS);
            int appWidgetIdCol = c.getColumnIndexOrThrow(Favorites.APPWIDGET_ID);
            ArrayList<ShortcutInfo> folderItems = new ArrayList<ShortcutInfo>();
            while (c.moveToNext()) {
                int type = c.getInt(typeCol);
                ItemInfo item;
                // Each branch builds the item for one row type; rows of any other type are skipped
                // at the final else.
                if (type == ItemInfo.ITEM_TYPE_FOLDER) {
                    FolderInfo folder = new FolderInfo();
                    // Registered under its row id so that the children, collected below, can find
                    // it through their container value.
                    mFolders.put(c.getLong(idCol), folder);
                    item = folder;
                } else if (type == ItemInfo.ITEM_TYPE_CUSTOM_WIDGET) {
                    FolderItemInfo widget = new FolderItemInfo(c.getString(widgetCol));
                    mWidgetInfos.add(widget);
                    item = widget;
                } else if (type == ItemInfo.ITEM_TYPE_APPWIDGET) {
                    item = new LauncherAppWidgetInfo(c.getInt(appWidgetIdCol));
                } else if (type == ItemInfo.ITEM_TYPE_APPLICATION || type == ItemInfo.ITEM_TYPE_SHORTCUT) {
                    ShortcutInfo shortcut = new ShortcutInfo();
                    shortcut.itemType = type;
                    try {
                        shortcut.intent = Intent.parseUri(c.getString(intentCol), 0);
                    } catch (URISyntaxException | NullPointerException e) {
                        Log.w(TAG, "bad intent in row " + c.getLong(idCol));
                        continue;
                    }
                    if (type == ItemInfo.ITEM_TYPE_APPLICATION) {
                        ComponentName cn = shortcut.intent.getComponent();
                        // An application row is shown only while its component is among the loaded
                        // apps, and it takes that app's icon rather than anything stored in the
                        // row.
                        AppEntry entry = cn == null ? null : mAppEntries.get(cn);
                        if (entry == null) {
                            // The app is gone, or hidden: it is not shown.
                            continue;
                        }
                        shortcut.setIcon(entry.appInfo.iconBitmap);
                    } else {
                        // Icons for shortcut rows come from the row itself, through the icon
                        // loader built on this cursor.
                        shortcut.setIcon(iconLoader.loadIcon(c, shortcut, mContext));
                    }
                    item = shortcut;
                } else {
                    continue;
                }
                // Sets the id, container, page, cell and span from the row; the title is set
                // afterwards.
                readPlacement(c, item);
                item.title = c.getString(titleCol);
                item.originalTitle = item.title;
                // A container of zero or more is a folder's row id. Only application and shortcut
                // rows are expected there.
                if (item.container >= 0) {
                    folderItems.add((ShortcutInfo) item);
                } else {
                    mWorkspaceItems.add(item);
                }
            }
            // Children are attached after every row has been read, so a folder whose row comes
            // after its children still receives them. A child whose folder was never read is
            // dropped from memory.
            for (ShortcutInfo item : folderItems) {
                FolderInfo folder = mFolders.get(item.container);
                if (folder != null) {
                    folder.add(item);
                }
            }
        } finally {
            c.close();
        }
    }

    private void readPlacement(Cursor c, ItemInfo item) {
        item.id = c.getLong(c.getColumnIndexOrThrow(Favorites.ID));
        item.container = c.getLong(c.getColumnIndexOrThrow(Favorites.CONTAINER));
        item.screenId = c.getLong(c.getColumnIndexOrThrow(Favorites.SCREEN));
        item.cellX = c.getInt(c.getColumnIndexOrThrow(Favorites.CELLX));
        item.cellY = c.getInt(c.getColumnIndexOrThrow(Favorites.CELLY));
        item.spanX = c.getInt(c.getColumnIndexOrThrow(Favorites.SPANX));
        item.spanY = c.getInt(c.getColumnIndexOrThrow(Favorites.SPANY));
        // Rank is kept only on shortcuts, because only they are ordered inside folders.
        if (item instanceof ShortcutInfo) {
            ((ShortcutInfo) item).rank = c.getInt(c.getColumnIndexOrThrow(Favorites.RANK));
        }
    }

    /**
     * Reads the default layout: desk widgets (widget), apps and built-in shortcuts (favorite,
     * shortcut) on pages or in the hotseat.
     */
    private void loadDefaultLayout(SQLiteDatabase db) {
        // Requires that the LauncherApp instance already exists; the profile is created there on
        // first use.
        DeviceProfile profile = LauncherApp.getInstance().getDeviceProfile();
        int pages = 0;
        XmlResourceParser parser = mContext.getResources().getXml(profile.defaultLayoutRes);
        try {
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                ItemInfo item = null;
                if ("widget".equals(tag)) {
                    item = new FolderItemInfo(parser.getAttributeValue(null, "className"));
                    // A span left out of the XML defaults to 1, so the widget takes a single cell.
                    item.spanX = parser.getAttributeIntValue(null, "spanX", 1);
                    item.spanY = parser.getAttributeIntValue(null, "spanY", 1);
                } else if ("favorite".equals(tag)) {
                    item = resolveFavorite(parser.getAttributeValue(null, "action"),
                            parser.getAttributeValue(null, "category"));
                } else if ("shortcut".equals(tag)) {
                    item = CreateShortcutActivity.createShortcutInfoForKey(
                            parser.getAttributeValue(null, "key"), mContext);
                }
                // Tags other than widget, favorite and shortcut, and favorites that resolve to no
                // app, produce no row.
                if (item == null) {
                    continue;
                }
                boolean hotseat = "hotseat".equals(parser.getAttributeValue(null, "container"));
                item.container = hotseat ? ItemInfo.CONTAINER_HOTSEAT : ItemInfo.CONTAINER_DESKTOP;
                // Hotseat items get -1 as their screen and do not count toward pages. Desktop
                // items use the screen attribute, which defaults to page 0.
                item.screenId = hotseat ? -1 : parser.getAttributeIntValue(null, "screen", 0);
                item.cellX = parser.getAttributeIntValue(null, "cellX", 0);
                item.cellY = parser.getAttributeIntValue(null, "cellY", 0);
                if (!hotseat) {
                    // Page count is the highest desktop screen plus one. For example, items on
                    // screens 0 and 2 give 3 pages, which creates screens 0, 1 and 2.
                    pages = Math.max(pages, (int) item.screenId + 1);
                }
                insertItem(db, item);
            }
        } catch (Exception e) {
            Log.e(TAG, "default layout could not be read", e);
        } finally {
            parser.close();
        }
        // At least one page is always created; each default screen's id equals its rank.
        for (int i = 0; i < Math.max(pages, 1); i++) {
            insertScreen(db, i, i);
        }
    }

    /**
     * The app that handles a default-layout intent, as an app item, or null when none is
     * installed.
     */
    private ItemInfo resolveFavorite(String action, String category) {
        Intent intent = new Intent(action);
        if (category != null) {
            intent.addCategory(category);
        }
        ResolveInfo ri = mContext.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (ri == null || ri.activityInfo == null) {
            return null;
        }
        ComponentName cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        AppEntry entry = mAppEntries.get(cn);
        if (entry == null) {
            // The handler is not a launchable activity: use the app's own launcher entry.
            for (AppInfo app : mAppList.data) {
                if (app.packageName.equals(cn.getPackageName())) {
                    entry = mAppEntries.get(app.componentName);
                    break;
                }
            }
        }
        return entry == null ? null : entry.appInfo.makeShortcut();
    }

    /**
     * Places every shown app (of those in only, when only is not null) that is on no page, in no
     * folder and not in the hotseat, in the first free cells, adding pages as needed.
     */
    private void placeNewApps(SQLiteDatabase db, Set<ComponentName> only) {
        // Components already on a page, in the hotseat (also held in mWorkspaceItems) or in any
        // folder are not placed a second time.
        HashSet<ComponentName> placed = new HashSet<ComponentName>();
        for (ItemInfo item : mWorkspaceItems) {
            addComponent(placed, item);
        }
        for (FolderInfo folder : mFolders.values()) {
            for (ShortcutInfo item : folder.contents) {
                addComponent(placed, item);
            }
        }
        // Hidden apps are never placed, even when they are in the set of apps to place.
        HashSet<ComponentName> hidden = getComponentSet(db, COMPONENTS_HIDDEN);
        DeviceProfile profile = LauncherApp.getInstance().getDeviceProfile();
        // Clamped so that a profile reporting zero columns or rows still yields a grid of at least
        // one cell.
        int countX = Math.max(1, profile.columns);
        int countY = Math.max(1, profile.rows);
        // Only moves forward: each app is tried from the page where the previous app went, and
        // earlier pages are not checked again.
        int screenIndex = 0;
        boolean[][] occupied = null;
        for (AppInfo app : mAppList.data) {
            if (placed.contains(app.componentName) || hidden.contains(app.componentName)
                    || (only != null && !only.contains(app.componentName))) {
                continue;
            }
            int[] cell = null;
            while (cell == null) {
                // Out of pages: a new one is appended with the next free id and a rank equal to
                // the current page count.
                if (screenIndex >= mScreenIds.size()) {
                    long id = insertScreen(db, nextScreenId(), mScreenIds.size());
                    mScreenIds.add(id);
                }
                if (occupied == null) {
                    // The occupancy grid is built once per page and then updated in place as apps
                    // are placed on it.
                    occupied = occupancy(mScreenIds.get(screenIndex), countX, countY);
                }
                // Cells are scanned row by row. On a 4x4 page whose whole top row is taken, the
                // next app goes to cell (0,1).
                cell = firstFree(occupied, countX, countY);
                if (cell == null) {
                    screenIndex++;
                    occupied = null;
                }
            }
            // Marks the cell so that the next app on this page does not get the same cell.
            occupied[cell[0]][cell[1]] = true;
            ShortcutInfo shortcut = app.makeShortcut();
            shortcut.container = ItemInfo.CONTAINER_DESKTOP;
            shortcut.screenId = mScreenIds.get(screenIndex);
            shortcut.cellX = cell[0];
            shortcut.cellY = cell[1];
            insertItem(db, shortcut);
            // Added to memory as well, so it is bound with this load and counted as taken by the
            // cells of later apps.
            mWorkspaceItems.add(shortcut);
        }
    }

    private static void addComponent(Set<ComponentName> set, ItemInfo item) {
        if (item instanceof ShortcutInfo && ((ShortcutInfo) item).intent != null
                && ((ShortcutInfo) item).intent.getComponent() != null) {
            set.add(((ShortcutInfo) item).intent.getComponent());
        }
    }

    /**
     * Only desktop items on the given page take cells. Spans are clipped to the grid and negative
     * cells are skipped, so an item at (3,0) spanning 2x1 on a 4-column page marks only (3,0).
     */
    private boolean[][] occupancy(long screenId, int countX, int countY) {
        boolean[][] occupied = new boolean[countX][countY];
        for (ItemInfo item : mWorkspaceItems) {
            if (item.container != ItemInfo.CONTAINER_DESKTOP || item.screenId != screenId) {
                continue;
            }
            for (int x = item.cellX; x < item.cellX + item.spanX && x < countX; x++) {
                for (int y = item.cellY; y < item.cellY + item.spanY && y < countY; y++) {
                    if (x >= 0 && y >= 0) {
                        occupied[x][y] = true;
                    }
                }
            }
        }
        return occupied;
    }

    /**
     * Returns the first free cell as {x, y}, scanning rows top to bottom and each row left to
     * right, or null when the page is full.
     */
    private static int[] firstFree(boolean[][] occupied, int countX, int countY) {
        for (int y = 0; y < countY; y++) {
            for (int x = 0; x < countX; x++) {
                if (!occupied[x][y]) {
                    return new int[]{x, y};
                }
            }
        }
        return null;
    }

    /**
     * One more than the largest id in use, or 0 when there are no pages; ids 0, 1 and 5 give 6.
     */
    private long nextScreenId() {
        long max = -1;
        for (long id : mScreenIds) {
            max = Math.max(max, id);
        }
        return max + 1;
    }

    // ------------------------------------------------------------------------------------------
    // Database

    private long insertScreen(SQLiteDatabase db, long id, int rank) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("screenRank", rank);
        // REPLACE turns a second insert with the same id into a rank update, which
        // deleteScreenFromDatabase relies on.
        db.insertWithOnConflict("workspaceScreens", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return id;
    }

    private static void insertItem(SQLiteDatabase db, ItemInfo item) {
        ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        // insert returns -1 when it fails, and that then becomes the item's id.
        item.id = db.insert(Favorites.TABLE, null, values);
    }

    /**
     * Adds the item to the database on the worker thread (its id is set at once).
     */
    void addItemToDatabase(final ItemInfo item) {
        // The row is written and the lists updated before the method returns, so the id is set
        // when it does. Items going into a folder are only written, not added to any in-memory
        // list.
        SQLiteDatabase db = mDb.getWritableDatabase();
        insertItem(db, item);
        synchronized (this) {
            if (item.container < 0) {
                mWorkspaceItems.add(item);
                if (item instanceof FolderItemInfo) {
                    mWidgetInfos.add((FolderItemInfo) item);
                }
            }
        }
    }

    void addScreenToDatabase(long screenId, int rank) {
        // The id is appended to the end of the in-memory page list whatever rank it is given.
        insertScreen(mDb.getWritableDatabase(), screenId, rank);
        synchronized (this) {
            if (!mScreenIds.contains(screenId)) {
                mScreenIds.add(screenId);
            }
        }
    }

    /**
     * Removes the screen's row and stores the ranks of the screens left.
     */
    void deleteScreenFromDatabase(long screenId, List<Long> remaining) {
        SQLiteDatabase db = mDb.getWritableDatabase();
        // The removed page's own rows are deleted; the items on it are left untouched here.
        db.delete("workspaceScreens", "_id=?", new String[]{String.valueOf(screenId)});
        for (int i = 0; i < remaining.size(); i++) {
            // Ranks are rewritten as 0, 1, 2… in the order the remaining list gives, and that list
            // also replaces the in-memory page order.
            insertScreen(db, remaining.get(i), i);
        }
        synchronized (this) {
            mScreenIds.clear();
            mScreenIds.addAll(remaining);
        }
    }

    /**
     * Writes the item's title and placement back to its row.
     */
    public static void updateItemInDatabase(Context context, ItemInfo item) {
        LauncherModel model = sInstance;
        // Items never stored (NO_ID) and calls made before any model exists write nothing.
        if (model == null || item.id == ItemInfo.NO_ID) {
            return;
        }
        ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        // Every value from onAddToDatabase is written, not only the title and placement.
        model.mDb.getWritableDatabase().update(Favorites.TABLE, values, Favorites.ID + "=?",
                new String[]{String.valueOf(item.id)});
        // An item moved into a folder is bound with the folder, one moved out of it on its own.
        synchronized (model) {
            // Keeps the top-level list in step with the new container, so the next bind shows the
            // item in the right place.
            if (item.container >= 0) {
                model.mWorkspaceItems.remove(item);
            } else if (!model.mWorkspaceItems.contains(item)) {
                model.mWorkspaceItems.add(item);
            }
        }
    }

    /**
     * Removes the item's row (for a folder, also the rows of what it holds).
     */
    public static void deleteItemFromDatabase(Context context, ItemInfo item) {
        LauncherModel model = sInstance;
        if (model == null) {
            return;
        }
        SQLiteDatabase db = model.mDb.getWritableDatabase();
        db.delete(Favorites.TABLE, Favorites.ID + "=?", new String[]{String.valueOf(item.id)});
        if (item instanceof FolderInfo) {
            // A folder's children are deleted through their container value, which holds the
            // folder's row id.
            db.delete(Favorites.TABLE, Favorites.CONTAINER + "=?", new String[]{String.valueOf(item.id)});
        }
        synchronized (model) {
            model.mWorkspaceItems.remove(item);
            model.mWidgetInfos.remove(item);
            // For an item that is not a folder this removal finds no key and changes nothing.
            model.mFolders.remove(item.id);
        }
    }

    static byte[] flattenBitmap(Bitmap bitmap) {
        // The buffer starts at four bytes per pixel and grows if the PNG needs more; quality 100
        // makes no difference for lossless PNG.
        ByteArrayOutputStream out = new ByteArrayOutputStream(bitmap.getWidth() * bitmap.getHeight() * 4);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------------------------------
    // Apps

    public ArrayList<AppInfo> getAllApps() {
        synchronized (this) {
            // A copy taken under the lock, so callers can iterate it while a load rebuilds the
            // list.
            return new ArrayList<AppInfo>(mAppList.data);
        }
    }

    /**
     * Returns the live list model, not a copy; loadAllApps clears and refills it on every load.
     */
    public AppListModel getAppList() {
        return mAppList;
    }

    public HashMap<ComponentName, AppEntry> getAppEntryMap() {
        synchronized (this) {
            return new HashMap<ComponentName, AppEntry>(mAppEntries);
        }
    }

    public AppInfo findAppInfo(ComponentName componentName) {
        AppEntry entry;
        synchronized (this) {
            entry = mAppEntries.get(componentName);
        }
        return entry == null ? null : entry.appInfo;
    }

    /**
     * The apps that are (inSet true) or are not (false) in the component set of the given type.
     */
    public ArrayList<AppInfo> getApps(int type, boolean inSet) {
        // Read from the database on each call, so recent set changes show up without a reload.
        HashSet<ComponentName> set = getComponentSet(mDb.getReadableDatabase(), type);
        ArrayList<AppInfo> result = new ArrayList<AppInfo>();
        synchronized (this) {
            for (AppInfo app : mAppList.data) {
                // With inSet false this gives the apps outside the set, for example every app that
                // is not hidden.
                if (set.contains(app.componentName) == inSet) {
                    result.add(app);
                }
            }
        }
        return result;
    }

    public Iterable<FolderItemInfo> getWidgetInfos() {
        synchronized (this) {
            return new ArrayList<FolderItemInfo>(mWidgetInfos);
        }
    }

    /**
     * The view with the id inside the desk widget of the given provider class on the page, or
     * null.
     */
    public static View findWidgetView(int pageIndex, String widgetProviderClassName, int viewId) {
        Launcher launcher = LauncherApp.getInstance().getLauncher();
        if (launcher == null || launcher.getWorkspace() == null) {
            return null;
        }
        View page = launcher.getWorkspace().getChildAt(pageIndex);
        if (!(page instanceof CellLayout)) {
            return null;
        }
        ShortcutAndWidgetContainer container = ((CellLayout) page).getShortcutsAndWidgets();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Only views tagged with a desk widget of the given class are searched; the first one
            // containing the view id wins.
            if (child instanceof ShortcutContainer && child.getTag() instanceof FolderItemInfo
                    && widgetProviderClassName.equals(
                    ((FolderItemInfo) child.getTag()).getWidgetClassName())) {
                View view = child.findViewById(viewId);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------
    // Component sets

    public ArrayList<EnabledComponent> getEnabledComponents(int type) {
        ArrayList<EnabledComponent> result = new ArrayList<EnabledComponent>();
        for (ComponentName cn : getComponentSet(mDb.getReadableDatabase(), type)) {
            result.add(new EnabledComponent(cn.getPackageName(), cn.getClassName()));
        }
        return result;
    }

    /**
     * Hides (hidden true) or shows again the apps; the home screen is reloaded.
     */
    public void setAppsHidden(Context context, Set<ComponentName> components, boolean hidden) {
        if (hidden) {
            addComponents(COMPONENTS_HIDDEN, components);
            // Deletes application rows whose stored intent text equals the app's launch intent as
            // a URI, both on pages and inside folders. Rows whose text differs in any way are left
            // in place.
            removeItemsOf(components);
        } else {
            removeComponents(COMPONENTS_HIDDEN, components);
            synchronized (this) {
                // Shown apps are queued here so the reload below places them, via loadWorkspace,
                // in the first free cells.
                mPendingPlacement.addAll(components);
            }
        }
        forceReload();
    }

    public void enableComponents(Context context, HashSet<ComponentName> components) {
        addComponents(COMPONENTS_NOTIFICATION, components);
    }

    public void disableComponents(Context context, HashSet<ComponentName> components) {
        removeComponents(COMPONENTS_NOTIFICATION, components);
    }

    public void addLockedComponents(Context context, HashSet<ComponentName> components) {
        addComponents(COMPONENTS_LOCKED, components);
    }

    public void removeLockedComponents(Context context, HashSet<ComponentName> components) {
        removeComponents(COMPONENTS_LOCKED, components);
    }

    public boolean isComponentInSet(int type, ComponentName component) {
        return getComponentSet(mDb.getReadableDatabase(), type).contains(component);
    }

    private void addComponents(int type, Collection<ComponentName> components) {
        SQLiteDatabase db = mDb.getWritableDatabase();
        for (ComponentName cn : components) {
            ContentValues values = new ContentValues();
            values.put("type", type);
            values.put("component", cn.flattenToString());
            // The (type, component) primary key together with IGNORE makes adding a component
            // already in the set do nothing.
            db.insertWithOnConflict("components", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    private void removeComponents(int type, Collection<ComponentName> components) {
        SQLiteDatabase db = mDb.getWritableDatabase();
        for (ComponentName cn : components) {
            // Matches on the flattened component text, so it must be written the same way
            // addComponents wrote it.
            db.delete("components", "type=? AND component=?",
                    new String[]{String.valueOf(type), cn.flattenToString()});
        }
    }

    private void removeItemsOf(Set<ComponentName> components) {
        SQLiteDatabase db = mDb.getWritableDatabase();
        for (ComponentName cn : components) {
            db.delete(Favorites.TABLE, Favorites.ITEM_TYPE + "=? AND " + Favorites.INTENT + "=?",
                    new String[]{String.valueOf(ItemInfo.ITEM_TYPE_APPLICATION),
                            AppInfo.makeLaunchIntent(cn).toUri(0)});
        }
    }

    private static HashSet<ComponentName> getComponentSet(SQLiteDatabase db, int type) {
        HashSet<ComponentName> set = new HashSet<ComponentName>();
        Cursor c = db.query("components", new String[]{"component"}, "type=?",
                new String[]{String.valueOf(type)}, null, null, null);
        try {
            while (c.moveToNext()) {
                // Text that does not parse as a component gives null and is left out of the set.
                ComponentName cn = ComponentName.unflattenFromString(c.getString(0));
                if (cn != null) {
                    set.add(cn);
                }
            }
        } finally {
            c.close();
        }
        return set;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Schema version 2; raising it runs onUpgrade on existing databases.
            super(context, "launcher.db", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + Favorites.TABLE + " ("
                    + Favorites.ID + " INTEGER PRIMARY KEY,"
                    + Favorites.TITLE + " TEXT,"
                    + Favorites.INTENT + " TEXT,"
                    + Favorites.CONTAINER + " INTEGER,"
                    + Favorites.SCREEN + " INTEGER,"
                    + Favorites.CELLX + " INTEGER,"
                    + Favorites.CELLY + " INTEGER,"
                    + Favorites.SPANX + " INTEGER,"
                    + Favorites.SPANY + " INTEGER,"
                    + Favorites.ITEM_TYPE + " INTEGER,"
                    + Favorites.RANK + " INTEGER NOT NULL DEFAULT 0,"
                    + Favorites.ICON_TYPE + " INTEGER,"
                    + Favorites.ICON_PACKAGE + " TEXT,"
                    + Favorites.ICON_RESOURCE + " TEXT,"
                    + Favorites.ICON + " BLOB,"
                    + Favorites.WIDGET_CLASS + " TEXT,"
                    + Favorites.APPWIDGET_ID + " INTEGER)");
            // Screen ids are primary keys; screenRank alone sets the order in which pages are read
            // back.
            db.execSQL("CREATE TABLE workspaceScreens (_id INTEGER PRIMARY KEY, screenRank INTEGER)");
            // One row per component in each set, so a component can be in several sets at once.
            db.execSQL("CREATE TABLE components (type INTEGER, component TEXT, "
                    + "PRIMARY KEY (type, component))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 2 keeps the ids of the system widgets.
            if (oldVersion < 2) {
                // Existing rows get a null appWidgetId; nothing else about the table changes.
                db.execSQL("ALTER TABLE " + Favorites.TABLE + " ADD COLUMN " + Favorites.APPWIDGET_ID
                        + " INTEGER");
            }
        }
    }
}
