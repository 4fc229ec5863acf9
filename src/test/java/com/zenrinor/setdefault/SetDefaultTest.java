/*
 * Robolectric tests of how the launcher asks to become the default home app: the reminder
 * notification, the home-key watch, the guide and resolver screens, the home tips, and the retry
 * offered before Android 6.0. Before each test, a second home app is installed with a home intent
 * filter, the event list is emptied and the reminder's static counters are reset. After each test,
 * AppState is reset. The helpers build a fake list of running processes, look for a registered
 * HomeKeyMonitor, find the tip window, and take started intents off the queue until one names a
 * given activity.
 */
package com.zenrinor.setdefault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zenrinor.launcher.search.SearchTest.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.support.v7.app.AlertDialog;

import com.themelauncher.pokemon.R;
import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.AppState;
import com.zenrinor.launcher.Home;
import com.zenrinor.launcher.ZenriNor;
import com.zenrinor.launcher.notification.push.NotificationUtils;
import com.zenrinor.launcher.preference.SettingsActivity;
import com.zenrinor.launcher.search.SearchTest;
import com.zenrinor.setdefault.resolver.ResetLauncherActivity;
import com.zenrinor.setdefault.trace.HomeKeyMonitor;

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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetDefaultTest {
    /**
     * A second home app, so the launcher is one candidate among several rather than the only home.
     */
    private final ComponentName otherHome = new ComponentName("com.example.home", "com.example.home.MainActivity");
    private ShadowPackageManager pm;

    @Before
    public void anotherHomeApp() {
        pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        Home.installApp(otherHome.getPackageName(), "Other home");
        pm.addIntentFilterForActivity(otherHome, homeFilter());
        // The tests check events by their content, so events left from an earlier test would give
        // false matches.
        EventTracker.EVENTS.clear();
        // The reminder's count lives as long as the process: each test is a new one.
        ReflectionHelpers.setStaticField(NotificationUtils.class, "setDefaultNotified", null);
        ReflectionHelpers.setStaticField(NotificationUtils.class, "setDefaultReminderCount", 0);
    }

    @After
    public void newProcess() throws Exception {
        // Clears the app-wide state the launcher built, so the next test starts as a fresh launch.
        AppState.reset();
    }

    @Test
    public void whileNotDefaultTheChoiceIsResetARemindIsPostedAndHomeIsWatchedUntilItIsDefault() throws Exception {
        // With no preferred home set, the home intent resolves to the chooser, so the launcher
        // counts as not default.
        pm.setShouldShowActivityChooser(true);
        ActivityController<ZenriNor> controller = Home.start();
        ZenriNor home = controller.get();
        NotificationManager nm = home.getSystemService(NotificationManager.class);
        // 20000 is the reminder's notification id; the same id is checked again once the launcher
        // is default.
        assertEquals("Set as your home screen",
                shadowOf(nm).getNotification(20000).extras.getString(Notification.EXTRA_TITLE));
        // The resetter component must end in its default enabled state, neither forced on nor
        // forced off.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                home.getPackageManager().getComponentEnabledSetting(new ComponentName(home, ResetLauncherActivity.class)));
        assertTrue(EventTracker.EVENTS.contains("launcher_default_first/{android/ActivityResolver}"));
        assertTrue(homeKeyWatched());

        controller.pause().stop().destroy();
        // A second launch in the same process: the first-time event must still have been logged
        // only once.
        controller = Robolectric.buildActivity(ZenriNor.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        assertEquals(1, EventTracker.EVENTS.stream().filter(e -> e.startsWith("launcher_default_first")).count());

        // Making the launcher the preferred home; the following resume must cancel the reminder
        // and unregister the HomeKeyMonitor receiver.
        home.getPackageManager().addPreferredActivity(homeFilter(), IntentFilter.MATCH_CATEGORY_EMPTY, null, new ComponentName(home, ZenriNor.class));
        controller.pause().resume();
        assertNull(shadowOf(nm).getNotification(20000));
        assertFalse(homeKeyWatched());
    }

    @Test
    public void theGuidesGoPicksTheHomeSettingsWithTipsOrElseTheChooser() throws Exception {
        pm.setShouldShowActivityChooser(true);
        ZenriNor home = Home.start().get();
        // start only queues the intent; the test builds the guide from the intent that next()
        // takes off the queue.
        DefaultLauncherGuide.start(home);
        Activity guide = Robolectric.buildActivity(DefaultLauncherGuide.class, next(DefaultLauncherGuide.class)).setup().get();
        guide.findViewById(R.id.btn_go).performClick();
        assertTrue(guide.isFinishing());
        Intent resolver = next(DefaultLauncherResolver.class);

        // No home settings screen is installed yet, so the resolver falls back to a plain
        // MAIN/HOME intent, which shows the chooser.
        Robolectric.buildActivity(DefaultLauncherResolver.class, resolver).setup();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, chooser.getAction());
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));

        // Once the system Settings home screen exists, the resolver opens ACTION_HOME_SETTINGS and
        // lays the tips over the launcher's window.
        pm.addActivityIfNotPresent(new ComponentName("com.android.settings", "com.android.settings.Settings$HomeSettingsActivity"));
        Robolectric.buildActivity(DefaultLauncherResolver.class, resolver).setup();
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        View tips = tipWindow(home);
        assertTrue(texts(tips).containsAll(Arrays.asList("Select", "Theme Launcher", "Touch", "the Home key")));
        // The tips must be gone after six seconds of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(tipWindow(home));
    }

    @Test
    public void theSecondPageSwitchOfTheDayShowsTheGuide() throws Exception {
        pm.setShouldShowActivityChooser(true);
        // Twelve more apps fill the workspace past one page, so the swipes below can switch pages.
        for (int i = 0; i < 12; i++) Home.installApp("com.example.extra" + i, "Extra " + i);
        ZenriNor home = Home.start().get();
        Home.swipe(home, home.getWorkspace(), -0.6f);
        Home.swipe(home, home.getWorkspace(), 0.6f);
        // One switch out and back is not enough; the guide only shows on the second.
        assertNull(next(DefaultLauncherGuide.class));
        Home.swipe(home, home.getWorkspace(), -0.6f);
        Home.swipe(home, home.getWorkspace(), 0.6f);
        assertNotNull(next(DefaultLauncherGuide.class));
    }

    @Test
    public void beforeMarshmallowAHomePressShowsTheGuideAtMostTwiceADay() throws Exception {
        // Another home is the preferred one, so the launcher is not default even without the
        // chooser.
        RuntimeEnvironment.getApplication().getPackageManager().addPreferredActivity(homeFilter(), IntentFilter.MATCH_CATEGORY_EMPTY, null, otherHome);
        ZenriNor home = Home.start().get();
        // A third-party app is in the foreground, as when Home is pressed from inside another app.
        processes("com.example.a", "com.example.b", "com.example.c");
        int guides = 0;
        int sdk = Build.VERSION.SDK_INT;
        // Fakes API level 22; the finally block restores the real level so later tests are
        // unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            for (int i = 0; i < 3; i++) {
                // A Home press, as the system announces it: the close-dialogs broadcast with
                // reason "homekey". Of three presses, only two may show the guide.
                home.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
                shadowOf(Looper.getMainLooper()).idle();
                if (next(DefaultLauncherGuide.class) != null) guides++;
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(2, guides);
    }

    @Test
    public void beforeMarshmallowLeavingTheHomeSettingsUnchosenOffersARetry() throws Exception {
        RuntimeEnvironment.getApplication().getPackageManager().addPreferredActivity(homeFilter(), IntentFilter.MATCH_CATEGORY_EMPTY, null, otherHome);
        ZenriNor home = Home.start().get();
        pm.addActivityIfNotPresent(new ComponentName("com.android.settings", "com.android.settings.Settings$HomeSettingsActivity"));
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            // Settings is in the foreground while the user is on the home settings screen.
            processes("com.android.settings", "com.example.b", "com.example.c");
            DefaultLauncherResolver.start(home);
            Robolectric.buildActivity(DefaultLauncherResolver.class, next(DefaultLauncherResolver.class)).setup();
            // Real time passes here, not just looper time; the retry is then polled for up to 100
            // rounds of 20 ms, about two seconds.
            Thread.sleep(500);
            // The other home comes to the front, meaning the user left Settings without choosing
            // this launcher.
            processes(otherHome.getPackageName(), "com.example.b", "com.example.c");
            Intent retry = null;
            for (int i = 0; i < 100 && retry == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                retry = next(DefaultLauncherRetry.class);
            }
            Robolectric.buildActivity(DefaultLauncherRetry.class, retry).setup();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The launcher was not set as the default home app. Try again?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Accepting the retry must start the resolver again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(next(DefaultLauncherResolver.class));
    }

    @Test
    public void theSettingsEntryAndTheMenuStartTheResolver() throws Exception {
        pm.setShouldShowActivityChooser(true);
        ZenriNor home = Home.start().get();
        home.getLauncherMenu().setMenuVisible(true, false);
        home.findViewById(R.id.menu_set_default).performClick();
        assertNotNull(next(DefaultLauncherResolver.class));

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup().visible();
        Home.frames(settings.get(), 2);
        SearchTest.click(settings.get(), "Set as default launcher");
        assertNotNull(next(DefaultLauncherResolver.class));
        // The settings screen closes itself after it starts the resolver.
        assertTrue(settings.get().isFinishing());
    }

    /** The running processes, the first one in the foreground. */
    private static void processes(String... packages) throws Exception {
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        for (String p : packages) {
            // Process name and package are the same string; pid 1 is the same for all entries.
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(p, 1, new String[] {p});
            // Only the first entry is foreground; every later one is cached. For ("a", "b", "c"),
            // "a" is foreground and "b" and "c" are cached.
            info.importance = list.isEmpty() ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            // processState is a hidden field, so it is set by reflection.
            ReflectionHelpers.setField(info, "processState", 2);
            list.add(info);
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setProcesses(list);
    }

    private boolean homeKeyWatched() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof HomeKeyMonitor);
    }

    private View tipWindow(ZenriNor home) {
        // The tips are added straight to the window manager, so they are searched among its views,
        // not the activity's.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(home.getSystemService(WindowManager.class))).getViews()) {
            if (v.findViewById(R.id.resolver_guide_top_tips1) != null) return v;
        }
        return null;
    }

    private Intent next(Class<?> activity) {
        // getNextStartedActivity removes each intent it returns, so intents for other classes are
        // thrown away. For a queue [Guide, Resolver], next(Resolver) drops Guide and returns
        // Resolver; a later next(Guide) returns null.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) return i;
        }
        return null;
    }

    private static IntentFilter homeFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        // CATEGORY_DEFAULT is needed for the filter to match an implicit home intent, as a real
        // home app's filter does.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }
}
