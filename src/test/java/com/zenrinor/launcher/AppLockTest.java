/*
 * Robolectric tests for the app lock. They cover the home-screen shortcut leading to the manager,
 * setting a PIN and security question, recovering a forgotten PIN, the usage-access guide, and
 * AppLockDetectService starting the PIN pad when a locked package comes to the front. musicLocked
 * prepares the preferences, usage access, locked Music and the running detector. foreground adds
 * the newest usage record and then calls ticks, which alternates real sleeps with main-looper
 * idles until an activity start is pending or two seconds pass. The detector's controller, kept in
 * a field by startService, is destroyed after each test before AppState.reset().
 */
package com.zenrinor.launcher;

import static com.zenrinor.launcher.HideAppsTest.next;
import static com.zenrinor.launcher.HideAppsTest.rowWithText;
import static com.zenrinor.launcher.HideAppsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.abctools.ABCAppLockActivity;
import com.zenrinor.launcher.lockapp.AppLockEnterPasswordActivity;
import com.zenrinor.launcher.lockapp.AppLockManagerActivity;
import com.zenrinor.launcher.lockapp.AppLockSetPasswordActivity;
import com.zenrinor.launcher.lockapp.SecuritySettingActivity;
import com.zenrinor.launcher.lockapp.service.AppLockDetectService;
import com.zenrinor.launcher.preference.LauncherPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    /**
     * Music is the only component these tests lock.
     */
    private static final ComponentName MUSIC = new ComponentName("com.example.music", "com.example.music.MainActivity");
    private ServiceController<AppLockDetectService> service;

    @After
    public void newProcess() throws Exception {
        if (service != null) service.destroy();
        AppState.reset();
    }

    @Test
    public void theShortcutLeadsToChoosingTheLockedAppsThePinAndTheSecurityQuestion() throws Exception {
        ZenriNor home = Home.start().get();
        ActivityController<AppLockManagerActivity> manager = openShortcut(home, AppLockManagerActivity.class);
        // Tapping Music's row marks it for locking; it is read back as checked after the PIN and
        // question are set.
        rowWithText(manager.get(), "Music").performClick();

        manager.get().findViewById(R.id.btn_enable_protection).performClick();
        // The manager is paused while the PIN screen takes the front, and resumed further down.
        manager.pause();
        // Eight digits are typed: the four-digit PIN and its confirmation, stored as 1234.
        type(next(AppLockSetPasswordActivity.class).get(), "12341234");
        assertEquals("1234", LauncherPreference.getInstance().getAppLockPassword());
        assertTrue(LauncherPreference.getInstance().isAppLockPasswordSwitch());

        SecuritySettingActivity security = next(SecuritySettingActivity.class).get();
        security.findViewById(R.id.ll_questions).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ((EditText) security.findViewById(R.id.input_answer)).setText("Rex");
        security.findViewById(R.id.app_lock_save).performClick();
        assertEquals(1, LauncherPreference.getInstance().getSecurityQuestionIndex());
        assertEquals("Rex", LauncherPreference.getInstance().getSecurityQuestionAnswer());
        assertTrue(security.isFinishing());

        // Back in the manager, now with the protection switch: leaving it stores the chosen apps.
        manager.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) rowWithText(manager.get(), "Music").findViewById(R.id.checkbox)).isChecked());
        // Pausing the manager is what writes the checked apps into the locked set. Mail was never
        // checked, so it stays out.
        manager.pause();
        LauncherModel model = LauncherApp.getInstance().getModel();
        assertTrue(model.isComponentInSet(LauncherModel.COMPONENTS_LOCKED, MUSIC));
        assertFalse(model.isComponentInSet(LauncherModel.COMPONENTS_LOCKED,
                new ComponentName("com.example.mail", "com.example.mail.MainActivity")));
        manager.get().findViewById(R.id.ll_app_lock_switch).performClick();
        assertFalse(LauncherPreference.getInstance().isAppLockPasswordSwitch());
    }

    @Test
    public void aForgottenPinIsReplacedAfterTheRightSecurityAnswer() throws Exception {
        // Preferences are set before the activity starts, so the PIN and security question exist
        // from launch.
        LauncherPreference.init(RuntimeEnvironment.getApplication());
        LauncherPreference.getInstance().setAppLockPassword("1234");
        LauncherPreference.getInstance().setSecurityQuestionIndex(1);
        LauncherPreference.getInstance().setSecurityQuestionAnswer("Rex");
        ZenriNor home = Home.start().get();
        AppLockEnterPasswordActivity pad = openShortcut(home, AppLockEnterPasswordActivity.class).get();

        // The answer match is case-sensitive: "rex" does not match "Rex", so no screen is started.
        answerForgotten(pad, "rex");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        answerForgotten(pad, "Rex");
        // The new PIN 9876 is typed twice and replaces 1234.
        type(next(AppLockSetPasswordActivity.class).get(), "98769876");
        assertEquals("9876", LauncherPreference.getInstance().getAppLockPassword());
        // From the recovery the security question is not asked again.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void withoutUsageAccessTheGuideLeadsToItsSettingAndTheGrantIsThenUsed() throws Exception {
        LauncherPreference.init(RuntimeEnvironment.getApplication());
        LauncherPreference.getInstance().setAppLockPassword("1234");
        LauncherPreference.getInstance().setAppLockPasswordSwitch(true);
        // Usage access is refused before launch, so the manager shows its guide once the PIN is
        // accepted.
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        ZenriNor home = Home.start().get();
        startService();
        LauncherApp.getInstance().getModel().addLockedComponents(home, new HashSet<>(Collections.singleton(MUSIC)));

        AppLockEnterPasswordActivity pad = openShortcut(home, AppLockEnterPasswordActivity.class).get();
        type(pad, "1234");
        ActivityController<AppLockManagerActivity> manager = next(AppLockManagerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog guide = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        // The positive button must open the usage-access settings. It resolves because
        // setUsageAccess registered an activity for that action.
        guide.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // The user grants usage access and comes back: Music in front is locked from now on.
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        // The pause and resume stand for returning from settings, after which the granted access
        // is used to see Music in front.
        manager.pause().resume();
        foreground("com.example.music");
        assertEquals(AppLockEnterPasswordActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLockedAppInFrontAsksForThePinUntilTheScreenGoesOff() throws Exception {
        musicLocked(AppOpsManager.MODE_ALLOWED);

        // Notes is not locked, so nothing is started.
        foreground("com.example.notes");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        foreground("com.example.music");
        ActivityController<AppLockEnterPasswordActivity> lock = next(AppLockEnterPasswordActivity.class);
        // A second report of Music while its pad is open must not start another pad.
        foreground("com.example.music");
        assertNull("one lock screen at a time", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // Five wrong PINs lock the pad for a minute; the right PIN then lets Music through.
        type(lock.get(), "00000000000000000000");
        type(lock.get(), "1234");
        assertFalse(lock.get().isFinishing());
        // 61 seconds of looper time passes the one-minute lockout, after which 1234 is accepted
        // and the pad finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        type(lock.get(), "1234");
        assertTrue(lock.get().isFinishing());
        lock.pause().stop().destroy();
        // With the pad gone, Music in front again passes without a new pad.
        foreground("com.example.music");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // The screen goes off: Music is locked again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        foreground("com.example.music");
        next(AppLockEnterPasswordActivity.class);
    }

    @Test
    public void withoutUsageAccessTheLockedAppInFrontIsFoundAmongTheProcesses() throws Exception {
        ZenriNor home = musicLocked(AppOpsManager.MODE_IGNORED);

        // A running process for Music with foreground importance. No usage record is added, so the
        // detector has to find Music through the process list.
        ActivityManager.RunningAppProcessInfo music = new ActivityManager.RunningAppProcessInfo(
                "com.example.music", 4321, new String[] {"com.example.music"});
        music.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState").setInt(music, 2);
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(music));
        ticks();
        next(AppLockEnterPasswordActivity.class);
    }

    /** PIN 1234 with the lock switched on, usage access as given, Music locked and the detector running. */
    private ZenriNor musicLocked(int usageMode) throws Exception {
        LauncherPreference.init(RuntimeEnvironment.getApplication());
        LauncherPreference.getInstance().setAppLockPassword("1234");
        LauncherPreference.getInstance().setAppLockPasswordSwitch(true);
        setUsageAccess(usageMode);
        ZenriNor home = Home.start().get();
        LauncherApp.getInstance().getModel().addLockedComponents(home, new HashSet<>(Collections.singleton(MUSIC)));
        startService();
        return home;
    }

    /** Forgot password in the pad's menu: the dialog asks the stored question, the answer is given. */
    private static void answerForgotten(AppLockEnterPasswordActivity pad, String answer) {
        shadowOf(pad).clickMenuItem(R.id.action_forgot_password);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(pad.getResources().getStringArray(R.array.security_settings_questions)[1],
                ((TextView) dialog.findViewById(R.id.question)).getText().toString());
        ((EditText) dialog.findViewById(R.id.password)).setText(answer);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The App lock shortcut, put on the first page, is tapped; it hands on to the given screen. */
    private static <T extends android.app.Activity> ActivityController<T> openShortcut(ZenriNor home, Class<T> to) throws Exception {
        // Builds the app-lock shortcut for key ".AbcAppLock" at cell (3, 3) of screen 0. It is
        // written to the database, then the model reloads and binding is awaited, so the icon
        // exists before the tap.
        ShortcutInfo shortcut = CreateShortcutActivity.createShortcutInfoForKey(".AbcAppLock", home);
        shortcut.container = ItemInfo.CONTAINER_DESKTOP;
        shortcut.screenId = 0;
        shortcut.cellX = 3;
        shortcut.cellY = 3;
        LauncherApp.getInstance().getModel().addItemToDatabase(shortcut);
        LauncherApp.getInstance().getModel().forceReload();
        Home.waitForBinding(home);
        Home.icon(home.getWorkspace(), home.getString(R.string.abc_app_lock)).performClick();
        ActivityController<ABCAppLockActivity> shortcutActivity = next(ABCAppLockActivity.class);
        // The shortcut's own activity finishes at once; next(to) then returns the screen it
        // started.
        assertTrue(shortcutActivity.get().isFinishing());
        return next(to);
    }

    /** ZenriNor started the detector when its window attached: the system runs it. */
    private void startService() {
        // Started services are read in order. A FloatViewService in front is skipped once, and the
        // next one must be the detector.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The home screen also starts the news service.
        if (com.zenrinor.launcher.news.FloatViewService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(AppLockDetectService.class.getName(), started.getComponent().getClassName());
        // The detector is created from the recorded intent and given one start command (flags 0,
        // startId 1).
        service = Robolectric.buildService(AppLockDetectService.class, started).create().startCommand(0, 1);
    }

    /** The system's usage-access screen, and usage access as granted there (MODE_ALLOWED) or not. */
    private static void setUsageAccess(int mode) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Registers a settings activity for ACTION_USAGE_ACCESS_SETTINGS with the DEFAULT
        // category, so the guide's intent resolves. It then sets the GET_USAGE_STATS app-op for
        // this app's uid.
        ComponentName usageSettings = new ComponentName("com.android.settings", "com.android.settings.UsageAccess");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(usageSettings);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(usageSettings,
                new IntentFilter(Settings.ACTION_USAGE_ACCESS_SETTINGS) {{ addCategory(Intent.CATEGORY_DEFAULT); }});
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * Added to the clock so each foreground call is stamped strictly later than the one before,
     * even within the same millisecond. The latest call is then always the newest usage record.
     */
    private static int used;

    /** The package comes to the front (the newest usage record), then the detector's ticks run. */
    private static void foreground(String packageName) throws InterruptedException {
        long now = System.currentTimeMillis() + ++used;
        UsageStatsManager usm = (UsageStatsManager) RuntimeEnvironment.getApplication().getSystemService(Context.USAGE_STATS_SERVICE);
        // The record spans the second before now and is last used at now.
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now).build());
        ticks();
    }

    /** The detector's ticks run, until it acts (at most 2 s). */
    private static void ticks() throws InterruptedException {
        // The loop always runs at least 6 rounds, about 300 ms. After that it stops as soon as an
        // activity start is pending, with 40 rounds (2 s) at most. peekNextStartedActivity does
        // not consume the intent, so next() can still read it.
        for (int i = 0; i < 40 && (i < 6 || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
