/*
 * Robolectric tests for the floating news feature. FloatViewService adds a handle window, and
 * dragging that handle across the screen replaces it with the news window. The tests then check
 * the window's position, its pager of tabs, its article list with paging, an ad row and pull to
 * refresh, the article window and the back key. The static helpers drive the simulated main looper
 * and read the list of views held by the shadow window manager. Each test starts StubServers and
 * the home screen before it creates the service.
 */
package com.zenrinor.launcher.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.AppState;
import com.zenrinor.launcher.Home;
import com.zenrinor.launcher.WeatherTestAccess;
import com.zenrinor.launcher.news.newspage.view.NewsContentView;
import com.zenrinor.launcher.news.views.FloatViewContainer;
import com.zenrinor.launcher.news.views.NewsContainer;
import com.zenrinor.launcher.news.views.WebViewContainer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Runs after every test and calls AppState.reset, so the next test does not see state left
     * behind by this one.
     */
    @After
    public void newProcess() throws Exception {
        AppState.reset();
    }

    /** Runs the main looper, 16 ms at a time, until the condition holds (the stand-in servers answer on other threads). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // Polls the condition for up to 10 seconds of wall time. Each turn moves the main looper's
        // clock forward 16 ms, so posted and delayed work runs, then sleeps 10 ms so other threads
        // can deliver results. The final assert fails with "timed out" if the deadline comes
        // first.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Returns the first window that is an instance of type, or null when none is; the tests use
     * null to check that a window has been removed.
     */
    static <T extends View> T window(List<View> windows, Class<T> type) {
        for (View v : windows) if (type.isInstance(v)) return type.cast(v);
        return null;
    }

    /**
     * Sends a whole gesture straight to the view, in the view's own coordinates. It is one DOWN,
     * then ten MOVEs 30 ms apart each covering a tenth of (dx, dy), then an UP at the end point
     * 330 ms after DOWN. For example, drag(v, 5, 20, 700, 0) passes x = 75, 145, … 705 at y = 20.
     */
    static void drag(View view, float fromX, float fromY, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 30, MotionEvent.ACTION_MOVE,
                    fromX + dx * i / 10, fromY + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 330, MotionEvent.ACTION_UP, fromX + dx, fromY + dy, 0));
    }

    /**
     * Dispatches both halves of a back key press, DOWN then UP, to the window's root view, the way
     * a real key press arrives.
     */
    static void back(View window) {
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void theNewsWindowSlidInByTheHandleLiesOnTheScreen() throws Exception {
        StubServers.start();
        Home.start();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric only records a started service without running it, so the service is created
        // here by hand; creating it adds the handle window.
        Robolectric.buildService(FloatViewService.class).create();
        // The shadow window manager lists each view added to the app's window manager, which is
        // how the handle, news and article windows are found.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        until(() -> window(windows.getViews(), FloatViewContainer.class) != null);
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // Starts 5 px inside the handle and moves 0.7 × screen width to the right, for example 336
        // px on a 480 px wide screen.
        drag(window(windows.getViews(), FloatViewContainer.class), 5, 20, width * 0.7f, 0);
        until(() -> window(windows.getViews(), FloatViewContainer.class) == null);
        NewsContainer news = window(windows.getViews(), NewsContainer.class);
        // Both values must be 0; a nonzero window x or scroll would leave part of the news window
        // off screen.
        assertEquals(0, ((WindowManager.LayoutParams) news.getLayoutParams()).x);
        assertEquals(0, news.getScrollX());
    }

    @Test
    public void theHandleSlidesInTheNewsWindowWithTabsRefreshPagingAdsAndArticles() throws Exception {
        StubServers.start();
        Home.start();
        Application app = RuntimeEnvironment.getApplication();
        // The news switch is on by default: the home screen starts the news service.
        boolean started = false;
        // Drains the queue of services the app asked to start and notes whether any of them was
        // FloatViewService.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started |= FloatViewService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(started);
        Robolectric.buildService(FloatViewService.class).create();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        until(() -> window(windows.getViews(), FloatViewContainer.class) != null);
        FloatViewContainer handle = window(windows.getViews(), FloatViewContainer.class);

        int width = app.getResources().getDisplayMetrics().widthPixels;
        drag(handle, 5, 20, width * 0.7f, 0);
        // Waits for both conditions, since the news window and the handle's removal need not
        // appear in the same turn.
        until(() -> window(windows.getViews(), NewsContainer.class) != null
                && window(windows.getViews(), FloatViewContainer.class) == null);
        NewsContainer news = window(windows.getViews(), NewsContainer.class);
        ViewPager pager = news.findViewById(R.id.viewpager);
        // The pager holds 11 tabs, and the title at index 2, the third tab, is checked.
        assertEquals(11, pager.getAdapter().getCount());
        assertEquals("Sports", String.valueOf(pager.getAdapter().getPageTitle(2)));
        NewsContentView hot = (NewsContentView) pager.getChildAt(0);
        RecyclerView list = hot.findViewById(R.id.recycler_view);
        // Waits until the loaded articles reach the first tab's list.
        until(() -> WeatherTestAccess.texts(list, R.id.head_image_title).contains("City opens a new riverside park"));
        assertTrue(WeatherTestAccess.texts(list, R.id.title).contains("Rail line reopens after repairs"));

        // Ten articles a page, with the stand-in's ad in the third row.
        assertEquals(10 + 1, list.getAdapter().getItemCount());
        assertEquals(1, WeatherTestAccess.texts(list, R.id.title_for_ad).size());

        // Paging: the list's end asks for page 2 (two more), then page 3 (none left).
        StubServers servers = StubServers.start();
        // A 100000 px scroll reaches the end of the list and triggers the next page; page 2 brings
        // the count to at least 12 articles plus the ad row.
        list.scrollBy(0, 100000);
        until(() -> list.getAdapter().getItemCount() >= 12 + 1);
        list.scrollBy(0, 100000);
        // The second scroll asks for page 3, which has nothing left, so a No more news toast is
        // shown.
        until(() -> "No more news".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(servers.seen.stream().anyMatch(r -> "3".equals(r.query.get("page"))));

        // Pull to refresh loads page 1 again in place of the list.
        list.scrollToPosition(0);
        // Lets the scroll to the top settle before the request count is taken, so only the
        // refresh's requests come after it.
        shadowOf(Looper.getMainLooper()).idle();
        int asked = servers.seen.size();
        View refresh = hot.findViewById(R.id.swipe_refresh_layout);
        // A 600 px downward drag from near the top of the refresh layout is a pull to refresh.
        drag(refresh, 100, 50, 0, 600);
        // The pull starts the spinner; once it settles (a view animation, which Robolectric does not run) it
        // calls the page's refresh.
        assertTrue(((android.support.v4.widget.SwipeRefreshLayout) refresh).isRefreshing());
        hot.onRefresh();
        until(() -> servers.seen.size() > asked);
        // After the refresh the list holds page 1 alone again: 10 articles plus the ad row, not
        // the 13 or more it had after paging.
        until(() -> list.getAdapter().getItemCount() == 10 + 1);

        // An article opens in the article window; back closes it, back again closes the news window.
        list.getChildAt(1).findViewById(R.id.news_item).performClick();
        WebViewContainer article = window(windows.getViews(), WebViewContainer.class);
        WebView web = article.findViewById(R.id.web_view);
        assertEquals("http://news-feed.example/articles/hot-02", shadowOf(web).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        web.requestFocus();   // as its window takes focus
        back(article);
        assertEquals(null, window(windows.getViews(), WebViewContainer.class));
        back(news);
        // Closing the news window brings the handle window back.
        until(() -> window(windows.getViews(), NewsContainer.class) == null
                && window(windows.getViews(), FloatViewContainer.class) != null);
    }
}
