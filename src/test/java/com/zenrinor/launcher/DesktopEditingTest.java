/*
 * Robolectric tests that drive the launcher as a finger and keys would, then check where icons,
 * folders and pages end up. Static helpers build each gesture as MotionEvents that share one down
 * time. They advance the paused main looper's clock between events, so the app's timers for long
 * press, page switching and animation run in step with the touches. Each test installs apps
 * through Home, starts the activity and acts on the workspace. Tests that check persistence tear
 * the activity down with restart and assert on the new one. The @After hook returns the app to a
 * fresh-process state so no test leaks singletons or threads into the next.
 */
package com.zenrinor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.EditText;

import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.preference.LauncherPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Desktop editing, the way a user does it: long presses, drags, the icon menu, folders and screen edit. */
@RunWith(RobolectricTestRunner.class)
public class DesktopEditingTest {

    /**
     * Runs after every test, including failed ones, so the next test's Home.start builds its
     * singletons again instead of reusing ones tied to this test's destroyed activity.
     */
    @After
    public void newProcess() throws Exception {
        AppState.reset();
    }

    // ---------------------------------------------------------------------------------------
    // Touch support

    private static void touch(Activity a, long down, int action, float[] at) {
        // Each gesture passes the same down time with the current uptime as event time, so DOWN,
        // the MOVEs and the UP read as one gesture. Coordinates are window coordinates because the
        // activity dispatches them from its decor view.
        a.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0], at[1], 0));
    }

    private static float[] center(View v) {
        // Uses the location in the window, not on screen, to match what dispatchTouchEvent
        // expects. For example, a 80x60 view at (100, 200) gives (140, 230).
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new float[]{at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    private static void idle(int ms) {
        // idleFor moves the paused looper's clock forward and runs every task that falls due.
        // SystemClock.uptimeMillis advances with it, so later event times advance too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Puts a finger on the view and holds it there until the long press; returns the down time. */
    private static long longPress(Activity a, View v) {
        return longPress(a, center(v));
    }

    private static long longPress(Activity a, float[] at) {
        // 800 ms pass on the looper clock with the finger down and no UP, so a long-press callback
        // posted on ACTION_DOWN runs before this returns.
        long down = SystemClock.uptimeMillis();
        touch(a, down, MotionEvent.ACTION_DOWN, at);
        idle(800);
        return down;
    }

    /** Moves the held finger to the point in steps of 16 ms. */
    private static void moveTo(Activity a, long down, float[] from, float[] to, int steps) {
        // The loop starts at 1 and ends at steps, so the first move is already one step away and
        // the last lands exactly on the target. For example, x from 100 to 180 in 8 steps goes
        // 110, 120, …, 180. Each move waits 16 ms first, so the moves have time between them.
        for (int i = 1; i <= steps; i++) {
            idle(16);
            touch(a, down, MotionEvent.ACTION_MOVE,
                    new float[]{from[0] + (to[0] - from[0]) * i / steps, from[1] + (to[1] - from[1]) * i / steps});
        }
    }

    /** Long-presses the view, drags it to the point and lets go there. */
    private static void dragTo(Activity a, View v, float[] to) {
        // The start point is read before any move, while the icon still sits in its cell. After
        // the UP, 30 frames pass through Home.frames so the drop can complete before the caller
        // asserts.
        long down = longPress(a, v);
        moveTo(a, down, center(v), to, 8);
        touch(a, down, MotionEvent.ACTION_UP, to);
        Home.frames(a, 30);
    }

    /** Long-presses the view, drags it onto the target view (placed once the drag runs) and lets go there. */
    static void dragOnto(Activity a, View v, View target) {
        // The target's center is measured here, after the long press has started the drag. Callers
        // may pass a view from the drop target bar that only gets its place once dragging.
        long down = longPress(a, v);
        moveTo(a, down, center(v), center(target), 8);
        touch(a, down, MotionEvent.ACTION_UP, center(target));
        Home.frames(a, 30);
    }

    /** A long press that lets go without moving: the icon menu shows. */
    private static void openMenu(Launcher home, View v) {
        // Lifting at the same point with no moves turns the long press into the icon menu. The
        // assertion fails the test here if the menu did not open, so callers can click its buttons
        // at once.
        long down = longPress(home, v);
        touch(home, down, MotionEvent.ACTION_UP, center(v));
        Home.frames(home, 10);
        assertTrue(home.isLauncherContextMenuShow());
    }

    /** The middle of a cell of the current workspace page, in window coordinates. */
    private static float[] cell(Launcher home, int x, int y) {
        // Treats the current page as split evenly over its full width and height. On a 400-px page
        // with 4 columns, column 3 is at 400 × 3.5 / 4 = 350 px from the page's left.
        CellLayout page = (CellLayout) home.getWorkspace().getChildAt(home.getWorkspace().getCurrentPage());
        int[] at = new int[2];
        page.getLocationInWindow(at);
        return new float[]{at[0] + page.getWidth() * (x + 0.5f) / page.getCountX(),
                at[1] + page.getHeight() * (y + 0.5f) / page.getCountY()};
    }

    static CellLayout.LayoutParams cellOf(View v) {
        // Throws ClassCastException for a view that is not laid out by a CellLayout.
        return (CellLayout.LayoutParams) v.getLayoutParams();
    }

    private static void click(Launcher home, int id) {
        // Looks the button up in the icon menu; the idle then runs whatever the click posted, such
        // as a dialog or a started activity.
        home.getLauncherContextMenu().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A system settings app that shows app details. */
    private static void installSettings() {
        // Registers an app-details activity with an intent filter for the details action, the
        // default category and the package scheme. An app-details intent for a package then
        // resolves in the shadow package manager. Callers do this before Home.start.
        ComponentName details = new ComponentName("com.android.settings", "com.android.settings.AppDetails");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(details);
        IntentFilter filter = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(details, filter);
    }

    /** The first view of the class under root, or null. */
    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first and pre-order: root itself may match, then children in index order, and the
        // first match wins.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The model reloads on its own thread: waits until the label shows (or no longer shows) on the workspace. */
    private static void waitForIcon(Launcher home, String label, boolean shown) throws InterruptedException {
        // Polls at most 500 times with a 10 ms real sleep, about five seconds, idling the main
        // looper each round. Work posted back from the loader thread is applied in those idles. It
        // stops early once the icon's presence equals shown, and the label is the failure message.
        for (int i = 0; i < 500 && (Home.icon(home.getWorkspace(), label) != null) != shown; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(label, shown, Home.icon(home.getWorkspace(), label) != null);
    }

    private static AlertDialog latestDialog() {
        // Assumes the latest dialog is an AppCompat AlertDialog; any other kind fails with
        // ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Starts the home screen with two chat apps and drops WhatsApp on Messenger: the folder made. */
    private static FolderIcon startWithFolder() throws Exception {
        // Both apps are installed before Home.start so they are on the workspace from the first
        // load.
        Home.installApp("com.whatsapp", "WhatsApp");
        Home.installApp("com.facebook.orca", "Messenger");
        ZenriNor home = Home.start().get();
        View messenger = Home.icon(home.getWorkspace(), "Messenger");
        // Messenger's cell is kept before the drag because the folder takes that cell. The folder
        // icon is then fetched from page 0 at those coordinates.
        CellLayout.LayoutParams at = cellOf(messenger);
        dragTo(home, Home.icon(home.getWorkspace(), "WhatsApp"), center(messenger));
        return (FolderIcon) ((CellLayout) home.getWorkspace().getChildAt(0)).getChildAt(at.cellX, at.cellY);
    }

    static ActivityController<ZenriNor> restart(ActivityController<ZenriNor> controller) throws Exception {
        // The old activity runs its full lifecycle down, then singletons are cleared, so the new
        // activity can only know the layout the app persisted. Callers must use the returned
        // controller; the old one is destroyed.
        controller.pause().stop().destroy();
        AppState.reset();
        return Home.start();
    }

    // ---------------------------------------------------------------------------------------
    // Jobs

    @Test
    public void longPressStartsADragAndShowsTheActionsOfTheItem() throws Exception {
        installSettings();
        ZenriNor home = Home.start().get();
        BubbleTextView mail = Home.icon(home.getWorkspace(), "Mail");
        // A long press alone, with the finger still down, already starts the drag and shows the
        // drop target bar.
        long down = longPress(home, mail);
        assertTrue(home.getDragController().isDragging());
        assertEquals(View.VISIBLE, home.getDropTargetBar().getVisibility());

        touch(home, down, MotionEvent.ACTION_UP, center(mail));
        Home.frames(home, 10);
        assertTrue(home.isLauncherContextMenuShow());
        View menu = home.getLauncherContextMenu();
        // Each action must be visible and laid out with a non-zero width. The folder-only action
        // btn_free stays hidden for an app icon.
        for (int id : new int[]{R.id.btn_app_info, R.id.btn_uninstall, R.id.btn_delete, R.id.btn_rename, R.id.btn_hide}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
            assertTrue(menu.findViewById(id).getWidth() > 0);
        }
        assertEquals(View.GONE, menu.findViewById(R.id.btn_free).getVisibility());
    }

    @Test
    public void draggedIconsMoveToAnotherPageAndToAnEmptyCellAndStayThereAfterARestart() throws Exception {
        // Ten apps: the first page is full, Notes is alone on the second.
        for (int i = 0; i < 6; i++) Home.installApp("com.example.extra" + i, "Extra " + i);
        ActivityController<ZenriNor> controller = Home.start();
        ZenriNor home = controller.get();
        Workspace workspace = home.getWorkspace();
        // Two pages: the existing comment says the six extra apps fill page 0 and push Notes to
        // page 1.
        assertEquals(2, workspace.getChildCount());

        // Camera is held at the right edge until the next page comes, then dropped on an empty cell.
        BubbleTextView camera = Home.icon(workspace.getChildAt(0), "Camera");
        long down = longPress(home, camera);
        // The workspace width is used as a window x, so this point relies on the workspace
        // starting at the window's left edge; it sits 2 px inside the right edge.
        float[] edge = {workspace.getWidth() - 2, center(camera)[1]};
        moveTo(home, down, center(camera), edge, 8);
        // The finger rests at the edge for 700 ms so the page switch fires, then 30 frames let the
        // scroll finish.
        idle(700);
        Home.frames(home, 30);
        assertEquals(1, workspace.getCurrentPage());
        // cell() reads the current page, which is now page 1, so Camera and Notes both land there.
        moveTo(home, down, edge, cell(home, 3, 3), 8);
        touch(home, down, MotionEvent.ACTION_UP, cell(home, 3, 3));
        Home.frames(home, 30);
        dragTo(home, Home.icon(workspace, "Notes"), cell(home, 1, 2));

        home = restart(controller).get();
        View page = home.getWorkspace().getChildAt(1);
        assertEquals(3, cellOf(Home.icon(page, "Camera")).cellX);
        assertEquals(3, cellOf(Home.icon(page, "Camera")).cellY);
        assertEquals(1, cellOf(Home.icon(page, "Notes")).cellX);
        assertEquals(2, cellOf(Home.icon(page, "Notes")).cellY);
        // Camera is absent from page 0, so the drag moved the icon rather than copying it.
        assertNull(Home.icon(home.getWorkspace().getChildAt(0), "Camera"));
    }

    @Test
    public void anIconDroppedOnAnotherMakesAFolderNamedByTheirAppsWhichOpensAndGivesAnAppBack() throws Exception {
        // Facebook gives a third app to drop on the finished folder.
        Home.installApp("com.facebook.katana", "Facebook");
        FolderIcon folderIcon = startWithFolder();
        Launcher home = (Launcher) folderIcon.getContext();
        assertEquals("Social", folderIcon.getText().toString());
        assertNull(Home.icon(home.getWorkspace(), "WhatsApp"));
        assertNull(Home.icon(home.getWorkspace(), "Messenger"));
        // An icon dropped on the folder joins it.
        dragTo(home, Home.icon(home.getWorkspace(), "Facebook"), center(folderIcon));
        assertNull(Home.icon(home.getWorkspace(), "Facebook"));

        // Opening takes a click plus 15 frames for the folder to show before getOpenFolder returns
        // it.
        folderIcon.performClick();
        Home.frames(home, 15);
        Folder folder = home.getWorkspace().getOpenFolder();
        assertEquals(3, folder.getItemCount());
        // Facebook is dragged out of the open folder onto an empty cell of the page.
        dragTo(home, Home.icon(folder, "Facebook"), cell(home, 3, 3));
        // Dragging an item out closes the folder, and its count drops from 3 to 2.
        assertNull(home.getWorkspace().getOpenFolder());
        assertEquals(2, folder.getItemCount());
        assertEquals(3, cellOf(Home.icon(home.getWorkspace(), "Facebook")).cellX);
    }

    @Test
    public void theMenuOfAFolderRenamesItWithADialogAndReleasesIt() throws Exception {
        FolderIcon folderIcon = startWithFolder();
        Launcher home = (Launcher) folderIcon.getContext();
        openMenu(home, folderIcon);
        View menu = home.getLauncherContextMenu();
        // A folder's menu offers only release and rename; the app-only actions are hidden.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_free).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_rename).getVisibility());
        for (int id : new int[]{R.id.btn_app_info, R.id.btn_uninstall, R.id.btn_delete, R.id.btn_hide}) {
            assertEquals(View.GONE, menu.findViewById(id).getVisibility());
        }

        click(home, R.id.btn_rename);
        // The first EditText under the dialog's decor view is the name field. After the positive
        // button and an idle, both the icon's text and the item's stored title read "Chat".
        find(latestDialog().getWindow().getDecorView(), EditText.class).setText("Chat");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Chat", folderIcon.getText().toString());
        assertEquals("Chat", ((ItemInfo) folderIcon.getTag()).title.toString());

        openMenu(home, folderIcon);
        // Releasing puts the apps back through a model reload on another thread, hence waitForIcon
        // before the folder check.
        click(home, R.id.btn_free);
        waitForIcon(home, "WhatsApp", true);
        waitForIcon(home, "Messenger", true);
        assertNull(find(home.getWorkspace(), FolderIcon.class));
    }

    @Test
    public void theDeleteTargetTakesADroppedIconOffTheDesktop() throws Exception {
        ActivityController<ZenriNor> controller = Home.start();
        ZenriNor home = controller.get();
        // find runs before dragOnto starts the drag, so the delete target only has to exist in the
        // bar now. Its position is read inside dragOnto.
        dragOnto(home, Home.icon(home.getWorkspace(), "Mail"), find(home.getDropTargetBar(), DeleteDropTarget.class));
        assertNull(Home.icon(home.getWorkspace(), "Mail"));

        home = restart(controller).get();
        assertNull(Home.icon(home.getWorkspace(), "Mail"));
        // Mail stays gone after the restart while Music remains, so the delete was stored and hit
        // only its own item.
        assertNotNull(Home.icon(home.getWorkspace(), "Music"));
    }

    @Test
    public void theMenuUninstallsShowsInfoDeletesAndHidesApps() throws Exception {
        installSettings();
        ZenriNor home = Home.start().get();
        openMenu(home, Home.icon(home.getWorkspace(), "Mail"));
        click(home, R.id.btn_uninstall);
        // getNextStartedActivity takes the intent off the queue, so the next check sees only the
        // app-info intent.
        Intent uninstall = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("com.example.mail", uninstall.getData().getSchemeSpecificPart());

        openMenu(home, Home.icon(home.getWorkspace(), "Mail"));
        click(home, R.id.btn_app_info);
        Intent info = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("com.example.mail", info.getData().getSchemeSpecificPart());

        openMenu(home, Home.icon(home.getWorkspace(), "Mail"));
        click(home, R.id.btn_delete);
        assertNull(Home.icon(home.getWorkspace(), "Mail"));
        // Delete removes the icon at once and closes the menu.
        assertFalse(home.isLauncherContextMenuShow());

        // The first hide asks first.
        openMenu(home, Home.icon(home.getWorkspace(), "Camera"));
        click(home, R.id.btn_hide);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForIcon(home, "Camera", false);
        // The hide shows as the icon going away on the workspace and as Camera heading the model's
        // hidden list.
        assertEquals("Camera", home.getModel().getApps(LauncherModel.COMPONENTS_HIDDEN, true).get(0).title.toString());
    }

    @Test
    public void screenEditFromItsShortcutAndTheMenuAddsAndDeletesPagesAndGoesBackToTheDefaultPage() throws Exception {
        ZenriNor home = Home.start().get();
        Workspace workspace = home.getWorkspace();
        // The shortcut is built for the screen-edit class and placed at page 0, cell (3, 3). It is
        // written to the database, and the refresh makes the model reload it onto the workspace.
        ShortcutInfo edit = CreateShortcutActivity.createShortcutInfoForClass("com.zenrinor.launcher.AbcScreenEdit", home);
        edit.container = ItemInfo.CONTAINER_DESKTOP;
        edit.screenId = 0;
        edit.cellX = 3;
        edit.cellY = 3;
        home.getModel().addItemToDatabase(edit);
        LauncherApp.getInstance().refresh();
        waitForIcon(home, edit.title.toString(), true);
        Home.icon(workspace, edit.title.toString()).performClick();
        Home.frames(home, 20);
        assertTrue(workspace.isInOverviewMode());
        // Overview shrinks the workspace to 0.7 scale; 20 frames let that animation finish.
        assertEquals(0.7f, workspace.getScaleX(), 0.01f);
        home.onBackPressed();
        Home.frames(home, 20);
        assertFalse(workspace.isInOverviewMode());

        // A long press on an empty spot opens the launcher menu, and its screen edit the overview.
        long down = longPress(home, cell(home, 2, 3));
        touch(home, down, MotionEvent.ACTION_UP, cell(home, 2, 3));
        Home.frames(home, 20);
        assertTrue(home.getLauncherMenu().isMenuOpen());
        home.getLauncherMenu().findViewById(R.id.menu_screen_edit).performClick();
        Home.frames(home, 20);
        assertTrue(workspace.isInOverviewMode());
        View panel = home.findViewById(R.id.overview_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());

        panel.findViewById(R.id.overview_add_screen).performClick();
        panel.findViewById(R.id.overview_add_screen).performClick();
        Home.frames(home, 30);
        // Two adds give three pages, and the view moves to the last page added.
        assertEquals(3, workspace.getChildCount());
        assertEquals(2, workspace.getCurrentPage());
        panel.findViewById(R.id.overview_delete_screen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // On this dialog the negative button carries out the delete: pages drop from 3 to 2 and
        // the current page steps back to 1.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, workspace.getChildCount());
        assertEquals(1, workspace.getCurrentPage());

        home.onBackPressed();
        Home.frames(home, 30);
        assertEquals(1f, workspace.getScaleX(), 0.01f);
        assertEquals(View.GONE, panel.getVisibility());
        // Leaving overview restores full scale, hides the panel and returns to page 0.
        assertEquals(0, workspace.getCurrentPage());
    }

    @Test
    public void anIconFlungUpIsDeleted() throws Exception {
        ActivityController<ZenriNor> controller = Home.start();
        ZenriNor home = controller.get();
        BubbleTextView mail = Home.icon(home.getWorkspace(), "Mail");
        long down = longPress(home, mail);
        float[] from = center(mail);
        // Four moves of 40 px, 8 ms apart, move the icon 160 px up in about 32 ms. The UP follows
        // at once, so the release comes at high speed.
        for (int i = 1; i <= 4; i++) {
            idle(8);
            touch(home, down, MotionEvent.ACTION_MOVE, new float[]{from[0], from[1] - 40 * i});
        }
        touch(home, down, MotionEvent.ACTION_UP, new float[]{from[0], from[1] - 160});
        // The deletion is already in effect on the UP, before any frame runs.
        assertNull(Home.icon(home.getWorkspace(), "Mail"));
        // The icon flies off along its path and fades out.
        View dragView = find(home.getDragLayer(), DragView.class);
        // The drag view is fetched before frames run because it leaves the drag layer when its
        // flight ends.
        Home.frames(home, 10);
        assertTrue(dragView.getTranslationY() < from[1] - 160);
        assertTrue(dragView.getAlpha() < 1f);
        Home.frames(home, 60);
        assertNull(find(home.getDragLayer(), DragView.class));

        home = restart(controller).get();
        assertNull(Home.icon(home.getWorkspace(), "Mail"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullingPastTheLastPageMakesItsEdgeGlow() throws Exception {
        ZenriNor home = Home.start().get();
        Workspace workspace = home.getWorkspace();
        Bitmap before = draw(home);
        float[] from = cell(home, 3, 3);
        // No long press here: moving at once scrolls the workspace, and pulling left by 60% of its
        // width on its only page overscrolls it.
        long down = SystemClock.uptimeMillis();
        touch(home, down, MotionEvent.ACTION_DOWN, from);
        moveTo(home, down, from, new float[]{from[0] - workspace.getWidth() * 0.6f, from[1]}, 10);
        Bitmap pulled = draw(home);
        int[] at = new int[2];
        workspace.getLocationInWindow(at);
        int x = at[0] + workspace.getWidth() - 2;
        int y = at[1] + workspace.getHeight() / 2;
        // The sampled pixel is 2 px inside the workspace's right edge at half its height. Its red
        // channel must rise by more than 40 while pulling.
        assertTrue(Color.red(pulled.getPixel(x, y)) > Color.red(before.getPixel(x, y)) + 40);
        touch(home, down, MotionEvent.ACTION_UP, from);
        Home.frames(home, 60);
        // Sixty frames after release the pixel matches the first capture, so the glow has gone.
        assertEquals(before.getPixel(x, y), draw(home).getPixel(x, y));
    }

    private static Bitmap draw(Activity a) {
        View root = a.getWindow().getDecorView();
        // Captures the whole decor view at its laid-out size. An opaque background is drawn first,
        // so translucent content always lands on the same backdrop in each capture.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(0xFF37474F);
        root.draw(canvas);
        return b;
    }

    @Test
    public void dpadKeysMoveTheFocusBetweenIcons() throws Exception {
        ZenriNor home = Home.start().get();
        BubbleTextView mail = Home.icon(home.getWorkspace(), "Mail");
        assertTrue(mail.requestFocus());
        // Right moves focus from Mail to Music. Up moves it to Launcher settings on the DOWN event
        // alone.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(Home.icon(home.getWorkspace(), "Music").isFocused());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(Home.icon(home.getWorkspace(), "Launcher settings").isFocused());
    }

    @Test
    public void duringADragTheCellsOfferAccessibilityActionsToMoveHereAndToMakeAFolder() throws Exception {
        ZenriNor home = Home.start().get();
        CellLayout page = (CellLayout) home.getWorkspace().getChildAt(0);
        BubbleTextView mail = Home.icon(page, "Mail");
        // The long press starts a drag without releasing it; the accessibility action below
        // completes the drop.
        longPress(home, mail);
        AccessibilityNodeProvider cells = page.getAccessibilityNodeProvider();
        // Virtual view ids run row by row over 4 columns: id = x + 4 × y. Here 3 + 4 × 3 = 15 is
        // cell (3, 3), spoken 1-based as row 4, column 4.
        int empty = 3 + 4 * 3;
        assertEquals("Move to row 4, column 4", cells.createAccessibilityNodeInfo(empty).getContentDescription().toString());
        assertTrue(cells.performAction(empty, AccessibilityNodeInfo.ACTION_CLICK, null));
        Home.frames(home, 10);
        assertEquals(3, cellOf(mail).cellX);
        assertEquals(3, cellOf(mail).cellY);

        longPress(home, Home.icon(page, "Music"));
        CellLayout.LayoutParams notes = cellOf(Home.icon(page, "Notes"));
        // The same formula targets Notes's cell. Clicking it with Music in the drag makes a
        // two-item folder there.
        int onNotes = notes.cellX + 4 * notes.cellY;
        assertEquals("Create folder with Notes", cells.createAccessibilityNodeInfo(onNotes).getContentDescription().toString());
        assertTrue(cells.performAction(onNotes, AccessibilityNodeInfo.ACTION_CLICK, null));
        Home.frames(home, 10);
        assertEquals(2, ((FolderInfo) page.getChildAt(notes.cellX, notes.cellY).getTag()).contents.size());
    }

    // ---------------------------------------------------------------------------------------
    // Rules the jobs rest on

    @Test
    public void aFolderLeftWithOneAppGivesWayToIt() throws Exception {
        FolderIcon folderIcon = startWithFolder();
        Launcher home = (Launcher) folderIcon.getContext();
        CellLayout.LayoutParams at = cellOf(folderIcon);
        folderIcon.performClick();
        Home.frames(home, 15);
        // Dragging WhatsApp out leaves one app, and Messenger takes the folder's cell. The swap is
        // applied asynchronously, hence waitForIcon.
        dragTo(home, Home.icon(home.getWorkspace().getOpenFolder(), "WhatsApp"), cell(home, 3, 3));
        waitForIcon(home, "Messenger", true);
        assertNull(find(home.getWorkspace(), FolderIcon.class));
        assertEquals(at.cellX, cellOf(Home.icon(home.getWorkspace(), "Messenger")).cellX);
        assertEquals(3, cellOf(Home.icon(home.getWorkspace(), "WhatsApp")).cellX);
    }

    @Test
    public void aFolderLeftWithOneAppAfterAHideFromItGivesWayToIt() throws Exception {
        FolderIcon folderIcon = startWithFolder();
        Launcher home = (Launcher) folderIcon.getContext();
        folderIcon.performClick();
        Home.frames(home, 15);
        // Hiding from an open folder also leaves one app, which replaces the folder once the
        // confirmation is accepted.
        dragOnto(home, Home.icon(home.getWorkspace().getOpenFolder(), "WhatsApp"),
                find(home.getDropTargetBar(), HideDropTarget.class));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForIcon(home, "Messenger", true);
        assertNull(find(home.getWorkspace(), FolderIcon.class));
    }

    @Test
    public void aLockedLayoutStartsNoDragAndASystemAppOffersNoUninstall() throws Exception {
        ZenriNor home = Home.start().get();
        LauncherPreference.getInstance().setLayoutLocked(true);
        longPress(home, Home.icon(home.getWorkspace(), "Mail"));
        assertFalse(home.getDragController().isDragging());
        // The lock is lifted again before the menu part, which needs a long press.
        LauncherPreference.getInstance().setLayoutLocked(false);

        // Marks the Notes package as a system app after start, in the shadow's live package info.
        shadowOf(home.getPackageManager()).getInternalMutablePackageInfo("com.example.notes").applicationInfo.flags
                |= ApplicationInfo.FLAG_SYSTEM;
        openMenu(home, Home.icon(home.getWorkspace(), "Notes"));
        assertEquals(View.GONE, home.getLauncherContextMenu().findViewById(R.id.btn_uninstall).getVisibility());
    }

    @Test
    public void aCancelledDeleteAndTheLastScreenKeepTheirPage() throws Exception {
        ZenriNor home = Home.start().get();
        Workspace workspace = home.getWorkspace();
        // Overview is entered directly, with the workspace's single page.
        home.showOverviewMode(true);
        home.findViewById(R.id.overview_delete_screen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button, which deletes in the screen-edit test, still leaves the only page
        // in place.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, workspace.getChildCount());

        home.findViewById(R.id.overview_add_screen).performClick();
        home.findViewById(R.id.overview_delete_screen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With two pages the positive button cancels, and both pages remain.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, workspace.getChildCount());
    }
}
