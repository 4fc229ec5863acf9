package com.zenrinor.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.AppState;
import com.zenrinor.launcher.Home;
import com.zenrinor.launcher.ZenriNor;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.wallpaper.WallpaperDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class WallpapersTest {

    @Before
    public void servers() throws Exception {
        StubServers.start();
    }

    @After
    public void newProcess() throws Exception {
        AppState.reset();
    }

    /** Waits (running the main looper) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Starts the activity that the app last asked for, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    static RecyclerView list(Activity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_content);
        if (pager == null) return (RecyclerView) activity.findViewById(R.id.recyclerview);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (RecyclerView) pager.getChildAt(i).findViewById(R.id.recyclerview);
            }
        }
        return null;
    }

    static List<WallpaperBean> cached(String key) {
        return WallpaperDao.getInstance(RuntimeEnvironment.getApplication())
                .loadCachedOrFetch(key, null, null, null, false);
    }

    @Test
    public void menuWallpaperOpensTheStoreWithLatestHotCategoriesAndPaging() throws Exception {
        ZenriNor home = Home.start().get();
        home.getLauncherMenu().setMenuVisible(true, false);
        home.findViewById(R.id.menu_wallpaper).performClick();
        LoadAdActivity ad = follow();
        ad.findViewById(R.id.remain_time_tv).performClick();
        WallpaperOnlineActivity store = follow();

        waitFor(() -> cached("latest") != null);
        assertEquals("wp08", cached("latest").get(0).id);
        RecyclerView latest = list(store);
        assertEquals(6, cached("latest").size());
        latest.scrollToPosition(latest.getAdapter().getItemCount() - 1);
        latest.scrollBy(0, 200);
        waitFor(() -> cached("latest").size() == 12);
        latest.scrollToPosition(0);
        Home.frames(store, 2);
        pull(store, latest);
        waitFor(() -> cached("latest").size() == 6);

        TabLayout tabs = (TabLayout) store.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        waitFor(() -> cached("hot") != null);
        assertEquals("wp10", cached("hot").get(0).id);
        tabs.getTabAt(2).select();
        Home.frames(store, 30);
        waitFor(() -> list(store).getChildCount() >= 3);
        list(store).getChildAt(0).findViewById(R.id.niv_one).performClick();
        WallpaperCategoriesListActivity nature = follow();
        assertEquals("Nature", ((Toolbar) nature.findViewById(R.id.toolbar)).getTitle());
        waitFor(() -> cached("nature") != null);
        for (WallpaperBean w : cached("nature")) assertTrue(w.tags.contains("nature"));
        assertEquals(6, cached("nature").size());
    }

    /**
     * A drag down from the top of the list, the pull-to-refresh gesture. Robolectric runs a view animation without
     * telling the view that it ended, as a device's drawing does: the spinner hears it here.
     */
    static void pull(Activity activity, View list) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f, y0 = at[1] + 10;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 20; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y0 + i * 30, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 440, MotionEvent.ACTION_UP, x, y0 + 600, 0));
        Home.frames(activity, 20);
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(list.getParent(), "mCircleView"), "onAnimationEnd");
    }

}
