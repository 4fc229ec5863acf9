package com.zenrinor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.pagetransform.RotateTransformer;
import com.zenrinor.launcher.preference.GridView;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.preference.NumberPickerHorizontal;
import com.zenrinor.launcher.preference.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The launcher settings, reached from the settings icon of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void newProcess() throws Exception {
        AppState.reset();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the home screen's settings icon and opens the screen it starts. */
    static ActivityController<SettingsActivity> openSettings(ZenriNor home) {
        Home.icon(home.getWorkspace(), "Launcher settings").performClick();
        idle();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, started)
                .setup().visible();
        idle();
        return settings;
    }

    static ListView shownList(View root) {
        if (root instanceof ListView && root.isShown()) return (ListView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = shownList(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row of the preference with this key on the settings screen shown. */
    static Preference tap(Activity activity, String key) {
        ListView list = shownList(activity.findViewById(R.id.content));
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return (Preference) item;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** Taps the row with this text in the list of the dialog shown last. */
    static void tapInDialog(String text) {
        ListView list = shownList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** A tap at this part of the view's width. */
    static void tapAt(View view, float part) {
        float x = view.getWidth() * part, y = view.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static void back(ActivityController<SettingsActivity> settings) {
        settings.get().onBackPressed();
        idle();
    }

    @Test
    public void desktopSettingsTakeEffectOnTheHomeScreen() throws Exception {
        ActivityController<ZenriNor> controller = Home.start();
        ZenriNor home = controller.get();
        ActivityController<SettingsActivity> settings = openSettings(home);
        controller.pause();
        tap(settings.get(), "desktop");

        // Scroll effect: picked in its list, used by the workspace when home comes back.
        tap(settings.get(), "pref_scroll_effect");
        tapInDialog("Rotate");
        // Search bar: switched off.
        tap(settings.get(), "pref_searchbar");
        // Grid: the preview follows the column picker; Done stores it and the pages get 5 columns.
        tap(settings.get(), "pref_desktop_grid");
        Dialog grid = ShadowDialog.getLatestDialog();
        NumberPickerHorizontal columns = grid.findViewById(R.id.number_picker_horizontal);
        GridView preview = grid.findViewById(R.id.myview);
        tapAt(columns, 0.9f);
        assertEquals(5, columns.getValue());
        assertEquals(5, (int) org.robolectric.util.ReflectionHelpers.getField(preview, "rows"));
        ((android.support.v7.app.AlertDialog) grid).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(5, LauncherPreference.getInstance().getGrid().x);

        settings.pause().stop().destroy();
        controller.resume();
        Home.waitForBinding(home);
        assertTrue(home.getWorkspace().getPageTransformer() instanceof RotateTransformer);
        assertTrue(home.getSearchBar().isHidden());
        assertEquals(5, ((CellLayout) home.getWorkspace().getChildAt(0)).getCountX());
    }

    @Test
    public void searchBarSwitchedOffThenOnAgainAfterAPauseComesBack() throws Exception {
        ZenriNor home = Home.start().get();
        ActivityController<SettingsActivity> settings = openSettings(home);
        tap(settings.get(), "desktop");
        tap(settings.get(), "pref_searchbar");
        settings.pause().resume();
        assertTrue(home.getSearchBar().isHidden());
        tap(settings.get(), "pref_searchbar");
        settings.pause();
        assertFalse(home.getSearchBar().isHidden());
    }

    @Test
    public void iconLayoutEditsShowOnTheRecreatedHomeScreen() throws Exception {
        ZenriNor home = Home.start().get();
        ActivityController<SettingsActivity> settings = openSettings(home);
        tap(settings.get(), "desktop");
        tap(settings.get(), "pref_icon_layout");
        Activity screen = settings.get();

        ((android.widget.Spinner) screen.findViewById(R.id.spinner_typeface)).setSelection(1);
        // The label-size bar is dragged from 80 % step by step to 120 % (step 4 of 0-6).
        android.widget.SeekBar bar = screen.findViewById(R.id.seek_bar_font_size);
        float left = bar.getPaddingLeft(), track = bar.getWidth() - left - bar.getPaddingRight(), y = bar.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 0, y, 0));
        for (int step = 1; step <= 4; step++) {
            bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + step * 50,
                    android.view.MotionEvent.ACTION_MOVE, left + track * step / 6, y, 0));
            assertEquals(step, bar.getProgress());
        }
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 250,
                android.view.MotionEvent.ACTION_UP, left + track * 4 / 6, y, 0));
        screen.findViewById(R.id.fl_shadow).performClick();
        screen.findViewById(R.id.fl_hotseat).performClick();
        screen.findViewById(R.id.fl_font_color).performClick();
        com.zenrinor.launcher.preference.ColorView swatch = ShadowDialog.getLatestDialog().findViewById(R.id.color_two_one);
        swatch.performClick();
        idle();

        // Leaving the editor recreates the launcher with the new layout.
        settings.pause();
        idle();
        Launcher again = LauncherApp.getInstance().getLauncher();
        Home.waitForBinding(again);
        BubbleTextView mail = Home.icon(again.getWorkspace(), "Mail");
        assertEquals(android.graphics.Typeface.BOLD, mail.getTypeface().getStyle());
        assertEquals(again.getDeviceProfile().iconTextSizePx * 1.2f, mail.getTextSize(), 1f);
        assertEquals(swatch.getFillPaintColor(), mail.getCurrentTextColor());
        assertEquals(0f, mail.getShadowRadius(), 0f);
        assertFalse(Home.icon(again.getHotseat(), "All apps").isTextVisible());
        assertTrue(mail.isTextVisible());
    }

    @Test
    public void resetBringsTheDefaultsBackAndRecreatesTheLauncher() throws Exception {
        ZenriNor home = Home.start().get();
        LauncherPreference pref = LauncherPreference.getInstance();
        pref.setSearchBarVisible(false);
        pref.setGrid(new android.graphics.Point(6, 6));
        pref.setRecordGesture("{\"pref_swipe_up\":\"boost\"}");
        android.preference.PreferenceManager.getDefaultSharedPreferences(home).edit()
                .putString("pref_scroll_effect", "rotate").commit();
        ActivityController<SettingsActivity> settings = openSettings(home);

        tap(settings.get(), "pref_reset_screen");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(settings.get().isFinishing());
        Launcher again = LauncherApp.getInstance().getLauncher();
        assertFalse(again == home);
        Home.waitForBinding(again);
        assertFalse(again.getSearchBar().isHidden());
        assertEquals(4, ((CellLayout) again.getWorkspace().getChildAt(0)).getCountX());
        assertTrue(again.getWorkspace().getPageTransformer() instanceof com.zenrinor.launcher.pagetransform.CubeTransformer);
        assertTrue(pref.getRecordGesture().contains("\"pref_swipe_down\":\"open_search\""));
    }

    @Test
    public void restartLauncherClosesSettingsAndRecreatesTheLauncher() throws Exception {
        ZenriNor home = Home.start().get();
        ActivityController<SettingsActivity> settings = openSettings(home);
        tap(settings.get(), "pref_restart_launcher");
        assertTrue(settings.get().isFinishing());
        assertFalse(LauncherApp.getInstance().getLauncher() == home);
    }

    /** Waits (at most 5 s) for the answer of a stand-in server to show a dialog with this text. */
    static Dialog awaitDialogWith(String text) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && textIn(dialog.getWindow().getDecorView(), text)) return dialog;
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog with " + text);
    }

    static boolean textIn(View root, String text) {
        if (root instanceof TextView && String.valueOf(((TextView) root).getText()).contains(text)) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (textIn(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void aboutChecksForUpdatesAndOpensTheSocialPageAndFeedback() throws Exception {
        stubs.StubServers.start();
        ZenriNor home = Home.start().get();
        ActivityController<SettingsActivity> settings = openSettings(home);
        tap(settings.get(), "pref_about_us");

        // Version code 1: the server's newest release for it is 1.1 (code 2).
        tap(settings.get(), "updates");
        awaitDialogWith("Faster icons and a new clock widget.").dismiss();

        tap(settings.get(), "facebook");
        assertEquals("https://www.facebook.com/exampleapp/",
                shadowOf(settings.get()).getNextStartedActivity().getDataString());
        tap(settings.get(), "feedback");
        assertEquals(com.zenrinor.launcher.base.FeedbackActivity.class.getName(),
                shadowOf(settings.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateCheckOnTheNewestVersionShowsTheLatestVersionDialog() throws Exception {
        stubs.StubServers.start();
        ZenriNor home = Home.start().get();
        shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName()).versionCode = 3;
        ActivityController<SettingsActivity> settings = openSettings(home);
        tap(settings.get(), "pref_about_us");
        tap(settings.get(), "updates");
        awaitDialogWith(home.getString(R.string.check_update_latest_title));
    }

    @Test
    public void afterAnUpgradeTheRatePromptShowsOnceAndLikeOpensTheStore() throws Exception {
        // The stored version is older than the installed one: an upgrade.
        LauncherPreference.init(org.robolectric.RuntimeEnvironment.getApplication());
        LauncherPreference.getInstance().setLastVersionCode(0);
        ActivityController<ZenriNor> controller = Home.start();
        ZenriNor home = controller.get();
        controller.pause().resume();
        idle();
        android.app.DialogFragment rate = (android.app.DialogFragment) home.getFragmentManager().findFragmentByTag("rateUs");
        assertNotNull(rate);

        rate.getDialog().findViewById(R.id.like_it).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.themelauncher.pokemon", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(LauncherPreference.getInstance().isRateUsDone());

        controller.pause().resume();
        idle();
        assertEquals(null, home.getFragmentManager().findFragmentByTag("rateUs"));
    }

    @Test
    public void dislikeInTheRatePromptOpensFeedback() throws Exception {
        ActivityController<SettingsActivity> settings = openSettings(Home.start().get());
        ratePrompt(settings).getDialog().findViewById(R.id.dislike).performClick();
        assertEquals(com.zenrinor.launcher.base.FeedbackActivity.class.getName(),
                shadowOf(settings.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePromptClosedWithBackRightAfterLikeStaysClosed() throws Exception {
        ActivityController<SettingsActivity> settings = openSettings(Home.start().get());
        android.app.DialogFragment rate = ratePrompt(settings);
        rate.getDialog().findViewById(R.id.like_it).performClick();
        rate.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(null, settings.get().getFragmentManager().findFragmentByTag("rateus"));
        assertTrue(LauncherPreference.getInstance().isRateUsDone());
    }

    /** The settings' Rate us entry: its prompt. */
    private static android.app.DialogFragment ratePrompt(ActivityController<SettingsActivity> settings) {
        tap(settings.get(), "pref_rate_us");
        return (android.app.DialogFragment) settings.get().getFragmentManager().findFragmentByTag("rateus");
    }

    @Test
    public void theZoneShortcutOnTheDesktopOpensTheSocialPage() throws Exception {
        ZenriNor home = Home.start().get();
        ShortcutInfo zone = CreateShortcutActivity.createShortcutInfoForKey(".AbcZone", home);
        zone.container = ItemInfo.CONTAINER_DESKTOP;
        zone.screenId = 0;
        zone.cellX = 3;
        zone.cellY = 3;
        home.bindItems(new java.util.ArrayList<ItemInfo>(java.util.Collections.singletonList(zone)));

        Home.icon(home.getWorkspace(), home.getString(R.string.abc_zone)).performClick();
        idle();
        Intent started = shadowOf(home).getNextStartedActivity();
        com.zenrinor.launcher.abctools.ABCZoneActivity page = Robolectric.buildActivity(
                com.zenrinor.launcher.abctools.ABCZoneActivity.class, started).setup().get();
        assertEquals("https://www.facebook.com/samplepage/", shadowOf(page).getNextStartedActivity().getDataString());
        assertTrue(page.isFinishing());
    }
}
