package com.zenrinor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.themelauncher.pokemon.R;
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

    @Test
    public void homeShowsTheInstalledAppsWithIconsAndTheHotseat() throws Exception {
        ZenriNor home = Home.start().get();
        for (String[] app : Home.APPS) {
            BubbleTextView icon = Home.icon(home.getWorkspace(), app[1]);
            assertNotNull(app[1], icon);
            assertNotNull(icon.getCompoundDrawables()[1]);
        }
        assertNotNull(Home.icon(home.getHotseat(), "All apps"));
    }

    @Test
    public void tapStartsTheAppAndTheLaunchIsCounted() throws Exception {
        ZenriNor home = Home.start().get();
        Home.icon(home.getWorkspace(), "Mail").performClick();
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
        for (int i = 0; i < 12; i++) Home.installApp("com.example.extra" + i, "Extra " + i);
        ZenriNor home = Home.start().get();
        Workspace workspace = home.getWorkspace();
        assertTrue(workspace.getPageCount() > 1);
        assertTrue(workspace.getPageTransformer() instanceof RotateTransformer);

        Home.swipe(home, workspace, -0.6f);
        assertEquals(1, workspace.getCurrentPage());
        // ZenriNor's page index starts at 1, so only the way back to page 0 is a switch it acts on.
        Home.swipe(home, workspace, 0.6f);
        assertEquals(0, workspace.getCurrentPage());
        assertEquals("1", scrolls(home));
    }

    @Test
    public void aPageSwitchDuringTheMoveIntoScreenEditIsNotCounted() throws Exception {
        for (int i = 0; i < 12; i++) Home.installApp("com.example.extra" + i, "Extra " + i);
        ZenriNor home = Home.start().get();
        Workspace workspace = home.getWorkspace();
        workspace.setCurrentPage(1);   // ZenriNor's page index starts at 1: not a switch it acts on
        home.getLauncherMenu().setMenuVisible(true, false);
        home.findViewById(R.id.menu_screen_edit).performClick();
        assertTrue(workspace.isSwitchingState());
        workspace.setCurrentPage(0);
        assertEquals("0", scrolls(home));

        Home.frames(home, 20);   // the move into screen edit ends
        assertFalse(workspace.isSwitchingState());
        workspace.setCurrentPage(1);
        workspace.setCurrentPage(0);
        assertEquals("1", scrolls(home));
    }

    @Test
    public void aJumpToAPageDuringASnapStaysOnThatPage() throws Exception {
        for (int i = 0; i < 12; i++) Home.installApp("com.example.extra" + i, "Extra " + i);
        ZenriNor home = Home.start().get();
        Workspace workspace = home.getWorkspace();
        workspace.snapToPage(1);
        workspace.setCurrentPage(0);
        Home.frames(home, 20);
        assertEquals(0, workspace.getCurrentPage());
    }

    private static String scrolls(ZenriNor home) {
        return EventStats.getOrCreate(home).getEvent("scroll_launcher")
                .putStats(new HashMap<String, String>()).get("scroll_launcher.period_count");
    }

    @Test
    public void workspaceIsReloadedFromTheDatabaseAfterARestart() throws Exception {
        ActivityController<ZenriNor> controller = Home.start();
        ZenriNor home = controller.get();
        ItemInfo notes = (ItemInfo) Home.icon(home.getWorkspace(), "Notes").getTag();
        notes.cellX = 3;
        notes.cellY = 3;
        LauncherModel.updateItemInDatabase(home, notes);

        controller.pause().stop().destroy();
        ActivityController<ZenriNor> again = org.robolectric.Robolectric.buildActivity(ZenriNor.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().visible();
        Home.waitForBinding(again.get());

        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) Home.icon(again.get().getWorkspace(), "Notes").getLayoutParams();
        assertEquals(3, lp.cellX);
        assertEquals(3, lp.cellY);
    }
}
