package com.zenrinor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.launcher.pagetransform.RotateTransformer;
import com.zenrinor.launcher.sort.LaunchStatDao;
import com.zenrinor.setdefault.stats.EventStats;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @After
    public void newProcess() throws Exception {
        AppState.reset();
    }

    static BubbleTextView icon(View root, String label) {
        if (root instanceof BubbleTextView && label.equals(String.valueOf(((BubbleTextView) root).getText()))) {
            return (BubbleTextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                BubbleTextView found = icon(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void homeShowsTheInstalledAppsWithIconsAndTheHotseat() throws Exception {
        ZenriNor home = Start.startHome().get();
        for (String[] app : Start.APPS) {
            BubbleTextView icon = icon(home.getWorkspace(), app[1]);
            assertNotNull(app[1], icon);
            assertNotNull(icon.getCompoundDrawables()[1]);
        }
        assertNotNull(icon(home.getHotseat(), "All apps"));
    }

    @Test
    public void tapStartsTheAppAndTheLaunchIsCounted() throws Exception {
        ZenriNor home = Start.startHome().get();
        icon(home.getWorkspace(), "Mail").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.MainActivity");
        assertEquals(mail, shadowOf(home).getNextStartedActivity().getComponent());
        assertEquals(1, LaunchStatDao.getInstance(home).getAllStats().get(mail.flattenToString()).launchTimes);
        assertTrue(new File(home.getFilesDir(), "stat_data.json").exists());
    }

    @Test
    public void swipeLeftGoesToTheNextPageWithTheStoredScrollEffect() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_scroll_effect", "rotate").commit();
        for (int i = 0; i < 12; i++) Start.installApp("com.example.extra" + i, "Extra " + i);
        ZenriNor home = Start.startHome().get();
        Workspace workspace = home.getWorkspace();
        assertTrue(workspace.getPageCount() > 1);
        assertTrue(workspace.getPageTransformer() instanceof RotateTransformer);

        swipe(home, workspace, -0.6f);
        assertEquals(1, workspace.getCurrentPage());
        // ZenriNor's page index starts at 1, so only the way back to page 0 is a switch it acts on.
        swipe(home, workspace, 0.6f);
        assertEquals(0, workspace.getCurrentPage());
        assertEquals("1", EventStats.getOrCreate(home).getEvent("scroll_launcher")
                .putStats(new HashMap<String, String>()).get("scroll_launcher.period_count"));
    }

    /** A horizontal drag across the workspace by the given part of its width, then the scroll settles. */
    static void swipe(ZenriNor home, View workspace, float part) {
        int[] at = new int[2];
        workspace.getLocationInWindow(at);
        float y = at[1] + workspace.getHeight() / 2f;
        float x0 = at[0] + workspace.getWidth() * (part < 0 ? 0.8f : 0.2f);
        long down = SystemClock.uptimeMillis();
        home.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 10; i++) {
            float x = x0 + workspace.getWidth() * part * i / 10;
            home.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        float x1 = x0 + workspace.getWidth() * part;
        home.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x1, y, 0));
        frames(home, 60);
    }

    /** Robolectric lays out but does not draw: draws the window frame by frame, so scrolls and animations run. */
    static void frames(ZenriNor home, int count) {
        View root = home.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    @Test
    public void workspaceIsReloadedFromTheDatabaseAfterARestart() throws Exception {
        ActivityController<ZenriNor> controller = Start.startHome();
        ZenriNor home = controller.get();
        ItemInfo notes = (ItemInfo) icon(home.getWorkspace(), "Notes").getTag();
        notes.cellX = 3;
        notes.cellY = 3;
        LauncherModel.updateItemInDatabase(home, notes);

        controller.pause().stop().destroy();
        ActivityController<ZenriNor> again = org.robolectric.Robolectric.buildActivity(ZenriNor.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().visible();
        Start.waitForBinding(again.get());

        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) icon(again.get().getWorkspace(), "Notes").getLayoutParams();
        assertEquals(3, lp.cellX);
        assertEquals(3, lp.cellY);
    }
}
