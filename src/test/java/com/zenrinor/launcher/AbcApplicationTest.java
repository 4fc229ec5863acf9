/*
 * Robolectric tests of process start and crash handling. The first test checks that the manifest's
 * Application is AbcApplication, that its onCreate ran by looking for the recorded init event, and
 * that a default handler nested in AbcApplication is installed. The second feeds that handler a
 * crash and checks that the crash is reported and that home restarts as a new task through an
 * alias that resolves to the real activity.
 */
package com.zenrinor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.crash.FirebaseCrash;
import com.zenrinor.analytics.EventTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbcApplicationTest {

    @Test
    public void processStartRunsOnCreateOfTheManifestApplication() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AbcApplication);
        assertTrue(EventTracker.EVENTS.contains("init"));
        // getEnclosingClass ties the installed handler to a class declared inside AbcApplication.
        assertSame(AbcApplication.class, Thread.getDefaultUncaughtExceptionHandler().getClass().getEnclosingClass());
    }

    @Test
    public void uncaughtExceptionIsReportedAndHomeRestartsThroughTheAlias() {
        Application app = RuntimeEnvironment.getApplication();
        RuntimeException crash = new RuntimeException("boom");
        // The handler is called directly on the test thread, so nothing is actually thrown.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertTrue(FirebaseCrash.REPORTS.contains(crash));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.themelauncher.pokemon.ZenriNor", started.getComponent().getClassName());
        // An activity started from an Application context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ResolveInfo target = app.getPackageManager().resolveActivity(started, 0);
        // The started name is the alias. Resolving it shows that the alias points at the real
        // activity class.
        assertEquals("com.zenrinor.launcher.ZenriNor", target.activityInfo.targetActivity);
    }
}
