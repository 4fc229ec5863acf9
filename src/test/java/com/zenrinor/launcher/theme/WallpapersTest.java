/*
 * Drives the launcher's wallpaper features end to end under Robolectric: the online store opened
 * from the home menu, its paging, pull-to-refresh and categories, the detail screen's actions,
 * local wallpapers with crop and live list, the daily auto-change settings, and the Shuffle widget
 * with its result panel. Each step taps a view, then follow() turns the launch the app asked for
 * into a built activity, so screens are reached in the same order a user would reach them. Loads
 * finish asynchronously, so every check waits through waitFor, which keeps the main looper
 * running. WallpaperServer.down is static and shared by all tests, so each test that sets it
 * clears it again in a finally block.
 */
package com.zenrinor.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.AppState;
import com.zenrinor.launcher.Home;
import com.zenrinor.launcher.ZenriNor;
import com.zenrinor.launcher.preference.FontListPreferenceTwo;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.search.HotWordsManager;
import com.zenrinor.launcher.swidget.switchwallpaper.SwitchWallpaperManager;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.crop.CropActivity;
import com.zenrinor.launcher.theme.wallpaper.WallpaperDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubServers;
import stubs.WallpaperServer;
/** The wallpaper jobs, from the home screen, against the wallpaper servers' stand-in (stubs.WallpaperServer). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {SystemDownloads.LegacyStorageRequest.class, LiveWallpapers.Info.class, CurrentWallpaper.class})
public class WallpapersTest {

    @Before
    public void servers() throws Exception {
        // Runs before every test, so each test's network calls find the servers.
        StubServers.start();
    }

    @After
    public void newProcess() throws Exception {
        // favouritesAreKeptAcrossARestart makes this same call between two Home.start() calls, so
        // the tests treat it as the boundary between one run of the app and the next.
        AppState.reset();
    }

    /** Waits (running the main looper) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, 10 seconds. Background work keeps running while the
        // loop sleeps.
        long deadline = System.currentTimeMillis() + 10000;
        // The condition may be evaluated many times before it holds, so it should be cheap to
        // repeat.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Idling runs the callbacks that background loads post to the main thread. Without it,
            // results would never reach the views or the cache.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a load that lands exactly at the
        // deadline still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Starts the activity that the app last asked for, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow() throws Exception {
        // getNextStartedActivity removes the intent it returns, so each launch can be followed
        // only once. The intent is also gone for any later peek.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        // The unchecked cast is only checked when the caller assigns the result. A launch of
        // another screen then fails with ClassCastException there, not here.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume. visible() attaches its
        // window, so views are laid out and clicks, positions and child counts mean something.
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    /** The page of the activity's pager that is on screen (the window when it has none). */
    static View page(Activity activity) {
        // Screens without a vp_content pager have no pages, so their whole window is searched
        // instead.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_content);
        if (pager == null) return activity.getWindow().getDecorView();
        // The shown page is the child whose left edge equals the pager's scroll offset. For
        // example, with pages 480 px wide and a scroll of 480, that is the child laid out at left
        // 480.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        // When no child lines up, for example mid-scroll, the result is null, and callers inside
        // waitFor simply retry.
        return null;
    }

    static RecyclerView list(Activity activity) {
        View page = page(activity);
        // Returning null when no page is shown lets list(...) be polled inside waitFor while a tab
        // switch is still settling.
        return page == null ? null : (RecyclerView) page.findViewById(R.id.recyclerview);
    }

    /** The menu's Wallpaper entry, past the ad: the online store. */
    static WallpaperOnlineActivity openStore(ZenriNor home) throws Exception {
        // The menu is made visible first, so its Wallpaper entry can take the click.
        home.getLauncherMenu().setMenuVisible(true, false);
        home.findViewById(R.id.menu_wallpaper).performClick();
        // The first launch is the ad screen. A tap on its remain_time_tv text launches the store.
        LoadAdActivity ad = follow();
        ad.findViewById(R.id.remain_time_tv).performClick();
        return follow();
    }

    /** Two apps that take shared text, the detail screens' first two share targets. */
    static void shareApps() throws Exception {
        // Chat is added first and Post second, the order the detail screen's first two share
        // targets are expected to follow.
        for (String[] app : new String[][] {{"com.example.chat", "Chat"}, {"com.example.post", "Post"}}) {
            ComponentName main = Home.installApp(app[0], app[1]);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            // Implicit intents such as ACTION_SEND resolve only to activities whose filter carries
            // CATEGORY_DEFAULT. Without it, neither app would be offered.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    /** The colour of the stand-in image server's placeholder for this key. */
    static int placeholderColour(String key) {
        // At 1×1 the image has a single pixel. Tests compare it with a pixel of larger copies, so
        // they rely on the placeholder for a key having one colour throughout.
        byte[] png = StubServers.placeholderPng(key, 1, 1);
        return BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0);
    }

    /** The same colour but for what a JPEG copy changes. */
    static boolean near(int a, int b) {
        // The three channel differences are summed and alpha is ignored. For example, grey
        // (128,128,128) against (133,126,131) gives 5+2+3=10, which is under 16, so the two count
        // as near.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 16;
    }

    static Bitmap wallpaper() {
        // The result is null until the app sets a wallpaper, which tests use both as "not set yet"
        // and as "never set".
        return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()))
                .getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    static List<WallpaperBean> cached(String key) {
        // Tests treat a null result as "not loaded yet" and poll this inside waitFor.
        return WallpaperDao.getInstance(RuntimeEnvironment.getApplication())
                .loadCachedOrFetch(key, null, null, null, false);
    }

    @Test
    public void menuWallpaperOpensTheStoreWithLatestHotCategoriesAndPaging() throws Exception {
        WallpaperOnlineActivity store = openStore(Home.start().get());

        // The first page of latest holds six wallpapers, newest first, with wp08 at the top.
        waitFor(() -> cached("latest") != null);
        assertEquals("wp08", cached("latest").get(0).id);
        RecyclerView latest = list(store);
        assertEquals(6, cached("latest").size());
        // Scrolling to the last item and then 200 px further asks for the next page. The cache
        // then grows from 6 to 12, two pages of six.
        latest.scrollToPosition(latest.getAdapter().getItemCount() - 1);
        latest.scrollBy(0, 200);
        waitFor(() -> cached("latest").size() == 12);
        latest.scrollToPosition(0);
        // Two frames let the jump to the top settle, so the drag in pull() starts with the list at
        // its first item.
        Home.frames(store, 2);
        pull(store, latest);
        // A refresh replaces the cached pages rather than appending to them, so the count drops
        // back from 12 to 6.
        waitFor(() -> cached("latest").size() == 6);

        TabLayout tabs = (TabLayout) store.findViewById(R.id.tabs);
        // Tab index 1 is the hot list, whose first entry is wp10.
        tabs.getTabAt(1).select();
        waitFor(() -> cached("hot") != null);
        assertEquals("wp10", cached("hot").get(0).id);
        tabs.getTabAt(2).select();
        // Tab index 2 is the categories page. The frames let the pager's scroll finish, so page()
        // finds the new page rather than null.
        Home.frames(store, 30);
        waitFor(() -> list(store).getChildCount() >= 3);
        // The first category is Nature. Every wallpaper it loads must carry the nature tag, and
        // there must be six of them.
        list(store).getChildAt(0).findViewById(R.id.niv_one).performClick();
        WallpaperCategoriesListActivity nature = follow();
        assertEquals("Nature", ((Toolbar) nature.findViewById(R.id.toolbar)).getTitle());
        waitFor(() -> cached("nature") != null);
        for (WallpaperBean w : cached("nature")) assertTrue(w.tags.contains("nature"));
        assertEquals(6, cached("nature").size());
    }

    @Test
    public void storeOffersARetryWhenTheServerIsDownAndTheRetryLoads() throws Exception {
        // The flag is set before the store opens, so the very first load fails.
        WallpaperServer.down = true;
        WallpaperOnlineActivity store;
        try {
            store = openStore(Home.start().get());
            waitFor(() -> page(store).findViewById(R.id.retry_area).getVisibility() == View.VISIBLE);
        } finally {
            // The flag is cleared in finally, so a timeout here cannot leave the server down for
            // later tests.
            WallpaperServer.down = false;
        }
        // The retry happens with the server back up, so it must load the six latest and hide the
        // retry area again.
        page(store).findViewById(R.id.retry_button).performClick();
        waitFor(() -> cached("latest") != null && cached("latest").size() == 6);
        assertEquals(View.GONE, page(store).findViewById(R.id.retry_area).getVisibility());
    }

    @Test
    public void aCategoryWithoutWallpapersStopsLoadingAndOffersARetry() throws Exception {
        WallpaperOnlineActivity store = openStore(Home.start().get());
        ((TabLayout) store.findViewById(R.id.tabs)).getTabAt(2).select();
        Home.frames(store, 30);
        // At least four category rows must be laid out before the fourth is tapped.
        waitFor(() -> list(store).getChildCount() >= 4);
        // The fourth category, Flowers, has no wallpapers. The screen must stop its progress
        // spinner and show the retry area rather than spin forever.
        list(store).getChildAt(3).findViewById(R.id.niv_one).performClick();
        WallpaperCategoriesListActivity flowers = follow();
        assertEquals("Flowers", ((Toolbar) flowers.findViewById(R.id.toolbar)).getTitle());
        waitFor(() -> flowers.findViewById(R.id.load_progress).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, flowers.findViewById(R.id.retry_area).getVisibility());
    }

    @Test
    public void detailDownloadsSetsPreviewsFavouritesSharesAndOpensATag() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The download writes to external storage, so the permission is granted up front.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shareApps();
        // SystemDownloads is installed before the store opens. complete() then reports how many
        // downloads it finished, and exactly one is expected.
        SystemDownloads.install();
        WallpaperOnlineActivity store = openStore(Home.start().get());
        waitFor(() -> list(store).getChildCount() > 0);
        list(store).getChildAt(0).findViewById(R.id.niv_one).performClick();
        WallpaperDetailActivity detail = follow();
        View page = page(detail);
        assertEquals("Galaxy Swirl", ((TextView) page.findViewById(R.id.title)).getText().toString());

        page.findViewById(R.id.download).performClick();
        assertEquals(1, SystemDownloads.complete());
        WallpaperDao dao = WallpaperDao.getInstance(app);
        // The DAO learns the file path only once the download is handled, so the test waits for it
        // before checking the file.
        waitFor(() -> dao.getLocalFilePath("wp08") != null);
        assertTrue(new File(dao.getLocalFilePath("wp08")).exists());

        page.findViewById(R.id.set_as_wallpaper).performClick();
        waitFor(() -> wallpaper() != null);
        // The set wallpaper must match the placeholder colour exactly, not just nearly.
        assertEquals(placeholderColour("wp08"), wallpaper().getPixel(1, 1));

        page.findViewById(R.id.framelayout_wallpaper_preview).performClick();
        WallpaperPreviewActivity preview = follow();
        assertNotNull(((ImageView) preview.findViewById(R.id.preview_image)).getDrawable());

        // The favourite must be stored by the time the click returns, since the list is read with
        // no wait.
        page.findViewById(R.id.favorite).performClick();
        assertEquals("wp08", dao.getFavorites().get(0).id);

        page.findViewById(R.id.line_share1).performClick();
        // peek waits without consuming the intent, so the following getNextStartedActivity still
        // gets it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The assertion message is the shared text itself, so a failure shows what was sent. It
        // must mention wp08.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT), shared.getStringExtra(Intent.EXTRA_TEXT).contains("wp08"));

        ViewGroup tags = (ViewGroup) page.findViewById(R.id.tags);
        assertEquals(2, tags.getChildCount());
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Tag labels carry a leading "#", but the category they open gets the bare word as its
            // "id" extra: "#space" leads to "space".
            if ("#space".equals(((TextView) tags.getChildAt(i)).getText().toString())) tags.getChildAt(i).performClick();
        }
        WallpaperCategoriesListActivity space = follow();
        assertEquals("space", space.getIntent().getStringExtra("id"));
    }

    /** Wallpapers kept on the phone from an earlier run: the list file and the images. */
    static void keepLocal(String... ids) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<WallpaperBean> beans = new ArrayList<>();
        // Images go to homescreen/wallpaper/local/<id>.jpg on external storage, the same folder
        // the local-remove check looks in.
        File dir = new File(Environment.getExternalStorageDirectory(), "homescreen/wallpaper/local");
        dir.mkdirs();
        for (String id : ids) {
            WallpaperBean bean = new WallpaperBean();
            bean.id = id;
            bean.title = "Photo " + id;
            beans.add(bean);
            // Each image is 90×160 in its key's placeholder colour, so a set wallpaper can be
            // matched against placeholderColour(id).
            Files.write(new File(dir, id + ".jpg").toPath(), StubServers.placeholderPng(id, 90, 160));
        }
        // Mode 0 is MODE_PRIVATE, which overwrites any earlier list. Gson keeps the order given,
        // so the first id becomes the first entry.
        try (FileOutputStream out = app.openFileOutput("local_wallpaper.json", 0)) {
            out.write(new Gson().toJson(beans).getBytes("UTF-8"));
        }
    }

    @Test
    public void localWallpapersSetFavouriteDeletePreviewCropAndLiveList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        keepLocal("mine01", "mine02");
        // One live wallpaper is installed, so the live list must show exactly the Aurora entry.
        LiveWallpapers.install("com.example.aurora", "Aurora");
        WallpaperOnlineActivity store = openStore(Home.start().get());
        ((NavigationView) store.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_local, 0);
        ThemeShopLocalActivity local = follow();
        waitFor(() -> list(local).getChildCount() == 2);
        WallpaperDao dao = WallpaperDao.getInstance(app);

        // A tap on the first item's wallpaper_favorite view opens the local detail for mine01.
        list(local).getChildAt(0).findViewById(R.id.wallpaper_favorite).performClick();
        WallpaperLocalDetailActivity detail = follow();
        View page = page(detail);
        assertEquals("Photo mine01", ((TextView) page.findViewById(R.id.title)).getText().toString());
        page.findViewById(R.id.set_as_wallpaper).performClick();
        waitFor(() -> wallpaper() != null);
        assertEquals(placeholderColour("mine01"), wallpaper().getPixel(1, 1));
        page.findViewById(R.id.favorite).performClick();
        assertTrue(dao.isFavorite("mine01"));
        page.findViewById(R.id.framelayout_wallpaper_preview).performClick();
        assertEquals(WallpaperPreviewActivity.class, follow().getClass());
        // Removing must finish the detail, drop mine01 from the list so mine02 comes first, and
        // delete its image file.
        shadowOf(detail).clickMenuItem(R.id.action_remove);
        assertTrue(detail.isFinishing());
        assertEquals("mine02", dao.getLocalWallpapers().get(0).id);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "homescreen/wallpaper/local/mine01.jpg").exists());

        page(local).findViewById(R.id.wallpaper_local_tv).performClick();
        // Picking a photo must go through ACTION_OPEN_DOCUMENT, started for a result, so the test
        // can answer it below.
        Intent pick = shadowOf(local).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        File photo = new File(app.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), StubServers.placeholderPng("photo", 900, 1600));
        // The answer is a file URI to a 900×1600 photo, a 9:16 ratio of 0.5625.
        shadowOf(local).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        CropActivity crop = follow();
        // The crop screen must start in fixed mode before the switch to scroll mode.
        waitFor(() -> crop.findViewById(R.id.crop_fixed_mode_tv).isSelected());
        crop.findViewById(R.id.crop_scroll_mode_tv).performClick();
        Home.frames(crop, 20);
        crop.findViewById(R.id.crop_set_wallpaper_tv).performClick();
        waitFor(() -> wallpaper().getPixel(1, 1) == placeholderColour("photo"));
        // In scroll mode the set wallpaper's ratio is 9/8 = 1.125, which is twice the photo's
        // 0.5625: an image twice as wide for the same height.
        assertEquals(9 / 8f, wallpaper().getWidth() / (float) wallpaper().getHeight(), 0.01f);
        waitFor(crop::isFinishing);
        // After setting, the crop screen finishes and hands over to the home screen.
        assertEquals(ZenriNor.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        page(local).findViewById(R.id.wallpaper_live_tv).performClick();
        LiveWallpaperActivity live = follow();
        RecyclerView lives = (RecyclerView) live.findViewById(R.id.recyclerview);
        assertEquals(1, lives.getChildCount());
        assertEquals("Aurora", ((TextView) lives.getChildAt(0).findViewById(R.id.title)).getText().toString());
        lives.getChildAt(0).performClick();
        Intent change = shadowOf(app).getNextStartedActivity();
        // Choosing a live wallpaper hands off to the system's ACTION_CHANGE_LIVE_WALLPAPER screen
        // instead of setting anything itself.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, change.getAction());
    }

    @Test
    public void favouritesAreKeptAcrossARestart() throws Exception {
        shareApps();
        WallpaperOnlineActivity store = openStore(Home.start().get());
        waitFor(() -> list(store).getChildCount() > 0);
        // niv_two in the first row is wp03, "Red Planet".
        list(store).getChildAt(0).findViewById(R.id.niv_two).performClick();
        WallpaperDetailActivity detail = follow();
        page(detail).findViewById(R.id.favorite).performClick();
        // The test waits until the favourite's image is written under favorites/, so the restart
        // below only happens after the favourite is on storage.
        waitFor(() -> new File(Environment.getExternalStorageDirectory(), "homescreen/wallpaper/favorites/wp03.jpg").exists());

        AppState.reset();
        WallpaperOnlineActivity again = openStore(Home.start().get());
        ((NavigationView) again.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favorite, 0);
        ThemeShopFavoriteActivity favourites = follow();
        waitFor(() -> list(favourites).getChildCount() == 1);
        list(favourites).getChildAt(0).findViewById(R.id.wallpaper_favorite).performClick();
        WallpaperDetailActivity shown = follow();
        assertEquals("Red Planet", ((TextView) page(shown).findViewById(R.id.title)).getText().toString());
        page(shown).findViewById(R.id.favorite).performClick();
        // Unfavouriting from the detail must empty the list. It is checked with no wait, so the
        // removal is immediate.
        assertTrue(WallpaperDao.getInstance(shown).getFavorites().isEmpty());
    }

    /** Taps the preference with this key on the settings screen's current page. */
    static void clickPreference(Activity settings, String key) {
        // Pending fragment transactions are run first, so the list belongs to the page the last
        // click opened, not the one before.
        settings.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        // Adapter items are scanned, not the visible children, so preferences below the fold are
        // found too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // The row view is built fresh from the adapter, because off-screen items have no
                // child view to pass.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // Idling after the click lets any sub-page or dialog it opens appear before the
                // next step.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    static void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network always reads as connected. Only its type changes, so the app sees a working
        // connection either way and differs only in Wi-Fi versus mobile.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    static long randomRequests() throws Exception {
        // Only requests to /v1/wallpapers/random are counted, the path the auto-change fetch is
        // expected to use.
        return StubServers.start().seen.stream().filter(r -> r.path.equals("/v1/wallpapers/random")).count();
    }

    @Test
    public void dailyWallpaperSettingsChangeTheWallpaperOnResumeWhenDue() throws Exception {
        wifi(true);
        ActivityController<ZenriNor> controller = Home.start();
        Home.icon(controller.get().getWorkspace(), "Launcher settings").performClick();
        Activity settings = follow();
        // The "desktop" key opens the sub-page that holds the auto-wallpaper preferences.
        clickPreference(settings, "desktop");
        // There are two taps on the same key. Afterwards the test expects both the auto-change
        // flag and its Wi-Fi-only flag on.
        clickPreference(settings, "pref_auto_wallpaper");
        clickPreference(settings, "pref_auto_wallpaper");
        clickPreference(settings, "pref_select_time");
        // The interval dialog is looked up by the FontListPreferenceTwo class name as its fragment
        // tag. Choosing row 1 must store "6".
        DialogFragment choice = (DialogFragment) settings.getFragmentManager().findFragmentByTag(FontListPreferenceTwo.class.getName());
        ((ListView) choice.getDialog().findViewById(R.id.dialog_lv)).performItemClick(null, 1, 1);
        LauncherPreference prefs = LauncherPreference.getInstance();
        assertTrue(prefs.isAutoChangeWallpaper());
        assertTrue(prefs.isAutoChangeWallpaperWifiOnly());
        assertEquals("6", PreferenceManager.getDefaultSharedPreferences(settings).getString("pref_select_time", null));

        long before = randomRequests();
        // The first resume after enabling is due, since nothing has changed the wallpaper yet. It
        // fetches once, sets the wallpaper and stamps the time.
        controller.pause().resume();
        waitFor(() -> wallpaper() != null && prefs.getAutoChangeWallpaperLastTime() > 0);
        controller.pause().resume();
        // The second resume comes right after the stamp, so it is not due. Exactly one random
        // request must have been made overall.
        assertEquals(before + 1, randomRequests());
    }

    @Test
    public void autoChangeWaitsForTheIntervalAndWifiAndStampsAFailureToo() throws Exception {
        LauncherPreference prefs = LauncherPreference.getInstance();
        prefs.setAutoChangeWallpaper(true);
        prefs.setAutoChangeWallpaperWifiOnly(true);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_select_time", "6").commit();
        // One hour is 3,600,000 ms.
        long hour = 3600 * 1000L;
        // With the "6" setting, the test expects a last change 5 hours ago to be too early, so
        // Home.start() must not fetch.
        prefs.setAutoChangeWallpaperLastTime(System.currentTimeMillis() - 5 * hour);
        wifi(true);
        long before = randomRequests();
        ActivityController<ZenriNor> controller = Home.start();
        // Seven hours ago is due under the same setting, but on mobile data a Wi-Fi-only change
        // must still not fetch.
        prefs.setAutoChangeWallpaperLastTime(System.currentTimeMillis() - 7 * hour);
        wifi(false);
        controller.pause().resume();
        // There is no condition to wait for when nothing should happen, so a short sleep gives a
        // wrongly started fetch time to be counted.
        Thread.sleep(200);
        assertEquals(before, randomRequests());

        WallpaperServer.down = true;
        try {
            wifi(true);
            controller.pause().resume();
            // With Wi-Fi back on, the fetch is made and fails. The last-change time must still
            // move to within the last hour, so a failure waits out a full interval too.
            waitFor(() -> prefs.getAutoChangeWallpaperLastTime() > System.currentTimeMillis() - hour);
        } finally {
            WallpaperServer.down = false;
        }
        assertEquals(before + 1, randomRequests());
        // A failed fetch leaves no wallpaper set.
        assertNull(wallpaper());
    }

    /**
     * On a grey wallpaper, taps the widget; once the new wallpaper is set (the spin slowed meanwhile, as the host's
     * clock does not keep pace with the network), lets the spin stop and waits for the result panel.
     */
    static void shuffle(ZenriNor home) throws Exception {
        // The search bar turns its hot words with a ripple animation, which the slowed duration scale below would
        // stretch over the whole wait: no hot words here, so the bar stays still.
        ReflectionHelpers.setField(HotWordsManager.getInstance(), "hotWords", null);
        // An 8×8 grey bitmap gives a known starting wallpaper, so the new one can be told apart
        // with near().
        Bitmap grey = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        WallpaperManager.getInstance(home).setBitmap(grey);
        // Setting the grey wallpaper must not overlap a switch still in progress, so the test
        // waits until none is running.
        waitFor(() -> !SwitchWallpaperManager.getsInstance().isWallpaperSwitching());
        // The scale applies to every ValueAnimator in the process, so the finally block restores
        // it even when the wait times out.
        spinScale(1000);
        try {
            Home.icon(home.getWorkspace(), "Shuffle").performClick();
            waitFor(() -> !near(Color.GRAY, wallpaper().getPixel(1, 1)));
        } finally {
            spinScale(1);
        }
        View dialog = home.findViewById(R.id.launcher_alert_dialog);
        // This gives up to 30 rounds of 100 ms of looper time plus one frame, about 3 seconds, for
        // the spin to stop and the panel to show.
        for (int i = 0; i < 30 && !dialog.isShown(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Home.frames(home, 1);
        }
        // A missing cancel_switch means the result panel never appeared.
        assertNotNull("no result panel", home.findViewById(R.id.cancel_switch));
    }

    static void spinScale(float scale) {
        // ValueAnimator.setDurationScale is not public API, so it is reached by reflection. A
        // scale of 1 is normal speed, and 1000 makes each animation last a thousand times longer.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale",
                ReflectionHelpers.ClassParameter.from(float.class, scale));
    }

    /** A tap on the view, through the window, then the panel fades out. */
    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        int[] at = new int[2];
        // Screen coordinates are used because the events go to the activity's window, not to the
        // view. A view at (100,200) sized 80×40 is tapped at (140,220).
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // The tap goes through dispatchTouchEvent rather than performClick, so whatever overlays
        // the panel sees the touch as a device would deliver it.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Sixty frames give the panel's fade-out time to finish before the next shuffle.
        Home.frames(activity, 60);
    }

    @Test
    public void shuffleWidgetSetsARandomWallpaperAndItsPanelUndoesSavesOrOpensTheStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ZenriNor home = Home.start().get();

        shuffle(home);
        tap(home, R.id.cancel_switch);
        // Undo must bring back the grey wallpaper, compared with near() because of the image copy.
        waitFor(() -> near(Color.GRAY, wallpaper().getPixel(1, 1)));

        shuffle(home);
        tap(home, R.id.save_wallpaper);
        WallpaperDao dao = WallpaperDao.getInstance(app);
        // Saving adds one local wallpaper, and the test waits until its file path is filled in.
        waitFor(() -> dao.getLocalWallpapers().size() == 1 && dao.getLocalWallpapers().get(0).localFilePath != null);
        // The saved entry's id names the wallpaper now set, since its placeholder colour matches
        // the screen.
        assertTrue(near(placeholderColour(dao.getLocalWallpapers().get(0).id), wallpaper().getPixel(1, 1)));

        shuffle(home);
        tap(home, R.id.more_wallpaper);
        // "More" must open the online store.
        assertEquals(WallpaperOnlineActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shuffleWidgetShowsItsPanelAgainAfterItFaded() throws Exception {
        ZenriNor home = Home.start().get();
        shuffle(home);
        tap(home, R.id.cancel_switch);
        shuffle(home);
        // After a faded-out panel, the second shuffle must show it again fully opaque: alpha
        // exactly 1, with no tolerance.
        assertEquals(1f, ((ViewGroup) home.findViewById(R.id.launcher_alert_dialog)).getChildAt(0).getAlpha(), 0f);
    }

    @Test
    public void shuffleWidgetSaysSoWhenNoWallpaperCanBeHad() throws Exception {
        ZenriNor home = Home.start().get();
        // No grey wallpaper is set here, so the null check at the end shows that nothing was ever
        // set.
        WallpaperServer.down = true;
        try {
            Home.icon(home.getWorkspace(), "Shuffle").performClick();
            // A failed fetch must show the other_error_download toast.
            waitFor(() -> ShadowToast.showedToast(home.getString(R.string.other_error_download)));
        } finally {
            WallpaperServer.down = false;
        }
        assertNull(wallpaper());
    }

    /** A device that refuses every new wallpaper. */
    @Implements(WallpaperManager.class)
    public static class RefusedWallpaper extends CurrentWallpaper {
        /**
         * Every setStream call fails with IOException, so any wallpaper set through a stream
         * fails. Other calls are inherited from CurrentWallpaper.
         */
        @Implementation
        protected void setStream(InputStream in) throws IOException {
            throw new IOException("refused");
        }
    }

    @Test
    @Config(shadows = RefusedWallpaper.class)
    public void shuffleWidgetSaysSoWhenTheWallpaperCannotBeSet() throws Exception {
        ZenriNor home = Home.start().get();
        // The spin is slowed so it is still running when the set fails. The failure must then end
        // it with a toast rather than a panel.
        spinScale(1000);
        try {
            Home.icon(home.getWorkspace(), "Shuffle").performClick();
            waitFor(() -> ShadowToast.showedToast(home.getString(R.string.other_error_download)));
        } finally {
            spinScale(1);
        }
        // A failed set must not bring up the result panel.
        assertNull(home.findViewById(R.id.cancel_switch));
    }

    /**
     * A drag down from the top of the list, the pull-to-refresh gesture. Robolectric runs a view animation without
     * telling the view that it ended, as a device's drawing does: the spinner hears it here.
     */
    static void pull(Activity activity, View list) {
        int[] at = new int[2];
        // Window coordinates are used because the events go through the activity's window. The
        // drag starts 10 px below the list's top.
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f, y0 = at[1] + 10;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y0, 0));
        // Twenty moves of 30 px each, 20 ms apart, drag 600 px down over 400 ms. That is far
        // enough to count as a pull.
        for (int i = 1; i <= 20; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y0 + i * 30, 0));
        }
        // The finger lifts at the last move's point, 600 px down, 40 ms after the last move.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 440, MotionEvent.ACTION_UP, x, y0 + 600, 0));
        Home.frames(activity, 20);
        // The list's direct parent must hold a field named mCircleView, or this reflection throws.
        // Its onAnimationEnd is called once the frames have run the animation.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(list.getParent(), "mCircleView"), "onAnimationEnd");
    }
}
