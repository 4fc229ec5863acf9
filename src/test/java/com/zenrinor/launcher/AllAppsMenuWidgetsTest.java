package com.zenrinor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AllAppsMenuWidgetsTest {

    @After
    public void newProcess() throws Exception {
        AppState.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The labels of the icons the list shows, top to bottom. */
    private static List<String> labels(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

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
        View camera = list.getChildAt(3), mail = list.getChildAt(5), music = list.getChildAt(6);
        assertTrue(mail.getTop() > camera.getTop());
        assertEquals(mail.getTop(), music.getTop());

        Home.icon(list, "Music").performClick();
        assertEquals(new ComponentName("com.example.music", "com.example.music.MainActivity"),
                shadowOf(home).getNextStartedActivity().getComponent());
    }

    @Test
    public void allAppsSearchFiltersShowsTheEmptyViewAndBackCloses() throws Exception {
        ZenriNor home = Home.start().get();
        home.onClickAllAppsButton(null);
        Home.frames(home, 5);
        RecyclerView list = home.getAppsView().findViewById(R.id.all_apps_list);
        EditText search = home.getAppsView().findViewById(R.id.all_apps_search);

        search.setText("mu");
        Home.frames(home, 5);
        assertEquals(List.of("Music"), labels(list));
        search.setText("zzz");
        Home.frames(home, 5);
        assertEquals(List.of(home.getString(R.string.a_all_apps_no_results)), labels(list));

        home.onBackPressed();
        assertTrue(!home.isAllAppsVisible());
    }

    @Test
    public void menuKeyOpensTheMenuWithRedDotsAndEachEntryOpensItsScreen() throws Exception {
        LauncherPreference.getInstance();
        ZenriNor home = Home.start().get();
        LauncherPreference.getInstance().setThemeSize(3);
        LauncherMenu menu = home.getLauncherMenu();

        int[][] entries = {{R.id.menu_wallpaper}, {R.id.menu_theme}, {R.id.menu_desktop_setting},
                {R.id.menu_setting}, {R.id.menu_feedback}, {R.id.menu_set_default}};
        Object[] expected = {"wallPaper", "theme", SettingsActivity.class, Settings.ACTION_SETTINGS,
                FeedbackActivity.class, DefaultLauncherResolver.class};
        for (int i = 0; i < entries.length; i++) {
            home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
            Home.frames(home, 20);
            assertTrue(menu.isMenuOpen());
            assertEquals(View.VISIBLE, menu.findViewById(R.id.theme_red_point).getVisibility());
            assertEquals(View.GONE, menu.findViewById(R.id.wallpaper_red_point).getVisibility());
            menu.findViewById(entries[i][0]).performClick();
            assertTrue(!menu.isMenuOpen());
            Intent started = shadowOf(home).getNextStartedActivity();
            if (expected[i] instanceof Class) {
                assertEquals(((Class<?>) expected[i]).getName(), started.getComponent().getClassName());
            } else if (i < 2) {
                assertEquals(LoadAdActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(expected[i], started.getStringExtra("start_key"));
            } else {
                assertEquals(expected[i], started.getAction());
            }
        }
    }
}
