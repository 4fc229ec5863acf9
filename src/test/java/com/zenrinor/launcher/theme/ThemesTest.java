/*
 * Robolectric tests cover the theme store: the online list and its paging, categories, the detail
 * and local detail pages, applying a theme or an icon pack to the launcher, favorites kept across
 * restarts, and the new-item counts that light the menu dots. Before each test StubServers is
 * started and two share apps are installed; after each, AppState is reset. The static helpers are
 * also used by AdsTest and ShareTest. next() turns the next started intent into a built, visible
 * activity of the expected class, and openStore reaches the store through the countdown screen.
 * waitFor pumps frames until a condition holds or ten seconds pass, and find, row and titles walk
 * view trees for text that is shown.
 */
package com.zenrinor.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.AppState;
import com.zenrinor.launcher.Home;
import com.zenrinor.launcher.ZenriNor;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.theme.iconpack.IconPackDetailActivity;
import com.zenrinor.launcher.theme.iconpack.IconPackLocalDetailActivity;
import com.zenrinor.launcher.theme.iconpack.IconPackOnlineActivity;
import com.zenrinor.launcher.theme.wallpaper.IconPackDao;
import com.zenrinor.launcher.theme.wallpaper.ThemeDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Instant;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

    @Before
    public void servers() throws Exception {
        StubServers.start();
        installShareApps();
    }

    @After
    public void newProcess() throws Exception {
        AppState.reset();
    }

    @Test
    public void menuThemesOpensTheOnlineStoreThroughTheAdCountdown() throws Exception {
        ZenriNor home = Home.start().get();
        home.findViewById(R.id.menu_theme).performClick();
        Activity countdown = next(LoadAdActivity.class);
        // The ad tag turns visible once the countdown's ad has loaded, and the title check then
        // shows that it carries text.
        waitFor(countdown, () -> countdown.findViewById(R.id.ad_tag).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) countdown.findViewById(R.id.battery_ad_title)).getText().length() > 0);
        // Tapping the remaining-time label skips the rest of the countdown and finishes it.
        countdown.findViewById(R.id.remain_time_tv).performClick();
        assertTrue(countdown.isFinishing());

        ThemeOnlineActivity store = (ThemeOnlineActivity) next(ThemeOnlineActivity.class);
        RecyclerView latest = list(store);
        waitFor(store, () -> titles(latest).size() >= 2);
        assertEquals("Koala", titles(latest).get(0));   // the newest of the server's themes
        // scrolling to the end loads the next page (the server has 34 themes, 30 a page)
        for (int i = 0; i < 20; i++) {
            latest.scrollBy(0, 2000);
            Home.frames(store, 2);
        }
        // A count above 34 is only reached after the second page has been appended.
        waitFor(store, () -> latest.getAdapter().getItemCount() > 34);

        ((ViewPager) store.findViewById(R.id.vp_content)).setCurrentItem(2);
        waitFor(store, () -> find(store, "Animals") != null);
        ((View) find(store, "Animals").getParent()).findViewById(R.id.niv_two).performClick();
        Activity category = next(ThemeCategoriesListActivity.class);
        waitFor(category, () -> titles(list(category)).size() >= 2);
        // Koala belongs to the category and Ocean does not, so the category list is filtered and
        // not simply a copy of the latest list.
        assertTrue(titles(list(category)).contains("Koala"));
        assertTrue(!titles(list(category)).contains("Ocean"));
    }

    @Test
    public void themeDetailShowsPreviewsAndRecommendedAndDownloadsFavoritesAndShares() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ThemeOnlineActivity store = openStore(Home.start().get());
        RecyclerView latest = list(store);
        waitFor(store, () -> titles(latest).size() >= 2);
        row(latest, "Koala").performClick();
        Activity detail = next(ThemeDetailActivity.class);
        // The wait covers both the Koala title and a recommended title, since the two arrive
        // separately.
        waitFor(detail, () -> find(detail, "Koala") != null && ((TextView) detail.findViewById(R.id.title_one)).getText().length() > 0);
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.viewpager)).getAdapter().getCount());
        String recommended = ((TextView) detail.findViewById(R.id.title_one)).getText().toString();
        // The recommended theme's package is built from its title, "Koala" giving
        // com.zenrinor.theme.koala, and its stored tag must be "animals".
        assertTrue(ThemeDao.getInstance(detail).getThemeByPkg("com.zenrinor.theme." + recommended.toLowerCase()).tag.equals("animals"));

        // The control button of a theme that is not installed opens its store page, with the
        // intent's package set to the store app.
        detail.findViewById(R.id.controlBtn).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.zenrinor.theme.koala", play.getDataString());
        assertEquals("com.android.vending", play.getPackage());

        detail.findViewById(R.id.favorite).performClick();
        assertTrue(ThemeDao.getInstance(detail).isFavorite("com.zenrinor.theme.koala"));
        // The share panel is closed first; with only two share apps installed, the third share
        // slot is expected to open a dialog and not start an activity.
        detail.findViewById(R.id.btn_cancel_share).performClick();
        detail.findViewById(R.id.line_share3).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** From the store's download menu, through the local list, to the installed Ocean theme's detail page. */
    private static Activity openOceanLocalDetail(ThemeOnlineActivity store) throws Exception {
        // The download menu item leads to the list of installed themes; clicking the Ocean row's
        // icon then opens its local detail page.
        shadowOf(store).clickMenuItem(R.id.action_download);
        Activity local = next(ThemeShopLocalActivity.class);
        waitFor(local, () -> find(local, "Ocean") != null);
        ((View) find(local, "Ocean").getParent()).findViewById(R.id.iv_icon).performClick();
        Activity detail = next(ThemeLocalDetailActivity.class);
        waitFor(detail, () -> find(detail, "Ocean") != null);
        return detail;
    }

    @Test
    public void anInstalledThemeIsAppliedFromTheLocalListAndThemesTheDesktop() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The false flag installs Ocean as a plain theme, without the icon-pack activity.
        installPackage("com.zenrinor.theme.ocean", false);
        ActivityController<ZenriNor> controller = Home.start();
        ThemeOnlineActivity store = openStore(controller.get());
        Activity detail = openOceanLocalDetail(store);
        detail.findViewById(R.id.controlBtn).performClick();
        Intent apply = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Applying is handed to the launcher through an intent whose "theme_apply" extra names the
        // theme package.
        assertEquals("com.zenrinor.theme.ocean", apply.getStringExtra("theme_apply"));

        // The apply intent is delivered to the running launcher through newIntent, not by starting
        // a new one.
        ZenriNor home = controller.newIntent(apply).get();
        waitFor(home, () -> home.getThemeLoadingView().getVisibility() == View.VISIBLE);
        // The icons are only checked after the workspace has been bound again with the theme.
        Home.waitForBinding(home);
        assertEquals("com.zenrinor.theme.ocean", ThemeManager.getInstance(home).getCurrentThemePackage());
        assertEquals(0xfff0a020, centre(Home.icon(home.getWorkspace(), "Mail")));  // the theme's own mail icon
        // Six seconds of looper time let the loading view hide itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, home.getThemeLoadingView().getVisibility());
    }

    @Test
    public void updatingAnInstalledThemeKeepsItsLocalDetailPage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        installPackage("com.zenrinor.theme.ocean", false);
        ThemeOnlineActivity store = openStore(Home.start().get());
        Activity detail = openOceanLocalDetail(store);
        // an update: the old package goes with EXTRA_REPLACING, and the theme stays installed
        Intent update = new Intent(Intent.ACTION_PACKAGE_REMOVED, android.net.Uri.parse("package:com.zenrinor.theme.ocean"));
        // EXTRA_REPLACING marks the removal as part of an update.
        update.putExtra(Intent.EXTRA_REPLACING, true);
        detail.sendBroadcast(update);
        shadowOf(Looper.getMainLooper()).idle();
        // The local detail page must stay open for a replacement, where a real removal would close
        // it.
        assertTrue(!detail.isFinishing());
        assertTrue(ThemeDao.getInstance(detail).getLocalThemes().stream().anyMatch(t -> "com.zenrinor.theme.ocean".equals(t.pkgName)));
    }

    @Test
    public void favoriteThemesAreKeptAcrossRestarts() throws Exception {
        ThemeOnlineActivity store = openStore(Home.start().get());
        waitFor(store, () -> titles(list(store)).size() >= 2);
        row(list(store), "Koala").performClick();
        Activity detail = next(ThemeDetailActivity.class);
        waitFor(detail, () -> find(detail, "Koala") != null);
        detail.findViewById(R.id.favorite).performClick();

        AppState.reset();   // a new process
        ThemeOnlineActivity again = openStore(Home.start().get());
        ((NavigationView) again.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favorite, 0);
        Activity favorites = next(ThemeShopFavoriteActivity.class);
        waitFor(favorites, () -> find(favorites, "Koala") != null);
    }

    @Test
    public void iconPacksOnlineAndLocalAndApplyingOneUsesItsAppfilter() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The true flag also registers the ADW theme activity, so the launcher sees the package as
        // an icon pack.
        installPackage("com.example.iconpack.square", true);
        ActivityController<ZenriNor> controller = Home.start();
        ThemeOnlineActivity store = openStore(controller.get());
        ((NavigationView) store.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_icon_pack, 0);
        Activity online = next(IconPackOnlineActivity.class);
        waitFor(online, () -> titles(list(online)).size() >= 2);
        assertEquals("Line icons", titles(list(online)).get(0));
        row(list(online), "Line icons").performClick();
        Activity detail = next(IconPackDetailActivity.class);
        waitFor(detail, () -> find(detail, "Line icons") != null);
        detail.findViewById(R.id.favorite).performClick();
        assertTrue(IconPackDao.getInstance(detail).isFavorite("com.example.iconpack.line"));
        detail.findViewById(R.id.controlBtn).performClick();
        assertEquals("market://details?id=com.example.iconpack.line",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // The local list is built directly with extra "theme" set to 2, and the test expects it to
        // show the installed icon packs.
        Intent localIntent = new Intent(store, ThemeShopLocalActivity.class).putExtra("theme", 2);
        Activity local = Robolectric.buildActivity(ThemeShopLocalActivity.class, localIntent).setup().visible().get();
        waitFor(local, () -> find(local, "Square icons") != null);
        ((View) find(local, "Square icons").getParent()).findViewById(R.id.iv_icon).performClick();
        Activity packDetail = next(IconPackLocalDetailActivity.class);
        waitFor(packDetail, () -> find(packDetail, "Square icons") != null);
        packDetail.findViewById(R.id.controlBtn).performClick();
        // The launcher gets the apply intent that the local pack detail started.
        ZenriNor home = controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get();
        waitFor(home, () -> mailColour(home) == 0xffc62828);  // square_mail of the appfilter (the reload is async)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));  // the loading view goes, and its thread
    }

    @Test
    public void newThemeAndWallpaperCountsFromTheServerLightTheMenuDots() throws Exception {
        ActivityController<ZenriNor> controller = Home.start();
        ZenriNor home = controller.get();
        // the launcher was created (checked last) on 1 May 2024: 9 of the server's themes, all 14 wallpapers are newer
        Field lastCheck = ZenriNor.class.getDeclaredField("lastThemesCheckTime");
        lastCheck.setAccessible(true);
        lastCheck.setLong(home, Instant.parse("2024-05-01T00:00:00Z").toEpochMilli());
        // Pause and resume make the launcher run its check with the new time.
        controller.pause().resume();
        // Polling stops once the wallpaper count is stored; the theme count is then expected to be
        // set as well.
        waitFor(home, () -> LauncherPreference.getInstance().getWallpaperSize() > 0);
        assertEquals(9, LauncherPreference.getInstance().getThemeSize());
        assertEquals(14, LauncherPreference.getInstance().getWallpaperSize());
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(10000));   // the theme update (beside the switcher)
        assertNotNull(shadowOf(nm).getNotification(10002));   // the wallpaper update
        home.getLauncherMenu().setMenuVisible(true, false);
        assertEquals(View.VISIBLE, home.findViewById(R.id.theme_red_point).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.wallpaper_red_point).getVisibility());

        // checked just now: a second resume asks the server nothing
        long asked = StubServers.start().seen.stream().filter(r -> r.path.equals("/v2/themes/publish")).count();
        controller.pause().resume();
        Thread.sleep(1000);   // time for a request to reach the stand-in, were one sent
        assertEquals(asked, StubServers.start().seen.stream().filter(r -> r.path.equals("/v2/themes/publish")).count());
    }

    static <T extends Activity> Activity next(Class<T> type) {
        // The intent is consumed here, so two calls in a row return two different activities.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the started intent itself, so it sees the same extras the app
        // put in.
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    static ThemeOnlineActivity openStore(ZenriNor home) throws InterruptedException {
        home.findViewById(R.id.menu_theme).performClick();
        // The countdown is skipped at once, so the store opens without waiting for the ad.
        next(LoadAdActivity.class).findViewById(R.id.remain_time_tv).performClick();
        return (ThemeOnlineActivity) next(ThemeOnlineActivity.class);
    }

    /** Installs a package that build/theme-packages.groovy built; an icon pack answers the ADW theme intent. */
    static void installPackage(String pkg, boolean iconPack) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // sourceDir is an absolute path to the package's apk under target/stubs/packages.
        info.applicationInfo.sourceDir = new File("target/stubs/packages/" + pkg + ".apk").getAbsolutePath();
        pm.installPackage(info);
        if (iconPack) {
            ComponentName themes = new ComponentName(pkg, pkg + ".Themes");
            pm.addActivityIfNotPresent(themes);
            // Only icon packs get a ".Themes" activity answering "org.adw.launcher.THEMES".
            pm.addIntentFilterForActivity(themes, new IntentFilter("org.adw.launcher.THEMES"));
        }
    }

    /** Two apps that take shared text: the detail screens show the first two share targets. */
    static void installShareApps() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String pkg : new String[] {"com.example.chat", "com.example.mailer"}) {
            ComponentName send = new ComponentName(pkg, pkg + ".Send");
            pm.addActivityIfNotPresent(send);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                filter.addDataType("text/plain");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalStateException(e);
            }
            pm.addIntentFilterForActivity(send, filter);
        }
    }

    /** The colour at the centre of an icon's drawable. */
    static int mailColour(ZenriNor home) {
        TextView mail = Home.icon(home.getWorkspace(), "Mail");
        // When no Mail icon is found the result is 0, so waitFor keeps polling until the icon
        // exists.
        return mail == null ? 0 : centre(mail);
    }

    static int centre(TextView icon) {
        // Index 1 is the top compound drawable; it is drawn into a bitmap the size of its bounds,
        // which must not be empty or createBitmap fails.
        Drawable d = icon.getCompoundDrawables()[1];
        Bitmap b = Bitmap.createBitmap(d.getBounds().width(), d.getBounds().height(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        // The centre pixel is returned as a packed ARGB int, the form that the tests' colour
        // constants use.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    static TextView find(View v, String text) {
        // Only a TextView that is shown and whose text matches exactly counts; the search is
        // depth-first and returns the first match in child order.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row of a list that shows this text. */
    static View row(RecyclerView list, String text) {
        View v = find(list, text);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerview);
    }

    /**
     * Titles are collected in layout order, so get(0) is the first row on screen.
     */
    static List<String> titles(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Only shown TextViews with id title are collected, which leaves out other text in the
        // rows.
        if (v instanceof TextView && v.getId() == R.id.title && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Runs the main looper until the condition holds (the stand-in servers answer on Volley's threads). */
    static void waitFor(Activity activity, BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds of wall-clock time, because the answers come on other
        // threads that real time must let run.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // Each round draws a frame, which also runs the main looper, before the condition is
            // checked.
            Home.frames(activity, 1);
            if (condition.getAsBoolean()) return;
            // Sleeping 20 ms gives background threads time to post their results.
            Thread.sleep(20);
        }
        // After the deadline the condition is tested once more, and the test fails with "timed
        // out" if it still does not hold.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
