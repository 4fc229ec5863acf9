/*
 * Exercises the launcher's hidden-apps panel. It is opened through the settings' Tools page, and
 * ticks in the manage screen take apps off the desktop and all apps. The tests also cover setting
 * and changing the panel's PIN, the lock after five wrong PINs with its countdown, and dragging a
 * hidden app back onto a page. Each step that would start an activity only records an intent, so
 * next() takes the latest one, checks its class and builds that activity. type() taps the PIN
 * pad's digits while advancing the main looper, and list() and rowWithText() lay a RecyclerView
 * out so its rows can be found and clicked.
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
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.hideapps.EnterPasswordActivity;
import com.zenrinor.launcher.hideapps.HideAppsManageActivity;
import com.zenrinor.launcher.hideapps.HideAppsSettingsActivity;
import com.zenrinor.launcher.hideapps.SetPasswordActivity;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.preference.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HideAppsTest {
    /**
     * This is the activity Home.installApp registers for the sample Mail app: the package name
     * plus ".MainActivity".
     */
    private static final ComponentName MAIL = new ComponentName("com.example.mail", "com.example.mail.MainActivity");

    /**
     * Runs after every test so AppState.reset() is called between launcher starts.
     */
    @After
    public void newProcess() throws Exception {
        AppState.reset();
    }

    @Test
    public void hiddenAppsAreSetUpBehindAPinOpenedFromTheToolsSettingAndLaunched() throws Exception {
        ZenriNor home = Home.start().get();
        openFromToolsSetting(home);
        // No PIN has been set yet, so the panel opens at once.
        assertTrue(home.isHideAppsVisible());

        // Tick Mail in the manage screen; leaving it hides Mail from the desktop and all apps.
        home.mHideAppsView.findViewById(R.id.add_hidden_app).performClick();
        ActivityController<HideAppsManageActivity> manage = next(HideAppsManageActivity.class);
        rowWithText(manage.get(), "Mail").performClick();
        // Taking the manage screen down applies the ticks, and the launcher's rebind is then
        // awaited before the icons are checked.
        manage.pause().stop().destroy();
        Home.waitForBinding(home);
        assertNull(Home.icon(home.getWorkspace(), "Mail"));
        home.onClickAllAppsButton(null);
        // Two frames let the all-apps list lay out its icons before they are searched.
        Home.frames(home, 2);
        assertNull(Home.icon(home.getAppsView(), "Mail"));
        assertNotNull(Home.icon(home.getAppsView(), "Notes"));
        home.getAppsView().hide();

        // Set the PIN 1234 from the panel's settings, then change it to 5678.
        home.mHideAppsView.findViewById(R.id.hide_setting).performClick();
        HideAppsSettingsActivity settings = next(HideAppsSettingsActivity.class).get();
        // Turning the switch on with no PIN starts the set-PIN screen.
        settings.findViewById(R.id.ll_password_switch).performClick();
        // The new PIN and its confirmation: 1234 typed twice.
        type(next(SetPasswordActivity.class).get(), "12341234");
        assertEquals("1234", LauncherPreference.getInstance().getHideAppPassword());
        assertTrue(LauncherPreference.getInstance().isHideAppPasswordSwitch());
        settings.findViewById(R.id.ll_set_password).performClick();
        SetPasswordActivity change = next(SetPasswordActivity.class).get();
        // Changing the PIN asks first for the current one, 1234, then for the new one, 5678,
        // twice. That is twelve digits in all, after which the screen finishes.
        type(change, "12345678" + "5678");
        assertTrue(change.isFinishing());
        assertEquals("5678", LauncherPreference.getInstance().getHideAppPassword());

        // Open again: the PIN comes first, then the panel shows Mail, and a tap launches it.
        home.closeHideApps();
        openFromToolsSetting(home);
        // With the switch on, the panel stays closed until the PIN screen accepts the new PIN.
        assertFalse(home.isHideAppsVisible());
        type(next(EnterPasswordActivity.class).get(), "5678");
        assertTrue(home.isHideAppsVisible());
        Home.frames(home, 2);
        BubbleTextView mail = Home.icon(home.mHideAppsView, "Mail");
        mail.performClick();
        assertEquals(MAIL, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }

    @Test
    public void aHiddenAppDraggedOntoThePageIsShownThereOnceAndNoLongerHidden() throws Exception {
        ZenriNor home = Home.start().get();
        // Mail is hidden through the model directly, without the manage screen.
        LauncherApp.getInstance().getModel().setAppsHidden(home, Collections.singleton(MAIL), true);
        Home.waitForBinding(home);
        openFromToolsSetting(home);
        Home.frames(home, 2);

        BubbleTextView mail = Home.icon(home.mHideAppsView, "Mail");
        // A finger is down: the window is in touch mode.
        Method touchMode = mail.getViewRootImpl().getClass().getDeclaredMethod("ensureTouchModeLocally", boolean.class);
        touchMode.setAccessible(true);
        touchMode.invoke(mail.getViewRootImpl(), true);
        assertTrue(mail.performLongClick());
        Rect page = new Rect();
        // These are the first page's bounds in drag-layer coordinates; dropping 5 px inside the
        // bottom-right corner targets the last cell.
        home.getDragLayer().getDescendantRectRelativeToSelf(home.getWorkspace().getChildAt(0), page);
        home.getDragController().dropAt(page.right - 5, page.bottom - 5);
        Home.waitForBinding(home);

        // Once, where it was dropped (the last cell of the page), not also in the first free cell.
        assertEquals(1, count(home.getWorkspace(), "Mail"));
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) Home.icon(home.getWorkspace(), "Mail").getLayoutParams();
        // A cellX and cellY of 3 are the last column and row, matching the drop point.
        assertEquals(3, lp.cellX);
        assertEquals(3, lp.cellY);
        // The drop also takes Mail out of the hidden set.
        assertFalse(LauncherApp.getInstance().getModel().isComponentInSet(LauncherModel.COMPONENTS_HIDDEN, MAIL));
    }

    @Test
    public void withThePinSwitchOffThePanelOpensWithoutThePin() throws Exception {
        // Preferences are set up before the launcher starts, so it begins with PIN 1234 and the
        // switch on.
        LauncherPreference.init(RuntimeEnvironment.getApplication());
        LauncherPreference.getInstance().setHideAppPassword("1234");
        LauncherPreference.getInstance().setHideAppPasswordSwitch(true);
        ZenriNor home = Home.start().get();
        ActivityController<HideAppsSettingsActivity> settings = Robolectric.buildActivity(HideAppsSettingsActivity.class).setup();
        settings.get().findViewById(R.id.ll_password_switch).performClick();
        assertFalse(LauncherPreference.getInstance().isHideAppPasswordSwitch());
        // With the switch off, the change-PIN row is disabled.
        assertFalse(settings.get().findViewById(R.id.ll_set_password).isEnabled());

        openFromToolsSetting(home);
        assertTrue(home.isHideAppsVisible());
    }

    @Test
    public void fiveWrongPinsWithinTwoMinutesLockEntryForAMinute() throws Exception {
        LauncherPreference.init(RuntimeEnvironment.getApplication());
        LauncherPreference.getInstance().setHideAppPassword("1234");
        LauncherPreference.getInstance().setHideAppPasswordSwitch(true);
        ZenriNor home = Home.start().get();
        openFromToolsSetting(home);
        EnterPasswordActivity pad = next(EnterPasswordActivity.class).get();
        // Sixteen zeros are four wrong PINs, and no tip is shown yet.
        type(pad, "0000000000000000");
        TextView tips = (TextView) pad.findViewById(R.id.password_tips);
        assertEquals("", String.valueOf(tips.getText()));
        // The fifth wrong PIN locks entry and the tip shows the one-minute countdown. All 20
        // digits took about 1.2 s of looper time, well inside two minutes.
        type(pad, "0000");
        assertTrue(String.valueOf(tips.getText()).contains("01:00"));

        // Locked: even the right PIN is ignored.
        type(pad, "1234");
        // The panel stays closed and the pad stays open.
        assertFalse(home.isHideAppsVisible());
        assertFalse(pad.isFinishing());

        // A minute later the right PIN opens the hidden apps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        type(pad, "1234");
        assertTrue(home.isHideAppsVisible());
    }

    @Test
    public void anAppUnhiddenAndTickedAgainInOneVisitOfTheManageScreenIsHiddenAgain() throws Exception {
        ZenriNor home = Home.start().get();
        LauncherModel model = LauncherApp.getInstance().getModel();
        model.setAppsHidden(home, Collections.singleton(MAIL), true);
        Home.waitForBinding(home);
        ActivityController<HideAppsManageActivity> manage = Robolectric.buildActivity(HideAppsManageActivity.class).setup();
        // Unticking Mail and pausing the screen unhides it.
        rowWithText(manage.get(), "Mail").performClick();
        manage.pause();
        Home.waitForBinding(home);
        assertFalse(model.isComponentInSet(LauncherModel.COMPONENTS_HIDDEN, MAIL));

        // Back in the same screen, ticking Mail again and pausing must hide it once more.
        manage.resume();
        rowWithText(manage.get(), "Mail").performClick();
        manage.pause();
        Home.waitForBinding(home);
        assertTrue(model.isComponentInSet(LauncherModel.COMPONENTS_HIDDEN, MAIL));
    }

    @Test
    public void theLockCountdownShowsTheTimeLeftAndOneSecondPerTickAfterLeavingAndComingBack() throws Exception {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // Asia/Kolkata's UTC offset includes half an hour, and the countdown must still read whole
        // minutes left. The old zone is restored in finally so later tests run in it.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            LauncherPreference.init(RuntimeEnvironment.getApplication());
            LauncherPreference.getInstance().setHideAppPassword("1234");
            LauncherPreference.getInstance().setHideAppPasswordSwitch(true);
            ZenriNor home = Home.start().get();
            openFromToolsSetting(home);
            ActivityController<EnterPasswordActivity> pad = next(EnterPasswordActivity.class);
            // Twenty zeros are five wrong PINs, which sets the lock; at 60 ms per digit they use
            // 1.2 s of looper time.
            type(pad.get(), "00000000000000000000");
            TextView tips = (TextView) pad.get().findViewById(R.id.password_tips);
            // Leaving the pad and coming back; the countdown must still show the time left, 00:59
            // at this point.
            pad.pause().resume();
            assertTrue(String.valueOf(tips.getText()), String.valueOf(tips.getText()).contains(" 00:59 "));
            // One second later the countdown shows 00:58, so it ticks once per second after the
            // resume.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(String.valueOf(tips.getText()), String.valueOf(tips.getText()).contains(" 00:58 "));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    /** The launcher menu's settings entry, then Tools, then Hide apps. */
    static void openFromToolsSetting(ZenriNor home) {
        home.findViewById(R.id.menu_desktop_setting).performClick();
        SettingsActivity settings = next(SettingsActivity.class).get();
        click(settings, "MainSettingsFragment", "setting_tools");
        click(settings, "ToolsFragment", "pref_hide_app");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, String fragmentTag, String key) {
        // Pending fragment transactions run first, so a fragment just added is found by its tag.
        activity.getFragmentManager().executePendingTransactions();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag(fragmentTag);
        Preference pref = fragment.findPreference(key);
        // The preference's click listener is called directly; a preference without one makes this
        // throw.
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
    }

    /** Starts the activity that was asked for last, as the system would. */
    static <T extends Activity> ActivityController<T> next(Class<T> type) {
        // Takes the most recent start the application recorded and checks it is for the expected
        // class before building it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() creates, starts and resumes the activity; idling then runs the work it posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Taps the digits on a PIN pad, giving each 4th digit its check. */
    static void type(Activity pad, String digits) {
        // The array is indexed by c - '0', so every character must be a digit from '0' to '9'.
        int[] ids = {R.id.number_zero, R.id.number_one, R.id.number_two, R.id.number_three, R.id.number_four,
                R.id.number_five, R.id.number_six, R.id.number_seven, R.id.number_eight, R.id.number_nine};
        for (char c : digits.toCharArray()) {
            pad.findViewById(ids[c - '0']).performClick();
            // Each tap gets 60 ms of looper time, so the check after each fourth digit runs before
            // the next digit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        }
    }

    /** The activity's list (R.id.recycler_view), laid out so its rows exist. */
    static RecyclerView list(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Measuring 1080 by 4000 px lays out enough rows for these lists that the searched rows
        // become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The tappable row (ll_root_view) of the activity's list that shows the text. */
    static View rowWithText(Activity activity, String text) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Returns the row's ll_root_view; when no row shows the text, an AssertionError is
            // thrown instead.
            if (findText(row, text)) return row.findViewById(R.id.ll_root_view);
        }
        throw new AssertionError("no row " + text);
    }

    private static int count(View v, String label) {
        // Counts every BubbleTextView with the label in the whole subtree, so a duplicate icon
        // gives 2.
        int n = v instanceof BubbleTextView && label.equals(String.valueOf(((BubbleTextView) v).getText())) ? 1 : 0;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) n += count(g.getChildAt(i), label);
        }
        return n;
    }

    /**
     * Depth-first and true at the first TextView whose text equals the string exactly.
     */
    private static boolean findText(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (findText(g.getChildAt(i), text)) return true;
        }
        return false;
    }
}
