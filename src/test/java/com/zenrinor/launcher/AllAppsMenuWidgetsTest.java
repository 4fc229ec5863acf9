/*
 * Robolectric tests that drive the home activity's all-apps list, launcher menu, swipe and
 * notification entry points, and widget picker, then check views, started intents and stored cell
 * positions. Most tests begin with Home.start(), and AppState.reset() runs after every test. The
 * widget tests share a set of helpers. installClock registers a system widget provider,
 * openWidgets opens the picker through the menu, widgetRows binds every adapter row and returns
 * its labels alongside the row views, and pickClock clicks the Clock row. Several tests destroy
 * and rebuild the activity to check that a placement survives a restart.
 */
package com.zenrinor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.allapps.AllAppsContainerView;
import com.zenrinor.launcher.base.FeedbackActivity;
import com.zenrinor.launcher.base.LauncherMenu;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.preference.SettingsActivity;
import com.zenrinor.launcher.theme.LoadAdActivity;
import com.zenrinor.setdefault.DefaultLauncherResolver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AllAppsMenuWidgetsTest {

    /**
     * Runs after every test. The widget persistence test also calls AppState.reset() in the
     * middle, to stand for a new process reading the desktop back.
     */
    @After
    public void newProcess() throws Exception {
        AppState.reset();
    }

    /**
     * Runs every task already due on the main looper, so work posted by a click takes effect
     * before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The labels of the icons the list shows, top to bottom. */
    private static List<String> labels(View root) {
        // Filled by a pre-order walk, so the order follows the view tree: parents before children,
        // children in index order.
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /**
     * Only the view's own visibility is checked. A visible TextView inside a GONE or INVISIBLE
     * container is still listed. A ViewGroup's children are always walked, whatever its own
     * visibility.
     */
    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(String.valueOf(((TextView) v).getText()));
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    @Test
    public void allAppsFromTheHotseatShowsPredictionsAndLetterSectionsAndATapLaunches() throws Exception {
        ZenriNor home = Home.start().get();
        // Notes is launched twice and Camera once, so the prediction row is expected to rank Notes
        // before Camera.
        for (String app : new String[] {"Notes", "Notes", "Camera"}) {
            Home.icon(home.getWorkspace(), app).performClick();
            idle();
        }
        Home.icon(home.getHotseat(), "All apps").performClick();
        Home.frames(home, 5);

        AllAppsContainerView apps = home.getAppsView();
        assertTrue(home.isAllAppsVisible());
        RecyclerView list = apps.findViewById(R.id.all_apps_list);
        // The prediction row (most launched first), then one section per letter, each on a row of its own.
        assertEquals(List.of("Notes", "Camera", "Camera", "Mail", "Music", "Notes"), labels(list));
        // Child indices also count children that show no text, so they differ from positions in
        // the label list. Camera (letter C) and Mail (letter M) sit in different sections, so
        // Mail's row is lower. Mail and Music share the letter M and are expected on the same row.
        View camera = list.getChildAt(3), mail = list.getChildAt(5), music = list.getChildAt(6);
        assertTrue(mail.getTop() > camera.getTop());
        assertEquals(mail.getTop(), music.getTop());

        // A tap on the list icon is expected to start the music app's main activity.
        // getNextStartedActivity takes the intent that Robolectric recorded.
        Home.icon(list, "Music").performClick();
        assertEquals(new ComponentName("com.example.music", "com.example.music.MainActivity"),
                shadowOf(home).getNextStartedActivity().getComponent());
    }

    @Test
    public void allAppsSearchFiltersShowsTheEmptyViewAndBackCloses() throws Exception {
        ZenriNor home = Home.start().get();
        // The all-apps handler is called directly with a null view, unlike the hotseat tap in the
        // test above.
        home.onClickAllAppsButton(null);
        Home.frames(home, 5);
        RecyclerView list = home.getAppsView().findViewById(R.id.all_apps_list);
        EditText search = home.getAppsView().findViewById(R.id.all_apps_search);

        // Of the labels Camera, Mail, Music and Notes, only Music contains "mu".
        search.setText("mu");
        Home.frames(home, 5);
        assertEquals(List.of("Music"), labels(list));
        // Nothing matches "zzz", so the only text left in the list is the no-results string.
        search.setText("zzz");
        Home.frames(home, 5);
        assertEquals(List.of(home.getString(R.string.a_all_apps_no_results)), labels(list));

        home.onBackPressed();
        assertTrue(!home.isAllAppsVisible());
    }

    @Test
    public void menuKeyOpensTheMenuWithRedDotsAndEachEntryOpensItsScreen() throws Exception {
        ZenriNor home = Home.start().get();
        // With theme size set to 3, each opening of the menu is expected to show the red dot on
        // the theme entry and keep the wallpaper dot gone.
        LauncherPreference.getInstance().setThemeSize(3);
        LauncherMenu menu = home.getLauncherMenu();

        // These two arrays are read in parallel. An expected value is a Class to be started, a
        // start_key extra (the first two entries, both routed through LoadAdActivity), or an
        // intent action (Settings.ACTION_SETTINGS at index 3).
        int[] entries = {R.id.menu_wallpaper, R.id.menu_theme, R.id.menu_desktop_setting,
                R.id.menu_setting, R.id.menu_feedback, R.id.menu_set_default};
        Object[] expected = {"wallPaper", "theme", SettingsActivity.class, Settings.ACTION_SETTINGS,
                FeedbackActivity.class, DefaultLauncherResolver.class};
        // The menu is reopened on every round with a MENU key down and up pair, because every
        // entry click is asserted to close it.
        for (int i = 0; i < entries.length; i++) {
            home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
            Home.frames(home, 20);
            assertTrue(menu.isMenuOpen());
            assertEquals(View.VISIBLE, menu.findViewById(R.id.theme_red_point).getVisibility());
            assertEquals(View.GONE, menu.findViewById(R.id.wallpaper_red_point).getVisibility());
            menu.findViewById(entries[i]).performClick();
            assertTrue(!menu.isMenuOpen());
            Intent started = shadowOf(home).getNextStartedActivity();
            // The Class case is tested first. Of the strings, only indices 0 and 1 are start_key
            // extras, so the settings action at index 3 falls through to the action comparison.
            if (expected[i] instanceof Class) {
                assertEquals(((Class<?>) expected[i]).getName(), started.getComponent().getClassName());
            } else if (i < 2) {
                assertEquals(LoadAdActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(expected[i], started.getStringExtra("start_key"));
            } else {
                assertEquals(expected[i], started.getAction());
            }
        }
        // Share and screen edit are clicked after toggleMenu(false). Share is expected to show a
        // ShareDialog, and screen edit to put the workspace into overview mode.
        menu.toggleMenu(false);
        menu.findViewById(R.id.menu_share).performClick();
        android.app.Dialog share = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(share instanceof com.zenrinor.launcher.share.ShareDialog && share.isShowing());
        menu.findViewById(R.id.menu_screen_edit).performClick();
        assertTrue(home.getWorkspace().isInOverviewMode());
    }

    @Test
    public void aSwipeGestureSetToTheMenuOpensItAndANotificationClickClosesItForAllApps() throws Exception {
        ActivityController<ZenriNor> controller = Home.start();
        ZenriNor home = controller.get();
        LauncherPreference prefs = LauncherPreference.getInstance();
        // Remaps the stored swipe-up gesture from all_apps to open_menu by editing the stored
        // string. If the exact substring is absent, replace changes nothing and the menu assertion
        // below fails.
        prefs.setRecordGesture(prefs.getRecordGesture().replace("\"pref_swipe_up\":\"all_apps\"", "\"pref_swipe_up\":\"open_menu\""));

        View workspace = home.getWorkspace();
        int[] at = new int[2];
        workspace.getLocationInWindow(at);
        // The swipe starts at the workspace's horizontal middle, 80% of its height down.
        float x = at[0] + workspace.getWidth() / 2f, y0 = at[1] + workspace.getHeight() * 0.8f;
        long down = android.os.SystemClock.uptimeMillis();
        home.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y0, 0));
        // There are ten moves, 15 ms apart, each 6% of the height higher than the last. The last
        // move reaches 20% of the height at 150 ms, and the UP event comes at 170 ms at the same
        // point.
        for (int i = 1; i <= 10; i++) {
            home.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + i * 15,
                    android.view.MotionEvent.ACTION_MOVE, x, y0 - workspace.getHeight() * 0.06f * i, 0));
        }
        home.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 170, android.view.MotionEvent.ACTION_UP,
                x, y0 - workspace.getHeight() * 0.6f, 0));
        Home.frames(home, 20);
        assertTrue(home.getLauncherMenu().isMenuOpen());

        // Delivers a new intent to the running activity carrying click_action "tools_all_apps". It
        // is expected to close the menu and show all apps.
        controller.newIntent(new Intent(home, ZenriNor.class).putExtra("click_action", "tools_all_apps"));
        Home.frames(home, 20);
        assertTrue(!home.getLauncherMenu().isMenuOpen());
        assertTrue(home.isAllAppsVisible());
    }

    /** The rows of the widget list as the adapter binds them: label, or null when a row has no preview. */
    private static List<String> widgetRows(ZenriNor home, List<View> rows) {
        // A fresh holder is created and bound for every adapter position, so rows outside the
        // visible area are included. The views returned are these detached holders, not the
        // on-screen children.
        RecyclerView list = home.getWidgetsView().findViewById(R.id.widgets_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // A row without a preview drawable becomes null rather than being dropped. This keeps
            // the labels aligned with rows, so labels.indexOf(x) picks the matching view in rows.
            boolean preview = ((android.widget.ImageView) holder.itemView.findViewById(R.id.widget_preview)).getDrawable() != null;
            out.add(preview ? String.valueOf(((TextView) holder.itemView.findViewById(R.id.widget_label)).getText()) : null);
            rows.add(holder.itemView);
        }
        return out;
    }

    private static List<View> openWidgets(ZenriNor home) {
        home.getLauncherMenu().setMenuVisible(true, false);
        home.getLauncherMenu().findViewById(R.id.menu_widgets).performClick();
        Home.frames(home, 20);
        assertTrue(home.isWidgetsViewVisible());
        // The list starts empty; widgetRows fills it.
        return new ArrayList<>();
    }

    @Test
    public void widgetListFromTheMenuShowsTheDeskWidgetsAndAPickedOneIsPlacedAndKept() throws Exception {
        ActivityController<ZenriNor> controller = Home.start();
        ZenriNor home = controller.get();
        // A minimum width of 1 lets the Clock fit a single cell.
        installClock(home, 1);

        List<View> rows = openWidgets(home);
        List<String> labels = widgetRows(home, rows);
        // The first eight rows are expected in this fixed order, including three DateTime rows.
        // The system Clock and the built-in shortcuts are only required to appear somewhere in the
        // list.
        assertEquals(List.of("DateTime", "DateTime", "DateTime", "SearchWidget", "Boost", "Cooler", "AdWidget",
                "Shuffle"), labels.subList(0, 8));
        assertTrue(labels.toString(), labels.containsAll(List.of("Clock", "Themes", "Edit screens", "All apps")));

        CellLayout page = home.getWorkspace().getScreenWithId(0);
        // The free 1 x 1 cell is found before the click; the Cooler widget is expected to land
        // exactly there. The boolean result is not checked here.
        int[] free = new int[2];
        page.findCellForSpan(free, 1, 1);
        rows.get(labels.indexOf("Cooler")).performClick();
        Home.frames(home, 20);
        assertTrue(!home.isWidgetsViewVisible());
        // The widget view is looked up on screen 0 by class name and layout id. Its parent carries
        // the CellLayout.LayoutParams with the cell.
        View cooler = LauncherModel.findWidgetView(0, com.zenrinor.launcher.swidget.CoolerWidget.class.getName(), R.id.cooler_layout);
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) ((View) cooler.getParent()).getLayoutParams();
        assertEquals(free[0], lp.cellX);
        assertEquals(free[1], lp.cellY);

        // A new process reads the desktop back from the database.
        controller.pause().stop().destroy();
        AppState.reset();
        // A new activity is built from a MAIN plus HOME intent and waits for binding. The Cooler
        // must come back at the same cell.
        ZenriNor again = Robolectric.buildActivity(ZenriNor.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().visible().get();
        Home.waitForBinding(again);
        cooler = LauncherModel.findWidgetView(0, com.zenrinor.launcher.swidget.CoolerWidget.class.getName(), R.id.cooler_layout);
        lp = (CellLayout.LayoutParams) ((View) cooler.getParent()).getLayoutParams();
        assertEquals(free[0], lp.cellX);
        assertEquals(free[1], lp.cellY);
    }

    /** Installs another app's widget, "Clock", of the given minimum width and one pixel high, in the system. */
    private static AppWidgetProviderInfo installClock(ZenriNor home, int minWidth) {
        // The provider is registered with the shadow AppWidgetManager. A minHeight of 1 keeps it
        // to one row, and the returned info lets callers add a configure activity.
        AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
        clock.provider = new ComponentName("com.example.clock", "com.example.clock.ClockWidget");
        clock.providerInfo = new android.content.pm.ActivityInfo();
        clock.providerInfo.packageName = "com.example.clock";
        clock.providerInfo.name = clock.provider.getClassName();
        clock.providerInfo.nonLocalizedLabel = "Clock";
        clock.providerInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        clock.providerInfo.applicationInfo.packageName = "com.example.clock";
        clock.label = "Clock";
        clock.minWidth = minWidth;
        clock.minHeight = 1;
        shadowOf(AppWidgetManager.getInstance(home)).addInstalledProvider(clock);
        return clock;
    }

    /** Menu -> Widgets -> the Clock row. */
    private static void pickClock(ZenriNor home) {
        List<View> rows = openWidgets(home);
        rows.get(widgetRows(home, rows).indexOf("Clock")).performClick();
        Home.frames(home, 20);
    }

    @Test
    @Config(shadows = WidgetHostShadow.class)
    public void aPickedSystemWidgetIsHostedInAFreeAreaOfItsSizeAndComesBackAfterARestart() throws Exception {
        ActivityController<ZenriNor> controller = Home.start();
        ZenriNor home = controller.get();
        // Binding is allowed, so no bind-permission screen is started and the widget is placed at
        // once.
        shadowOf(AppWidgetManager.getInstance(home)).setAllowedToBindAppWidgets(true);
        CellLayout page = home.getWorkspace().getScreenWithId(0);
        // Wider than one cell: two cells by one.
        installClock(home, page.getWidth() / page.getCountX() + 1);
        int[] free = new int[2];
        // This asserts that a 2 x 1 area exists and records its top-left cell, where the clock
        // must be placed.
        assertTrue(page.findCellForSpan(free, 2, 1));
        pickClock(home);
        assertTrue(!home.isWidgetsViewVisible());
        assertTrue(shadowOf(home.getAppWidgetHost()).isListening());
        AppWidgetHostView clock = DesktopEditingTest.find(page, AppWidgetHostView.class);
        int id = clock.getAppWidgetId();
        // The allocated id is expected in WidgetHostShadow.IDS, the collection the later tests
        // check to see an id freed.
        assertTrue(WidgetHostShadow.IDS.contains(id));
        assertEquals("com.example.clock.ClockWidget", clock.getAppWidgetInfo().provider.getClassName());
        CellLayout.LayoutParams lp = DesktopEditingTest.cellOf(clock);
        assertEquals(List.of(free[0], free[1], 2, 1), List.of(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan));

        // While the activity is stopped, the host must not be listening. After resume and a
        // restart, the same id and the same 2 x 1 cell must come back.
        controller.pause().stop();
        assertTrue(!shadowOf(home.getAppWidgetHost()).isListening());
        controller.start().resume();
        home = DesktopEditingTest.restart(controller).get();
        clock = DesktopEditingTest.find(home.getWorkspace().getScreenWithId(0), AppWidgetHostView.class);
        assertEquals(id, clock.getAppWidgetId());
        lp = DesktopEditingTest.cellOf(clock);
        assertEquals(List.of(free[0], free[1], 2, 1), List.of(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan));
    }

    @Test
    @Config(shadows = WidgetHostShadow.class)
    public void aCancelOfTheBindScreenOrOfTheWidgetsSettingsPlacesNothingAndFreesTheId() throws Exception {
        ZenriNor home = Home.start().get();
        AppWidgetProviderInfo info = installClock(home, 1);
        // With a configure component set, a bound widget is followed by its settings screen.
        // Binding is not allowed in this test, so the bind screen is started first.
        info.configure = new ComponentName("com.example.clock", "com.example.clock.ClockSettings");
        // The launcher may not bind by itself: the system asks the user, who says no.
        pickClock(home);
        ShadowActivity.IntentForResult bind = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, bind.intent.getAction());
        assertEquals(info.provider, bind.intent.getParcelableExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER));
        int id = bind.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        assertTrue(WidgetHostShadow.IDS.contains(id));
        // Cancelling the bind screen must free the allocated id.
        shadowOf(home).receiveResult(bind.intent, Activity.RESULT_CANCELED, null);
        assertTrue(!WidgetHostShadow.IDS.contains(id));

        // The user says yes the next time; the widget's settings come, and are cancelled.
        pickClock(home);
        bind = shadowOf(home).getNextStartedActivityForResult();
        id = bind.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        // The bind is accepted with an empty result intent. Next, the settings activity must be
        // started with the same id.
        shadowOf(home).receiveResult(bind.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(info.configure, settings.intent.getComponent());
        assertEquals(id, settings.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // Cancelling the settings must free the id and leave no AppWidgetHostView anywhere on the
        // workspace.
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Home.frames(home, 20);
        assertTrue(!WidgetHostShadow.IDS.contains(id));
        assertNull(DesktopEditingTest.find(home.getWorkspace(), AppWidgetHostView.class));
    }

    @Test
    @Config(shadows = WidgetHostShadow.class)
    public void aSystemWidgetDroppedOnDeleteIsGoneAfterARestartAndItsIdFreed() throws Exception {
        ActivityController<ZenriNor> controller = Home.start();
        ZenriNor home = controller.get();
        shadowOf(AppWidgetManager.getInstance(home)).setAllowedToBindAppWidgets(true);
        installClock(home, 1);
        pickClock(home);
        AppWidgetHostView clock = DesktopEditingTest.find(home.getWorkspace(), AppWidgetHostView.class);
        int id = clock.getAppWidgetId();
        // Dropping the hosted widget on the delete target must free its id at once. The restart
        // then checks that it is gone from storage as well.
        DesktopEditingTest.dragOnto(home, clock, DesktopEditingTest.find(home.getDropTargetBar(), DeleteDropTarget.class));
        assertTrue(!WidgetHostShadow.IDS.contains(id));

        home = DesktopEditingTest.restart(controller).get();
        assertNull(DesktopEditingTest.find(home.getWorkspace(), AppWidgetHostView.class));
    }

    @Test
    public void aPageSwitchRefreshesTheAdWidgetOfTheNewPage() throws Exception {
        ZenriNor home = Home.start().get();
        List<View> rows = openWidgets(home);
        List<String> labels = widgetRows(home, rows);
        rows.get(labels.indexOf("AdWidget")).performClick();
        Home.frames(home, 20);
        // No 4 x 2 area is free on the first page: the widget gets a page of its own.
        assertEquals(2, home.getWorkspace().getPageCount());
        View ad = LauncherModel.findWidgetView(1, com.zenrinor.launcher.swidget.AdWidget.class.getName(), R.id.ad_desk_container);
        assertNotNull(ad);
        android.support.v4.view.ViewPager pager = ad.findViewById(R.id.ad_view_pager);

        // A positive fraction swipes back to page 0 and a negative one forward to page 1.
        Home.swipe(home, home.getWorkspace(), 0.6f);
        assertEquals(0, home.getWorkspace().getCurrentPage());
        // The last ad update time is set to 0 before switching back to page 1. After the switch,
        // the pager must be one item further and the time stored above 0.
        LauncherPreference.getInstance().setLastAdUpdateTime(0);
        int before = pager.getCurrentItem();
        Home.swipe(home, home.getWorkspace(), -0.6f);
        assertEquals(1, home.getWorkspace().getCurrentPage());
        assertEquals(before + 1, pager.getCurrentItem());
        assertTrue(LauncherPreference.getInstance().getLastAdUpdateTime() > 0);
    }

    @Test
    public void aBuiltInShortcutPutOnTheDesktopOpensItsTarget() throws Exception {
        ZenriNor home = Home.start().get();
        // Eleven activities answer the ABC_SHORTCUT action; the picker's built-in shortcut rows
        // come from these.
        assertEquals(11, home.getPackageManager().queryIntentActivities(
                new Intent("android.intent.action.ABC_SHORTCUT"), 0).size());
        List<View> rows = openWidgets(home);
        List<String> labels = widgetRows(home, rows);
        // All three rows are clicked before the frames run, so the three placements are expected
        // together.
        rows.get(labels.indexOf("Launcher market")).performClick();
        rows.get(labels.indexOf("Edit screens")).performClick();
        rows.get(labels.indexOf("All apps")).performClick();
        Home.frames(home, 20);

        Home.icon(home.getWorkspace(), "Launcher market").performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // The started intent is resolved through the package manager, so the check holds whether
        // the intent names a component or only an action.
        assertEquals(com.zenrinor.launcher.theme.ThemeOnlineActivity.class.getName(),
                home.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        Home.icon(home.getWorkspace(), "All apps").performClick();
        assertTrue(home.isAllAppsVisible());
        home.onBackPressed();
        Home.icon(home.getWorkspace(), "Edit screens").performClick();
        assertTrue(home.getWorkspace().isInOverviewMode());
    }

    @Test
    @org.robolectric.annotation.Config(shadows = WallpaperShadow.class)
    public void theAppKeepsItselfOutOfTheAppListsAMaskCoversLoadingAndTheMenuBlursTheWallpaper() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // A 64 x 96 wallpaper is set before launch, so the menu has a wallpaper to blur.
        android.app.WallpaperManager.getInstance(app).setBitmap(
                android.graphics.Bitmap.createBitmap(64, 96, android.graphics.Bitmap.Config.ARGB_8888));
        // The apps are installed here because the activity is built by hand with a HOME intent. It
        // stops after create so the loading mask can be checked mid-load.
        for (String[] a : Home.APPS) Home.installApp(a[0], a[1]);
        ActivityController<ZenriNor> controller = Robolectric.buildActivity(ZenriNor.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).create();
        ZenriNor home = controller.get();
        // Right after create, the mask must be visible exactly while the workspace is still
        // loading.
        assertEquals(home.isWorkspaceLoading() ? View.VISIBLE : View.GONE, home.getLauncherLoadingMask().getVisibility());
        controller.start().postCreate(null).resume().visible();
        Home.waitForBinding(home);
        assertEquals(View.GONE, home.getLauncherLoadingMask().getVisibility());

        // The package manager lists this app's own launcher entry, yet the model's all-apps list
        // below must leave it out.
        assertTrue(home.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER), 0).stream()
                .anyMatch(r -> r.activityInfo.packageName.equals(home.getPackageName())));
        for (AppInfo info : LauncherApp.getInstance().getModel().getAllApps()) {
            assertTrue(!info.componentName.getPackageName().equals(home.getPackageName()));
        }

        home.getLauncherMenu().toggleMenu(true);
        Home.frames(home, 20);
        android.graphics.drawable.Drawable background = home.getLauncherMenu().getBackground();
        assertTrue(background instanceof android.graphics.drawable.BitmapDrawable);
        android.graphics.Bitmap blurred = ((android.graphics.drawable.BitmapDrawable) background).getBitmap();
        // The blurred bitmap is expected at a quarter of the window width; for example, a
        // 1080-pixel decor view gives 270.
        assertEquals(home.getWindow().getDecorView().getWidth() / 4, blurred.getWidth());
    }

    @Test
    public void anotherAppsShortcutIsAskedForAndItsAnswerPlaced() throws Exception {
        ZenriNor home = Home.start().get();
        ComponentName maker = new ComponentName("com.example.mail", "com.example.mail.NewMailShortcut");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
        // Registers another app's activity answering CREATE_SHORTCUT with the DEFAULT category.
        // The picker is expected to list it by its label, "New mail".
        pm.addActivityIfNotPresent(maker).nonLocalizedLabel = "New mail";
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_CREATE_SHORTCUT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(maker, filter);

        List<View> rows = openWidgets(home);
        rows.get(widgetRows(home, rows).indexOf("New mail")).performClick();
        // Picking the row starts that activity for a result instead of placing anything.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(maker, asked.intent.getComponent());

        Intent compose = new Intent("com.example.mail.COMPOSE");
        // The answer carries the shortcut's intent and name. The placed icon is labelled "Write
        // mail", and tapping it must start the COMPOSE action.
        shadowOf(home).receiveResult(asked.intent, android.app.Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, compose).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Write mail"));
        Home.frames(home, 20);
        Home.icon(home.getWorkspace(), "Write mail").performClick();
        assertEquals("com.example.mail.COMPOSE", shadowOf(home).getNextStartedActivity().getAction());
    }
}
