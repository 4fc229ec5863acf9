/*
 * Robolectric tests check that the launcher's ad slots show a sponsored card and open its page
 * when tapped, and that each screen carries on without the ad when the fill fails. The ad slots
 * covered are the desk widget, the theme and icon-pack lists, and the boost, cooler, battery and
 * uninstall screens. Before each test StubServers is started; afterwards NoFill is switched back
 * on and AppState is reset, so a forced no-fill never carries into the next test. The private
 * helpers place a desk widget through the widget list, read the top card of the flip stack, find
 * the ad row of a list and send a finger-like tap. The next-activity, store and polling helpers
 * come from ThemesTest.
 */
package com.zenrinor.launcher.theme;

import static com.zenrinor.launcher.theme.ThemesTest.list;
import static com.zenrinor.launcher.theme.ThemesTest.next;
import static com.zenrinor.launcher.theme.ThemesTest.openStore;
import static com.zenrinor.launcher.theme.ThemesTest.titles;
import static com.zenrinor.launcher.theme.ThemesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.NoFill;
import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.AppState;
import com.zenrinor.launcher.Home;
import com.zenrinor.launcher.LauncherModel;
import com.zenrinor.launcher.ZenriNor;
import com.zenrinor.launcher.battery.activity.BatteryActivity;
import com.zenrinor.launcher.leftscreen.activity.AppManageActivity;
import com.zenrinor.launcher.swidget.AdWidget;
import com.zenrinor.launcher.swidget.SpeedupWidget;
import com.zenrinor.launcher.swidget.adwidget.FlippableStackView;
import com.zenrinor.launcher.theme.iconpack.IconPackOnlineActivity;
import com.zenrinor.launcher.tools.cpucooler.CoolResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * A card titled "Sponsored app X" is expected to open AD_PAGE followed by X, so the tests
     * rebuild the expected data string from the card's title.
     */
    private static final String AD_PAGE = "market://details?id=com.example.sponsored";

    @Before
    public void servers() throws Exception {
        StubServers.start();
    }

    /**
     * NoFill must go back to false here, since the failure tests set it to true and never clear it
     * on their own.
     */
    @After
    public void newProcess() throws Exception {
        NoFill.set(false);
        AppState.reset();
    }

    @Test
    public void theAdWidgetShowsAStackOfAdCardsThatFlipsAndATapGoesThroughTheAd() throws Exception {
        ZenriNor home = Home.start().get();
        // Page 1 is where the ad widget lands; the stack is looked up inside the widget view that
        // placeWidget returns.
        FlippableStackView stack = placeWidget(home, "AdWidget", AdWidget.class, R.id.ad_desk_container, 1)
                .findViewById(R.id.ad_view_pager);
        waitFor(home, () -> stack.getVisibility() == View.VISIBLE);
        String first = topCardTitle(stack);
        assertTrue(first, first.startsWith("Sponsored app "));

        // A negative fraction drags leftwards and moves to the next card, as it moves the
        // workspace to the next page in the retry test.
        Home.swipe(home, stack, -0.6f);
        String second = topCardTitle(stack);
        assertNotEquals(first, second);
        tap(home, stack);
        // The expected data uses the second title, so the tap must reach the card now on top and
        // not the one first shown.
        assertEquals(AD_PAGE + second.substring("Sponsored app ".length()), nextStarted().getDataString());
    }

    @Test
    public void theAdWidgetRetriesFromItsErrorPageAndRefreshesAtMostEvery30Minutes() throws Exception {
        // No-fill is set before the launcher starts, so the widget's first load fails and it shows
        // its error page.
        NoFill.set(true);
        ZenriNor home = Home.start().get();
        View widget = placeWidget(home, "AdWidget", AdWidget.class, R.id.ad_desk_container, 1);
        FlippableStackView stack = widget.findViewById(R.id.ad_view_pager);
        View error = widget.findViewById(R.id.ad_error_page);
        waitFor(home, () -> error.getVisibility() == View.VISIBLE);
        // The fill is switched back on before the tap, so the retry that the error page starts can
        // succeed.
        NoFill.set(false);
        tap(home, error);
        waitFor(home, () -> stack.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, error.getVisibility());

        // Away and back within 30 minutes of the fill: the stack stays as it is.
        int card = stack.getCurrentItem();
        // A positive swipe goes to page 0, away from the widget's page 1; the swipe back returns
        // to it, so that the widget is left and shown again.
        Home.swipe(home, home.getWorkspace(), 0.6f);
        assertEquals(0, home.getWorkspace().getCurrentPage());
        Home.swipe(home, home.getWorkspace(), -0.6f);
        assertEquals(1, home.getWorkspace().getCurrentPage());
        assertEquals(card, stack.getCurrentItem());
    }

    @Test
    public void theThemeAndIconPackListsShowTheAdInARowOfItsOwn() throws Exception {
        ThemeOnlineActivity store = openStore(Home.start().get());
        RecyclerView themes = list(store);
        // Theme rows have started to arrive once adRow finds the ad in the third row, at adapter
        // position 2.
        waitFor(store, () -> adRow(themes) == 2);
        // adRow has just scrolled the list to the ad row, so the first cover image found is the
        // ad's own.
        tap(store, themes.findViewById(R.id.cover_image));
        assertTrue(nextStarted().getDataString().startsWith(AD_PAGE));

        ((NavigationView) store.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_icon_pack, 0);
        Activity iconPacks = next(IconPackOnlineActivity.class);
        RecyclerView packs = list(iconPacks);
        waitFor(iconPacks, () -> adRow(packs) == 2);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")   // a phone tall enough for the lock screen's ad card
    public void theBoostCoolerBatteryLockAndUninstallScreensShowTheAd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ZenriNor home = Home.start().get();
        // The boost widget sits on page 0; clicking it opens the boost dialog.
        placeWidget(home, "Boost", SpeedupWidget.class, R.id.speed_layout, 0).performClick();
        // boostDialog() stays null until a dialog is showing, so the null check comes before the
        // lookup of the ad parent.
        waitFor(home, () -> boostDialog() != null && boostDialog().findViewById(R.id.boost_ad_parent).isShown());
        assertTrue(adTitle(boostDialog(), R.id.boost_ad_title).startsWith("Sponsored app "));
        boostDialog().findViewById(R.id.uninstall_ad_title).performClick();   // its close button

        Activity cool = Robolectric.buildActivity(CoolResultActivity.class, new Intent(home, CoolResultActivity.class))
                .setup().visible().get();
        waitFor(cool, () -> cool.findViewById(R.id.cool_result_ad_rl).isShown());
        assertTrue(adTitle(cool, R.id.cool_result_ad_title).startsWith("Sponsored app "));

        // The battery screen is opened through launchIfCharging, and next() then builds the
        // activity it started.
        BatteryActivity.launchIfCharging(app);
        Activity battery = next(BatteryActivity.class);
        View card = battery.findViewById(R.id.battery_main_drag_layout);
        waitFor(battery, () -> card.isShown());
        String title = adTitle(battery, R.id.battery_ad_title);
        // A tap on the whole drag card, not just its title, has to open the ad page.
        tap(battery, card);
        assertEquals(AD_PAGE + title.substring("Sponsored app ".length()), nextStarted().getDataString());

        // The uninstall flow is expected to show a dialog that carries the ad title.
        Dialog freed = uninstallFromTheAppManager(home);
        assertTrue(adTitle(freed, R.id.boost_ad_title).startsWith("Sponsored app "));
    }

    @Test
    public void everyAdSlotGoesOnWithoutTheAdWhenItFails() throws Exception {
        NoFill.set(true);
        ZenriNor home = Home.start().get();
        home.findViewById(R.id.menu_theme).performClick();
        Activity countdown = next(LoadAdActivity.class);
        // Eight seconds of main-looper time let the countdown run out by itself, since no ad
        // arrives to hold it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(View.GONE, countdown.findViewById(R.id.ad_tag).getVisibility());
        assertTrue(countdown.isFinishing());
        Activity store = next(ThemeOnlineActivity.class);
        waitFor(store, () -> titles(list(store)).size() >= 2);
        // At least two titles shown means rows exist; -1 means no cover image, and so no ad row,
        // is laid out around the third row.
        assertEquals(-1, adRow(list(store)));

        placeWidget(home, "Boost", SpeedupWidget.class, R.id.speed_layout, 0).performClick();
        // Here the wait is for the memory text and not the ad parent, which never appears when the
        // fill fails.
        waitFor(home, () -> boostDialog() != null && boostDialog().findViewById(R.id.memory_text).isShown());
        // Sixty frames give the failed ad load time to finish before the check that its slot stays
        // hidden.
        Home.frames(home, 60);
        assertFalse(boostDialog().findViewById(R.id.boost_ad_parent).isShown());
        Dialog boost = boostDialog();
        // Back must still close the dialog when it has no ad.
        boost.onBackPressed();
        assertFalse(boost.isShowing());

        Activity cool = Robolectric.buildActivity(CoolResultActivity.class, new Intent(home, CoolResultActivity.class))
                .setup().visible().get();
        Home.frames(cool, 60);
        assertEquals(View.GONE, cool.findViewById(R.id.cool_result_ad_rl).getVisibility());

        BatteryActivity.launchIfCharging(RuntimeEnvironment.getApplication());
        Activity battery = next(BatteryActivity.class);
        Home.frames(battery, 60);
        assertEquals(View.GONE, battery.findViewById(R.id.battery_main_drag_layout).getVisibility());

        // Without an ad the uninstall shows no dialog at all, and the helper's reset makes that
        // come out as null.
        assertNull(uninstallFromTheAppManager(home));
    }

    /** The app manager, opened as the left screen opens it; an app is uninstalled while it waits. */
    private static Dialog uninstallFromTheAppManager(ZenriNor home) {
        Application app = RuntimeEnvironment.getApplication();
        // sample[0] is used as the package name; each sample app's publicSourceDir is set to
        // "pom.xml", resolved against the working directory, before the manager is set up.
        for (String[] sample : Home.APPS) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(sample[0]).applicationInfo.publicSourceDir = "pom.xml";
        }
        ActivityController<AppManageActivity> manager = Robolectric.buildActivity(AppManageActivity.class,
                new Intent(home, AppManageActivity.class)).setup().visible();
        Home.frames(manager.get(), 10);
        // The reset drops dialogs shown so far, so the return value is only a dialog shown after
        // the uninstall, or null when none was shown.
        ShadowDialog.reset();
        // The removal is broadcast and the main looper is idled while the manager is paused, so
        // the removal reaches it while it waits; the resume then comes after.
        manager.pause();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        shadowOf(Looper.getMainLooper()).idle();
        manager.resume();
        // Eighty frames leave time for the ad load that follows the uninstall.
        Home.frames(manager.get(), 80);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A dialog that was shown and then dismissed counts as none, so waitFor keeps polling until
     * one is actually showing.
     */
    private static Dialog boostDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * Dialog and Activity share no findViewById type, hence the two overloads that read a
     * TextView's text.
     */
    private static String adTitle(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String adTitle(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the widget list from the menu and picks a desk widget; returns its view on the page it went to. */
    private static View placeWidget(ZenriNor home, String label, Class<?> widget, int id, int page) {
        // The menu is shown without animation so the widgets entry can be clicked at once.
        home.getLauncherMenu().setMenuVisible(true, false);
        home.getLauncherMenu().findViewById(R.id.menu_widgets).performClick();
        Home.frames(home, 20);
        RecyclerView list = home.getWidgetsView().findViewById(R.id.widgets_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Every position is bound into a fresh holder, because only rows on screen are attached to
        // the list; the first whose label matches is clicked.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView name = holder.itemView.findViewById(R.id.widget_label);
            if (name != null && label.contentEquals(name.getText())) {
                holder.itemView.performClick();
                break;
            }
        }
        Home.frames(home, 20);
        // When no label matches, nothing is clicked, and the lookup by page, widget class name and
        // view id may find nothing.
        return LauncherModel.findWidgetView(page, widget.getName(), id);
    }

    /** The title of the card on top of the stack (the one the pager has scrolled to). */
    private static String topCardTitle(FlippableStackView stack) {
        for (int i = 0; i < stack.getChildCount(); i++) {
            View card = stack.getChildAt(i);
            // The card on top is the child whose left edge equals the pager's scroll offset; in
            // the middle of a scroll none may match, and the helper throws.
            if (card.getLeft() == stack.getScrollX()) {
                return ((TextView) card.findViewById(R.id.ad_title)).getText().toString();
            }
        }
        throw new AssertionError("no card on top");
    }

    /** Scrolled to the third row (where the first ad goes): the position of the ad row, -1 while there is none. */
    private static int adRow(RecyclerView list) {
        // Scrolling to position 2 makes the list lay out the third row, so its views can be found.
        list.scrollToPosition(2);
        View v = list.findViewById(R.id.cover_image);
        if (v == null) return -1;
        while (v.getParent() != list) v = (View) v.getParent();
        return list.getChildAdapterPosition(v);
    }

    private static Intent nextStarted() {
        // getNextStartedActivity consumes the intent, so each call yields the next activity
        // started, or null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A tap at the middle of the view, as a finger makes it. */
    private static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The tap lands at the view's centre in window coordinates: its left plus half its width,
        // and its top plus half its height.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP share a down time and point and are 50 ms apart, short enough to count as a
        // click and not a long press.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Two frames let the click handler run before the caller looks at its result.
        Home.frames(activity, 2);
    }
}
